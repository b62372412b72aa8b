/*
 * Implements the deprecated write-history contract over the WriteHistory DAO from the shared
 * AppDatabase. Deletes are scheduled without returning a result, the insert reports success or
 * error through the optional callback, and loads pass the DAO's LiveData straight through.
 */
package cn.wandersnail.bleutility.data.local.source

import androidx.lifecycle.LiveData

import cn.wandersnail.bleutility.callback.OperateCallback
import cn.wandersnail.bleutility.data.BaseDataSource
import cn.wandersnail.bleutility.data.local.AppDatabase
import cn.wandersnail.bleutility.data.local.entity.WriteHistory

import io.reactivex.schedulers.Schedulers

@Deprecated("弃用")
class WriteHistoryDataSourceImpl : BaseDataSource(), WriteHistoryDataSource {
    private val historyDao = AppDatabase.getInstance().writeHistoryDao()

    override fun delete(his: WriteHistory) {
        Schedulers.d().scheduleDirect {
            historyDao.delete(his)
        }
    }

    override fun deleteAll() {
        Schedulers.d().scheduleDirect {
            historyDao.deleteAll()
        }
    }

    override fun insert(his: WriteHistory, callback: OperateCallback?) {
        // With a null callback the insert still runs, but its success or failure goes unreported;
        // the disposable is kept through addDisposable.
        val disposable = compose(historyDao.insert(his)).subscribe({ callback?.onSuccess() }, { callback?.onError(it) })
        addDisposable(disposable)
    }

    override fun load(type: Int): LiveData<List<WriteHistory>> {
        return historyDao.load(type)
    }

    override fun load(flag: Boolean, type: Int): LiveData<List<WriteHistory>> {
        return historyDao.load(flag, type)
    }
}
