/*
 * Shows a device's live log list and packet counters, backed by the shared page object that BleApp
 * returns for the device address passed in the arguments. Filter switches, encoding, keyword and
 * pause state are written straight into page.logCell as the user changes them. A RefreshTimer
 * started in onStart copies logCell.logs into the adapter on each tick and redraws the success,
 * failure and receive counters. onStop stops the timer and saves the current choices to the
 * app-wide settings and to logCell. onViewCreated must run first, since it builds the adapter,
 * timer and layout params the other methods dereference.
 */
package top.valvanix.blehelper.ui.dev

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.AdapterView
import android.widget.CompoundButton
import androidx.appcompat.R
import androidx.constraintlayout.widget.ConstraintLayout
import cn.wandersnail.commons.base.entity.c_2
import java.text.SimpleDateFormat
import java.util.Locale
import top.valvanix.blehelper.AppResources
import top.valvanix.blehelper.BleApp
import top.valvanix.blehelper.databinding.RealtimeLogsFragmentBinding
import top.valvanix.blehelper.entity.BleDevice
import top.valvanix.blehelper.ui.BaseSimpleBindingFragment
import top.valvanix.blehelper.ui.common.adapter.PixelBleRealtimeLogListAdapter
import top.valvanix.blehelper.ui.common.dialog.PixelBleBottomChoiceDialog
import top.valvanix.blehelper.ui.common.dialog.PixelBleSelectableTextDialog
import top.valvanix.blehelper.ui.main.PixelBleDevPageSettings
import top.valvanix.blehelper.util.Utils

class RealtimeLogsFragment : BaseSimpleBindingFragment<RealtimeLogsFragmentBinding>() {
    private lateinit var page: PixelBleDevPage
    /**
     * Created in onViewCreated and ticking only between onStart and onStop; it stays null until
     * the view exists.
     */
    private var myTimer: c_2? = null
    private var logsAdapter: PixelBleRealtimeLogListAdapter? = null
    /**
     * Layout params of z, whose top margin both animates the receive-settings panel and acts as
     * its shown or hidden flag.
     */
    private var layoutCountLp:ConstraintLayout.LayoutParams? = null
    private var selectableTextDialog : PixelBleSelectableTextDialog? = null
    /**
     * Natural height of A, measured once in onViewCreated; it is the margin target when the panel
     * opens.
     */
    private var receiveSettingsViewHeight = 0

    /**
     * Reads layoutCountLp with !!, so it holds only after onViewCreated has assigned it; any
     * positive margin, even mid-animation, counts as showing.
     */
    private val isReceiveSettingsShowing: Boolean
        get() {
            return layoutCountLp!!.topMargin > 0
        }

    /**
     * 显示日志选择框、复制
     */
    private fun showSelectDialog(position: Int) {
        val logs = page.logCell.logs
        // ArrayList(logs) copies the list, so the index range below is taken against one fixed
        // snapshot.
        val items: ArrayList<PixelBleRealtimeLogListAdapter.Item> = ArrayList(logs)
        // Takes up to three entries on each side of the pressed one, clamped to the list; for
        // example, position 1 in 10 logs gives 0..4, and position 8 gives 5..9.
        var startPos = position - 3
        if (startPos < 0) {
            startPos = 0
        }
        var endPos = position + 3
        if (endPos >= items.size) {
            endPos = items.size - 1
        }
        //加上时间可复制
        val builder = StringBuilder()
        //不加时间可复制
        val builder1 = StringBuilder()
        for (i in startPos..endPos) {
            val item = items[i]
            // The first text prefixes each entry with its time to the millisecond, like
            // "12:03:45.120> payload", and the second holds the bare content, so the dialog gets
            // both forms.
            builder.append(SimpleDateFormat("HH:mm:ss.SSS", Locale.ENGLISH).format(item.time) + "> " + item.content + "\n")
            builder1.append(item.content + "\n")
        }
        // Clears only the snapshot copy and leaves page.logCell.logs untouched.
        items.clear()
        // The dialog is created once and reused on later long presses.
        if (selectableTextDialog == null) {
            selectableTextDialog = PixelBleSelectableTextDialog(requireActivity())
        }
        selectableTextDialog!!.show(builder.toString(), builder1.toString())
    }

