/*
 * Builds a top-anchored, full-width dialog for editing the scan filter held in
 * PixelBleMainViewModel. The seek bar writes every change into the current scanFilter value at
 * once, using rssi = progress - 100, and the text field is limited to 8 characters. Changes are
 * committed only when the dialog is dismissed, which also restarts the scan. scanFilter must hold
 * a non-null value when the dialog is built and while the bar moves.
 */
package top.valvanix.blehelper.ui.standard.main

import android.app.Activity
import android.text.InputFilter
import android.view.Gravity
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.widget.SeekBar

import cn.wandersnail.commons.util.UiUtils
import cn.wandersnail.widget.dialog.BaseDialog
import cn.wandersnail.widget.dialog.DialogEventObserver

import top.valvanix.blehelper.databinding.ScanFilterDialogBinding

class PixelBleScanFilterDialog(activity: Activity, internal val viewModel: PixelBleMainViewModel) {

    private val dialog: BaseDialog<BaseDialog<*>>

    init {
        val inflater = activity.layoutInflater
        val binding = ScanFilterDialogBinding.inflate(inflater, null, false)
        dialog = BaseDialog(activity, binding.root)
        dialog.setDimAmount(0.2f)
        // Pushed down by the action bar height so the dialog sits just below the bar.
        dialog.setOffset(0, UiUtils.getActionBarSize(activity).toInt())
        dialog.setGravity(Gravity.TOP) // 定位在顶部
        dialog.setSize(MATCH_PARENT, WRAP_CONTENT) // 全屏宽度
        binding.viewModel = viewModel

        binding.sbRssi.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                // Reads the bar rather than the callback argument; for example, progress 40 gives
                // -60.
                val rssi = binding.sbRssi.progress - 100
                binding.tvRssi.text = rssi.toString()
                // Mutates the object in place without setting the LiveData, so no observer is
                // notified until updateScanFilter runs on dismiss.
                viewModel.scanFilter.value!!.rssi = rssi
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {

            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {

            }

        })
        binding.etFilter.filters = arrayOf<InputFilter>(InputFilter.LengthFilter(8))

        viewModel.scanFilter.value!!.let {
            // Clamps the start position to 0..60, that is -100..-40 dBm: -30 gives 70 and is cut
            // to 60, and -120 gives -20 and is raised to 0. The listener is already attached, so a
            // change of position writes the clamped value back into scanFilter.
            binding.sbRssi.progress = when {
                it.rssi + 100 > 60 -> 60
                it.rssi + 100 >= 0 -> it.rssi + 100
                else -> 0
            }
        }
        // Registered once: on dismiss, the filter is committed, a new scan starts, and the
        // keyboard is hidden.
        dialog.registerEventObserver(object : DialogEventObserver {
            override fun onDismiss() {
                // Commit comes before rescan so the new scan uses the updated filter.
                viewModel.updateScanFilter()
                viewModel.rescan(false)
                UiUtils.hideSoftInput(dialog.activity)
            }
        })
    }

    fun isShowing() = dialog.isShowing

    fun show() {
        dialog.show()
    }
}
