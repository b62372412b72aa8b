/*
 * Shows the app's settings as a list and reacts to taps on it. onCreate builds the update dialog,
 * binds a PixelBleSettingListAdapter to the shared items list, fills that list through
 * initAdapterData and installs one click listener that dispatches on the tapped row's content
 * text. Choices made in single-choice dialogs are written to BleApp.mmkv() or
 * PixelBleBleConnConfigMgr, then shown by editing the matching SettingItem found with getItem, or
 * by rebuilding the whole list, followed by notifyDataSetChanged on the adapter. The remaining
 * rows start activities or open external pages.
 */
package top.valvanix.blehelper.ui.others

import android.content.Intent
import android.net.Uri
import android.os.Bundle

import androidx.appcompat.app.AlertDialog

import cn.wandersnail.commons.base.a_2
import cn.wandersnail.internal.appupdater.AppUpdateDialog
import cn.wandersnail.internal.uicommon.dialog.LoadDialog
import cn.wandersnail.internal.utils.AppInfoUtil
import cn.wandersnail.internal.utils.MarketUtil
import cn.wandersnail.widget.listener.b_2

import java.util.ArrayList
import java.util.Locale

import org.greenrobot.eventbus.c_2

import top.valvanix.blehelper.BleApp
import top.valvanix.blehelper.R
import top.valvanix.blehelper.databinding.SettingsActivityBinding
import top.valvanix.blehelper.entity.SettingItem
import top.valvanix.blehelper.entity.StringValue
import top.valvanix.blehelper.model.AppConfigHelper
import top.valvanix.blehelper.model.PixelBleBleConnConfigMgr
import top.valvanix.blehelper.ui.PixelBleBaseSimpleBindingActivity
import top.valvanix.blehelper.ui.common.activity.PixelBleLogsManageActivity
import top.valvanix.blehelper.ui.common.activity.PixelBleMyFavorActivity
import top.valvanix.blehelper.ui.common.activity.WebViewActivity
import top.valvanix.blehelper.ui.common.adapter.PixelBleSettingListAdapter
import top.valvanix.blehelper.ui.common.dialog.PixelBleChooseThemeDialog
import top.valvanix.blehelper.ui.common.dialog.PixelBleSingleChoiceDialog
import top.valvanix.blehelper.util.Utils

class PixelBleSettingsActivity : PixelBleBaseSimpleBindingActivity<SettingsActivityBinding>() {
    private var adapter: PixelBleSettingListAdapter? = null
    /**
     * Assigned in onCreate before initAdapterData runs, because building the version row calls
     * hasNew() on it; reading it earlier throws UninitializedPropertyAccessException.
     */
    private lateinit var updateDialog: AppUpdateDialog
    /**
     * Backing list shared by reference with the adapter; it is cleared and refilled in place
     * rather than replaced, so the adapter keeps seeing the same instance.
     */
    private val items = ArrayList<SettingItem>()

