/*
 * Builds the settings screen as a list of SettingItem rows and routes row taps to pickers, other
 * screens and external pages. initAdapterData fills the shared items list from MMKV values, app
 * config and update state, and the adapter reads that same list, so rows change by editing items
 * and then notifying the adapter. A tap is dispatched by comparing the row's content text with
 * resource strings or literal labels. Picker dialogs write the chosen value to MMKV or
 * PixelBleBleConnConfigMgr, then either patch one row through getItem, rebuild all rows, or post a
 * string event on the default EventBus. onCreate must create updateDialog before the first
 * initAdapterData call, because the version row reads it.
 */
package top.valvanix.blehelper.ui.standard.others

import android.bluetooth.BluetoothDevice
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.AdapterView

import cn.wandersnail.commons.base.entity.CheckableItem
import cn.wandersnail.commons.base.interfaces.IText
import cn.wandersnail.internal.appupdater.AppUpdateDialog
import cn.wandersnail.internal.uicommon.dialog.LoadDialog
import cn.wandersnail.internal.utils.AppInfoUtil
import cn.wandersnail.internal.utils.MarketUtil
import cn.wandersnail.widget.listener.RejectFastItemClickListener
import cn.wandersnail.widget.listener.RejectableItemClickCallback

import java.util.Locale

import org.greenrobot.eventbus.EventBus

import top.valvanix.blehelper.BleApp
import top.valvanix.blehelper.R
import top.valvanix.blehelper.databinding.SettingsActivityBinding
import top.valvanix.blehelper.entity.SettingItem
import top.valvanix.blehelper.entity.StringValue
import top.valvanix.blehelper.model.AppConfigHelper
import top.valvanix.blehelper.model.PixelBleBleConnConfigMgr
import top.valvanix.blehelper.ui.common.activity.PixelBleLogsManageActivity
import top.valvanix.blehelper.ui.common.activity.PixelBleMyFavorActivity
import top.valvanix.blehelper.ui.common.activity.WebViewActivity
import top.valvanix.blehelper.ui.common.adapter.PixelBleSettingListAdapter
import top.valvanix.blehelper.ui.common.dialog.PixelBleChooseThemeDialog
import top.valvanix.blehelper.ui.common.dialog.PixelBleSingleChoiceDialog
import top.valvanix.blehelper.ui.standard.PixelBleBaseSimpleBindingActivity
import top.valvanix.blehelper.util.Utils

/**
 * The type Settings activity.
 */
class PixelBleSettingsActivity : PixelBleBaseSimpleBindingActivity<SettingsActivityBinding>() {
    /**
     * Nullable so that the notify call in initAdapterData is skipped if it runs before onCreate
     * assigns the adapter.
     */
    private var adapter: PixelBleSettingListAdapter? = null
    /**
     * The adapter holds this list by reference. It is cleared and refilled in place rather than
     * replaced, so the adapter keeps showing the current rows.
     */
    private val items = arrayListOf<SettingItem>()
    /**
     * Assigned in onCreate. Reading it earlier, as initAdapterData does for the version row, would
     * throw UninitializedPropertyAccessException.
     */
    private lateinit var updateDialog: AppUpdateDialog

    /**
     * Searches the rows in order by their displayed content text and returns the first match, or
     * null if none matches. Row labels therefore act as keys, and a duplicate label would hide
     * every later row with that label.
     */
    private fun getItem(name: String): SettingItem? {
        for (item in items) {
            if (item.content == name) {
                return item
            }
        }
        return null
    }

    /**
     * Maps a stored line_break code to its label. Codes 1 and 2 get their escape form and hex
     * form, and any other value, including the default 0, gets the none string.
     */
    private fun getLineBreakDescription(lineBreak: Int): String {
        return when (lineBreak) {
            1 -> "\\r\\n (0x0D0A)"
            2 -> "\\n (0x0A)"
            else -> getString(R.string.none)
        }
    }

