/*
 * Shows one device page's live log full screen. The address extra picks the page from the app, and
 * a timer repeatedly rebuilds a list adapter from that page's log cell and updates the receive
 * counter. Buttons reset the counters, clear the logs, toggle pause and close the screen. The
 * timer holds the activity only weakly, and it is stopped both on close and in onDestroy.
 */
package top.valvanix.blehelper.ui.standard.dev

import android.os.Bundle
import android.text.TextUtils

import cn.wandersnail.commons.base.entity.AbstractTimer

import java.lang.ref.WeakReference

import top.valvanix.blehelper.BleApp
import top.valvanix.blehelper.R
import top.valvanix.blehelper.databinding.RealtimeLogsFullScreenActivityBinding
import top.valvanix.blehelper.ui.common.adapter.PixelBleRealtimeLogListAdapter
import top.valvanix.blehelper.ui.standard.PixelBleBaseSimpleBindingActivity

class PixelBleLogsFullScreenActivity : PixelBleBaseSimpleBindingActivity<RealtimeLogsFullScreenActivityBinding>() {
    private lateinit var adapter: PixelBleRealtimeLogListAdapter
    private lateinit var page: PixelBleDevPage
    /**
     * Built with the activity, but started only after page and adapter are set, because onTick
     * reads both.
     */
    private val myTimer: AbstractTimer = LogTimer(this)

    override fun autoApplyTheme() = false

    override fun getLayoutId() = R.layout.realtime_logs_full_screen_activity

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val address = intent.getStringExtra("address")
        // Without an address there is no page to show, so the screen closes before the timer
        // starts and the lateinit fields stay unset.
        if (TextUtils.isEmpty(address)) {
            finish()
            return
        }
        page = BleApp.instance.getPage(address!!)
        adapter = PixelBleRealtimeLogListAdapter(this)
        binding.lvLogs.adapter = adapter
        binding.btnClose.setOnClickListener {
            myTimer.stop()
            finish()
        }
        binding.btnResetCount.setOnClickListener {
            // Only the counters are zeroed; the stored logs stay until Clear is pressed.
            page.logCell.successPackageCount = 0
            page.logCell.failPackageCount = 0
            page.logCell.successByteCount = 0
            page.logCell.failByteCount = 0
            page.logCell.receivePackageCount = 0
            page.logCell.receiveByteCount = 0
        }
        binding.btnClear.setOnClickListener {
            page.logCell.clear()
            // The log cell and the adapter are both cleared, so the next tick does not refill the
            // list with old entries.
            adapter.clear(true)
        }
        myTimer.start(100, 300)
        // The label names the action the next tap performs: resume while paused, pause otherwise.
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

    private class LogTimer(activity: PixelBleLogsFullScreenActivity) : AbstractTimer(true) {
        /**
         * A weak reference keeps the timer from holding a closed activity; once it is collected,
         * onTick does nothing.
         */
        private val weakActivity = WeakReference(activity)
        override fun onTick() {
            weakActivity.get()?.apply {
                // While paused, the list is not rebuilt, but the receive counter below still
                // updates.
                if (!page.logCell.pause) {
                    // The old count is read before the rebuild so auto-scroll happens only when
                    // the number of logs changed. For example, with 10 rows shown and 12 logs, it
                    // scrolls to row 11; with equal sizes, the position is left alone.
                    val count = adapter.count
                    adapter.clear(false)
                    adapter.addAll(page.logCell.logs)
                    if (binding.chkAutoScroll.isChecked && count != page.logCell.logs.size) {
                        binding.lvLogs.setSelection(adapter.count - 1)
                    }
                }
                binding.tvReceiveCount.text = getString(
                    R.string.receive_data_pattern, page.logCell.receivePackageCount,
                    page.logCell.receiveByteCount
                )
            }
        }
    }
}
