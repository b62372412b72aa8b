/*
 * Shows a screen that writes a chosen set of saved commands to one BLE device and displays that
 * device's live log. onCreate closes the screen at once if the device, service or characteristic
 * extra is missing. Otherwise it fills the view model, loads the commands by the ids passed under
 * EXTRA_IDS, and starts a repeating timer that copies the page's log into the list adapter. The
 * pause and clear buttons act on the log cell of the page found by device address, and turning
 * looping off empties that page's write queue.
 */
package top.valvanix.blehelper.ui.standard.fastsend

import android.os.Bundle
import android.os.ParcelUuid

import cn.wandersnail.commons.base.entity.AbstractTimer

import java.lang.ref.WeakReference

import top.valvanix.blehelper.BleApp
import top.valvanix.blehelper.R
import top.valvanix.blehelper.databinding.MultiFastSendActivityBinding
import top.valvanix.blehelper.entity.BleDevice
import top.valvanix.blehelper.ui.common.adapter.PixelBleRealtimeLogListAdapter
import top.valvanix.blehelper.ui.standard.PixelBleBaseBindingActivity
import top.valvanix.blehelper.ui.standard.dev.PixelBleDevPage

class PixelBleMultiFastSendActivity : PixelBleBaseBindingActivity<PixelBleMultiFastSendViewModel, MultiFastSendActivityBinding>() {

    override fun getLayoutId() = R.layout.multi_fast_send_activity

    override fun getViewModelClass(): Class<PixelBleMultiFastSendViewModel> = PixelBleMultiFastSendViewModel::class.java

    private lateinit var page: PixelBleDevPage
    private lateinit var adapter: PixelBleRealtimeLogListAdapter
    /**
     * Holds the activity only through a WeakReference, so a tick after the activity is gone does
     * nothing.
     */
    private val myTimer: AbstractTimer = LogTimer(this)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setSupportActionBar(binding.toolbar)

        // 获取服务、特征和设备
        val device = intent.getParcelableExtra<BleDevice>("device")
        val service = intent.getParcelableExtra<ParcelUuid>("writeService")
        val characteristic = intent.getParcelableExtra<ParcelUuid>("writeCharacteristic")
        // If any extra is missing, the page, adapter and timer are never set up, but onDestroy
        // still stops the timer.
        if (device == null || service == null || characteristic == null) {
            finish()
        } else {
            binding.viewModel = viewModel
            viewModel.device = device
            viewModel.service = service.uuid
            viewModel.characteristics = characteristic.uuid
            viewModel.loadCmds(intent.getLongArrayExtra(EXTRA_IDS))

            // The page is keyed by device address, so its log and write queue are shared with
            // other screens for the same device.
            page = BleApp.instance.getPage(device.address)
            val a = PixelBleRealtimeLogListAdapter(this)
            adapter = a
            binding.lvLogs.adapter = a
            myTimer.start(100, 300)
            // The pause flag belongs to the page, not to this activity, so it can already be set
            // when the screen opens.
            binding.tvPause.setText(if (page.logCell.pause) R.string.resume else R.string.pause)
            binding.tvPause.setOnClickListener {
                page.logCell.pause = !page.logCell.pause
                binding.tvPause.setText(if (page.logCell.pause) R.string.resume else R.string.pause)
            }
            binding.btnClear.setOnClickListener {
                // The log cell is cleared as well as the adapter; otherwise the next tick would
                // copy the old entries back in.
                page.logCell.clear()
                adapter.clear(true)
            }
            viewModel.loop.observe(this) {
                // Drops writes still queued on the page once looping is switched off.
                if (!it) {
                    // 停止循环时清空
                    page.writeCell.clearWriteQueue()
                }
            }
        }
    }

    override fun onDestroy() {
        myTimer.stop()
        super.onDestroy()
    }

    private class LogTimer(activity: PixelBleMultiFastSendActivity) : AbstractTimer(true) {
        private val weakActivity = WeakReference(activity)

        override fun onTick() {
            weakActivity.get()?.apply {
                // While paused, the adapter keeps its last snapshot. Otherwise it is rebuilt from
                // the whole log on each tick.
                if (!page.logCell.pause) {
                    val size = adapter.count
                    adapter.clear(false)
                    adapter.addAll(page.logCell.logs)
                    if (binding.chkAutoScroll.isChecked) {
                        // Scrolls only when the count changed. For example, 10 shown and 12 logged
                        // jumps to index 11, while an equal size leaves the user's position alone.
                        if (size != page.logCell.logs.size) {
                            binding.lvLogs.setSelection(adapter.count - 1)
                        }
                    }
                }
            }
        }
    }

    companion object {
        /**
         * Intent key for the long array of command ids passed to loadCmds.
         */
        const val EXTRA_IDS = "ids"
    }
}
