/*
 * Base class for data sources: it gives them the app's shared executor for background work and a
 * main-looper handler for posting back to the UI thread.
 */
package top.valvanix.blehelper.data

import android.os.Handler
import android.os.Looper

import java.util.concurrent.ExecutorService

import top.valvanix.blehelper.BleApp

open class BaseDataSource : DataMarker {
    protected val mainHandler = Handler(Looper.getMainLooper())
    protected val ioExecutor: ExecutorService = BleApp.instance.executor
    fun runOnIoThread(task: () -> Unit) {
        ioExecutor.execute(task)
    }

    fun runOnMainThread(task: () -> Unit) {
        mainHandler.post(task)
    }
}
