/*
 * Builds a settings screen from values kept in the default MMKV store and lets the user change
 * them through dialogs. initAdapterData fills the shared items list with the current scanner type,
 * scan period, cyclic-scan flag and line break, and SettingListAdapter displays that list.
 * onCreate installs a click listener that filters rapid repeat clicks, then picks a branch by
 * comparing the clicked row's content text with string resources or literal labels. Each branch
 * either opens another activity or link, or shows a SingleChoiceDialog whose choice is written
 * back to MMKV. The row is then refreshed by editing its value, or the whole list is rebuilt, and
 * some choices also post a string event on the default EventBus.
 */
package cn.wandersnail.bleutility.ui.standard.others

import android.bluetooth.BluetoothDevice
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.View
import android.widget.AdapterView

import cn.wandersnail.bleutility.databinding.SettingsActivityBinding
import cn.wandersnail.bleutility.entity.SettingItem
import cn.wandersnail.bleutility.entity.StringValue
import cn.wandersnail.bleutility.model.AppConfigHelper
import cn.wandersnail.bleutility.model.BleConnConfigMgr
import cn.wandersnail.bleutility.ui.common.activity.LogsManageActivity
import cn.wandersnail.bleutility.ui.common.activity.MyFavorActivity
import cn.wandersnail.bleutility.ui.common.adapter.SettingListAdapter
import cn.wandersnail.bleutility.ui.common.dialog.ChooseThemeDialog
import cn.wandersnail.bleutility.ui.common.dialog.SingleChoiceDialog
import cn.wandersnail.bleutility.ui.standard.BaseSimpleBindingActivity
import cn.wandersnail.bleutility.util.Utils
import cn.wandersnail.commons.base.entity.CheckableItem
import cn.wandersnail.commons.base.interfaces.IText
import cn.wandersnail.internal.appupdater.AppUpdateDialog
import cn.wandersnail.internal.uicommon.dialog.LoadDialog
import cn.wandersnail.internal.utils.MarketUtil
import cn.wandersnail.widget.listener.RejectFastItemClickListener
import cn.wandersnail.widget.listener.RejectableItemClickCallback

import com.tencent.mmkv.MMKV

import java.util.Locale

import org.greenrobot.eventbus.EventBus

import top.valvanix.blehelper.R

class SettingsActivity : BaseSimpleBindingActivity<SettingsActivityBinding>() {
    /**
     * Stays null until onCreate creates it, so the calls through ?. do nothing before then.
     */
    private var adapter: SettingListAdapter? = null
    /**
     * The same list instance is handed to the adapter, so it is only changed in place (clear/add,
     * value edits) and never reassigned; the adapter must be notified after each change.
     */
    private val items = ArrayList<SettingItem>()

    /**
     * Dialog entry for one scan period in seconds; zero or a negative value shows the literal
     * continuous label, e.g. 12 gives "12s" and -1 gives the label.
     */
    private class Period(var value: Int) : IText {
        override fun getText(): String {
            return if (value <= 0) "不间断" else "${value}s"
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.settings_activity
    }

    /**
     * Linear search by display text that returns the first match, or null when the row is absent;
     * for example, the rating row only exists when a market app is found.
     */
    private fun getItem(content: String): SettingItem? {
        for (item in items) {
            if (item.content == content) {
                return item
            }
        }
        return null
    }

