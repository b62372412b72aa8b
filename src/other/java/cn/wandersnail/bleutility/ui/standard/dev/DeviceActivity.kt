/*
 * Shows one BLE device's screen: a two-tab pager built from fragments that share one page object,
 * a write panel, and a menu for connecting, disconnecting, requesting an MTU, sharing or exporting
 * the realtime log, DFU and sending a file. onCreate reads the device from the intent, takes its
 * page from MyApplication by address, and must build the fragments before initViewPager and before
 * restoring the selected tab. Connection and MTU events come in through the EasyBLE observer
 * registered in onCreate and removed in onDestroy, and each one only redraws the options menu.
 * Permission prompts store the time of a refusal in MMKV and are skipped for the rest of that day.
 * Log sharing and export set waitingAdShow so that showInstlAd loads one interstitial ad, and the
 * back key is blocked while that load waits for its first callback.
 */
package cn.wandersnail.bleutility.ui.standard.dev

import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.os.ParcelUuid
import android.text.InputFilter
import android.text.TextUtils
import android.text.method.DigitsKeyListener
import android.view.Menu
import android.view.MenuItem
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.viewpager.widget.ViewPager
import cn.wandersnail.ad.core.AdStateListener
import cn.wandersnail.ad.core.InstlAd
import cn.wandersnail.ble.Device
import cn.wandersnail.ble.EasyBLE
import cn.wandersnail.ble.EventObserver
import cn.wandersnail.ble.Request
import cn.wandersnail.bleutility.MyApplication
import cn.wandersnail.bleutility.databinding.DeviceActivityBinding
import cn.wandersnail.bleutility.entity.BleDevice
import cn.wandersnail.bleutility.model.SplashAdHelper
import cn.wandersnail.bleutility.ui.common.activity.SendFileActivity
import cn.wandersnail.bleutility.ui.standard.BaseSimpleBindingActivity
import cn.wandersnail.bleutility.ui.standard.others.DfuActivity
import cn.wandersnail.bleutility.ui.standard.others.ExitAlertDialog
import cn.wandersnail.bleutility.util.Utils
import cn.wandersnail.commons.helper.PermissionsRequester2
import cn.wandersnail.commons.poster.RunOn
import cn.wandersnail.commons.poster.ThreadMode
import cn.wandersnail.commons.util.DateUtils
import cn.wandersnail.commons.util.SysShareUtils
import cn.wandersnail.commons.util.ToastUtils
import cn.wandersnail.commons.util.UiUtils
import cn.wandersnail.internal.uicommon.dialog.LoadDialog
import cn.wandersnail.internal.utils.AppInfoUtil
import cn.wandersnail.widget.dialog.DefaultAlertDialog
import cn.wandersnail.widget.textview.ClearEditText
import cn.wandersnail.widget.viewpager.BaseFragmentPagerAdapter
import com.tencent.mmkv.MMKV
import indicator.PagerIndicator
import indicator.PagerTitle
import indicator.PagerTitleAdapter
import io.reactivex.schedulers.Schedulers
import java.io.BufferedOutputStream
import java.io.File
import java.io.FileOutputStream
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import net.lucode.hackware.magicindicator.ViewPagerHelper
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.ColorTransitionPagerTitleView
import org.greenrobot.eventbus.EventBus
import top.valvanix.blehelper.R

class DeviceActivity : BaseSimpleBindingActivity<DeviceActivityBinding>(), EventObserver {
    /**
     * Created on first use; shareLog shows it and dismisses it when the file work ends, and
     * exportLog's paths dismiss it too.
     */
    private val loadDialog by lazy { LoadDialog(this) }
    /**
     * Taken from the "device" intent extra; the event callbacks compare against it to drop events
     * that belong to other devices.
     */
    private var device: BleDevice? = null
    private var exitAlertDialog: ExitAlertDialog? = null
    private var servicesFragment: ServicesFragment? = null
    private var realtimeLogsFragment: RealtimeLogsFragment? = null
    private var writeFragment: WriteFragment? = null
    /**
     * Shared with all three fragments and looked up by device address, so it is not rebuilt with
     * this activity. Left uninitialized when onCreate finishes early, which is why several methods
     * check isInitialized first.
     */
    lateinit var page: DevPage
    private var instlAd: InstlAd? = null
    /**
     * Set by the share and export menu actions; showInstlAd only starts a load while this is true
     * and clears it as it starts.
     */
    internal var waitingAdShow = false
    private var loadingInstlAd = false
    /**
     * Cleared when an ad load starts and set again by any ad callback; onBackPressed does nothing
     * while it is false.
     */
    private var canBack = true
    private val permissionsRequester by lazy { PermissionsRequester2(this) }

