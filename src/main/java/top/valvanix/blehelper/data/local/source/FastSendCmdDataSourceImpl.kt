/*
 * Stores fast-send commands through the DAO from the AppDatabase singleton, wrapping each DAO call
 * in runOnIoThread and handing any result to callbacks inside runOnMainThread. Writes (add,
 * update) report completion through an optional OperateCallback, lookups (exists, query) answer
 * through a LoadCallback, and the delete calls give no completion signal. The list observed
 * through loadAll is fetched once when the object is built and shared by every caller.
 */
package top.valvanix.blehelper.data.local.source

import androidx.lifecycle.LiveData
import top.valvanix.blehelper.callback.LoadCallback
import top.valvanix.blehelper.callback.OperateCallback
import top.valvanix.blehelper.data.BaseDataSource
import top.valvanix.blehelper.data.local.AppDatabase
import top.valvanix.blehelper.data.local.dao.FastSendCmdDao
import top.valvanix.blehelper.data.local.entity.FastSendCmd

@Deprecated("弃用")
class FastSendCmdDataSourceImpl : BaseDataSource(), FastSendCmdDataSource {

    private val fastSendCmdDao = AppDatabase.getInstance().fastSendCmdDao()
    /**
     * Fetched once at construction, so loadAll hands this same LiveData to every caller instead of
     * querying again.
     */
    private val fastSendCmds: LiveData<List<FastSendCmd>> = fastSendCmdDao.loadAll()

    override fun add(fastSendCmd: FastSendCmd, callback: OperateCallback?) {
        runOnIoThread {
            fastSendCmdDao.insert(fastSendCmd)
            runOnMainThread {
                callback?.onSuccess()
            }
        }
    }

    /**
     * Takes no callback, so the caller cannot tell when the row has been removed.
     */
    override fun delete(id: Long) {
        runOnIoThread {
            fastSendCmdDao.delete(id)
        }
    }

    override fun deleteAll() {
        runOnIoThread {
            fastSendCmdDao.deleteAll()
        }
    }

    /**
     * A found record is reported as onLoaded(true) and a missing one goes to onDataNotAvailable,
     * so onLoaded(false) is never sent.
     */
    override fun exists(hex: Boolean, cmd: String, callback: LoadCallback<Boolean>) {
        runOnIoThread {
            val fsc = fastSendCmdDao.load(hex, cmd)
            runOnMainThread {
                if (fsc == null)
                    callback.onDataNotAvailable()
                else
                    callback.onLoaded(true)
            }
        }
    }

    override fun loadAll(): LiveData<List<FastSendCmd>> = fastSendCmds

    override fun query(hex: Boolean, cmd: String, callback: LoadCallback<FastSendCmd>) {
        runOnIoThread {
            val fastSendCmd = fastSendCmdDao.load(hex, cmd)
            runOnMainThread {
                if (fastSendCmd == null)
                    callback.onDataNotAvailable()
                else
                    callback.onLoaded(fastSendCmd)
            }
        }
    }

    override fun update(fastSendCmd: FastSendCmd, callback: OperateCallback?) {
        runOnIoThread {
            fastSendCmdDao.update(fastSendCmd)
            runOnMainThread {
                callback?.onSuccess()
            }
        }
    }


}
