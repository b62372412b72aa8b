/*
 * Shows a settings panel anchored at the top for peripheral mode, editing the display format,
 * notify response mode and notify delay on the shared PixelBlePeripheralModeViewModel. The init
 * block wires all listeners once. show() copies the current view model state into the controls,
 * then opens the dialog. The first show registers a dismiss observer, and after that every close
 * saves the settings as JSON under "slave_mode_settings". A nested single-choice dialog supplies
 * the delay values.
 */
package top.valvanix.blehelper.ui.standard.peripheral

import android.view.Gravity
import android.view.WindowManager

import androidx.fragment.app.FragmentActivity

import cn.wandersnail.commons.base.entity.CheckableItem
import cn.wandersnail.commons.util.UiUtils
import cn.wandersnail.widget.dialog.BaseDialog
import cn.wandersnail.widget.dialog.DialogEventObserver

import top.valvanix.blehelper.BleApp
import top.valvanix.blehelper.R
import top.valvanix.blehelper.databinding.PeripheralModeSettingsDialogBinding
import top.valvanix.blehelper.entity.IntText
import top.valvanix.blehelper.ui.common.dialog.PixelBleSingleChoiceDialog
import top.valvanix.blehelper.util.Utils

class PixelBleSettingsDialog(activity: FragmentActivity, private val viewModel: PixelBlePeripheralModeViewModel) {
    /**
     * Inflated with no parent; the dialog below takes the root view as its content.
     */
    private val binding = PeripheralModeSettingsDialogBinding.inflate(activity.layoutInflater, null, false)
    private val dialog = BaseDialog<BaseDialog<*>>(activity,  binding.root)
    /**
     * Keeps the dismiss observer from being registered more than once across repeated show()
     * calls.
     */
    private var dismissObserverRegistered = false

    init {
        dialog.setDimAmount(0.2f)
        // With Gravity.TOP, an offset of one action bar height places the panel just under the
        // toolbar.
        dialog.setOffset(0, UiUtils.getActionBarSize(activity).toInt())
        dialog.setGravity(Gravity.TOP)
        dialog.setSize(
            WindowManager.LayoutParams.MATCH_PARENT,
            WindowManager.LayoutParams.WRAP_CONTENT,
        )
        binding.viewModel = viewModel
        // The hex and ASCII buttons act as a pair. Selecting one clears the other and sets showHex
        // to match.
        binding.hexModeButton.setOnClickListener {
            binding.hexModeButton.isSelected = true
            binding.asciiModeButton.isSelected = false
            viewModel.showHex.value = true
            Utils.checkNetAndWarn(activity)
        }
        binding.asciiModeButton.setOnClickListener {
            binding.asciiModeButton.isSelected = true
            binding.hexModeButton.isSelected = false
            viewModel.showHex.value = false
            Utils.checkNetAndWarn(activity)
        }
        // Only rbLoop turns on loop mode and enables the delay button; any other checked id turns
        // both off. The check() call in updateSettings also comes through here when the selection
        // changes, which keeps the button state in step.
        binding.notifyModeGroup.setOnCheckedChangeListener { group, checkedId ->
            val loopMode = when (checkedId) {
                R.id.rbLoop -> {
                    binding.notifyDelayButton.isEnabled = true
                    true
                }
                else -> {
                    binding.notifyDelayButton.isEnabled = false
                    false
                }
            }
            viewModel.notifyRespModeLoop = loopMode
            Utils.checkNetAndWarn(activity)
        }
        // Delay choices: steps of 10 up to 100, then steps of 100 below 2000
        val items = arrayListOf<CheckableItem<IntText>>()
        // Starting at 50, the loop produces 50, 60, 70, 80, 90 and then 100, 200 and so on up to
        // 1900. It stops at 2000, giving 24 choices.
        var delay = 50
        while (delay < 2000) {
            items.add(CheckableItem(IntText(delay)))
            delay += if (delay < 100) {
                10
            } else {
                100
            }
        }
        val choiceDialog = PixelBleSingleChoiceDialog<IntText>(activity, items)
        // The position indexes items directly. The chosen int updates both the label and the view
        // model before the picker closes.
        choiceDialog.setOnItemClickListener { parent, view, position, id ->
            val value = items[position].data.value
            binding.notifyDelayText.setText(value.toString())
            viewModel.notifyDelay = value
            choiceDialog.dismiss()
        }
        binding.notifyDelayButton.setOnClickListener {
            // Before opening, marks the entry that equals the current delay. If the delay is not
            // in the list, no entry is marked.
            items.forEach {
                it.setChecked(it.data.value == viewModel.notifyDelay)
            }
            choiceDialog.show()
        }
        // Tied to the activity's lifecycle and registered once per dialog instance, so the pause
        // label follows the pause state even while the panel is closed.
        viewModel.pause.observe(activity) {
            binding.pauseText.setText(if (it) R.string.resume else R.string.pause)
            Utils.checkNetAndWarn(activity)
        }
    }

    private fun updateSettings() {
        // A null showHex counts as ASCII mode.
        binding.hexModeButton.isSelected = viewModel.showHex.value == true
        binding.asciiModeButton.isSelected = viewModel.showHex.value != true
        binding.notifyModeGroup.check(if (viewModel.notifyRespModeLoop) R.id.rbLoop else R.id.rbWriteReply)
        binding.notifyDelayText.setText(viewModel.notifyDelay.toString())
    }

    fun show() {
        // Refreshes the controls first, so changes made to the view model elsewhere since the last
        // open are shown.
        updateSettings()
        dialog.show()
        if (dismissObserverRegistered) return
        dismissObserverRegistered = true
        dialog.registerEventObserver(object : DialogEventObserver {
            override fun onDismiss() {
                // Takes a snapshot of five view model values, including autoScroll and simplify,
                // which have no listeners here. autoScroll, simplify and showHex must be non-null
                // when the dialog is dismissed.
                PixelBlePeripheralModeSettings().also {
                    it.autoScroll = viewModel.autoScroll.value!!
                    it.notifyDelay = viewModel.notifyDelay
                    it.simplify = viewModel.simplify.value!!
                    it.showHex = viewModel.showHex.value!!
                    it.notifyRespModeLoop = viewModel.notifyRespModeLoop
                }.also {
                    BleApp.mmkv().encode("slave_mode_settings", BleApp.gson.toJson(it))
                }
            }
        })
    }
}
