/*
 * Sends a chosen set of saved commands to one BLE device and mirrors that device's live log.
 * onCreate reads the device, write service and characteristic from the intent and passes them,
 * with the command ids, to PixelBleMultiFastSendViewModel. It also fetches the device's
 * PixelBleDevPage from BleApp. On each tick, LogTimer copies the page's log cell into the list
 * adapter. The pause button and the clear button act on that same shared log cell.
 */
package top.valvanix.blehelper.ui.fastsend

import android.os.Bundle
import android.os.ParcelUuid
import android.view.WindowManager

import cn.wandersnail.commons.base.entity.c_2

import java.lang.ref.WeakReference

import top.valvanix.blehelper.BleApp
import top.valvanix.blehelper.R
import top.valvanix.blehelper.databinding.MultiFastSendActivityBinding
import top.valvanix.blehelper.entity.BleDevice
import top.valvanix.blehelper.ui.BaseBindingActivity
import top.valvanix.blehelper.ui.common.adapter.PixelBleRealtimeLogListAdapter
import top.valvanix.blehelper.ui.dev.PixelBleDevPage

class MultiFastSendActivity : BaseBindingActivity<PixelBleMultiFastSendViewModel, MultiFastSendActivityBinding>() {
    companion object {
        /**
         * Key of the long array of command ids given to loadCmds; if the extra is absent, no
         * commands load.
         */
        const val EXTRA_IDS = "ids"
    }

    private val myTimer: c_2 = LogTimer(this)

    // Periodically refreshes the log list from the device page
    private class LogTimer(activity: MultiFastSendActivity) : c_2(true) {
        // Held weakly so the timer does not keep a destroyed activity reachable; once the
        // reference is cleared, a tick does nothing.
        private val weakActivity: WeakReference<MultiFastSendActivity> = WeakReference(activity)
        override fun onTick() {
            val activity = weakActivity.get()
            if (activity != null) {
                if (!activity.page.logCell.pause) {
                    // The row count before refilling is compared with the new log size, so
                    // auto-scroll jumps to the last row only when the log changed size: 40 rows
                    // then 42 logs scrolls, 42 then 42 does not.
                    val count = activity.adapter.count
                    activity.adapter.clear(false)
                    activity.adapter.addAll(activity.page.logCell.logs)
                    if (activity.binding.chkAutoScroll.isChecked && count != activity.page.logCell.logs.size) {
                        activity.binding.lvLogs.setSelection(activity.adapter.count - 1)
                    }
                }
            }
        }
    }

    override fun getViewModelClass(): Class<PixelBleMultiFastSendViewModel> {
        return PixelBleMultiFastSendViewModel::class.java
    }

    override fun getLayoutId(): Int {
        return R.layout.multi_fast_send_activity
    }

    private lateinit var page: PixelBleDevPage
    private lateinit var adapter: PixelBleRealtimeLogListAdapter

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        setSupportActionBar(binding.toolbar)
        val device = intent.getParcelableExtra<BleDevice>("device")
        val writeService = intent.getParcelableExtra<ParcelUuid>("writeService")
        val writeChar = intent.getParcelableExtra<ParcelUuid>("writeCharacteristic")
        // All three extras are required; if any is missing, the screen closes without wiring the
        // view model or starting the timer.
        if (device == null || writeService == null || writeChar == null) {
            finish()
        } else {
            binding.viewModel = viewModel
            viewModel.device = device
            viewModel.service = writeService.uuid
            viewModel.characteristics = writeChar.uuid
            val ids = intent.getLongArrayExtra(EXTRA_IDS)
            viewModel.loadCmds(ids)
            val app = BleApp.getInstance()
            page = app.getPage(device.getAddress())
            adapter = PixelBleRealtimeLogListAdapter(this)
            binding.lvLogs.adapter = adapter
            // Started only after page and adapter are set, because onTick reads both lateinit
            // fields.
            myTimer.start(100, 300)
            binding.tvPause.setText(if (page.logCell.pause) R.string.resume else R.string.pause)
            binding.tvPause.setOnClickListener {
                // The pause flag lives on the page's log cell, so its state is shared with
                // anything else using that page.
                page.logCell.pause = !page.logCell.pause
                binding.tvPause.setText(if (page.logCell.pause) R.string.resume else R.string.pause)
            }

            binding.btnClear.setOnClickListener {
                // Both are cleared; clearing only the adapter would let the next tick refill it
                // from the page's logs.
                page.logCell.clear()
                adapter.clear(true)
            }
            viewModel.loop.observe(this) {
                if (!it) {
                    // When the loop is switched off, writes already queued on the page are
                    // dropped, so sending halts instead of draining the queue.
                    page.writeCell.clearWriteQueue()
                }
            }
        }
    }

    override fun onDestroy() {
        myTimer.stop()
        super.onDestroy()
    }
}