    /**
     * 切换接收设置显示隐藏
     */
    private fun toggleReceiveSettingsView() {
        // A zero margin means closed, so the animation runs from 0 to receiveSettingsViewHeight to
        // open, and from the current margin to 0 to close.
        val oldValue = layoutCountLp?.topMargin ?: 0
        var newValue = receiveSettingsViewHeight
        if (oldValue != 0) {
            newValue = 0
        }
        // Each animated value is written into the params and reapplied to z. The arrow y turns
        // only when the value reaches the end point: 0 when closed, 180 when opened.
        Utils.startAnimator(oldValue, newValue) { value: Int ->
            layoutCountLp?.topMargin = value
            binding.z.setLayoutParams(layoutCountLp)
            if (oldValue != 0 && value == 0) {
                //从最大最终到0，箭头往下
                binding.y.setRotation(0f)
            } else if (oldValue == 0 && value == receiveSettingsViewHeight) {
                //从0最终到最大，箭头往上
                binding.y.setRotation(180f)
            }
        }
    }

    /**
     * 更新页面设置项
     */
    private fun updatePageSettings() {
        // Saves the widget states as app-wide defaults through updateCommonDevPageSettings, then
        // mirrors them into this device's logCell; the keyword goes only to logCell.
        val pageSettings: PixelBleDevPageSettings = BleApp.instance.commonDevPageSettings
        pageSettings.autoScroll = binding.q.isChecked
        pageSettings.showEncoding = binding.L.text.toString()
        pageSettings.showWrite = binding.s.isChecked
        pageSettings.hideDataSource = binding.r.isChecked
        pageSettings.showReceiveSetting = isReceiveSettingsShowing
        BleApp.instance.updateCommonDevPageSettings(pageSettings)
        page.logCell.autoScroll = binding.q.isChecked
        page.logCell.showEncoding = binding.L.text.toString()
        page.logCell.showWrite = binding.s.isChecked
        page.logCell.hideSrcAndDest = binding.r.isChecked
        page.logCell.keyword = binding.v.text?.toString() ?: ""
        page.logCell.showReceiveSetting = isReceiveSettingsShowing
    }

    override fun getLayoutId(): Int {
        return AppResources.LayoutRes.realtime_logs_fragment
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The fragment needs a BleDevice under "device"; without it, checkNotNull throws
        // IllegalStateException and creation fails.
        val device = if (arguments != null) arguments!!.getParcelable<BleDevice>("device") else null
        checkNotNull(device)
        page = BleApp.instance.getPage(device.address)
    }

    override fun onDestroy() {
        // The null check covers a fragment destroyed before onViewCreated created the timer.
        if (myTimer != null) {
            myTimer!!.stop()
        }
        super.onDestroy()
    }

    override fun onStart() {
        super.onStart()
        if (myTimer != null) {
            // Resumes ticking each time the fragment starts; the timer exists by now because
            // onViewCreated comes before onStart.
            myTimer!!.start(100, 300)
        }
    }

