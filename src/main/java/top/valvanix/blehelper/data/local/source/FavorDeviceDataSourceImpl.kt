package top.valvanix.blehelper.data.local.source

import androidx.lifecycle.LiveData
import top.valvanix.blehelper.BleApp
import top.valvanix.blehelper.callback.LoadCallback
import top.valvanix.blehelper.callback.OperateCallback
import top.valvanix.blehelper.data.BaseDataSource
import top.valvanix.blehelper.data.local.AppDatabase
import top.valvanix.blehelper.data.local.dao.FavorDeviceDao
import top.valvanix.blehelper.data.local.entity.FavorDevice

class FavorDeviceDataSourceImpl : BaseDataSource(), FavorDeviceDataSource {

    private val favorAddrDao = AppDatabase.getInstance()
        .favorDeviceDao()
    /**
     * Obtained once at construction; loadAll always returns this same LiveData.
     */
    private val addrs = favorAddrDao.loadAll()

    override fun delete(addr: String) {
        // Runs on the app-wide executor rather than runOnIoThread, and reports nothing back to the
        // caller.
        BleApp.instance
            .executor.execute {
                favorAddrDao.delete(addr)
            }
    }

    override fun insert(favorDevice: FavorDevice, callback: OperateCallback?) {
        runOnIoThread {
            favorAddrDao.insert(favorDevice)
            runOnMainThread {
                callback?.onSuccess()
            }
        }
    }

    override fun load(addr: String, callback: LoadCallback<FavorDevice>) {
        runOnIoThread {
            val fn = favorAddrDao.load(addr)
            runOnMainThread {
                // A missing address is reported via onDataNotAvailable, on the main thread like
                // onLoaded.
                if (fn == null)
                    callback.onDataNotAvailable()
                else
                    callback.onLoaded(fn)
            }
        }
    }

    override fun loadAll(): LiveData<List<FavorDevice>> = addrs

    override fun update(favorDevice: FavorDevice, callback: OperateCallback?) {
        // The update finishes before the callback is posted to the main thread.
        runOnIoThread {
            favorAddrDao.update(favorDevice)
            runOnMainThread {
                callback?.onSuccess()
            }
        }
    }

}