    override fun getLayoutId(): Int {
        return R.layout.settings_activity
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setSupportActionBar(binding.p)
        updateDialog = AppUpdateDialog(this, AppConfigHelper.newestApkInfo)
        LoadDialog(this).hideText()
        adapter = PixelBleSettingListAdapter(this, items)
        // Must come after updateDialog is assigned and the adapter is created: the version row
        // reads the dialog, and the closing notify in initAdapterData is skipped while the adapter
        // is null.
        initAdapterData()
        binding.o.adapter = adapter
        // Routes each tap by comparing the row's content with localized resource strings or fixed
        // literals; a row whose text matches no branch does nothing.
        binding.o.onItemClickListener = b_2(600, cn.wandersnail.widget.listener.d_2 { _, _, pos, _ ->
            val item = items[pos]
            when (item.content) {
                getString(R.string.view_log) -> {
                    startActivity(Intent(this, PixelBleLogsManageActivity::class.java))
                }
                getString(R.string.transport) -> {
                    // Current transport as text; the loop below looks for the option whose label
                    // equals it, so getTransportString must produce the same strings as
                    // trans_auto, trans_le and trans_bredr. With no match, default stays 0 and the
                    // first option is checked.
                    val trans = PixelBleBleConnConfigMgr.getTransportString(this, PixelBleBleConnConfigMgr.transport);
                    val values = ArrayList<cn.wandersnail.commons.base.entity.d_2<Any>>()
                    values.add(cn.wandersnail.commons.base.entity.d_2<Any>(StringValue(getString(R.string.trans_auto)), true))
                    values.add(cn.wandersnail.commons.base.entity.d_2<Any>(StringValue(getString(R.string.trans_le))))
                    values.add(cn.wandersnail.commons.base.entity.d_2<Any>(StringValue(getString(R.string.trans_bredr))))
                    var default = 0;
                    for (i in 0 until values.size) {
                        if ((values[i].a() as StringValue).value == trans) {
                            default = i;
                            break
                        }
                    }
                    val dialog = PixelBleSingleChoiceDialog(this, values)
                    dialog.setTitle(R.string.select_transport)
                    dialog.check(default)
                    dialog.setOnItemClickListener { _, _, selectPos, _ ->
                        dialog.dismiss()
                        // list order is auto, LE, BR/EDR; stored values are 0 (auto), 2 (LE), 1 (BR/EDR)
                        val trans = when (selectPos) {
                            0 -> 0
                            1 -> 2
                            else -> 1
                        }
                        // Example: tapping the third row (BR/EDR, selectPos 2) stores 1, while
                        // tapping LE (selectPos 1) stores 2.
                        PixelBleBleConnConfigMgr.transport = trans
                        // Only the transport row's text is updated in place instead of rebuilding
                        // the whole list.
                        val item = getItem(getString(R.string.transport))
                        if (item != null) {
                            item.value = PixelBleBleConnConfigMgr.getTransportString(this, trans)
                        }
                        if (adapter != null) {
                            adapter!!.notifyDataSetChanged()
                        }
                    }
                    dialog.show()
                }
                getString(R.string.ble_scanner) -> {
                    val values = ArrayList<cn.wandersnail.commons.base.entity.d_2<Any>>()
                    values.add(cn.wandersnail.commons.base.entity.d_2<Any>(StringValue(getString(R.string.auto))))
                    values.add(cn.wandersnail.commons.base.entity.d_2<Any>(StringValue(getString(R.string.legacy))))
                    values.add(cn.wandersnail.commons.base.entity.d_2<Any>(StringValue(getString(R.string.le_scanner))))
                    values.add(cn.wandersnail.commons.base.entity.d_2<Any>(StringValue(getString(R.string.classic_bluetooth))))
                    val dialog = PixelBleSingleChoiceDialog(this, values)
                    dialog.setTitle(R.string.select_scanner)
                    // The stored scanner type is used directly as the list position, so the option
                    // order auto, legacy, LE scanner, classic has to match the stored numbering.
                    dialog.check(Utils.getCurrentScannerType())
                    dialog.setOnItemClickListener { _, _, selectPos, _ ->
                        dialog.dismiss()
                        val builder = AlertDialog.Builder(this)
                        // The message says switching the scanner exits the app and takes effect
                        // after a manual restart; the new type is stored only if the positive
                        // button is pressed.
                        builder.setMessage("切换搜索器会退出APP，手动重启后生效。")
                        builder.setPositiveButton(R.string.ok) { _, _ ->
                            BleApp.mmkv().encode("scanner_type", selectPos)
                            a_2.h().e()
                        }
                        builder.show()
                    }
                    dialog.show()
                }
                getString(R.string.my_favor) -> {
                    startActivity(Intent(this, PixelBleMyFavorActivity::class.java))
                }
                getString(R.string.scan_period) -> {
                    // Defaults to 12 when unset. The options are -1 followed by 4, 6, … 120,
                    // giving 60 entries, and the entry equal to the stored value gets the flag
                    // set; with the default 12 that is position 5. A stored value outside this set
                    // flags no entry.
                    val scanPeriod = BleApp.mmkv().decodeInt("scan_period", 12)
                    val values = ArrayList<cn.wandersnail.commons.base.entity.d_2<Any>>()
                    values.add(cn.wandersnail.commons.base.entity.d_2(Period(-1), scanPeriod == -1))
                    var i = 4
                    while (i < 121) {
                        val value = Period(i)
                        values.add(
                            cn.wandersnail.commons.base.entity.d_2(
                                value,
                                scanPeriod == i
                            )
                        )
                        i += 2
                    }
                    val dialog = PixelBleSingleChoiceDialog(this, values)
                    dialog.setOnItemClickListener { _, _, selectPos, _ ->
                        dialog.dismiss()
                        // Stores the chosen Period's own value, so the list position is mapped
                        // back through the values list rather than by arithmetic.
                        BleApp.mmkv()
                            .encode("scan_period", (values[selectPos].a() as Period).value)
                        // Rebuilds every row so the period row shows the new text, then passes the
                        // rescan action string on.
                        initAdapterData()
                        c_2.f().q("top.valvanix.blehelper.ACTION_RESCAN")
                    }
                    dialog.show()

                }
                getString(R.string.go_source_star) -> {
                    // Compares only the language code of the default locale, so any English region
                    // opens the first page and every other language opens the second.
                    if (Locale.ENGLISH.language == Locale.getDefault().language) {
                        startActivity(
                            Intent(
                                Intent.ACTION_VIEW,
                                Uri.parse("https://code.example/ble-helper/easyble-x")
                            )
                        )
                    } else {
                        startActivity(
                            Intent(
                                Intent.ACTION_VIEW,
                                Uri.parse("https://mirror.example/ble-helper/easyble-x")
                            )
                        )
                    }
                }
                getString(R.string.go_score) -> {
                    MarketUtil.navigateToAppMarket(this, false)
                }
                "隐私与权限" -> {
                    startActivity(Intent(this, PixelBlePrivacyActivity::class.java))
                }
                getString(R.string.switch_theme) -> {
                    // The theme dialog is created and shown only inside the callback handed to
                    // checkNetAndWarn.
                    Utils.checkNetAndWarn(this) {
                        val dialog = PixelBleChooseThemeDialog(this@PixelBleSettingsActivity)
                        dialog.show()
                    }
                }
                getString(R.string.line_break) -> {
                    // Position and stored value coincide here: picking the second row stores 1 and
                    // the row then shows \r\n (0x0D0A).
                    val values = intArrayOf(0, 1, 2);
                    val descriptions = ArrayList<cn.wandersnail.commons.base.entity.d_2<Any>>()
                    descriptions.add(cn.wandersnail.commons.base.entity.d_2<Any>(StringValue(getLineBreakDescription(0))))
                    descriptions.add(cn.wandersnail.commons.base.entity.d_2<Any>(StringValue(getLineBreakDescription(1))))
                    descriptions.add(cn.wandersnail.commons.base.entity.d_2<Any>(StringValue(getLineBreakDescription(2))))

                    val dialog = PixelBleSingleChoiceDialog(this, descriptions)
                    dialog.setTitle(R.string.set_line_break)
                    // With no stored value the first option, code 0, is checked.
                    dialog.check(BleApp.mmkv().decodeInt("line_break", 0))
                    dialog.setOnItemClickListener { _, _, selectPos, _ ->
                        dialog.dismiss()
                        BleApp.mmkv().encode("line_break", values[selectPos])
                        val item = getItem(getString(R.string.line_break))
                        if (item != null) {
                            item.value = getLineBreakDescription(values[selectPos])
                        }
                        if (adapter !=  null) {
                            adapter!!.notifyDataSetChanged()
                        }
                    }
                    dialog.show()
                }
                "版本" -> {
                    Utils.checkAppUpdateAndPrompt(updateDialog, true)
                }
                "备案号" -> {
                    // Opens the filing lookup page in WebViewActivity, passing title, url and an
                    // open-in-browser flag as extras.
                    val intent = Intent(this, WebViewActivity::class.java)
                    intent.putExtra("title", "ICP备案查询")
                    intent.putExtra("url", "https://beian.miit.gov.cn/")
                    intent.putExtra("can_open_in_browser", true)
                    startActivity(intent)
                }
            }
        })
    }