    override fun onStop() {
        super.onStop()
        if (myTimer != null) {
            myTimer!!.stop()
        }
        // Saving here keeps the choices after leaving the screen, and logCell holds them for the
        // next view of this device.
        updatePageSettings()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        logsAdapter = PixelBleRealtimeLogListAdapter(requireContext())
        myTimer = RefreshTimer(true)
        binding.C.adapter = logsAdapter
        // A long press opens the copy dialog around the pressed row; returning true consumes the
        // event.
        binding.C.onItemLongClickListener = AdapterView.OnItemLongClickListener { parent: AdapterView<*>?, view: View?, position: Int, id: Long ->
            showSelectDialog(position)
            true
        }
        binding.L.setOnClickListener {
            // If the encoding shown on L is unsupported, "hex" replaces it in logCell before the
            // dialog opens, so the dialog starts from a valid choice; the picked name updates both
            // logCell and L.
            var originEncoding = binding.L.text.toString()
            if (!Utils.isEncodingSupported(originEncoding)) {
                originEncoding = "hex"
                page.logCell.showEncoding = originEncoding
            }
            Utils.showSelectEncodingDialog(requireActivity(), originEncoding) { name: String ->
                page.logCell.showEncoding = name
                binding.L.text = name
            }
        }
        layoutCountLp = binding.z.layoutParams as ConstraintLayout.LayoutParams
        // measure(0, 0) passes UNSPECIFIED specs, so A reports its full content height even while
        // collapsed.
        binding.A.measure(0, 0)
        receiveSettingsViewHeight = binding.A.measuredHeight
        binding.z.setOnClickListener {
            Utils.checkNetAndWarn(requireActivity())
            toggleReceiveSettingsView()
        }
        // Only afterTextChanged is used; each edit replaces logCell.keyword with the whole current
        // text.
        binding.v.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(editable: Editable) {
                page.logCell.keyword = binding.v.text.toString()
            }
        })
        binding.x.setOnClickListener {
            Utils.checkNetAndWarn(requireActivity())
            // The first option's label switches between resume and pause to match the current
            // state. Position 0 toggles pause, 1 empties both logCell and the adapter, and 2
            // resets only the counters.
            val hintId =
                if (page.logCell.pause) AppResources.StringRes.resume else AppResources.StringRes.pause
            PixelBleBottomChoiceDialog(
                requireActivity(), mutableListOf(
                    getString(hintId),
                    getString(AppResources.StringRes.clear_screen),
                    getString(AppResources.StringRes.clear_count)
                )
            ) { parent: AdapterView<*>?, action: View?, position: Int, id: Long ->
                when (position) {
                    0 -> {
                        page.logCell.pause = !page.logCell.pause
                    }
                    1 -> {
                        page.logCell.clear()
                        logsAdapter?.clear(true)
                    }
                    2 -> {
                        page.logCell.clearCount()
                    }
                    else -> {
                    }
                }
            }.show()
        }
        binding.w.setColorFilter(Utils.getColorByAttrId(requireContext(), R.attr.colorPrimary))
        binding.w.setOnClickListener {
            Utils.checkNetAndWarn(requireActivity()) {
                val intent = Intent(requireContext(), LogsFullScreenActivity::class.java)
                // page.device is read with !!, so opening full screen expects the page to carry
                // its device; the address is passed under "address".
                intent.putExtra("address", page.device!!.address)
                Utils.startActivity(requireContext(), intent)
            }
        }
        // Each switch writes its state straight into logCell, so the next tick applies it without
        // waiting for onStop.
        binding.s.setOnCheckedChangeListener { buttonView: CompoundButton?, isChecked: Boolean ->
            page.logCell.showWrite = isChecked
            Utils.checkNetAndWarn(requireActivity())
        }
        binding.r.setOnCheckedChangeListener { buttonView: CompoundButton?, isChecked: Boolean ->
            page.logCell.hideSrcAndDest = isChecked
            Utils.checkNetAndWarn(requireActivity())
        }
        binding.q.setOnCheckedChangeListener { buttonView: CompoundButton?, isChecked: Boolean ->
            page.logCell.autoScroll = isChecked
            Utils.checkNetAndWarn(requireActivity())
        }
        // Restores logCell state after the listeners are attached, so a checkbox whose state
        // changes here fires its listener and writes the same value back; setSelection puts the
        // cursor after the restored keyword.
        binding.L.text = page.logCell.showEncoding
        binding.q.isChecked = page.logCell.autoScroll
        binding.s.isChecked = page.logCell.showWrite
        binding.v.setText(page.logCell.keyword)
        binding.v.setSelection(page.logCell.keyword.length)
        binding.r.isChecked = page.logCell.hideSrcAndDest
        // The margin from the layout decides whether the panel starts open; if it differs from the
        // saved flag, one toggle animates it into place.
        val showReceivedSetting = isReceiveSettingsShowing
        if (showReceivedSetting != page.logCell.showReceiveSetting) {
            toggleReceiveSettingsView()
        }
        // The tip B is shown only while the flag is unset; it is saved as true the first time, and
        // H hides the tip.
        if (!BleApp.mmkv()
                .decodeBool("to_enter_log_selection_tip_shown")
        ) {
            binding.B.visibility = View.VISIBLE
            BleApp.mmkv().encode("to_enter_log_selection_tip_shown", true)
        }
        binding.H.setOnClickListener { binding.B.visibility = View.GONE }
    }

    /**
     * Each tick pulls from logCell and rebuilds the adapter contents in full.
     */
    private inner class RefreshTimer(cancellable: Boolean) : c_2(cancellable) {
        override fun onTick() {
            // Ticks after the fragment stops, or before the timer is assigned, do nothing.
            if (myTimer == null || this@RealtimeLogsFragment.isStopped) {
                return
            }
            if (myTimer?.isRunning == true) {
                val log = page.logCell
                // While paused, the list stays frozen, but the counters below still update.
                if (!log.pause) {
                    // The old count is read before clearing so a size change can be detected; for
                    // example, 50 shown and 52 logged scrolls to row 51, while an unchanged size
                    // leaves the scroll position alone.
                    val count = logsAdapter!!.count
                    logsAdapter!!.clear(false)
                    logsAdapter!!.addAll(log.logs)
                    //数量不同才能滚动到底部
                    if (binding.q.isChecked && count != log.logs.size) {
                        binding.C.setSelection(logsAdapter!!.count - 1)
                    }
                }
                binding.M.text = getString(
                    AppResources.StringRes.success_count_pattern,
                    log.successPackageCount,
                    log.successByteCount
                )
                binding.G.text = getString(
                    AppResources.StringRes.failed_count_pattern,
                    log.failPackageCount,
                    log.failByteCount
                )
                binding.J.text = getString(
                    AppResources.StringRes.receive_data_pattern,
                    log.receivePackageCount,
                    log.receiveByteCount
                )
            }
        }
    }
}
