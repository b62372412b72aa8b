/*
 * Shows a device page's live log list and keeps its display options in step with page.logCell. A
 * RefreshTimer is created in onViewCreated, started in onStart and stopped in onStop and
 * onDestroy. On each tick it rebuilds the adapter from the cell's logs and rewrites the three
 * counter texts. The controls set up in onViewCreated write straight into page.logCell. onStop
 * also copies them into the app-wide page settings. A collapsible receive-settings panel opens and
 * closes by animating the top margin of binding.j between 0 and the measured height of binding.k.
 */
package cn.wandersnail.bleutility.ui.standard.dev

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.AdapterView
import androidx.constraintlayout.widget.ConstraintLayout
import cn.wandersnail.bleutility.MyApplication
import cn.wandersnail.bleutility.databinding.RealtimeLogsFragmentBinding
import cn.wandersnail.bleutility.ui.common.adapter.RealtimeLogListAdapter
import cn.wandersnail.bleutility.ui.common.dialog.BottomChoiceDialog
import cn.wandersnail.bleutility.ui.common.dialog.SelectableTextDialog
import cn.wandersnail.bleutility.ui.standard.BaseSimpleBindingFragment
import cn.wandersnail.bleutility.util.Utils
import cn.wandersnail.commons.base.entity.AbstractTimer
import com.tencent.mmkv.MMKV
import top.valvanix.blehelper.R
import java.text.SimpleDateFormat
import java.util.Locale