    /**
     * Asks whether log lines keep their time and direction prefix. The dialog cannot be cancelled,
     * so exactly one of the two buttons calls the callback.
     */
    private fun alertTimeStamp(callback: (withTimeStamp: Boolean) -> Unit) {
        DefaultAlertDialog(this)
            .setMessage("日志是否保留时间戳？")
            .setNegativeButton("去掉") {
                callback(false)
            }.setPositiveButton("保留") {
                callback(true)
            }.setCancelable(false)
            .show()
    }

    /**
     * 导出日志到文件
     */
    internal fun exportLog(withTimeStamp: Boolean) {
        // The file name carries the current time down to the second, so two exports within the
        // same second get the same name.
        val fmt = SimpleDateFormat("yyyyMMddHHmmss", Locale.ENGLISH)
        val timeStamp = fmt.format(System.currentTimeMillis())
        val fileName = "realtime_log_$timeStamp.txt"

        try {
            // The returned value is used as the underlying output stream. If opening it throws,
            // the outer catch reports a missing write permission and nothing is scheduled.
            val pair = Utils.openOutputStream(this, "日志", fileName)
            var result = false
            // The writing runs off the main thread. result is captured by the lambda and read
            // afterwards on the UI thread inside the same task, so it reflects the finished write.
            Schedulers.d().scheduleDirect {
                val output = BufferedOutputStream(pair)
                try {
                    val fmt2 = SimpleDateFormat("HH:mm:ss.SSS", Locale.ENGLISH)
                    // Each entry becomes one line. With the prefix, a sent entry with content AB
                    // is written as the formatted time, a ">", a space, the send string, a space
                    // and then AB. An entry whose send is null has no direction word, so only the
                    // single space after ">" remains.
                    page.logCell.logs.forEach {
                        val time = fmt2.format(it.time) + ">"
                        val desc = when (it.send) {
                            true -> getString(R.string.send) + " "
                            false -> getString(R.string.receive) + " "
                            else -> ""
                        }
                        val resp: String = if (withTimeStamp) {
                            "$time $desc${it.content}\n"
                        } else {
                            "${it.content}\n"
                        }
                        output.write(resp.toByteArray())
                    }
                    // Closing the buffered wrapper flushes it and closes the stream underneath.
                    // Success is only recorded after that, so a failing flush counts as a failure.
                    output.close()
                    result = true
                } catch (e: Exception) {
                    // result stays false and the failure is reported below
                    try {
                        // On a write error only the underlying stream is closed; bytes still in
                        // the buffer are dropped.
                        pair.close()
                    } catch (ignored: Exception) {
                    }
                }
                runOnUiThread {
                    loadDialog.dismiss()
                    if (result) {
                        // The message shows the Downloads folder, the app name, the log folder and
                        // the file name, which is the path the UI reports for this export.
                        DefaultAlertDialog(this)
                            .setTitle("导出成功")
                            .setMessage(
                                "文件已导出到：" + Environment.DIRECTORY_DOWNLOADS + '/' +
                                        AppInfoUtil.getAppName() + "/日志/" + fileName
                            )
                            .setPositiveButton(R.string.ok, null)
                            .show()
                    } else {
                        ToastUtils.showShort(R.string.export_fail)
                    }
                }
            }
        } catch (e: Exception) {
            loadDialog.dismiss()
            ToastUtils.showShort(getString(R.string.export_fail) + ": " + getString(R.string.no_write_permission))
        }
    }

    private fun hasLog(): Boolean {
        // Returns false and shows the no-log toast only when the page exists and its log list is
        // empty; an uninitialized page returns true.
        return if (!this::page.isInitialized || page.logCell.logs.isNotEmpty()) {
            true
        } else {
            ToastUtils.showShort(R.string.no_log)
            false
        }
    }