    /**
     * Maps a stored line-break code to its label: 1 gives CR LF, 2 gives LF, and 0 or any other
     * value gives the "none" string.
     */
    private fun getLineBreakDescription(lineBreak: Int): String {
        return when (lineBreak) {
            1 -> "\\r\\n (0x0D0A)"
            2 -> "\\n (0x0A)"
            else -> getString(R.string.none)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setSupportActionBar(binding.toolbar)
        LoadDialog(this).hideText()
        // Created before initAdapterData so that the notifyDataSetChanged call at the end of that
        // method reaches an existing adapter.
        adapter = SettingListAdapter(this, items)
        initAdapterData()
        // Built once here and captured by the click listener, so the version row reuses this
        // dialog with the newest APK info read at creation time.
        val updateDialog = AppUpdateDialog(this, AppConfigHelper.getNewestApkInfo())
        binding.listView.adapter = adapter
        binding.listView.onItemClickListener = RejectFastItemClickListener(600, object : RejectableItemClickCallback {
            override fun onAccept(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                // Rows are matched by text, so each label here must equal the one used in
                // initAdapterData; rows with no branch, such as cyclic scan or the spacer, do
                // nothing on click.
                when {
                    items[position].content == getString(R.string.view_log) -> startActivity(Intent(this@SettingsActivity, LogsManageActivity::class.java))
                    items[position].content == getString(R.string.transport) -> {
                        // Below API 23 this branch does nothing, so the transport cannot be
                        // changed from this screen.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            val trans = BleConnConfigMgr.getTransportString(this@SettingsActivity, BleConnConfigMgr.getTransport())
                            val list = arrayListOf<CheckableItem<*>>()
                            // Option order (auto, LE, BR/EDR) must match the pos-to-constant
                            // mapping below; auto is built checked, but check(selectedPos) is
                            // applied afterwards.
                            list.add(CheckableItem(StringValue(getString(R.string.trans_auto)), true))
                            list.add(CheckableItem(StringValue(getString(R.string.trans_le))))
                            list.add(CheckableItem(StringValue(getString(R.string.trans_bredr))))
                            // Finds the stored transport by comparing its display string with each
                            // option's text, and falls back to position 0 when none matches.
                            var selectedPos = 0
                            for (index in list.indices) {
                                if ((list[index].data!! as StringValue).value == trans) {
                                    selectedPos = index
                                    break
                                }
                            }
                            SingleChoiceDialog(this@SettingsActivity, list).apply { 
                                setTitle(R.string.select_transport)
                                check(selectedPos)
                                setOnItemClickListener { _, _, pos, _ ->
                                    dismiss()
                                    val transport = when (pos) {
                                        0 -> BluetoothDevice.TRANSPORT_AUTO
                                        1 -> BluetoothDevice.TRANSPORT_LE
                                        else -> BluetoothDevice.TRANSPORT_BREDR
                                    }
                                    BleConnConfigMgr.setTransport(transport)
                                    val tran = BleConnConfigMgr.getTransportString(this@SettingsActivity, transport)
                                    // Only this row is updated in place, so the rest of the list
                                    // is not rebuilt.
                                    getItem(getString(R.string.transport))?.value = tran
                                    adapter?.notifyDataSetChanged()
                                }
                            }.show()
                        }
                    }
                    items[position].content == getString(R.string.ble_scanner) -> {
                        val list = arrayListOf<CheckableItem<*>>()
                        // The position chosen here is stored directly as scanner_type, and the
                        // current type is passed to check as a position, so this order must follow
                        // that numbering.
                        list.add(CheckableItem(StringValue(getString(R.string.auto))))
                        list.add(CheckableItem(StringValue(getString(R.string.legacy))))
                        list.add(CheckableItem(StringValue(getString(R.string.le_scanner))))
                        list.add(CheckableItem(StringValue(getString(R.string.classic_bluetooth))))
                        SingleChoiceDialog(this@SettingsActivity, list).apply {
                            setTitle(R.string.select_scanner)
                            check(Utils.getCurrentScannerType())
                            setOnItemClickListener { _, _, pos, _ ->
                                dismiss()
                                // The row text is not refreshed here; only the new type is stored
                                // and the recreate event is posted.
                                MMKV.defaultMMKV().encode("scanner_type", pos)
                                EventBus.getDefault().post("cn.wandersnail.bleutility.ACTION_RECREATE_ACTIVITY")
                            }
                        }.show()
                    }
                    items[position].content == getString(R.string.my_favor) -> startActivity(Intent(this@SettingsActivity, MyFavorActivity::class.java))
                    items[position].content == getString(R.string.scan_period) -> {
                        val period = MMKV.defaultMMKV().decodeInt("scan_period", 12)
                        val list = arrayListOf<CheckableItem<*>>()
                        // Entries are -1 followed by 4, 6, …, 120, which makes 60 in all. A stored
                        // 12 checks index 5, while a stored value outside this set, such as 5,
                        // leaves nothing checked.
                        list.add(CheckableItem(Period(-1), period == -1))
                        for (i in 4..120 step 2) {
                            list.add(CheckableItem(Period(i), period == i))
                        }
                        SingleChoiceDialog(this@SettingsActivity, list).apply { 
                            setOnItemClickListener { _, _, pos, _ ->
                                dismiss()
                                // Position 0 stores -1. The whole list is then rebuilt so that the
                                // period row shows the new value, and a rescan event is posted.
                                MMKV.defaultMMKV().encode("scan_period", (list[pos].data as Period).value)
                                initAdapterData()
                                EventBus.getDefault().post("cn.wandersnail.bleutility.ACTION_RESCAN")
                            }
                        }.show()
                    }
                    items[position].content == getString(R.string.go_source_star) -> {
                        // Picks the link by comparing the default locale's language with English;
                        // any other language gets the second link.
                        if (Locale.ENGLISH.language == Locale.getDefault().language) {
                            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://source.example/easyble-x")))
                        } else {
                            startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("https://source-cn.example/easyble-x")))
                        }
                    }
                    items[position].content == getString(R.string.go_score) -> {
                        MarketUtil.navigateToAppMarket(this@SettingsActivity)
                    }
                    // Literal label that must equal the one added in initAdapterData, or this row
                    // stops opening the privacy screen.
                    items[position].content == "隐私" -> {
                        startActivity(Intent(this@SettingsActivity, PrivacyActivity::class.java))
                    }
                    items[position].content == getString(R.string.switch_theme) -> {
                        // The theme dialog is opened only from the callback passed to
                        // checkNetAndWarn.
                        Utils.checkNetAndWarn(this@SettingsActivity) {
                            ChooseThemeDialog(this@SettingsActivity).show()
                        }
                    }
                    items[position].content == getString(R.string.line_break) -> {
                        val list = arrayListOf<CheckableItem<*>>()
                        // Maps dialog position to the stored code; the mapping is currently the
                        // identity, so position 1 stores 1 (CR LF).
                        val intList = arrayOf(0, 1, 2)
                        list.add(CheckableItem(StringValue(getLineBreakDescription(0))))
                        list.add(CheckableItem(StringValue(getLineBreakDescription(1))))
                        list.add(CheckableItem(StringValue(getLineBreakDescription(2))))
                        SingleChoiceDialog(this@SettingsActivity, list).apply { 
                            setTitle(R.string.set_line_break)
                            // The stored code is used directly as the position to check, which
                            // works only while codes and positions line up.
                            check(MMKV.defaultMMKV().decodeInt("line_break", 0))
                            setOnItemClickListener { _, _, pos, _ ->
                                dismiss()
                                MMKV.defaultMMKV().encode("line_break", intList[pos])
                                getItem(getString(R.string.line_break))?.value = getLineBreakDescription(intList[pos])
                                adapter?.notifyDataSetChanged()
                            }
                        }.show()
                    }
                    items[position].content == "版本" -> {
                        // Reuses the dialog built in onCreate and passes true to the update check.
                        Utils.checkAppUpdateAndPrompt(updateDialog, true)
                    }
                }
            }
        })
    }

    /**
     * Rebuilds the whole list in display order from stored values; called from onCreate and after
     * a scan-period change.
     */
    private fun initAdapterData() {
        items.clear()
        items.add(SettingItem(getString(R.string.ble_scanner), Utils.getScannerTypeDescription(this, Utils.getCurrentScannerType())))
        val period = MMKV.defaultMMKV().decodeInt("scan_period", 12)
        // Uses the same formatting as Period.getText, with the same default of 12 when nothing is
        // stored.
        items.add(SettingItem(getString(R.string.scan_period), "${if (period <= 0) "不间断" else "$period" + "s"}"))
        // The cyclic-scan row takes its current state from the stored boolean, which defaults to
        // false; this screen's click handler has no branch for it.
        items.add(SettingItem(getString(R.string.cyclic_scan), "", false, true, MMKV.defaultMMKV().decodeBool("cyclic_scan", false)))
        val lineBreak = MMKV.defaultMMKV().decodeInt("line_break", 0)
        items.add(SettingItem(getString(R.string.line_break), getLineBreakDescription(lineBreak)))
        items.add(SettingItem(getString(R.string.view_log), "", true))
        items.add(SettingItem(getString(R.string.my_favor), "", true))
        // Spacer row between the scan and communication settings and the app-related entries.
        items.add(SettingItem().makeItSpace())
        items.add(SettingItem(getString(R.string.switch_theme)))
        // Rating row is added only when a market package name is found, so the go_score branch can
        // only be reached when it exists.
        if (MarketUtil.getMarketPackageName(this) != null) {
            items.add(SettingItem(getString(R.string.go_score), "", true))
        }
        items.add(SettingItem(getString(R.string.go_source_star), "", true))
        items.add(SettingItem("隐私", "", true))
        items.add(SettingItem("版本", "", false))
        // Needed after every rebuild because the adapter shares this list and is not told of
        // clear/add on its own.
        adapter?.notifyDataSetChanged()
    }
}
