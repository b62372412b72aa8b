/*
 * Backs FavorDeviceDataSource with the DAO from the AppDatabase singleton: insert, update and load
 * run their DAO call inside runOnIoThread and deliver callbacks inside runOnMainThread, while
 * delete is queued on BleApp's shared executor instead. The device list for loadAll is fetched
 * once at construction, and the same LiveData is returned on every call.
 */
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

    private val favorDeviceDao = AppDatabase.getInstance()
        .favorDeviceDao()
    private val favorDevices = favorDeviceDao.loadAll()

    /**
     * Goes straight to BleApp.instance.executor rather than runOnIoThread and takes no callback,
     * so completion is never reported to the caller.
     */
    override fun delete(addr: String) {
        BleApp.instance
            .executor.execute {
                favorDeviceDao.delete(addr)
            }
    }

    override fun insert(favorDevice: FavorDevice, callback: OperateCallback?) {
        runOnIoThread {
            favorDeviceDao.insert(favorDevice)
            runOnMainThread {
                callback?.onSuccess()
            }
        }
    }

    /**
     * A null result from the DAO becomes onDataNotAvailable; otherwise the found record is passed
     * to onLoaded.
     */
    override fun load(addr: String, callback: LoadCallback<FavorDevice>) {
        runOnIoThread {
            val favorDevice = favorDeviceDao.load(addr)
            runOnMainThread {
                if (favorDevice == null)
                    callback.onDataNotAvailable()
                else
                    callback.onLoaded(favorDevice)
            }
        }
    }

    override fun loadAll(): LiveData<List<FavorDevice>> = favorDevices

    override fun update(favorDevice: FavorDevice, callback: OperateCallback?) {
        runOnIoThread {
            favorDeviceDao.update(favorDevice)
            runOnMainThread {
                callback?.onSuccess()
            }
        }
    }

}
