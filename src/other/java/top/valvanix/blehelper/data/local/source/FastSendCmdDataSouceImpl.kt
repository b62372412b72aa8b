/*
 * A deprecated implementation of the quick-send command source, backed by the DAO from the
 * AppDatabase instance. Insert, update and both lookups pass through compose and are tracked with
 * addDisposable. Deletes are scheduled directly on the RxJava io scheduler, with no tracking and
 * no callback.
 */
package top.valvanix.blehelper.data.local.source

import androidx.lifecycle.LiveData
import io.reactivex.schedulers.Schedulers
import top.valvanix.blehelper.callback.LoadCallback
import top.valvanix.blehelper.callback.OperateCallback
import top.valvanix.blehelper.data.BaseDataSource
import top.valvanix.blehelper.data.local.AppDatabase
import top.valvanix.blehelper.data.local.dao.FastSendCmdDao
import top.valvanix.blehelper.data.local.entity.FastSendCmd

@Deprecated("弃用")
class FastSendCmdDataSouceImpl : BaseDataSource(), FastSendCmdDataSouce {

    private val fastSendCmdDao = AppDatabase.getInstance().fastSendCmdDao()
    /**
     * Fetched once at construction, so every loadAll call returns the same LiveData instance.
     */
    private val fastSendCmds = fastSendCmdDao.loadAll()

    override fun add(fastSendCmd: FastSendCmd, callback: OperateCallback?) {
        addDisposable(
            compose(fastSendCmdDao.insert(fastSendCmd))
                .subscribe({ callback?.onSuccess() }) { callback?.onError(it) })
    }

    /**
     * Fire-and-forget, so failures are not reported to the caller.
     */
    override fun delete(id: Long) {
        Schedulers.io().scheduleDirect { fastSendCmdDao.delete(id) }
    }

    override fun deleteAll() {
        Schedulers.io().scheduleDirect { fastSendCmdDao.deleteAll() }
    }

    /**
     * Reports true whenever load emits a value. An error from load goes to onDataNotAvailable, so
     * false is never delivered.
     */
    override fun exists(hex: Boolean, cmd: String, callback: LoadCallback<Boolean>) {
        addDisposable(
            compose(fastSendCmdDao.load(hex, cmd))
                .subscribe({ callback.onLoaded(true) }) { callback.onDataNotAvailable() })
    }

    override fun loadAll(): LiveData<List<FastSendCmd>> {
        return fastSendCmds
    }

    override fun query(hex: Boolean, cmd: String, callback: LoadCallback<FastSendCmd>) {
        addDisposable(
            compose(fastSendCmdDao.load(hex, cmd))
                .subscribe({ callback.onLoaded(it) }) { callback.onDataNotAvailable() })
    }

    override fun update(fastSendCmd: FastSendCmd, callback: OperateCallback?) {
        addDisposable(
            compose(fastSendCmdDao.update(fastSendCmd))
                .subscribe({ callback?.onSuccess() }) { callback?.onError(it) })
    }
}
