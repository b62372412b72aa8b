/*
 * Stores favourite devices keyed by address on top of the favourite-device DAO. loadAll returns
 * one LiveData fetched when the object is built. load, insert and update subscribe to DAO streams
 * that pass through compose and are kept with addDisposable, and they forward success or error to
 * the given callback. delete only schedules the DAO removal and gives no completion signal.
 */
package cn.wandersnail.bleutility.data.local.source

import androidx.lifecycle.LiveData
import cn.wandersnail.bleutility.callback.LoadCallback
import cn.wandersnail.bleutility.callback.OperateCallback
import cn.wandersnail.bleutility.data.BaseDataSource
import cn.wandersnail.bleutility.data.local.AppDatabase
import cn.wandersnail.bleutility.data.local.entity.FavorDevice
import io.reactivex.schedulers.Schedulers

class FavorDeviceDataSourceImpl: BaseDataSource(), FavorDeviceDataSource {
    private val favorAddrDao = AppDatabase.getInstance().favorDeviceDao()
    /**
     * Fetched once at construction; later loadAll calls reuse it rather than querying again.
     */
    private val addrs = favorAddrDao.loadAll()

    override fun load(addr: String, callback: LoadCallback<FavorDevice>) {
        addDisposable(compose(favorAddrDao.load(addr)).subscribe({
            callback.onLoaded(it)
        }, {
            callback.onDataNotAvailable()
        }))
    }

    override fun loadAll(): LiveData<List<FavorDevice>> {
        return addrs
    }

    override fun insert(favorDevice: FavorDevice, callback: OperateCallback?) {
        addDisposable(compose(favorAddrDao.insert(favorDevice)).subscribe({
            callback?.onSuccess()
        }, {
            callback?.onError(it)
        }))
    }

    override fun update(favorDevice: FavorDevice, callback: OperateCallback?) {
        addDisposable(compose(favorAddrDao.update(favorDevice)).subscribe({
            callback?.onSuccess()
        }, {
            callback?.onError(it)
        }))
    }

    override fun delete(addr: String) {
        Schedulers.d().scheduleDirect {
            favorAddrDao.delete(addr)
        }
    }
}