    /**
     * Rebuilds every row from persisted settings in display order and then notifies the adapter if
     * it exists. It runs from onCreate and again after the scan period changes.
     */
    private fun initAdapterData() {
        items.clear()
        items.add(
            SettingItem(
                getString(R.string.ble_scanner),
                Utils.getScannerTypeDescription(this, Utils.getCurrentScannerType())
            )
        )
        val scanPeriod = BleApp.mmkv().decodeInt("scan_period", 12)
        // Zero or negative periods, including the -1 option, show the continuous text; a value of
        // 12 shows "12s".
        val periodText = if (scanPeriod <= 0) "不间断" else "${scanPeriod}s"
        items.add(
            SettingItem(
                getString(R.string.scan_period), periodText
            )
        )
        // The cyclic scan row carries its stored boolean, defaulting to false, as the fifth
        // argument.
        items.add(
            SettingItem(
                getString(R.string.cyclic_scan), "", false, true,
                BleApp.mmkv().decodeBool("cyclic_scan", false)
            )
        )
        items.add(
            SettingItem(
                getString(R.string.line_break),
                getLineBreakDescription(BleApp.mmkv().decodeInt("line_break", 0))
            )
        )
        items.add(SettingItem(getString(R.string.view_log), "", true))
        items.add(SettingItem(getString(R.string.my_favor), "", true))

        // A space row separates the scan options from the rows that follow.
        items.add(SettingItem().makeItSpace())
        // In offline mode the theme and source rows are left out, so their click branches cannot
        // be reached.
        if (!AppConfigHelper.isOfflineMode) {
            items.add(SettingItem(getString(R.string.switch_theme)))
            items.add(SettingItem(getString(R.string.go_source_star), "", true))
        }
        items.add(SettingItem("隐私与权限", "", true))
        // Falls back to a fixed filing number when appConfig, its universal section or icpApp is
        // null.
        val icpApp = AppConfigHelper.appConfig?.universal?.icpApp?:"粤ICP备20039508号-14A";
        items.add(SettingItem("备案号", icpApp))
        // Shows the new-version text when either the update dialog or the market reports a newer
        // version, and otherwise the installed version name.
        items.add(
            SettingItem(
                "版本", if (updateDialog.hasNew() || AppConfigHelper.marketHasNew()) "发现新版本" else AppInfoUtil.getVersionName()
            )
        )
        if (adapter != null) {
            adapter!!.notifyDataSetChanged()
        }
    }

    /**
     * 获取换行的描述
     */
    private fun getLineBreakDescription(key: Int): String {
        // Maps stored line-break codes to labels; 0 and any unknown code give the none string. The
        // labels are escaped, so they display a literal backslash sequence rather than breaking
        // the line.
        return when (key) {
            1 -> return "\\r\\n (0x0D0A)"
            2 -> return "\\n (0x0A)"
            else -> return getString(R.string.none)
        }
    }

    /**
     * Linear search that returns the first row whose content equals the text, or null when none
     * does; when contents are duplicated, only the first match is found.
     */
    private fun getItem(content: String): SettingItem? {
        for (item in items) {
            if (content == item.content) {
                return item
            }
        }
        return null
    }

    /**
     * Scan period option for the single-choice dialog; getText uses the same formatting as the
     * period row in initAdapterData, so -1 reads as continuous and 30 reads as 30s.
     */
    private class Period constructor(var value: Int) : e.d_2 {
        override fun getText(): String {
            return if (value <= 0) "不间断" else "${value}s"
        }
    }
}