    private fun initAdapterData() {
        items.clear()
        items.add(
            SettingItem(getString(R.string.ble_scanner), Utils.getScannerTypeDescription(this, Utils.getCurrentScannerType()))
        )
        // Defaults to 12 seconds when nothing is stored. Zero or a negative value is shown with
        // the fixed literal label instead of a seconds suffix.
        var period = BleApp.mmkv().decodeInt("scan_period", 12)
        items.add(
            SettingItem(
                getString(R.string.scan_period),
                if (period <= 0) "不间断" else "${period}s"
            )
        )
        // A switch row with an empty value. Its on state comes from cyclic_scan, which defaults to
        // false.
        items.add(
            SettingItem(
                getString(R.string.cyclic_scan), "",
                showArrow = false, showSw = true, swOn = BleApp.mmkv().decodeBool("cyclic_scan", false)
            )
        )
        items.add(
            SettingItem(
                getString(R.string.line_break),
                getLineBreakDescription(BleApp.mmkv().decodeInt("line_break", 0))
            )
        )
        items.add(SettingItem(getString(R.string.view_log), "", showArrow = true))
        items.add(SettingItem(getString(R.string.my_favor), "", showArrow = true))
        items.add(SettingItem().makeItSpace())
        items.add(SettingItem(getString(R.string.switch_theme)))
        // The rating row is added only when MarketUtil finds a market package, so its click branch
        // has a row to match only on such devices.
        if (MarketUtil.getMarketPackageName(this) != null) {
            items.add(SettingItem(getString(R.string.go_score), "", showArrow = true))
        }
        items.add(SettingItem(getString(R.string.go_source_star), "", showArrow = true))
        items.add(SettingItem("隐私", "", showArrow = true))
        // Falls back to a built-in filing number when the config has none
        val icpApp = AppConfigHelper.appConfig?.universal?.icpApp
        items.add(SettingItem("备案号", icpApp ?: "京ICP备12345678号-1", showArrow = false))
        // Shows the literal new-version label when either the update dialog or the market check
        // reports a newer build. Otherwise it shows the installed version name.
        items.add(
            SettingItem("版本", if (updateDialog.hasNew() || AppConfigHelper.marketHasNew()) {
                "发现新版本"
            } else {
                AppInfoUtil.getVersionName()
            }, showArrow = false)
        )
        // Tells the adapter that the list was rebuilt in place. On the first call, made from
        // onCreate, the adapter already exists.
        adapter?.notifyDataSetChanged()
    }

