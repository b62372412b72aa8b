/*
 * Runs a settings screen: a list of SettingItem rows built from stored preferences and app config,
 * where tapping a row opens another screen or a single-choice dialog. Rows are matched by their
 * displayed text, so the click handler, getItem and initAdapterData must all use the same labels.
 * Choices are written to the BleApp.mmkv() store under keys such as scan_period and line_break.
 * After a change, either the one affected row is updated through getItem, or the whole list is
 * rebuilt by initAdapterData; both paths end with notifyDataSetChanged.
 */
package top.valvanix.blehelper.ui.others

import android.bluetooth.BluetoothDevice
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.AdapterView
import androidx.appcompat.app.AlertDialog
import cn.wandersnail.commons.base.a_2
import cn.wandersnail.commons.base.entity.d_2
import cn.wandersnail.commons.base.entity.e
import cn.wandersnail.internal.appupdater.AppUpdateDialog
import cn.wandersnail.internal.uicommon.dialog.LoadDialog
import cn.wandersnail.internal.utils.AppInfoUtil
import cn.wandersnail.internal.utils.MarketUtil
import cn.wandersnail.widget.listener.b_2
import org.greenrobot.eventbus.EventBus
import top.valvanix.blehelper.AppResources
import top.valvanix.blehelper.BleApp
import top.valvanix.blehelper.databinding.SettingsActivityBinding
import top.valvanix.blehelper.entity.SettingItem
import top.valvanix.blehelper.entity.StringValue
import top.valvanix.blehelper.model.AppConfigHelper
import top.valvanix.blehelper.model.PixelBleBleConnConfigMgr
import top.valvanix.blehelper.ui.BaseSimpleBindingActivity
import top.valvanix.blehelper.ui.common.activity.PixelBleMyFavorActivity
import top.valvanix.blehelper.ui.common.activity.WebViewActivity
import top.valvanix.blehelper.ui.common.adapter.PixelBleSettingListAdapter
import top.valvanix.blehelper.ui.common.dialog.PixelBleChooseThemeDialog
import top.valvanix.blehelper.ui.common.dialog.PixelBleSingleChoiceDialog
import top.valvanix.blehelper.ui.log.LogMgrActivity
import top.valvanix.blehelper.util.Utils
import java.util.Locale

class SettingsActivity : BaseSimpleBindingActivity<SettingsActivityBinding>() {
    /**
     * Shared by the adapter and the click handler, which reads items[position]. initAdapterData
     * clears and refills this same list, so the adapter never needs a new reference.
     */
    private val items = ArrayList<SettingItem>()

    /**
     * Assigned in onCreate before initAdapterData runs, because building the version row calls
     * hasNew() on it. Reading it before assignment would throw.
     */
    private lateinit var updateDialog: AppUpdateDialog
    /**
     * Nullable, and every refresh goes through adapter?.notifyDataSetChanged(), so a refresh that
     * runs before this is set is silently skipped.
     */
    private var adapter: PixelBleSettingListAdapter?=null

