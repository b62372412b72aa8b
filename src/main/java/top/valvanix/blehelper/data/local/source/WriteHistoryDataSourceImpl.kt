/*
 * Deprecated callback-style store for WriteHistory records, taking its DAO from the AppDatabase
 * singleton at construction. Delete, deleteAll and insert wrap their DAO calls in runOnIoThread
 * from BaseDataSource, and both loads return the DAO's LiveData unchanged.
 */
package top.valvanix.blehelper.data.local.source

import androidx.lifecycle.LiveData
import top.valvanix.blehelper.callback.OperateCallback
import top.valvanix.blehelper.data.BaseDataSource
import top.valvanix.blehelper.data.local.AppDatabase
import top.valvanix.blehelper.data.local.dao.WriteHistoryDao
import top.valvanix.blehelper.data.local.entity.WriteHistory

@Deprecated("弃用")
class WriteHistoryDataSourceImpl : BaseDataSource(), WriteHistoryDataSource {

    private val historyDao: WriteHistoryDao = AppDatabase.getInstance().writeHistoryDao()

    override fun delete(history: WriteHistory) {
        runOnIoThread {
            historyDao.delete(history)
        }
    }

    override fun deleteAll() {
        runOnIoThread {
            historyDao.deleteAll()
        }
    }

    override fun insert(history: WriteHistory, callback: OperateCallback?) {
        runOnIoThread {
            historyDao.insert(history)
            // Posted only after the DAO insert returns in the same IO block, so onSuccess follows
            // the write; a null callback is skipped.
            runOnMainThread { callback?.onSuccess() }
        }
    }

    override fun load(index: Int): LiveData<List<WriteHistory>> = historyDao.load(index)

    override fun load(flag: Boolean, index: Int): LiveData<List<WriteHistory>> = historyDao.load(flag, index)
}