    private fun initViewPager() {
        // The tab order is fixed here: the services fragment is index 0 and the realtime log
        // fragment is index 1. The ss titles must keep that same order.
        binding.d.adapter = BaseFragmentPagerAdapter(supportFragmentManager, arrayListOf(servicesFragment, realtimeLogsFragment))
        val navigator = CommonNavigator(this)
        navigator.isAdjustMode = true
        val ss = arrayOf(
            getString(R.string.ble_service),
            getString(R.string.realtime_log)
        )
        // Supplies one title per entry of ss and one shared line indicator in the primary colour.
        // Tapping a title jumps the pager to that index.
        navigator.adapter = object : PagerTitleAdapter() {
            override fun getCount(): Int {
                return ss.size
            }

            override fun getIndicator(context: Context): PagerIndicator {
                val indicator = LinePagerIndicator(context)
                indicator.lineHeight = UiUtils.dp2pxF(2f)
                indicator.setColors(Utils.getColorByAttrId(context, R.attr.colorPrimary))
                indicator.mode = 1
                return indicator
            }

            override fun getTitleView(context: Context, i: Int): PagerTitle {
                val view = ColorTransitionPagerTitleView(context)
                view.setSelectedColor(Utils.getColorByAttrId(context, R.attr.colorPrimary))
                view.setNormalColor(ContextCompat.getColor(context, R.color.subTextColor))
                view.text = ss[i]
                view.setOnClickListener { binding.d.currentItem = i }
                return view
            }
        }
        // Stores each newly selected tab in the page, so onCreate can reopen the same tab later
        // through page.selectedPageItem.
        binding.d.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(position: Int) {
                page.selectedPageItem = position
            }
        })
        binding.b.navigator = navigator
        ViewPagerHelper.bind(binding.b, binding.d)
        // Puts the write fragment into the layoutWrite container. It throws if writeFragment has
        // not been created, so onCreate must build it first.
        supportFragmentManager.beginTransaction().replace(R.id.layoutWrite, writeFragment!!).commit()
    }

    override fun getLayoutId() = R.layout.device_activity

    override fun onBackPressed() {
        // The exit dialog is the only way back; super is not called, so the back key never closes
        // the screen directly.
        if (canBack) exitAlertDialog?.show()
    }

    @RunOn(ThreadMode.MAIN)
    override fun onConnectTimeout(device: Device, reason: Int) {
        // Events for other devices are ignored. Reason 1 shows the connect_fail toast and reason 2
        // the cannot_find_ble_service toast; any other value shows nothing.
        if (device != this.device) return
        when (reason) {
            1 -> ToastUtils.showShort(R.string.connect_fail)
            2 -> ToastUtils.showShort(R.string.cannot_find_ble_service)
            else -> return
        }
    }

    @RunOn(ThreadMode.MAIN)
    override fun onConnectionStateChanged(device: Device) {
        if (device != this.device) return
        // Rebuilding the menu makes onCreateOptionsMenu switch the connect, disconnect, MTU, DFU
        // and send-file items to the new state.
        invalidateOptionsMenu()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Without saved state: the fragments take the page in their constructors, so the system
        // cannot rebuild them after a rotation or process death. They are built again below.
        super.onCreate(null)
        device = intent.getParcelableExtra("device")
        // Without a device address there is no page to look up, so the screen closes at once and
        // none of the later setup runs.
        if (device?.address == null) {
            finish()
            return
        }
        // The page is fetched before the fragments are built because each fragment receives it in
        // its constructor.
        page = MyApplication.getInstance().getPage(device!!.address)
        page.device = device
        servicesFragment = ServicesFragment(page)
        realtimeLogsFragment = RealtimeLogsFragment(page)
        writeFragment = WriteFragment(page)
        setSupportActionBar(binding.c)
        title = if (TextUtils.isEmpty(device!!.alias)) device!!.name else device!!.alias
        binding.c.subtitle = device!!.address
        binding.c.setSubtitleTextAppearance(this, R.style.Toolbar_SubTitleText)
        var needInitPage = true
        // On Android 12 and above the connection needs BLUETOOTH_CONNECT. Without it the page does
        // not connect here; the connection starts from the permission callback set further down
        // once the permission is granted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && !permissionsRequester.hasPermissions(mutableListOf(Manifest.permission.BLUETOOTH_CONNECT))) {
            needInitPage = false
            val denyTime = MMKV.defaultMMKV().decodeLong("deny_connect_permission_time")
            // A refusal stored earlier on the same calendar day only shows a toast, so the request
            // dialog appears at most once per day after a refusal.
            if (DateUtils.isSame(Calendar.DATE, System.currentTimeMillis(), denyTime)) {
                ToastUtils.showShort("APP未获得蓝牙连接权限，无法与设备建立连接")
            } else {
                DefaultAlertDialog(this).setTitle("权限申请")
                    .setMessage("蓝牙连接权限是与蓝牙设备建立连接的必需权限，应用需要先获取此权限，请授权")
                    .setNegativeButton(R.string.deny) {
                        MMKV.defaultMMKV().encode("deny_connect_permission_time", System.currentTimeMillis())
                    }.setPositiveButton("立即授权") {
                        permissionsRequester.checkAndRequest(mutableListOf(Manifest.permission.BLUETOOTH_CONNECT))
                    }.setCancelable(false).show()
            }
        }
        if (needInitPage) {
            page.connect()
        }
        // The negative choice closes the screen and leaves the connection in place. The positive
        // choice releases the connection through EasyBLE first.
        exitAlertDialog = ExitAlertDialog(this).apply {
            setNegativeClickListener { finish() }
            setPositiveClickListener {
                EasyBLE.getInstance().releaseConnection(device)
                finish()
            }
        }
        initViewPager()
        // This must come after initViewPager, because the adapter has to exist before the pager
        // can show the stored tab.
        binding.d.currentItem = page.selectedPageItem
        EasyBLE.getInstance().registerObserver(this)
        val denyStorageTime = MMKV.defaultMMKV().decodeLong("deny_storage_permission_time")
        // The callback treats its list as the refused permissions: a refused storage or connect
        // permission stores the time of refusal, and on Android 12 and above a granted connect
        // permission starts the connection. It is installed before any dialog button can start a
        // request.
        permissionsRequester.setCallback {
            if (it.contains(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                MMKV.defaultMMKV().encode("deny_storage_permission_time", System.currentTimeMillis())
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                if (it.contains(Manifest.permission.BLUETOOTH_CONNECT)) {
                    MMKV.defaultMMKV().encode("deny_connect_permission_time", System.currentTimeMillis())
                } else {
                    page.connect()
                }
            }
        }
        // The storage request is shown only below Android 10 and not again on a day when it was
        // refused.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q && !DateUtils.isSame(Calendar.DATE, System.currentTimeMillis(), denyStorageTime)) {
            DefaultAlertDialog(this).setTitle("权限申请")
                .setMessage("为了实现存储应用运行日志、通信日志、日志导出到手机等存储相关功能，请授予应用存储权限。")
                .setNegativeButton("拒绝") {
                    MMKV.defaultMMKV().encode("deny_storage_permission_time", System.currentTimeMillis())
                }.setPositiveButton("立即授权") {
                    permissionsRequester.checkAndRequest(mutableListOf(Manifest.permission.WRITE_EXTERNAL_STORAGE))
                }.setCancelable(false).show()
        }
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.device, menu)
        // The same variable is later reused for the connect item.
        var menuReqMtu = menu?.findItem(R.id.menuReqMtu)
        if (this::page.isInitialized) {
            // The MTU title shows the current MTU of the connection when there is one, and the
            // plain title otherwise.
            if (page.connection == null) {
                menuReqMtu?.title = getString(R.string.request_mtu)
            } else {
                menuReqMtu?.title = getString(R.string.request_mtu_pattern, page.connection!!.mtu)
            }
        }
        // While connected, the MTU item is shown, DFU only when the device is in DFU mode, and
        // send-file only when the write cell has both a service and a characteristic. When not
        // connected, all three are hidden.
        if (device != null && device!!.isConnected) {
            menuReqMtu?.isVisible = true
            menu?.findItem(R.id.menuDfu)?.isVisible = device!!.isDfuMode
            val hasWriteCharacteristic = this::page.isInitialized && page.writeCell.service != null && page.writeCell.characteristic != null
            menu?.findItem(R.id.menuSendFile)?.isVisible = hasWriteCharacteristic
        } else {
            menuReqMtu?.isVisible = false
            menu?.findItem(R.id.menuDfu)?.isVisible = false
            menu?.findItem(R.id.menuSendFile)?.isVisible = false
        }
        // Disconnect and connect are opposites. Any state other than disconnected, for example one
        // still connecting, shows disconnect and hides connect.
        if (device != null && !device!!.isDisconnected) {
            menu?.findItem(R.id.menuDisconnect)?.isVisible = true
            menuReqMtu = menu?.findItem(R.id.menuConnect)
            menuReqMtu?.isVisible = false
        } else {
            menu?.findItem(R.id.menuDisconnect)?.isVisible = false
            menuReqMtu = menu?.findItem(R.id.menuConnect)
            menuReqMtu?.isVisible = true
        }
        return true
    }

    override fun onDestroy() {
        // Matches the registration in onCreate, so this activity gets no more events once it is
        // gone.
        EasyBLE.getInstance().unregisterObserver(this)
        exitAlertDialog?.destroy()
        instlAd?.destroy()
        EventBus.f().q("cn.wandersnail.bleutility.ACTION_ON_DEVICE_ACTIVITY_DESTORYED")
        super.onDestroy()
    }

    @RunOn(ThreadMode.MAIN)
    override fun onMtuChanged(request: Request, mtu: Int) {
        // Only MTU changes for this activity's device redraw the menu, so the MTU title shows the
        // new value.
        if (request.device != device) return
        invalidateOptionsMenu()
    }

    @SuppressLint("NonConstantResourceId")
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.menuConnect -> page.connect()
            R.id.menuDisconnect -> EasyBLE.getInstance().disconnectConnection(device!!)
            R.id.menuReqMtu -> {
                // Only digits and at most three characters can be typed, so the value is between 0
                // and 999. The hint gives a range of 23 to 517, but no range check is made here.
                val editText = ClearEditText(this).apply {
                    hint = "23~517"
                    setHintTextColor(ContextCompat.getColor(this@DeviceActivity, R.color.hintTextColor))
                    setTextColor(ContextCompat.getColor(this@DeviceActivity, R.color.textColor))
                    keyListener = DigitsKeyListener.getInstance("0123456789")
                    filters = arrayOf(InputFilter.LengthFilter(3))
                }
                DefaultAlertDialog(this)
                    .setTitle(R.string.request_mtu)
                    .setContentView(editText, ViewGroup.LayoutParams(-1, -2))
                    .setPositiveButton(R.string.ok) {
                        val str = editText.text!!.toString()
                        // An empty field is ignored; for example, typing 185 calls
                        // page.changeMtu(185).
                        if (str.isNotEmpty()) {
                            page.changeMtu(str.toInt())
                        }
                    }
                    .show()
            }
            R.id.menuShare -> {
                if (hasLog()) {
                    Utils.checkNetAndWarn(this) {
                        alertTimeStamp {
                            // For sharing the ad is only marked as pending; it is shown in
                            // onResume, after the user comes back from the share sheet.
                            waitingAdShow = true
                            shareLog(it)
                        }
                    }
                }
            }
            R.id.menuExport -> {
                if (hasLog()) {
                    Utils.checkNetAndWarn(this) {
                        alertTimeStamp {
                            // For export the pending ad is started at once, and the export runs
                            // alongside it.
                            waitingAdShow = true
                            showInstlAd()
                            exportLog(it)
                        }
                    }
                }
            }
            R.id.menuDfu -> Utils.checkNetAndWarn(this) {
                val intent = Intent(this, DfuActivity::class.java)
                intent.putExtra("device", device)
                Utils.startActivity(this, intent)
            }
            R.id.menuSendFile -> Utils.checkNetAndWarn(this) {
                val intent = Intent(this, SendFileActivity::class.java)
                intent.putExtra("device", device)
                // Passes the UUIDs of the service and characteristic chosen in the write cell,
                // plus its write type, to the send-file screen.
                intent.putExtra(
                    "writeService",
                    ParcelUuid(page.writeCell.service)
                )
                intent.putExtra(
                    "writeCharacteristic",
                    ParcelUuid(page.writeCell.characteristic)
                )
                intent.putExtra("wirteType", page.writeCell.writeType)
                Utils.startActivity(this, intent)
            }
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onPause() {
        // page is uninitialized when onCreate finished early, so both lifecycle hooks check it
        // first.
        if (this::page.isInitialized) {
            page.pause()
        }
        super.onPause()
    }

    override fun onResume() {
        if (this::page.isInitialized) {
            page.resume()
        }
        super.onResume()
        // This also shows an ad that a share marked as pending while the share sheet covered this
        // screen.
        showInstlAd()
    }

    /**
     * 分享文件
     */
    internal fun shareLog(withTimeStamp: Boolean) {
        loadDialog.show()
        Schedulers.d().scheduleDirect {
            val fmt = SimpleDateFormat("yyyyMMddHHmmss", Locale.ENGLISH)
            val timeStamp = fmt.format(System.currentTimeMillis())
            // The name contains the app name and the current time to the second. A file already in
            // the cache with that name is deleted first, so the new log replaces it.
            val fileName = AppInfoUtil.getAppName() + "_realtime_log_$timeStamp.txt"
            val file = File(cacheDir, fileName)
            if (file.exists()) {
                file.delete()
            }
            var written = false
            var stream: FileOutputStream? = null
            try {
                stream = file.outputStream()
                val output = BufferedOutputStream(stream)
                val fmt2 = SimpleDateFormat("HH:mm:ss.SSS", Locale.ENGLISH)
                // Lines are built the same way as in exportLog: the time with ">", the direction
                // word, then the content, or only the content when no prefix is wanted.
                page.logCell.logs.forEach {
                    val time = fmt2.format(it.time) + ">"
                    val desc = when (it.send) {
                        true -> getString(R.string.send) + " "
                        false -> getString(R.string.receive) + " "
                        else -> ""
                    }
                    val resp: String = if (withTimeStamp) {
                        "$time $desc${it.content}\n"
                    } else {
                        "${it.content}\n"
                    }
                    output.write(resp.toByteArray())
                }
                // Closing the buffered wrapper flushes it and closes the file stream; written is
                // set only after this succeeds.
                output.close()
                written = true
            } catch (e: Exception) {
                try {
                    // stream is null if opening the file failed, and then there is nothing to
                    // close.
                    stream?.close()
                } catch (ignored: Exception) {
                }
            }
            runOnUiThread {
                loadDialog.dismiss()
                // The share sheet opens only if the file was fully written; otherwise a failure
                // toast is shown.
                if (written && file.exists()) {
                    SysShareUtils.shareFile(this, getString(R.string.share), file)
                } else {
                    ToastUtils.showShort(R.string.sharing_failed)
                }
            }
        }
    }

    internal fun showInstlAd() {
        // A load starts only when an ad is pending, no ad object is held yet and no load is
        // already running, so at most one interstitial is ever requested at a time.
        if (waitingAdShow && instlAd == null && !loadingInstlAd) {
            // Back stays blocked until one of the listener callbacks below fires.
            canBack = false
            waitingAdShow = false
            loadingInstlAd = true
            val adProvider = MyApplication.getInstance().adProvider
            // When loading finishes, loadCb stores the ad and clears the loading flag. Click,
            // dismiss, load failure and show all unblock the back key, and dismiss also destroys
            // the held ad.
            SplashAdHelper.loadInstlAd<InstlAd>(
                this,
                closeOnClick = true,
                blockAdShow = true,
                commit = false,
                duration = 5000,
                loadCb = {
                    instlAd = it.ad
                    loadingInstlAd = false
                },
                adStateListener = object : AdStateListener {
                    override fun onClicked() {
                        canBack = true
                    }

                    override fun onDismiss() {
                        canBack = true
                        instlAd?.destroy()
                    }

                    override fun onLoadFail() {
                        canBack = true
                    }

                    override fun onShow() {
                        canBack = true
                    }
                },
                latestPlatform = adProvider?.latestShowAdPlatform
            )
        }
    }
}
