/*
 * Builds a top-anchored settings dialog for peripheral mode whose controls write straight into the
 * shared PixelBlePeripheralModeViewModel: display format, notify response mode, notify delay and
 * the pause button label. The init block wires all listeners once. show() refreshes the controls
 * from the view model before each display, and on first show it registers one dismiss observer.
 * That observer serializes the current settings to JSON under "slave_mode_settings", so changes
 * apply immediately but this class stores them only on dismiss.
 */
package top.valvanix.blehelper.ui.peripheral

import android.view.Gravity
import android.view.View
import android.widget.AdapterView
import androidx.fragment.app.FragmentActivity
import cn.wandersnail.commons.base.entity.d_2
import cn.wandersnail.commons.util.t0_2
import cn.wandersnail.widget.dialog.b_2
import cn.wandersnail.widget.dialog.i_2
import top.valvanix.blehelper.AppResources
import top.valvanix.blehelper.BleApp
import top.valvanix.blehelper.databinding.PeripheralModeSettingsDialogBinding
import top.valvanix.blehelper.entity.IntText
import top.valvanix.blehelper.ui.common.dialog.PixelBleSingleChoiceDialog
import top.valvanix.blehelper.util.Utils

/**
 * 从机设置弹框
 */
class PixelBleSettingsDialog(activity: FragmentActivity, private val viewModel: PixelBlePeripheralModeViewModel) {
    private val binding = PeripheralModeSettingsDialogBinding.inflate(activity.layoutInflater, null, false)
    private val dialog: b_2<b_2<*>> = b_2(activity, binding.root)
    /**
     * Prevents a second dismiss observer, since show() may run many times on the same dialog and
     * each extra observer would write the settings again.
     */
    private var dismissObserverRegistered = false

    /**
     * 根据当前设置刷新界面
     */
    private fun updateSettings() {
        // Exactly one format label ends up selected; a null showHex counts as string mode.
        binding.tvHex.isSelected = viewModel.showHex.value == true
        binding.tvString.isSelected = viewModel.showHex.value != true
        // If this changes the checked button, the listener set in init runs and updates the delay
        // row's enabled state.
        binding.rgNotifyRespMode.check(if (viewModel.notifyRespModeLoop) AppResources.IdRes.rbLoop else AppResources.IdRes.rbWriteReply)
        binding.tvNotifyDelay.text = viewModel.notifyDelay.toString()
    }

    /**
     * 显示
     */
    fun show() {
        updateSettings()
        dialog.show()
        if (dismissObserverRegistered) return
        dismissObserverRegistered = true
        dialog.registerEventObserver(object : i_2 {
            override fun onDismiss() {
                val settings = PixelBlePeripheralModeSettings()
                settings.autoScroll = viewModel.autoScroll.value!!
                settings.notifyDelay = viewModel.notifyDelay
                settings.simplify = viewModel.simplify.value!!
                settings.showHex = viewModel.showHex.value!!
                settings.notifyRespModeLoop = viewModel.notifyRespModeLoop
                BleApp.mmkv().encode("slave_mode_settings", BleApp.gson.toJson(settings))
            }
        })
    }

    init {
        dialog.setDimAmount(0.2f)
        dialog.setOffset(0, t0_2.c(activity).toInt())
        dialog.setGravity(Gravity.TOP)
        dialog.setSize(-1, -2)
        binding.viewModel = viewModel
        //显示方式
        binding.tvHex.setOnClickListener {
            binding.tvHex.isSelected = true
            binding.tvString.isSelected = false
            viewModel.showHex.value = true
            Utils.checkNetAndWarn(activity)
        }
        binding.tvString.setOnClickListener {
            binding.tvString.isSelected = true
            binding.tvHex.isSelected = false
            viewModel.showHex.value = false
            Utils.checkNetAndWarn(activity)
        }
        //onWrite响应模式
        binding.rgNotifyRespMode.setOnCheckedChangeListener { group, checkedId ->
            if (checkedId == AppResources.IdRes.rbLoop) {
                binding.layoutNotifyDelay.isEnabled = true
                viewModel.notifyRespModeLoop = true
            } else {
                binding.layoutNotifyDelay.isEnabled = false
                viewModel.notifyRespModeLoop = false
            }
            Utils.checkNetAndWarn(activity)
        }
        //内容间隔
        val delays: MutableList<d_2> = ArrayList()
        // Produces 50, 60, 70, 80, 90, then 100, 200 … 1900, for 24 entries. 2000 is left out
        // because the loop stops once i reaches it.
        var i = 50
        while (i < 2000) {
            delays.add(d_2(IntText(i)))
            if (i >= 100) {
                i += 100
            } else {
                i += 10
            }
        }
        // 内容间隔选择窗
        val delaysDialog = PixelBleSingleChoiceDialog(activity, delays)
        delaysDialog.setOnItemClickListener { parent: AdapterView<*>, view: View, position: Int, id: Long ->
            val value = (delays[position].d<IntText>()).value
            binding.tvNotifyDelay.text = value.toString()
            viewModel.notifyDelay = value
            delaysDialog.dismiss()
        }
        binding.layoutNotifyDelay.setOnClickListener {
            // Only entries equal to the current delay are marked checked. If the delay matches
            // none of them, the picker opens with nothing checked.
            for (item in delays) {
                item.isChecked = (item.d<IntText>()).value == viewModel.notifyDelay
            }
            delaysDialog.show()
        }
        //暂停
        viewModel.pause.observe(activity) { pause ->
            binding.btnPause.text = if (pause) AppResources.StringRes.resume else AppResources.StringRes.pause
            Utils.checkNetAndWarn(activity)
        }
    }
}
