/*
 * Builds a top-anchored, full-width dialog for editing the scan filter in PixelBleMainViewModel.
 * The RSSI slider writes straight into the filter object held by scanFilter, using the value
 * progress minus 100. On construction the slider starts from the current filter. When the dialog
 * is dismissed, the view model applies the filter and rescans. The dismiss observer is registered
 * on the first show only.
 */
package top.valvanix.blehelper.ui.main

import android.app.Activity
import android.text.InputFilter
import android.view.Gravity
import android.widget.SeekBar

import cn.wandersnail.commons.util.t0_2
import cn.wandersnail.widget.dialog.b_2
import cn.wandersnail.widget.dialog.i_2

import top.valvanix.blehelper.databinding.ScanFilterDialogBinding

class PixelBleScanFilterDialog(activity: Activity, val viewModel: PixelBleMainViewModel) {

    private val dialog: b_2<b_2<*>>
    private var observerRegistered = false
    init {
        val inflater = activity.layoutInflater
        val viewHolder = ScanFilterDialogBinding.inflate(inflater,null,false)
        dialog = b_2<b_2<*>>(activity,viewHolder.root)
        dialog.setDimAmount(0.2f)
        dialog.setOffset(0, t0_2.c(activity).toInt())
        dialog.setGravity(Gravity.TOP)
        dialog.setSize(-1, -2)
        viewHolder.viewModel = viewModel
        viewHolder.seekBarRssi.setOnSeekBarChangeListener(object :
            SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                // For example, progress 35 gives an RSSI of -65.
                val value = viewHolder.seekBarRssi.progress - 100
                viewHolder.tvRssi.setText(value.toString())
                // Changes the existing filter object in place, so scanFilter observers are not
                // notified until updateScanFilter runs.
                viewModel.scanFilter.value!!.rssi = value
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {

            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {

            }
        })
        // The filter text is limited to 8 characters.
        viewHolder.etFilter.filters = arrayOf<InputFilter>(InputFilter.LengthFilter(8))
        val filter = viewModel.scanFilter.value!!
        // Progress 0..60 corresponds to an RSSI of -100..-40
        viewHolder.seekBarRssi.progress = if (filter.rssi + 100 > 60) 60 else if (filter.rssi + 100 < 0)0 else filter.rssi + 100
    }

    fun isShowing() = dialog.isShowing

    fun show() {
        dialog.show()
        // The flag stops repeated show calls from adding duplicate dismiss handlers, which would
        // rescan more than once.
        if (!observerRegistered) {
        observerRegistered = true
        dialog.registerEventObserver(object : i_2 {
            override fun onDismiss() {
                viewModel.updateScanFilter()
                viewModel.rescan(false)
                t0_2.m(dialog.activity)
            }
        })
        }
    }
}