    override fun getLayoutId(): Int {
        return R.layout.settings_activity
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setSupportActionBar(binding.toolbar)
        updateDialog = AppUpdateDialog(this, AppConfigHelper.getNewestApkInfo())
        LoadDialog(this).hideText()
        adapter = PixelBleSettingListAdapter(this, items)
        initAdapterData()
        binding.listView.adapter = adapter
        // Taps reach onAccept through a RejectFastItemClickListener built with 600. The when below
        // fetches its strings on each tap and compares them in order. A row that matches no
        // branch, such as the cyclic scan switch or the spacer, does nothing.
        binding.listView.setOnItemClickListener(RejectFastItemClickListener(600, object : RejectableItemClickCallback {
            override fun onAccept(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                val item = items[position]
                when (item.content) {
                    getString(R.string.view_log) -> startActivity(Intent(this@PixelBleSettingsActivity, PixelBleLogsManageActivity::class.java))
                    getString(R.string.transport) -> {
                        // The label of the current transport decides which entry is preselected.
                        // If none of the three labels matches, position 0 stays selected.
                        val transportStr = PixelBleBleConnConfigMgr.getTransportString(this@PixelBleSettingsActivity, PixelBleBleConnConfigMgr.transport)
                        val list = arrayListOf<CheckableItem<IText>>()
                        list.add(CheckableItem(StringValue(getString(R.string.trans_auto)), true))
                        list.add(CheckableItem(StringValue(getString(R.string.trans_le))))
                        list.add(CheckableItem(StringValue(getString(R.string.trans_bredr))))
                        var selectedPosition = 0
                        for (i in list.indices) {
                            if ((list[i].data as StringValue).value == transportStr) {
                                selectedPosition = i
                                break
                            }
                        }
                        val dlg = PixelBleSingleChoiceDialog(this@PixelBleSettingsActivity, list)
                        dlg.setTitle(R.string.select_transport)
                        dlg.check(selectedPosition)
                        // After saving the choice, only the transport row's value is patched and
                        // the adapter notified. If getItem finds no such row, it returns null and
                        // the assignment is skipped.
                        dlg.setOnItemClickListener { _, _, position1, _ ->
                            dlg.dismiss()
                            // List order is auto, LE, BR/EDR; map it to the transport values
                            val transport = when (position1) {
                                0 -> BluetoothDevice.TRANSPORT_AUTO
                                1 -> BluetoothDevice.TRANSPORT_LE
                                else -> BluetoothDevice.TRANSPORT_BREDR
                            }
                            PixelBleBleConnConfigMgr.transport = transport
                            getItem(getString(R.string.transport))?.value = PixelBleBleConnConfigMgr.getTransportString(this@PixelBleSettingsActivity, transport)
                            adapter?.notifyDataSetChanged()
                        }
                        dlg.show()
                    }

                    getString(R.string.ble_scanner) -> {
                        val list = arrayListOf<CheckableItem<IText>>()
                        list.add(CheckableItem(StringValue(getString(R.string.auto))))
                        list.add(CheckableItem(StringValue(getString(R.string.legacy))))
                        list.add(CheckableItem(StringValue(getString(R.string.le_scanner))))
                        list.add(CheckableItem(StringValue(getString(R.string.classic_bluetooth))))
                        val dlg = PixelBleSingleChoiceDialog(this@PixelBleSettingsActivity, list)
                        dlg.setTitle(R.string.select_scanner)
                        // The stored scanner type is used directly as the list position, so it has
                        // to follow the order auto, legacy, LE scanner, classic, that is 0 to 3.
                        dlg.check(Utils.getCurrentScannerType())
                        dlg.setOnItemClickListener { _, _, position1, _ ->
                            dlg.dismiss()
                            // Saves the tapped position itself as scanner_type. The row text is
                            // not refreshed here; the handler posts the recreate action string
                            // instead.
                            BleApp.mmkv().encode("scanner_type", position1)
                            EventBus.getDefault().post("top.valvanix.blehelper.ACTION_RECREATE_ACTIVITY")
                        }
                        dlg.show()
                    }

                    getString(R.string.my_favor) -> {
                        startActivity(Intent(this@PixelBleSettingsActivity, PixelBleMyFavorActivity::class.java))
                    }

                    getString(R.string.scan_period) -> {
                        // The current period is read only to mark the matching entry as checked. A
                        // stored value that is not in the list, such as 5, leaves no entry
                        // checked.
                        var period = BleApp.mmkv().decodeInt("scan_period", 12)
                        val list = arrayListOf<CheckableItem<IText>>()
                        // Entry 0 holds -1, and the loop adds the 59 values 4, 6, ..., 120, for 60
                        // entries in all. A position p of 1 or more maps to 2p + 2, so position 5
                        // is the default of 12.
                        list.add(CheckableItem(Period(-1), period == -1))
                        for (v in 4..120 step 2) {
                            list.add(CheckableItem(Period(v), period == v))
                        }
                        val dlg = PixelBleSingleChoiceDialog(this@PixelBleSettingsActivity, list)
                        dlg.setOnItemClickListener { _, _, position1, _ ->
                            dlg.dismiss()
                            // Saves the chosen Period value, rebuilds every row with
                            // initAdapterData so the period text updates, then posts the rescan
                            // action string.
                            BleApp.mmkv().encode("scan_period", (list[position1].data as Period).value)
                            initAdapterData()
                            EventBus.getDefault().post("top.valvanix.blehelper.ACTION_RESCAN")
                        }
                        dlg.show()
                    }

                    getString(R.string.go_source_star) -> {
                        startActivity(
                            Intent(Intent.ACTION_VIEW, Uri.parse(if (Locale.ENGLISH.language == Locale
                                    .getDefault().language
                            ) {
                                "https://github.com/example-dev/easyble-x"
                            } else {
                                "https://gitee.com/example-dev/easyble-x"
                            }))
                        )
                    }

                    getString(R.string.go_score) -> {
                        MarketUtil.navigateToAppMarket(this@PixelBleSettingsActivity)
                    }

                    "隐私" -> {
                        startActivity(Intent(this@PixelBleSettingsActivity, PixelBlePrivacyActivity::class.java))
                    }

                    getString(R.string.switch_theme) -> {
                        // The theme dialog is shown from the callback passed to checkNetAndWarn
                        // rather than directly.
                        Utils.checkNetAndWarn(this@PixelBleSettingsActivity) {
                            PixelBleChooseThemeDialog(this@PixelBleSettingsActivity).show()
                        }
                    }

                    getString(R.string.line_break) -> {
                        val list = arrayListOf<CheckableItem<IText>>()
                        // Each code equals its position, so the stored line_break value also
                        // serves as the preselected index. A stored value outside 0 to 2 matches
                        // no entry.
                        val values = arrayOf(0, 1, 2)
                        list.add(CheckableItem(StringValue(getLineBreakDescription(values[0]))))
                        list.add(CheckableItem(StringValue(getLineBreakDescription(values[1]))))
                        list.add(CheckableItem(StringValue(getLineBreakDescription(values[2]))))
                        val dlg = PixelBleSingleChoiceDialog(this@PixelBleSettingsActivity, list)
                        dlg.setTitle(R.string.set_line_break)
                        dlg.check(BleApp.mmkv().decodeInt("line_break", 0))
                        dlg.setOnItemClickListener { _, _, position1, _ ->
                            dlg.dismiss()
                            BleApp.mmkv().encode("line_break", values[position1])
                            // Only this row is patched here, unlike the scan period branch, which
                            // rebuilds all rows.
                            getItem(getString(R.string.line_break))?.value = getLineBreakDescription(values[position1])
                            adapter?.notifyDataSetChanged()
                        }
                        dlg.show()
                    }

                    "版本" -> {
                        // Passes the shared updateDialog, with true, to the helper that checks for
                        // an update and prompts.
                        Utils.checkAppUpdateAndPrompt(updateDialog, true)
                    }

                    "备案号" -> {
                        // Opens the in-app web view with a title, a fixed query page address and
                        // can_open_in_browser set to true.
                        startActivity(Intent(this@PixelBleSettingsActivity, WebViewActivity::class.java).also {
                            it.putExtra("title", "ICP备案查询")
                            it.putExtra("url", "https://beian.miit.gov.cn/")
                            it.putExtra("can_open_in_browser", true)
                        })
                    }
                }
            }
        }))
    }

    /**
     * A dialog entry for one scan period, whose value is read back when the entry is chosen. Its
     * text follows the same rule as the period row: zero or less gives the fixed literal label,
     * and any other value gets an s suffix, so 30 becomes 30s.
     */
    private class Period(var value: Int) : IText {
        override fun getText(): String {
            return if (value <= 0) "不间断" else "${value}s"
        }
    }
}
