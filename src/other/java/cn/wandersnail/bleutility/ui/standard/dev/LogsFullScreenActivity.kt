/*
 * Shows the realtime log of one device page full screen, found by the address extra, with buttons
 * to close, zero the transfer counters, clear the logs and toggle pause. A timer started in
 * onCreate periodically copies the page's log cell into the list and refreshes the receive counts.
 * It holds the activity only weakly and is stopped both on close and in onDestroy.
 */
package cn.wandersnail.bleutility.ui.standard.dev

import android.os.Bundle
import android.text.TextUtils
import cn.wandersnail.bleutility.MyApplication
import cn.wandersnail.bleutility.databinding.RealtimeLogsFullScreenActivityBinding
import cn.wandersnail.bleutility.ui.common.adapter.RealtimeLogListAdapter
import cn.wandersnail.bleutility.ui.standard.BaseSimpleBindingActivity
import cn.wandersnail.commons.base.entity.AbstractTimer
import java.lang.ref.WeakReference
import top.valvanix.blehelper.R

class LogsFullScreenActivity : BaseSimpleBindingActivity<RealtimeLogsFullScreenActivityBinding>() {
    /**
     * The timer is created in init, before onCreate, so onDestroy can stop it even when onCreate
     * finishes early.
     */
    private val myTimer: AbstractTimer
    private lateinit var adapter: RealtimeLogListAdapter
    private lateinit var page: DevPage
    override fun getLayoutId() = R.layout.realtime_logs_full_screen_activity

    override fun autoApplyTheme() = false


    init {
        myTimer = LogTimer(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val address = intent.getStringExtra("address")
        // A missing or empty address ends the activity before page and adapter are set and before
        // the timer starts.
        if (TextUtils.isEmpty(address)) {
            finish()
            return
        }
        page = MyApplication.instance.getPage(address!!)
        adapter = RealtimeLogListAdapter(this)
        binding.lvLogs.adapter = adapter
        binding.btnClose.setOnClickListener {
            myTimer.stop()
            finish()
        }
        binding.btnClearCount.setOnClickListener {
            // Only the counters are zeroed; logged entries stay until the logs are cleared.
            page.logCell.successPackageCount = 0
            page.logCell.failPackageCount = 0
            page.logCell.successByteCount = 0
            page.logCell.failByteCount = 0
            page.logCell.receivePackageCount = 0
            page.logCell.receiveByteCount = 0
        }
        binding.btnClearLogs.setOnClickListener {
            page.logCell.clear()
            adapter.clear(true)
        }
        myTimer.start(100, 300)
        // The label names the action opposite to the current pause state.
        binding.btnPause.setText(if (page.logCell.pause) R.string.resume else R.string.pause)
        binding.btnPause.setOnClickListener {
            page.logCell.pause = !page.logCell.pause
            binding.btnPause.setText(if (page.logCell.pause) R.string.resume else R.string.pause)
        }
    }

    override fun onDestroy() {
        myTimer.stop()
        super.onDestroy()
    }


    // 定时刷新日志列表和接收统计
    private class LogTimer(activity: LogsFullScreenActivity) : AbstractTimer(true) {
        /**
         * The weak reference keeps the timer from holding the activity alive.
         */
        private val weakActivity: WeakReference<LogsFullScreenActivity> = WeakReference(activity)
        override fun onTick() {
            val activity = weakActivity.get()
            if (activity != null) {
                // While paused the list stays frozen, but the receive text below still updates.
                if (!activity.page.logCell.pause) {
                    val lastCount = activity.adapter.count
                    activity.adapter.clear(false)
                    activity.adapter.addAll(activity.page.logCell.logs)
                    if (activity.binding.chkAutoScroll.isChecked) {
                        // Scrolls only when the log size differs from the row count before the
                        // refill. For example, 10 rows before and 12 logs now selects index 11.
                        if (lastCount != activity.page.logCell.logs.size) {
                            activity.binding.lvLogs.setSelection(
                                activity.adapter.count - 1
                            )
                        }
                    }
                }
                activity.binding.tvReceiveInfo.text = activity.getString(
                    R.string.receive_data_pattern, activity.page.logCell.receivePackageCount,
                    activity.page.logCell.receiveByteCount
                )
            }
        }
    }
}
