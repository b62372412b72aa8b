/*
 * Writes a chosen set of stored commands, given by id in EXTRA_IDS, to one device characteristic
 * through the view model, while showing that device's live log. The log, its pause flag and the
 * write queue belong to the page the application keeps for the device address. A repeating timer
 * mirrors that log into the list adapter. Turning the view model's loop off clears the page's
 * write queue.
 */
package cn.wandersnail.bleutility.ui.standard.fastsend

import android.os.Bundle
import android.os.ParcelUuid

import cn.wandersnail.bleutility.MyApplication
import cn.wandersnail.bleutility.databinding.MultiFastSendActivityBinding
import cn.wandersnail.bleutility.entity.BleDevice
import cn.wandersnail.bleutility.ui.common.adapter.RealtimeLogListAdapter
import cn.wandersnail.bleutility.ui.standard.BaseBindingActivity
import cn.wandersnail.bleutility.ui.standard.dev.DevPage
import cn.wandersnail.commons.base.entity.AbstractTimer

import java.lang.ref.WeakReference

import top.valvanix.blehelper.R

class MultiFastSendActivity : BaseBindingActivity<MultiFastSendViewModel, MultiFastSendActivityBinding>() {
    override fun getViewModelClass() = MultiFastSendViewModel::class.java
    override fun getLayoutId() = R.layout.multi_fast_send_activity

    companion object {
        const val EXTRA_IDS = "ids"
    }

    private lateinit var adapter: RealtimeLogListAdapter
    private lateinit var page: DevPage
    private val myTimer = LogTimer(this)
    /**
     * Holds the activity only weakly, so a running timer does not keep a finished activity alive.
     * onDestroy stops the timer.
     */
    private class LogTimer(activity: MultiFastSendActivity) : AbstractTimer(true) {
        private val weakActivity: WeakReference<MultiFastSendActivity> = WeakReference(activity)
        // While the log is not paused, each tick replaces the adapter contents with the full log.
        // It scrolls to the last row only if auto-scroll is checked and the size changed. For
        // example, going from 10 to 12 entries selects position 11.
        override fun onTick() {
            weakActivity.get()?.apply {
                if (!page.logCell.pause) {
                    val oldCount = adapter.count
                    adapter.clear(false)
                    adapter.addAll(page.logCell.logs)
                    if (binding.e.isChecked && oldCount != page.logCell.logs.size) {
                        binding.j.setSelection(adapter.count - 1)
                    }
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setSupportActionBar(binding.k)
        val myDevice = intent.getParcelableExtra<BleDevice>("device")
        val writeService = intent.getParcelableExtra<ParcelUuid>("writeService")
        val writeCharacteristic = intent.getParcelableExtra<ParcelUuid>("writeCharacteristic")
        // The timer starts only after page and adapter are assigned, because onTick reads both of
        // these lateinit fields.
        if (myDevice != null && writeService != null && writeCharacteristic != null) {
            binding.viewModel = viewModel
            viewModel.setDevice(myDevice)
            viewModel.setService(writeService.uuid)
            viewModel.setCharacteristics(writeCharacteristic.uuid)
            val ids = intent.getLongArrayExtra(EXTRA_IDS)
            viewModel.loadCmds(ids)
            page = MyApplication.getInstance().getPage(myDevice.address)
            adapter = RealtimeLogListAdapter(this)
            binding.j.adapter = adapter
            myTimer.start(100L, 300L)

            binding.c.setText(if (page.logCell.pause) R.string.resume else R.string.pause)
            binding.c.setOnClickListener {
                page.logCell.pause = !page.logCell.pause
                binding.c.setText(if (page.logCell.pause) R.string.resume else R.string.pause)
            }
            binding.b.setOnClickListener {
                page.logCell.clear()
                adapter.clear(true)
            }
            // When loop becomes false, any queued writes on the shared page are dropped so that
            // none are still sent.
            viewModel.loop.observe(this) {
                if (!it) {
                    page.writeCell.clearWriteQueue()
                }
            }
        } else {
            finish()
        }
    }

    override fun onDestroy() {
        myTimer.stop()
        super.onDestroy()
    }
}
