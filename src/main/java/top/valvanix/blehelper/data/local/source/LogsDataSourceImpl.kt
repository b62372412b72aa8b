/*
 * Stores and queries log entries through LogsDao. Inserts are buffered: insert puts entries on a
 * concurrent queue and starts a drain task on a cached thread pool, and executorRunning, changed
 * only under this object's lock, keeps it to one drainer at a time. Deletes and queries go through
 * runOnIoThread, and query results are passed to the callback through runOnMainThread.
 */
package top.valvanix.blehelper.data.local.source

import java.util.concurrent.ConcurrentLinkedQueue
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

import top.valvanix.blehelper.callback.LoadCallback
import top.valvanix.blehelper.data.BaseDataSource
import top.valvanix.blehelper.data.local.AppDatabase
import top.valvanix.blehelper.data.local.dao.LogsDao
import top.valvanix.blehelper.data.local.entity.Logs

class LogsDataSourceImpl : BaseDataSource(), LogsDataSource, Runnable {
    private val logsDao: LogsDao = AppDatabase.getInstance().logsDao()
    private val executor: ExecutorService = Executors.newCachedThreadPool()
    private val queue: ConcurrentLinkedQueue<Logs> = ConcurrentLinkedQueue()
    @Volatile
    private var executorRunning: Boolean = false

    override fun delete(date: String) {
        runOnIoThread {
            logsDao.delete(date)
        }
    }

    override fun deleteAll() {
        runOnIoThread {
            logsDao.deleteAll()
        }
    }

    /**
     * Enqueueing and checking the flag happen under one lock, so each entry is either picked up by
     * the running drainer or starts a new one; calls made while a drainer runs only enqueue.
     */
    override fun insert(logs: Logs) {
        synchronized(this) {
            queue.add(logs)
            if (!executorRunning) {
                executorRunning = true
                executor.execute(this)
            }
        }

    }

    override fun load(date: String, callback: LoadCallback<List<Logs>>) {
        runOnIoThread {
            val logs = logsDao.load(date)
            runOnMainThread {
                // An empty result is reported as onDataNotAvailable, never as onLoaded with an
                // empty list.
                if (logs.isEmpty()) {
                    callback.onDataNotAvailable()
                } else {
                    callback.onLoaded(logs)
                }
            }
        }

    }

    override fun loadAllDates(callback: LoadCallback<List<String>>) {
        runOnIoThread {
            val dates = logsDao.loadAllDates()
            runOnMainThread {
                if (dates.isEmpty()) {
                    callback.onDataNotAvailable()
                } else {
                    callback.onLoaded(dates)
                }
            }
        }

    }

    override fun loadLike(date: String, keyword: String, callback: LoadCallback<List<Logs>>) {
        runOnIoThread {
            val logs = logsDao.loadLike(date, keyword)
            runOnMainThread {
                if (logs.isEmpty()) {
                    callback.onDataNotAvailable()
                } else {
                    callback.onLoaded(logs)
                }
            }
        }

    }

    override fun run() {
        // Drains the queue into the database; the empty check and the flag reset share the lock with insert()
        var released = false
        try {
            while (true) {
                // The lock-free poll covers the busy case. Only when it finds nothing is the lock
                // taken and the queue polled again, because insert may have added an entry in
                // between and, seeing the flag still true, started no worker.
                val logs = queue.poll() ?: synchronized(this) {
                    queue.poll() ?: run {
                        executorRunning = false
                        released = true
                        return
                    }
                }
                logsDao.insert(logs)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        } finally {
            // If dao.insert throws, the loop ends with entries possibly still queued, and clearing
            // the flag lets the next insert start a drainer for them. After the normal return the
            // flag is already cleared, so released skips this.
            if (!released) {
                synchronized(this) {
                    executorRunning = false
                }
            }
        }

    }
}
