/*
 * Builds a dialog that drops down from just below the action bar and edits the scan filter held by
 * MainViewModel. The RSSI seek bar writes into scanFilter while it is dragged, and the text field
 * is bound through the view model. When the dialog closes, the filter is applied, a scan starts
 * again and the keyboard is hidden. scanFilter must hold a value before the dialog is built.
 */
package cn.wandersnail.bleutility.ui.standard.main

import android.app.Activity
import android.text.InputFilter
import android.view.Gravity
import android.widget.SeekBar

import cn.wandersnail.bleutility.databinding.ScanFilterDialogBinding
import cn.wandersnail.commons.util.UiUtils
import cn.wandersnail.widget.dialog.BaseDialog
import cn.wandersnail.widget.dialog.DialogEventObserver

class ScanFilterDialog(activity: Activity, private val viewModel: MainViewModel) {
    private val dialog: BaseDialog<BaseDialog<*>>
    
    init {
        val binding = ScanFilterDialogBinding.inflate(activity.layoutInflater, null, false)
        dialog = BaseDialog(activity, binding.root)
        dialog.setDimAmount(0.2f)
        dialog.setOffset(0, UiUtils.getActionBarSize(activity).toInt())
        dialog.setGravity(Gravity.TOP)
        dialog.setSize(-1, -2)
        binding.viewModel = viewModel
        binding.sbRssi.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(bar: SeekBar?, progress: Int, fromUser: Boolean) {
                // A progress of 30 gives -70.
                val rssi = binding.sbRssi.progress - 100
                binding.tvRssi.text = rssi.toString()
                // This writes directly into the shared filter object, so the change takes effect
                // before the dialog closes.
                viewModel.scanFilter.value!!.rssi = rssi
            }

            override fun onStartTrackingTouch(bar: SeekBar?) {}

            override fun onStopTrackingTouch(bar: SeekBar?) {}
        })
        binding.etFilter.filters = arrayOf(InputFilter.LengthFilter(8))
        val filter = viewModel.scanFilter.value!!
        // 进度条范围0~60，对应信号强度-100~-40
        binding.sbRssi.progress = when {
            filter.rssi + 100 > 60 -> 60
            filter.rssi + 100 < 0 -> 0
            else -> filter.rssi + 100
        }
    }


    fun isShowing() = dialog.isShowing

    fun show() {
        dialog.show()
        // The filter is applied before rescan so that the new scan uses the edited values.
        dialog.registerEventObserver(object : DialogEventObserver {
            override fun onDismiss() {
                viewModel.run { 
                    updateScanFilter()
                    rescan(false)
                }
                UiUtils.hideSoftInput(dialog.activity)
            }
        })
    }
}
