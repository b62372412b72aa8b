/*
 * Stores the BLE library's log calls as colored rows in the logs table, but only while enabled.
 * The single shared instance holds the on/off flag plus the last stored message and its time. The
 * throwable overload adds a stack trace to the text and passes it to the plain overload. That
 * overload drops a fast repeat, picks a color and inserts the row.
 */
package top.valvanix.blehelper

import android.graphics.Color
import android.util.Log

import cn.wandersnail.ble.util.Logger

import top.valvanix.blehelper.data.DataSourceFactory
import top.valvanix.blehelper.data.local.entity.Logs
import top.valvanix.blehelper.data.local.source.LogsDataSource

class PixelBleAppLog private constructor() : Logger {
    private var enabled = false
    private val dataSource = DataSourceFactory().getDataSource(LogsDataSource::class.java)
    private var lastLogTime = 0L
    private var lastLog = ""
    /**
     * VERBOSE and any priority not listed here fall to black.
     */
    private fun getColor(priority: Int): Int {
        val color = when (priority) {
            Log.DEBUG -> 0xFF2D78E7.toInt()
            Log.INFO -> 0xFF0BBF43.toInt()
            Log.WARN -> 0xFFAC682F.toInt()
            Log.ERROR -> 0xFFFF1945.toInt()
            else -> Color.BLACK
        }
        return color
    }

    override fun isEnabled() = enabled

    override fun log(priority: Int, type: Int, msg: String) {
        if (!enabled) {
            return
        }
        // Only repeats of a device-found line are dropped: the same message 150 ms after the last
        // stored one is skipped, while at 250 ms it is stored.
        if (lastLog == msg && System.currentTimeMillis() - lastLogTime < 200 && msg.startsWith("found device! [name:")) {
            return
        }
        // type 1 entries are always shown in the verbose color
        val pri = if (type == 1) {
            Log.VERBOSE
        } else {
            priority
        }
        dataSource.insert(Logs(System.currentTimeMillis(), getColor(pri), msg))
        // These are set only after an insert, so a skipped repeat does not move the 200 ms window
        // forward.
        lastLog = msg
        lastLogTime = System.currentTimeMillis()
    }

    override fun log(priority: Int, type: Int, msg: String?, throwable: Throwable) {
        val str = if (msg != null) {
            "$msg\n${Log.getStackTraceString(throwable)}"
        } else {
            Log.getStackTraceString(throwable)
        }
        log(priority, type, str)
    }

    override fun setEnabled(enabled: Boolean) {
        this.enabled = enabled
    }

    companion object {
        val instance = PixelBleAppLog()
    }
}
