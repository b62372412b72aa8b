/*
 * Debounces a stream of values: each append keeps only the latest value and restarts a main-thread
 * timer, so the callback fires once, after `timeout` ms of quiet; later appends are ignored.
 */
package cn.wandersnail.internal.api

import android.os.Handler
import android.os.Looper

internal class AppendableTask<T : Any>(private val timeout: Long, private val callback: (data: T) -> Unit) {
    private val handler = Handler(Looper.getMainLooper())
    private var data: T? = null
    private var taskFinish = false
    private val runnable = Runnable {
        val latest = synchronized(this@AppendableTask) {
            if (taskFinish) return@Runnable
            taskFinish = true
            data!!
        }
        // Runs outside the lock, so the callback can call append without blocking.
        callback(latest)
    }

    @Synchronized
    fun append(data: T) {
        if (taskFinish) return
        this.data = data
        handler.removeCallbacks(runnable)
        handler.postDelayed(runnable, timeout)
    }
}
