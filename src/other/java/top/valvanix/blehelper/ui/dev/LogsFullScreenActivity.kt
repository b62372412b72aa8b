/*
 * Shows a BLE page's live log full screen: it reads the "address" extra, looks up that page and
 * binds its logCell to a list adapter and buttons. LogTimer runs from the end of onCreate until
 * the close button or onDestroy stops it. On each tick it rebuilds the list from logCell.logs
 * (unless logCell.pause is set) and refreshes the receive counters. The buttons and the timer
 * share logCell: clear-count zeroes six counters, clear empties logs and list, and pause flips the
 * flag the timer reads.
 */
package top.valvanix.blehelper.ui.dev

import android.os.Bundle
import android.text.TextUtils
import android.view.WindowManager
import java.lang.ref.WeakReference
import cn.wandersnail.commons.base.entity.c_2
import top.valvanix.blehelper.AppResources
import top.valvanix.blehelper.BleApp
import top.valvanix.blehelper.databinding.RealtimeLogsFullScreenActivityBinding
import top.valvanix.blehelper.ui.BaseSimpleBindingActivity
import top.valvanix.blehelper.ui.common.adapter.PixelBleRealtimeLogListAdapter

class LogsFullScreenActivity : BaseSimpleBindingActivity<RealtimeLogsFullScreenActivityBinding>() {
    private lateinit var page: PixelBleDevPage
    /**
     * Built before onCreate runs; it holds only a weak reference, so ticks after the activity is
     * collected skip all work.
     */
    private val myTimer = LogTimer(this)
    private lateinit var adapter: PixelBleRealtimeLogListAdapter
    override fun getLayoutId(): Int = AppResources.LayoutRes.realtime_logs_full_screen_activity

    override fun autoApplyTheme(): Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        val uid = intent.getStringExtra("address")
        // A missing or empty address ends the activity before page and adapter are set and before
        // the timer starts.
        if (TextUtils.isEmpty(uid)) {
            this.finish()
            return
        }
        page = BleApp.Companion.instance.getPage(uid!!)
        adapter = PixelBleRealtimeLogListAdapter(this)
        binding.lvLogs.adapter = adapter
        binding.btnClose.setOnClickListener {
            myTimer.stop()
            finish()
        }
        binding.btnClearCount.setOnClickListener {
            with(page.logCell) {
                successPackageCount = 0
                failPackageCount = 0
                successByteCount = 0
                failByteCount = 0
                receivePackageCount = 0
                receiveByteCount = 0
            }
        }
        binding.btnClear.setOnClickListener {
            page.logCell.clear()
            adapter.clear(true)
        }
        // Started only after page and adapter are assigned, because onTick reads both lateinit
        // fields.
        myTimer.start(100, 300)
        // The label names the action the next tap performs, so a paused log shows "resume".
        binding.tvPause.setText(if (page.logCell.pause) AppResources.StringRes.resume else AppResources.StringRes.pause)
        binding.tvPause.setOnClickListener {
            page.logCell.pause = !page.logCell.pause
            binding.tvPause.setText(if (page.logCell.pause) AppResources.StringRes.resume else AppResources.StringRes.pause)
        }
    }

    override fun onDestroy() {
        myTimer.stop()
        super.onDestroy()
    }

    // Periodically refreshes the log list and the receive statistics
    private class LogTimer(activity: LogsFullScreenActivity) : c_2(true) {
        private val weakActivity: WeakReference<LogsFullScreenActivity> = WeakReference<LogsFullScreenActivity>(activity)

        override fun onTick() {
            val activity = weakActivity.get()
            if (activity != null) {
                if (!activity.page.logCell.pause) {
                    // The old row count is kept so auto-scroll moves only when the log size
                    // changed, e.g. 40 rows before and 42 logs now selects row 41.
                    val count = activity.adapter.count
                    activity.adapter.clear(false)
                    activity.adapter.addAll(activity.page.logCell.logs)
                    if (activity.binding.chkAutoScroll.isChecked) {
                        if (count != activity.page.logCell.logs.size) {
                            activity.binding.lvLogs.setSelection(activity.adapter.count - 1)
                        }
                    }
                }
                // Updated even while paused, so zeroed counters appear on the next tick.
                activity.binding.tvReceiveInfo.text = activity.getString(
                    AppResources.StringRes.receive_data_pattern, activity.page.logCell.receivePackageCount, activity.page.logCell.receiveByteCount
                )
            }
        }
    }
}