class RealtimeLogsFragment(val page: DevPage) :
    BaseSimpleBindingFragment<RealtimeLogsFragmentBinding>() {
    /**
     * The panel counts as showing whenever the margin is above 0, including partway through an
     * animation. It dereferences layoutCountLp, so it must not be read before onViewCreated
     * assigns it.
     */
    private val isReceiveSettingsShowing get() = layoutCountLp!!.topMargin > 0
    private var logsAdapter: RealtimeLogListAdapter? = null
    /**
     * This is the natural height of binding.k, measured once in onViewCreated, and is the target
     * margin when the panel opens.
     */
    private var receiveSettingsViewHeight = 0

    private var layoutCountLp: ConstraintLayout.LayoutParams? = null
    private var selectableTextDialog: SelectableTextDialog? = null

    /**
     * Shows the log lines from index-3 to index+3, clamped to the list bounds. For example, index
     * 1 with 10 logs gives rows 0..4. With an empty list, end becomes -1 and the loop does
     * nothing. The dialog gets two texts: one with an HH:mm:ss.SSS timestamp on each line and one
     * with the content alone.
     */
    private fun showSelectDialog(index: Int) {
        val list = mutableListOf<RealtimeLogListAdapter.Item>()
        list.addAll(page.logCell.logs)
        var start = index - 3
        if (start < 0) {
            start = 0
        }
        var end = index + 3
        if (end >= list.size) {
            end = list.size - 1
        }
        val sb = StringBuilder()
        val contentSb = StringBuilder()
        for (i in start..end) {
            val log = list[i]
            sb.append("${SimpleDateFormat("HH:mm:ss.SSS", Locale.ENGLISH).format(log.time)}> ${log.content}\n")
            contentSb.append("${log.content}\n")
        }
        list.clear()
        if (selectableTextDialog == null) {
            // The dialog is created on first use and reused for later long presses.
            selectableTextDialog = SelectableTextDialog(requireActivity())
        }
        selectableTextDialog!!.show(sb.toString(), contentSb.toString())
    }

    /**
     * 更新页面配置
     *
     */
    private fun updatePageSettings() {
        // Checkbox and text states go both into the saved app-wide settings and into logCell. The
        // keyword only goes into logCell.
        val pageSettings = MyApplication.instance.commonDevPageSettings
        pageSettings.autoScroll = binding.a.isChecked
        pageSettings.showEncoding = binding.u.text.toString()
        pageSettings.showWrite = binding.c.isChecked
        pageSettings.hideDataSource = binding.b.isChecked
        pageSettings.showReceiveSetting = isReceiveSettingsShowing
        MyApplication.instance.updateCommonDevPageSettings(pageSettings)
        page.logCell.autoScroll = binding.a.isChecked
        page.logCell.showEncoding = binding.u.text.toString()
        page.logCell.showWrite = binding.c.isChecked
        page.logCell.hideSrcAndDest = binding.b.isChecked
        page.logCell.keyword = binding.f.text?.toString() ?: ""
        page.logCell.showReceiveSetting = isReceiveSettingsShowing
    }

    override fun getLayoutId(): Int = R.layout.realtime_logs_fragment

    /**
     * From a margin of 0 the panel animates open to receiveSettingsViewHeight, and from any other
     * margin it animates to 0. For example, with a height of 120 the margin goes 0→120. The arrow
     * binding.i turns to 180° only when fully open and back to 0° only when fully closed.
     */
    private fun toggleReceiveSettingsView() {
        val start: Int = layoutCountLp?.topMargin ?: 0
        val end = if (start == 0) receiveSettingsViewHeight else 0
        Utils.startAnimator(start, end) { value: Int ->
            layoutCountLp?.topMargin = value
            // The params are assigned back to the view so the changed margin triggers a new
            // layout.
            binding.j.layoutParams = layoutCountLp
            if (start != 0 && value == 0) {
                binding.i.rotation = 0f
            } else if (start == 0 && value == receiveSettingsViewHeight) {
                binding.i.rotation = 180f
            }
        }
    }

    private var myTimer: AbstractTimer? = null

    private inner class RefreshTimer(delayFirst: Boolean) : AbstractTimer(delayFirst) {
        override fun onTick() {
            // A tick does nothing once the timer has been cleared or stopped, or while the
            // fragment is stopped.
            if (myTimer != null && !this@RealtimeLogsFragment.isStopped && myTimer!!.isRunning) {
                val cell = page.logCell
                // While paused, the list is frozen, but the counters below still update.
                if (!cell.pause) {
                    // The old row count is read before the rebuild, so auto-scroll jumps only when
                    // the number of logs changed. For example, 50 rows and 52 logs selects row 51.
                    val count = logsAdapter!!.count
                    logsAdapter!!.clear(false)
                    logsAdapter!!.addAll(cell.logs)
                    // 是否自动滚动
                    if (binding.a.isChecked && count != cell.logs.size) {
                        binding.m.setSelection(logsAdapter!!.count - 1)
                    }
                }
                binding.v.text = getString(
                    R.string.success_count_pattern, cell.successPackageCount, cell.successByteCount
                )
                binding.p.text = getString(
                    R.string.failed_count_pattern, cell.failPackageCount, cell.failByteCount
                )
                binding.s.text = getString(
                    R.string.receive_data_pattern, cell.receivePackageCount, cell.receiveByteCount
                )
            }
        }
    }

    override fun onDestroy() {
        myTimer?.stop()
        super.onDestroy()
    }

    override fun onStart() {
        super.onStart()
        // The timer is null until onViewCreated creates it. Stopping in onStop and restarting here
        // limits refreshing to while the fragment is started.
        myTimer?.start(100, 300)
    }

    override fun onStop() {
        super.onStop()
        myTimer?.stop()
        // The current UI state is saved each time the fragment stops.
        updatePageSettings()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        logsAdapter = RealtimeLogListAdapter(requireContext())
        // The timer is created here but only starts ticking in onStart.
        myTimer = RefreshTimer(true)
        binding.m.adapter = logsAdapter
        binding.m.setOnItemLongClickListener { _, _, position, _ ->
            showSelectDialog(position)
            true
        }
        binding.u.setOnClickListener {
            // If the shown encoding is unsupported, the code falls back to "hex" and writes that
            // to logCell before opening the picker with it preselected.
            var encoding = binding.u.text.toString()
            if (!Utils.isEncodingSupported(encoding)) {
                encoding = "hex"
                page.logCell.showEncoding = encoding
            }
            Utils.showSelectEncodingDialog(requireActivity(), encoding) { s ->
                page.logCell.showEncoding = s
                binding.u.text = s
            }
        }
        // This same params object is mutated in place by toggleReceiveSettingsView.
        layoutCountLp = binding.j.layoutParams as ConstraintLayout.LayoutParams
        // 测量高度
        binding.k.measure(0, 0)
        receiveSettingsViewHeight = binding.k.measuredHeight

        binding.j.setOnClickListener {
            Utils.checkNetAndWarn(requireActivity())
            toggleReceiveSettingsView()
        }
        binding.f.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                // 没用到
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(s: Editable?) {
                // The keyword filter updates on every edit, not only when settings are saved.
                page.logCell.keyword = binding.f.text.toString()
            }
        })

        binding.h.setOnClickListener {
            Utils.checkNetAndWarn(requireActivity())
            // Menu positions are 0 for the pause/resume toggle (its label reflects the current
            // state), 1 to clear logs, and 2 to clear counters.
            BottomChoiceDialog(
                requireActivity(), mutableListOf(
                    getString(if (page.logCell.pause) R.string.resume else R.string.pause),
                    getString(R.string.clear_screen),
                    getString(R.string.clear_count)
                ), AdapterView.OnItemClickListener { _: AdapterView<*>?, _: View?, position: Int, _: Long ->
                    when (position) {
                        0 -> {
                            page.logCell.pause = !page.logCell.pause
                        }
                        1 -> {
                            page.logCell.clear()
                            // The adapter is emptied right away instead of waiting for the next
                            // tick to rebuild it from the cleared logs.
                            logsAdapter?.clear(true)
                        }
                        2 -> {
                            page.logCell.clearCount()
                        }
                    }
                }
            ).show()
        }
        binding.g.setColorFilter(Utils.getColorByAttrId(requireContext(), com.kwad.sdk.R.attr.colorPrimary))
        binding.g.setOnClickListener {
            Utils.checkNetAndWarn(requireActivity()) {
                val intent = Intent(requireContext(), LogsFullScreenActivity::class.java)
                // page.device must be non-null here, or this throws.
                intent.putExtra("address", page.device!!.address)
                Utils.startActivity(requireContext(), intent)
            }
        }
        // These check listeners are attached before the initial states are set below. The restore
        // calls can therefore fire them, writing the same values back and calling checkNetAndWarn.
        binding.c.setOnCheckedChangeListener { _, isChecked ->
            page.logCell.showWrite = isChecked
            Utils.checkNetAndWarn(requireActivity())
        }
        binding.b.setOnCheckedChangeListener { _, isChecked ->
            page.logCell.hideSrcAndDest = isChecked
            Utils.checkNetAndWarn(requireActivity())
        }
        binding.a.setOnCheckedChangeListener { _, isChecked ->
            page.logCell.autoScroll = isChecked
            Utils.checkNetAndWarn(requireActivity())
        }
        // This restores the UI from logCell. The text watcher is already attached, so setText also
        // reassigns the keyword.
        binding.u.text = page.logCell.showEncoding
        binding.a.isChecked = page.logCell.autoScroll
        binding.c.isChecked = page.logCell.showWrite
        binding.f.setText(page.logCell.keyword)
        // The cursor is placed at the end of the restored keyword.
        binding.f.setSelection(page.logCell.keyword.length)
        binding.b.isChecked = page.logCell.hideSrcAndDest
        // The panel is toggled only when its current state differs from the stored one, so
        // restoring it animates instead of jumping.
        if (isReceiveSettingsShowing != page.logCell.showReceiveSetting) {
            toggleReceiveSettingsView()
        }
        // The selection tip is shown once. The flag is stored in MMKV at the moment the tip is
        // first displayed.
        if (!MMKV.defaultMMKV().decodeBool("to_enter_log_selection_tip_shown")) {
            binding.l.visibility = View.VISIBLE
            MMKV.defaultMMKV().encode("to_enter_log_selection_tip_shown", true)
        }
        // This hides the tip for the rest of this view's life.
        binding.q.setOnClickListener {
            binding.l.visibility = View.GONE
        }
    }
}
