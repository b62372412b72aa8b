/*
 * Shows a live, filterable log list for a device page and keeps its controls in sync with
 * page.logCell. onViewCreated builds the adapter and the RefreshTimer, wires each control so it
 * writes straight into logCell, and then copies logCell's current values back into the widgets.
 * The timer is started in onStart and stopped in onStop and onDestroy. On each tick it reloads the
 * adapter from logCell.logs and refreshes the counters. The count layout slides down by its top
 * margin to reveal the receive settings, and onStop saves the widget state to the app-wide
 * settings and to logCell.
 */
package top.valvanix.blehelper.ui.standard.dev

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.content.Intent
import android.view.View
import android.widget.AdapterView
import androidx.constraintlayout.widget.ConstraintLayout
import cn.wandersnail.commons.base.entity.AbstractTimer
import java.text.SimpleDateFormat
import java.util.Locale
import top.valvanix.blehelper.BleApp
import top.valvanix.blehelper.R
import top.valvanix.blehelper.databinding.RealtimeLogsFragmentBinding
import top.valvanix.blehelper.ui.common.adapter.PixelBleRealtimeLogListAdapter
import top.valvanix.blehelper.ui.common.dialog.PixelBleBottomChoiceDialog
import top.valvanix.blehelper.ui.common.dialog.PixelBleSelectableTextDialog
import top.valvanix.blehelper.ui.standard.PixelBleBaseSimpleBindingFragment
import top.valvanix.blehelper.util.Utils

class RealtimeLogsFragment(val page: PixelBleDevPage) : PixelBleBaseSimpleBindingFragment<RealtimeLogsFragmentBinding>() {
    private var logsAdapter: PixelBleRealtimeLogListAdapter? = null
    /**
     * Created in onViewCreated, so onStart and onStop only start or stop it once the view exists.
     */
    private var myTimer: AbstractTimer? = null
    private lateinit var selectableTextDialog: PixelBleSelectableTextDialog
    private var layoutCountLp: ConstraintLayout.LayoutParams? = null
    private var receiveSettingsViewHeight = 0
    /**
     * Derived from the count layout's top margin, so a margin above zero means the panel is open.
     * It needs layoutCountLp, which is assigned in onViewCreated.
     */
    private val isReceiveSettingsShowing: Boolean
        get() = layoutCountLp!!.topMargin > 0
    override fun onDestroy() {
        if (myTimer != null) {
            myTimer!!.stop()
        }
        super.onDestroy()
    }

    override fun onStart() {
        super.onStart()
        if (myTimer != null) {
            myTimer!!.start(100, 300)
        }
    }

    override fun onStop() {
        super.onStop()
        if (myTimer != null) {
            myTimer!!.stop()
        }
        // Saving in onStop reads the widgets, so the binding must still be present at this point.
        updatePageSettings()
    }

