/*
 * Shows a settings dialog for peripheral mode, pinned under the action bar, whose controls read
 * and write a shared PeripheralModeViewModel. The init block builds the dialog, wires the hex/text
 * toggle, the notify response radio group and a delay picker so each change goes straight to the
 * view model. show() refreshes the controls from the view model before each display. On first show
 * it also registers a dismiss observer that saves the settings as JSON in MMKV.
 */
package cn.wandersnail.bleutility.ui.standard.peripheral

import android.annotation.SuppressLint
import android.view.Gravity
import android.view.WindowManager
import androidx.fragment.app.FragmentActivity
import cn.wandersnail.bleutility.MyApplication
import cn.wandersnail.bleutility.databinding.PeripheralModeSettingsDialogBinding
import cn.wandersnail.bleutility.entity.IntText
import cn.wandersnail.bleutility.ui.common.dialog.SingleChoiceDialog
import cn.wandersnail.bleutility.util.Utils
import cn.wandersnail.commons.base.entity.CheckableItem
import cn.wandersnail.commons.util.UiUtils
import cn.wandersnail.widget.dialog.BaseDialog
import cn.wandersnail.widget.dialog.DialogEventObserver
import com.tencent.mmkv.MMKV
import top.valvanix.blehelper.R

class SettingsDialog(activity: FragmentActivity, private val viewModel: PeripheralModeViewModel) {
    private val dialog: BaseDialog<*>
    private val binding = PeripheralModeSettingsDialogBinding.inflate(activity.layoutInflater, null, false)
    /**
     * Ensures repeated show() calls register only one dismiss observer.
     */
    private var observerRegistered = false

    @SuppressLint("SetTextI18n")
    private fun updateSettings() {
        // A null showHex counts as text mode, so exactly one of the two views is selected.
        binding.tvHex.isSelected = viewModel.showHex.value == true
        binding.tvText.isSelected = viewModel.showHex.value != true
        binding.rgNotifyRespMode.check(if (viewModel.notifyRespModeLoop) R.id.rbLoop else R.id.rbWriteReply)
        binding.tvNotifyDelay.text = "${viewModel.notifyDelay}"
    }

    @SuppressLint("SetTextI18n")
    fun show() {
        updateSettings()
        dialog.show()
        // Registration is deferred to the first show and skipped afterwards, while refreshing and
        // showing still happen every time.
        if (observerRegistered) return
        observerRegistered = true
        dialog.registerEventObserver(object : DialogEventObserver {
            override fun onDismiss() {
                // Persist the current settings when the dialog closes
                PeripheralModeSettings().apply {
                    // Each !! throws if that LiveData was never set, so the view model must have
                    // values by the time the dialog is dismissed.
                    autoScroll = viewModel.autoScroll.value!!
                    notifyDelay = viewModel.notifyDelay
                    simplify = viewModel.simplify.value!!
                    showHex = viewModel.showHex.value!!
                    notifyRespModeLoop = viewModel.notifyRespModeLoop
                }.let {
                    MMKV.defaultMMKV().encode("slave_mode_settings", MyApplication.gson.toJson(it))
                }
            }
        })
    }

    init {
        dialog = BaseDialog(activity, binding.root).apply {
            setDimAmount(0.2f)
            setOffset(0, UiUtils.getActionBarSize(activity).toInt())
            setGravity(Gravity.TOP)
            setSize(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT)
        }

        binding.viewModel = viewModel
        binding.tvHex.setOnClickListener {
            binding.tvHex.isSelected = true
            binding.tvText.isSelected = false
            viewModel.showHex.value = true
            Utils.checkNetAndWarn(activity)
        }
        binding.tvText.setOnClickListener {
            binding.tvText.isSelected = true
            binding.tvHex.isSelected = false
            viewModel.showHex.value = false
            Utils.checkNetAndWarn(activity)
        }
        binding.rgNotifyRespMode.setOnCheckedChangeListener { _, checkedId ->
            binding.layoutNotifyDelay.isEnabled = checkedId == R.id.rbLoop
            viewModel.setNotifyRespModeLoop(checkedId == R.id.rbLoop)
            Utils.checkNetAndWarn(activity)
        }

        // Delay options: 50..100 in steps of 10, then up to 1900 in steps of 100
        val list = mutableListOf<CheckableItem>()
        var value = 50
        // Yields 50, 60, 70, 80, 90, 100, then 200 through 1900, which is 24 entries; reaching
        // 2000 stops the loop.
        while (value < 2000) {
            list.add(CheckableItem(IntText(value)))
            value += if (value < 100) 10 else 100
        }
        // This local shadows the dialog field, so dismiss() below closes only the picker, not the
        // settings dialog.
        val dialog = SingleChoiceDialog(activity, list)
        dialog.setOnItemClickListener { _, _, position, _ ->
            (list[position].data as IntText).value.also {
                binding.tvNotifyDelay.text = "$it"
                viewModel.setNotifyDelay(it)
            }
            dialog.dismiss()
        }
        binding.layoutNotifyDelay.setOnClickListener {
            // Re-marks the checks before every open so the current delay is preselected; if
            // notifyDelay matches no entry, nothing is checked.
            list.forEach {
                it.setChecked((it.data as IntText).value == viewModel.notifyDelay)
            }
            dialog.show()
        }
        // Tied to the activity's lifecycle, so the pause button label follows the view model's
        // pause state even while the dialog is hidden.
        viewModel.pause.observe(activity, {
            binding.btnPause.setText(if (it) R.string.resume else R.string.pause)
            Utils.checkNetAndWarn(activity)
        })
    }
}