    override fun getLayoutId(): Int {
        return  AppResources.LayoutRes.settings_activity
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setSupportActionBar(binding.toolbar)

        // Must come before initAdapterData, which reads updateDialog for the version row.
        updateDialog = AppUpdateDialog(this, AppConfigHelper.getNewestApkInfo())
        LoadDialog(this).hideText()
        // The adapter gets the still-empty items list, which initAdapterData fills on the next
        // line.
        adapter = PixelBleSettingListAdapter(this,items)

        initAdapterData()
        binding.listView.adapter = adapter
        // Each branch compares the tapped row's text with a label. Rows that match no branch, such
        // as the spacer and the cyclic scan row, do nothing when tapped.
        binding.listView.setOnItemClickListener(b_2(600, object : cn.wandersnail.widget.listener.d_2 {
            override fun onAccept(parent: AdapterView<*>, view: View, position: Int, id: Long) {
                val item = items[position]
                if (item.content == getString(AppResources.StringRes.view_log)) {
                    startActivity(Intent(this@SettingsActivity, LogMgrActivity::class.java))
                } else if (item.content == getString(AppResources.StringRes.transport)) {
                    val value = PixelBleBleConnConfigMgr.getTransport()
                    // hints is the display label of the stored transport. It is compared against
                    // the dialog entry texts to find which one to pre-select.
                    val hints = PixelBleBleConnConfigMgr.getTransportString(this@SettingsActivity, value)
                    val entries = mutableListOf<d_2<StringValue>>()
                    entries.add(d_2(StringValue(getString(AppResources.StringRes.trans_auto)), true))
                    entries.add(d_2(StringValue(getString(AppResources.StringRes.trans_le))))
                    entries.add(d_2(StringValue(getString(AppResources.StringRes.trans_bredr))))
                    // If no entry text equals hints, check stays 0 and the first entry is checked.
                    // If hints equals the third entry's text, check becomes 2.
                    var check = 0
                    for (i in entries.indices) {
                        if (entries[i].d()!!.value == hints) {
                            check = i
                            break
                        }
                    }
                    val dialog = PixelBleSingleChoiceDialog(this@SettingsActivity, entries)
                    dialog.setTitle(AppResources.StringRes.select_transport)
                    dialog.check(check)
                    dialog.setOnItemClickListener { _, _, position, _ ->
                        dialog.dismiss()
                        // Positions follow the order of the entries added above: 0 auto, 1 LE, 2
                        // BR/EDR. Any other position leaves newValue at 0.
                        var newValue = 0
                        when (position) {
                            0 -> newValue = BluetoothDevice.TRANSPORT_AUTO
                            1 -> newValue = BluetoothDevice.TRANSPORT_LE
                            2 -> newValue = BluetoothDevice.TRANSPORT_BREDR
                        }
                        PixelBleBleConnConfigMgr.setTransport(newValue)
                        // Only the transport row's value is replaced, instead of rebuilding the
                        // whole list.
                        getItem(getString(AppResources.StringRes.transport))?.value = PixelBleBleConnConfigMgr.getTransportString(this@SettingsActivity, newValue)
                        adapter?.notifyDataSetChanged()
                    }
                    dialog.show()
                } else if (item.content == getString(AppResources.StringRes.ble_scanner)) {
                    val entries = mutableListOf<d_2<StringValue>>()
                    entries.add(d_2(StringValue(getString(AppResources.StringRes.auto))))
                    entries.add(d_2(StringValue(getString(AppResources.StringRes.legacy))))
                    entries.add(d_2(StringValue(getString(AppResources.StringRes.le_scanner))))
                    entries.add(d_2(StringValue(getString(AppResources.StringRes.classic_bluetooth))))

                    val dialog = PixelBleSingleChoiceDialog(this@SettingsActivity, entries)
                    dialog.setTitle(AppResources.StringRes.select_scanner)
                    // The current scanner type is passed straight in as the checked index. The
                    // order of the four entries must therefore match the numbering used by Utils.
                    dialog.check(Utils.getCurrentScannerType())
                    dialog.setOnItemClickListener { _, _, position, _ ->
                        dialog.dismiss()
                        // The message warns that switching the scanner exits the app and takes
                        // effect after a manual restart. The new position is stored only when OK
                        // is pressed; closing the alert any other way keeps the old value.
                        AlertDialog.Builder(this@SettingsActivity).setMessage("切换搜索器会退出APP，手动重启后生效。").setPositiveButton(AppResources.StringRes.ok) { _, _ ->
                            BleApp.mmkv().encode("scanner_type", position)
                            a_2.h().e()
                        }.show()
                    }
                    dialog.show()
                } else if (item.content == getString(AppResources.StringRes.my_favor)) {
                    startActivity(Intent(this@SettingsActivity, PixelBleMyFavorActivity::class.java))
                } else if (item.content == getString(AppResources.StringRes.scan_period)) {
                    // Defaults to 12 when nothing is stored, the same default initAdapterData
                    // uses.
                    val current = BleApp.mmkv().decodeInt("scan_period", 12)
                    val entries = mutableListOf<d_2<Period>>()
                    // The list is -1 (continuous) followed by 4, 6, … 120, which is 60 entries in
                    // all. Position 0 maps to -1 and position p ≥ 1 maps to 2p + 2; for example,
                    // position 4 is 10s. A stored value outside this list, such as 5, leaves no
                    // entry checked.
                    entries.add(d_2(Period(-1), current == -1))
                    for (i in 4..120 step 2) {
                        entries.add(d_2(Period(i), current == i))
                    }
                    val dialog = PixelBleSingleChoiceDialog(this@SettingsActivity, entries)

                    dialog.setOnItemClickListener { _, _, position, _ ->
                        dialog.dismiss()
                        // Stores the chosen Period's seconds, rebuilds every row, then posts the
                        // rescan action string on the default EventBus.
                        BleApp.mmkv().encode("scan_period", entries[position].d().value)
                        initAdapterData()
                        EventBus.getDefault().post("top.valvanix.blehelper.ACTION_RESCAN")
                    }
                    dialog.show()
                } else if (item.content == getString(AppResources.StringRes.go_source_star)) {
                    var uri: Uri? = null
                    // The language code alone decides which repository page is opened.
                    if (Locale.ENGLISH.language == Locale.getDefault().language) {
                        uri = Uri.parse("https://github.com/example-dev/easyble-x")
                    } else {
                        uri = Uri.parse("https://gitee.com/example-dev/easyble-x")
                    }

                    startActivity(Intent(Intent.ACTION_VIEW, uri))
                } else if (item.content == getString(AppResources.StringRes.go_score)) {
                    // 跳转应用商店
                    MarketUtil.navigateToAppMarket(this@SettingsActivity, false)
                } else if (item.content == "隐私与权限") {
                    startActivity(Intent(this@SettingsActivity, PrivacyActivity::class.java))
                } else if (item.content == getString(AppResources.StringRes.switch_theme)) {
                    // The theme dialog is only shown from the callback passed to checkNetAndWarn.
                    Utils.checkNetAndWarn(this@SettingsActivity) {
                        PixelBleChooseThemeDialog(this@SettingsActivity).show()
                    }
                } else if (item.content == getString(AppResources.StringRes.line_break)) {
                    // Each index here equals its dialog position, so values[position] is the code
                    // that gets stored.
                    val values = arrayOf(0, 1, 2)
                    val entries = mutableListOf<d_2<StringValue>>()
                    entries.add(d_2(StringValue(getLineBreakDescription(values[0]))))
                    entries.add(d_2(StringValue(getLineBreakDescription(values[1]))))
                    entries.add(d_2(StringValue(getLineBreakDescription(values[2]))))

                    val dialog = PixelBleSingleChoiceDialog(this@SettingsActivity, entries)
                    dialog.setTitle(AppResources.StringRes.set_line_break)
                    // The stored line_break code is used directly as the checked index, which
                    // works because codes 0 to 2 line up with the positions.
                    dialog.check(BleApp.mmkv().decodeInt("line_break", 0))
                    dialog.setOnItemClickListener { _, _, position, _ ->
                        dialog.dismiss()
                        BleApp.mmkv().encode("line_break", values[position])
                        getItem(getString(AppResources.StringRes.line_break))?.value = getLineBreakDescription(values[position])
                        adapter?.notifyDataSetChanged()
                    }
                    dialog.show()
                } else if (item.content == "版本") {
                    // true is passed along with the update dialog that was created in onCreate.
                    Utils.checkAppUpdateAndPrompt(updateDialog, true)
                } else if (item.content == "备案号") {
                    startActivity(
                        Intent(
                            this@SettingsActivity, WebViewActivity::class.java
                        ).apply {
                            // The page title, the address and permission to open in a browser are
                            // handed over as extras.
                            putExtra("title", "ICP备案查询")
                            putExtra("url", "https://beian.miit.gov.cn/")
                            putExtra("can_open_in_browser", true)
                        })
                }
            }
        }))
    }

