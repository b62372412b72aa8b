/*
 * Serves stored fast-send commands to callers. Reads come from a LiveData built once from the DAO.
 * Inserts, updates and lookups subscribe to DAO streams that pass through compose and are kept
 * with addDisposable, and their outcome goes to a LoadCallback or an OperateCallback. Deletes are
 * scheduled as fire-and-forget tasks and report nothing back.
 */
package cn.wandersnail.bleutility.data.local.source

import androidx.lifecycle.LiveData
import cn.wandersnail.bleutility.callback.LoadCallback
import cn.wandersnail.bleutility.callback.OperateCallback
import cn.wandersnail.bleutility.data.BaseDataSource
import cn.wandersnail.bleutility.data.local.AppDatabase
import cn.wandersnail.bleutility.data.local.entity.FastSendCmd
import io.reactivex.schedulers.Schedulers

@Deprecated("弃用")
class FastSendCmdDataSouceImpl : BaseDataSource(), FastSendCmdDataSouce {
    private val fastSendCmdDao = AppDatabase.getInstance().fastSendCmdDao()
    /**
     * Fetched once at construction, so every loadAll call hands back this same LiveData instance.
     */
    private val fastSendCmds = fastSendCmdDao.loadAll()

    override fun loadAll(): LiveData<List<FastSendCmd>> {
        return fastSendCmds
    }

    /**
     * A null callback is allowed; the insert still runs and its outcome is simply dropped.
     */
    override fun add(fastSendCmd: FastSendCmd, callback: OperateCallback?) {
        addDisposable(compose(fastSendCmdDao.insert(fastSendCmd)).subscribe({
            callback?.onSuccess()
        }, {
            callback?.onError(it)
        }))
    }

    override fun delete(id: Long) {
        Schedulers.d().scheduleDirect {
            fastSendCmdDao.delete(id)
        }
    }

    /**
     * Answers true whenever the load emits a value; a missing match or any failure reaches the
     * caller only as onDataNotAvailable, never as onLoaded(false).
     */
    override fun exists(exact: Boolean, cmd: String, callback: LoadCallback<Boolean>) {
        addDisposable(compose(fastSendCmdDao.load(exact, cmd)).subscribe({
            callback.onLoaded(true)
        }, {
            callback.onDataNotAvailable()
        }))
    }

    override fun query(exact: Boolean, cmd: String, callback: LoadCallback<FastSendCmd>) {
        addDisposable(compose(fastSendCmdDao.load(exact, cmd)).subscribe({
            callback.onLoaded(it)
        }, {
            callback.onDataNotAvailable()
        }))
    }

    override fun update(fastSendCmd: FastSendCmd, callback: OperateCallback?) {
        addDisposable(compose(fastSendCmdDao.update(fastSendCmd)).subscribe({
            callback?.onSuccess()
        }, {
            callback?.onError(it)
        }))
    }

    override fun deleteAll() {
        Schedulers.d().scheduleDirect {
            fastSendCmdDao.deleteAll()
        }
    }
}
