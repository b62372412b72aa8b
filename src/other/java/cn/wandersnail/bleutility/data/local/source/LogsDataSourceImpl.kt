/*
 * Stores log entries and reads them back by date, as a date list or by keyword. Each insert goes
 * into a queue, and a drain task on a cached thread pool writes the queued items to the DAO in
 * order. The executorRunning flag is changed under the lock on this object, so only one drain task
 * runs at a time. Every load reports an empty list and an error the same way, through
 * onDataNotAvailable.
 */
package cn.wandersnail.bleutility.data.local.source

import cn.wandersnail.bleutility.callback.LoadCallback
import cn.wandersnail.bleutility.data.BaseDataSource
import cn.wandersnail.bleutility.data.local.AppDatabase
import cn.wandersnail.bleutility.data.local.entity.Logs

import io.reactivex.schedulers.Schedulers

import java.util.concurrent.ConcurrentLinkedQueue
import java.util.concurrent.Executors

class LogsDataSourceImpl : BaseDataSource(), LogsDataSource, Runnable {
    private val logsDao = AppDatabase.getInstance().logsDao()
    private val executor = Executors.newCachedThreadPool()
    private val queue = ConcurrentLinkedQueue<Logs>()
    /**
     * Set by the insert that submits a drain task and cleared when that task stops.
     */
    @Volatile
    private var executorRunning = false

    override fun delete(date: String) {
        Schedulers.d().scheduleDirect {
            logsDao.delete(date)
        }
    }

    override fun deleteAll() {
        Schedulers.d().scheduleDirect {
            logsDao.deleteAll()
        }
    }

    override fun insert(logs: Logs) {
        // Queuing and the flag check use the same lock as run's last empty check, so no item can
        // arrive after run finds the queue empty but before it clears the flag.
        synchronized(this) {
            queue.add(logs)
            if (!executorRunning) {
                executorRunning = true
                executor.execute(this)
            }
        }
    }

    override fun load(date: String, callback: LoadCallback<List<Logs>>) {
        val disposable = compose(logsDao.load(date)).subscribe(
            {
                if (it.isEmpty()) {
                    callback.onDataNotAvailable()
                } else {
                    callback.onLoaded(it)
                }
            },
            {
                callback.onDataNotAvailable()
            }
        )
        addDisposable(disposable)
    }

    override fun loadAllDates(callback: LoadCallback<List<String>>) {
        val disposable = compose(logsDao.loadAllDates()).subscribe(
            {
                if (it.isEmpty()) {
                    callback.onDataNotAvailable()
                } else {
                    callback.onLoaded(it)
                }
            },
            {
                callback.onDataNotAvailable()
            }
        )
        addDisposable(disposable)
    }

    override fun loadLike(date: String, keyword: String, callback: LoadCallback<List<Logs>>) {
        val disposable = compose(logsDao.loadLike(date, keyword)).subscribe(
            {
                if (it.isEmpty()) {
                    callback.onDataNotAvailable()
                } else {
                    callback.onLoaded(it)
                }
            },
            {
                callback.onDataNotAvailable()
            }
        )
        addDisposable(disposable)
    }

    override fun run() {
        var finished = false
        try {
            while (true) {
                var item = queue.poll()
                if (item == null) {
                    //保证阻塞的同步
                    synchronized(this) {
                        item = queue.poll()
                        // The queue is empty while the lock is held, so any later insert sees the
                        // cleared flag and submits a new task.
                        if (item == null) {
                            executorRunning = false
                            finished = true
                            return
                        }
                    }
                }
                logsDao.insert(item!!)
            }
        } catch (e: Exception) {
            // An exception ends this drain, and the finally block clears the flag so the next
            // insert starts a new task for any items still queued.
            e.printStackTrace()
        } finally {
            if (!finished) {
                synchronized(this) {
                    executorRunning = false
                }
            }
        }
    }
}