    override fun getLayoutId(): Int {
        return R.layout.realtime_logs_fragment
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val ctx = requireContext()
        logsAdapter = PixelBleRealtimeLogListAdapter(ctx)
        myTimer = RefreshTimer(true)
        binding.lvLogs.adapter = logsAdapter
        binding.lvLogs.onItemLongClickListener = AdapterView.OnItemLongClickListener { _, _, position, _ ->
            showSelectDialog(position)
            true
        }
        binding.tvEncoding.setOnClickListener{
            var encoding: String = binding.tvEncoding.text.toString()
            val encodingSupported = Utils.isEncodingSupported(encoding)
            // An encoding that is not supported falls back to "hex" and is written back to logCell
            // before the dialog opens, so the dialog starts with a valid choice.
            if (!encodingSupported) {
                encoding = "hex"
                page.logCell.showEncoding = encoding
            }
            Utils.showSelectEncodingDialog(requireActivity(), encoding) { s: String ->
                page.logCell.showEncoding = s
                binding.tvEncoding.text = s
            }
        }
        layoutCountLp = binding.layoutCount.layoutParams as ConstraintLayout.LayoutParams
        // The natural height of the receive settings panel is read even while the count layout
        // covers it; it is the target margin for expanding.
        binding.layoutReceiveSettings.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED)
        receiveSettingsViewHeight = binding.layoutReceiveSettings.measuredHeight
        binding.layoutCount.setOnClickListener{
            Utils.checkNetAndWarn(requireActivity())
            toggleReceiveSettingsView()
        }
        binding.etKeyword.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(charSequence: CharSequence?, i: Int, i1: Int, i2: Int) {}
            override fun onTextChanged(charSequence: CharSequence?, i: Int, i1: Int, i2: Int) {}
            override fun afterTextChanged(editable: Editable?) {
                page.logCell.keyword = binding.etKeyword.text.toString()
            }
        })
        binding.ivMenu.setOnClickListener{
            Utils.checkNetAndWarn(requireActivity())
            val data: MutableList<String> = ArrayList()
            // The first label reflects the current pause state, and the order of these three items
            // is the position order handled below.
            data.add(getString(if (page.logCell.pause) R.string.resume else R.string.pause))
            data.add(getString(R.string.clear_screen))
            data.add(getString(R.string.clear_count))
            val listener = AdapterView.OnItemClickListener { _, _, position, _ ->
                when (position) {
                    0 -> {
                        page.logCell.pause = !page.logCell.pause
                    }

                    1 -> {
                        page.logCell.clear()
                        if (logsAdapter != null) {
                            // The adapter is emptied too, so the screen clears without waiting for
                            // the next tick.
                            logsAdapter!!.clear(true)
                        }
                    }

                    2 -> {
                        page.logCell.clearCount()
                    }
                }
            }
            PixelBleBottomChoiceDialog(requireActivity(), data, listener).show()
        }
        binding.ivFullScreen.setColorFilter(Utils.getColorByAttrId(ctx, R.attr.colorPrimary))
        binding.ivFullScreen.setOnClickListener{
            Utils.checkNetAndWarn(requireActivity()){
                val intent: Intent = Intent(
                    requireContext(),
                    PixelBleLogsFullScreenActivity::class.java
                )
                // This requires page.device to be set, or the click throws.
                intent.putExtra("address", page.device!!.address)
                Utils.startActivity(requireContext(), intent)
            }
        }
        binding.chkShowWrite.setOnCheckedChangeListener{ _, isChecked ->
            page.logCell.showWrite = isChecked
            Utils.checkNetAndWarn(requireActivity())
        }
        binding.chkHideSrcAndDest.setOnCheckedChangeListener{ _, isChecked ->
            page.logCell.hideSrcAndDest = isChecked
            Utils.checkNetAndWarn(requireActivity())
        }
        binding.chkAutoScroll.setOnCheckedChangeListener{ _, isChecked ->
            page.logCell.autoScroll = isChecked
            Utils.checkNetAndWarn(requireActivity())
        }
        binding.tvEncoding.text = page.logCell.showEncoding
        binding.chkAutoScroll.isChecked = page.logCell.autoScroll
        binding.chkShowWrite.isChecked = page.logCell.showWrite
        binding.etKeyword.setText(page.logCell.keyword)
        binding.etKeyword.setSelection(page.logCell.keyword.length)
        binding.chkHideSrcAndDest.isChecked = page.logCell.hideSrcAndDest
        val shouldOpen = page.logCell.showReceiveSetting
        // A toggle happens only on a mismatch, because toggling flips the panel from whatever
        // margin it has now.
        if (isReceiveSettingsShowing != shouldOpen) {
            toggleReceiveSettingsView()
        }
        // The selection tip is shown only once
        if (!BleApp.mmkv().decodeBool("to_enter_log_selection_tip_shown")) {
            binding.layoutSelectionTip.visibility = View.VISIBLE
            // The flag is stored as soon as the tip is shown, so it appears once even if the user
            // never closes it.
            BleApp.mmkv().encode("to_enter_log_selection_tip_shown", true)
        }
        binding.closeTip.setOnClickListener {
            binding.layoutSelectionTip.visibility = View.GONE
        }
    }

    /**
     * Collects up to seven entries centered on the pressed row and clamped to the list bounds. For
     * example, position 1 in a 5-entry list gives left -2 and start 0, right 4 and end 4, so
     * entries 0 to 4 are shown. An empty list gives end -1, and the loop never runs.
     */
    private fun showSelectDialog(position: Int) {
        val logs = page.logCell.logs
        // The loop reads this copy of logCell.logs, not the live collection.
        val list = ArrayList<PixelBleRealtimeLogListAdapter.Item>(logs)
        val left = position - 3
        val right = position + 3
        var start = if (left < 0) 0 else left
        val end = if (right >= list.size) list.size - 1 else right
        val builder = StringBuilder()
        val builder2 = StringBuilder()
        while (start <= end) {
            val log = list[start]
            // The first text has a time-stamped line per entry and the second holds the content
            // only, and both are passed to the dialog.
            builder.append(
                SimpleDateFormat("HH:mm:ss.SSS", Locale.ENGLISH).format(log.time) + "> " + log.content + "\n"
            )
            builder2.append(log.content + "\n")
            start++
        }
        list.clear()
        // The dialog is built on the first long press and reused afterwards.
        if (!::selectableTextDialog.isInitialized) {
            selectableTextDialog = PixelBleSelectableTextDialog(requireActivity())
        }
        selectableTextDialog.show(builder.toString(), builder2.toString())
    }

    /**
     * Runs on each timer tick and is skipped when the timer is gone or the fragment reports it is
     * stopped.
     */
    private inner class RefreshTimer(repeat: Boolean) : AbstractTimer(repeat) {
        override fun onTick() {
            if (myTimer == null || this@RealtimeLogsFragment.isStopped) {
                return
            }
            if (myTimer != null && myTimer!!.isRunning) {
                val log = page.logCell
                if (!log.pause) {
                    // The count taken before the refill is compared with the new size, so
                    // auto-scroll jumps only when the number of entries changed. For example, 50
                    // before and 52 now selects index 51.
                    val count = logsAdapter!!.count
                    logsAdapter!!.clear(false)
                    logsAdapter!!.addAll(log.logs)
                    if (binding.chkAutoScroll.isChecked && count != log.logs.size) {
                        binding.lvLogs.setSelection(logsAdapter!!.count - 1)
                    }
                }
                // The counters are refreshed even while paused, because only the list update sits
                // behind the pause check.
                binding.tvSuccessCount.text = getString(
                    R.string.success_count_pattern,
                    log.successPackageCount,
                    log.successByteCount
                )
                binding.tvFailCount.text = getString(
                    R.string.failed_count_pattern,
                    log.failPackageCount,
                    log.failByteCount
                )
                binding.tvReceiveCount.text = getString(
                    R.string.receive_data_pattern, log.receivePackageCount,
                    log.receiveByteCount
                )
            }
        }
    }

    /**
     * Animates the count layout's top margin from its current value to receiveSettingsViewHeight
     * when it is 0, and to 0 otherwise. For example, with a height of 120 and a margin of 0, it
     * runs from 0 to 120 and turns the arrow to 180 at the end.
     */
    private fun toggleReceiveSettingsView() {
        val start = layoutCountLp?.topMargin ?: 0

        Utils.startAnimator(
            start,
            if (start == 0) receiveSettingsViewHeight else 0
        ) { value ->
            layoutCountLp?.topMargin = value
            // The params are assigned back to the view so each animated margin is laid out again.
            binding.layoutCount.layoutParams = layoutCountLp

            // The arrow is set only at the end values of the animation, not while it is running.
            when {
                start != 0 && value == 0 ->
                    binding.ivArrow.rotation = 0f

                start == 0 && value == receiveSettingsViewHeight ->
                    binding.ivArrow.rotation = 180f
            }
        }
    }

    /**
     * Writes the widget state to the app-wide dev page settings and to logCell. The keyword goes
     * only to logCell, and the receive-panel state is derived from the current margin.
     */
    private fun updatePageSettings() {
        val settings = BleApp.instance.getCommonDevPageSettings()
        settings.autoScroll = binding.chkAutoScroll.isChecked
        settings.showEncoding = binding.tvEncoding.text.toString()
        settings.showWrite = binding.chkShowWrite.isChecked
        settings.hideDataSource = binding.chkHideSrcAndDest.isChecked
        settings.showReceiveSetting = isReceiveSettingsShowing
        BleApp.instance.updateCommonDevPageSettings(settings)
        page.logCell.autoScroll = binding.chkAutoScroll.isChecked
        page.logCell.showEncoding = binding.tvEncoding.text.toString()
        page.logCell.showWrite = binding.chkShowWrite.isChecked
        page.logCell.hideSrcAndDest = binding.chkHideSrcAndDest.isChecked
        // A null text becomes an empty keyword.
        page.logCell.keyword = binding.etKeyword.text?.toString() ?: ""
        page.logCell.showReceiveSetting = isReceiveSettingsShowing
    }
}