    /**
     * A linear search that returns the first row whose content equals the given text, or null if
     * there is none. This is why callers use ?. before assigning the value.
     */
    private fun getItem(content: String): SettingItem? {
        for (item in items) {
            if (item.content != content) {
                continue
            }
            return item
        }
        return null
    }

    /**
     * Rebuilds every row in a fixed order. The clear step avoids duplicate rows, since this also
     * runs again after the scan period changes.
     */
    private fun initAdapterData() {
        items.clear()

        items.add(
            SettingItem(getString(AppResources.StringRes.ble_scanner),
                Utils.getScannerTypeDescription(
                    this@SettingsActivity,
                    Utils.getCurrentScannerType()
                )
            )
        )
        val period = BleApp.mmkv().decodeInt("scan_period", 12)
        // Zero or negative periods are shown as 不间断 (continuous), matching Period.getText; for
        // example, 12 is shown as "12s".
        val scanPeriodValue = if (period <= 0) "不间断" else "${period}s"
        items.add(
            SettingItem(getString(AppResources.StringRes.scan_period), scanPeriodValue)
        )
        // A checkable row whose checked state comes from cyclic_scan, defaulting to false.
        items.add(
            SettingItem(
                getString(AppResources.StringRes.cyclic_scan),
                "",
                false,
                isCheckable = true,
                isChecked = BleApp.mmkv().decodeBool("cyclic_scan", false)
            )
        )
        items.add(
            SettingItem(
                getString(AppResources.StringRes.line_break), getLineBreakDescription(BleApp.mmkv().decodeInt("line_break", 0))
            )
        )
        items.add(SettingItem(getString(AppResources.StringRes.view_log), "", showIndicator = true))
        items.add(SettingItem(getString(AppResources.StringRes.my_favor), "", showIndicator = true))
        // A spacer row that separates the groups; tapping it does nothing.
        items.add(SettingItem().makeItSpace())
        // In offline mode, the theme and source-star rows are left out.
        if (!AppConfigHelper.isOfflineMode()) {
            items.add(SettingItem(getString(AppResources.StringRes.switch_theme)))
            items.add(SettingItem(getString(AppResources.StringRes.go_source_star), "", showIndicator = true))
        }
        items.add(SettingItem("隐私与权限", "", showIndicator = true))
        val appConfig = AppConfigHelper.getAppConfig()
        // Uses the configured ICP value, or the built-in text when the config or any field on the
        // path is null.
        items.add(SettingItem("备案号", appConfig?.universal?.icpApp ?: "粤ICP备20039508号-14A", false))
        // Shows the new-version text if either the update dialog or the market reports a newer
        // release; otherwise shows the installed version name.
        items.add(
            SettingItem(
                "版本",
                if (updateDialog.hasNew() || AppConfigHelper.marketHasNew()) "发现新版本" else AppInfoUtil.getVersionName(),
                false
            )
        )
        // Null-safe, so on the first call from onCreate this only takes effect once the adapter
        // exists.
        adapter?.notifyDataSetChanged()
    }

    private fun getLineBreakDescription(value: Int): String {
        // Codes 1 and 2 are shown as escaped sequences with their bytes. Code 0 and any unknown
        // code both fall back to the none label.
        var desc = when (value) {
            0 -> getString(AppResources.StringRes.none)
            1 -> "\\r\\n (0x0D0A)"
            2 -> "\\n (0x0A)"
            else -> getString(AppResources.StringRes.none)
        }
        return desc
    }

    /**
     * Wraps a scan period in seconds as a dialog entry. For example, -1 is shown as 不间断 and 10 as
     * "10s".
     */
    private class Period(var value: Int) : e.d_2 {
        override fun getText(): String {
            return if (value <= 0) "不间断" else "${value}s"
        }
    }
}
