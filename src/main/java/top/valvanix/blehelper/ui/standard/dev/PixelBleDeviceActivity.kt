/*
 * Screen for one BLE device. It looks up the shared page object for the device address, connects
 * through it, and hosts three fragments built from that page: services and realtime logs in a
 * swipeable pager, and the write panel in its own container. EasyBLE connection, timeout and MTU
 * events for this device toast messages or rebuild the options menu. Log export and share write
 * the page's log lines on the app executor and report back on the UI thread. Export first calls
 * loadAd and then showAd, and the ad callbacks share the ad, loadingAd, waitingShowAd and canBack
 * flags with showAd and onBackPressed.
 */
package top.valvanix.blehelper.ui.standard.dev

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

import cn.wandersnail.ble.Device
import cn.wandersnail.ble.EasyBLE
import cn.wandersnail.ble.EventObserver
import cn.wandersnail.ble.Request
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

import java.io.BufferedOutputStream
import java.io.File
import java.io.FileOutputStream
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import java.util.Random

import net.lucode.hackware.magicindicator.ViewPagerHelper
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.ColorTransitionPagerTitleView

import org.freesdk.easyads.SimpleAdListener
import org.freesdk.easyads.base.IAd
import org.freesdk.easyads.option.FullVideoAdOption
import org.freesdk.easyads.option.InterstitialAdOption
import org.greenrobot.eventbus.EventBus

import top.valvanix.blehelper.BleApp
import top.valvanix.blehelper.R
import top.valvanix.blehelper.databinding.DeviceActivityBinding
import top.valvanix.blehelper.entity.BleDevice
import top.valvanix.blehelper.model.AdHelper
import top.valvanix.blehelper.ui.common.activity.PixelBleSendFileActivity
import top.valvanix.blehelper.ui.common.dialog.LoadingDialog
import top.valvanix.blehelper.ui.standard.PixelBleBaseSimpleBindingActivity
import top.valvanix.blehelper.ui.standard.others.PixelBleDfuActivity
import top.valvanix.blehelper.ui.standard.others.PixelBleExitAlertDialog
import top.valvanix.blehelper.util.Utils

class PixelBleDeviceActivity : PixelBleBaseSimpleBindingActivity<DeviceActivityBinding>(), EventObserver {

    /**
     * Assigned only in onCreate after the address check, so code that may run after an early
     * finish() guards it with ::page.isInitialized.
     */
    lateinit var page: PixelBleDevPage

    /**
     * The ad that loadAd most recently received through a listener's onCreate. It is set back to
     * null on load failure, render failure or close, so a non-null value means an ad is still
     * held.
     */
    private var ad: IAd? = null
    /**
     * True from the AdHelper call until onRenderSuccess, onLoadFail or onRenderFail, so a second
     * loadAd in that window does nothing.
     */
    private var loadingAd: Boolean = false
    /**
     * Set when an ad object arrives and cleared by showAd, so each loaded ad is shown at most once
     * through showAd.
     */
    private var waitingShowAd: Boolean = false
    private val loadDialog by lazy { LoadDialog(this) }
    /**
     * Cleared while showAd waits for an ad, which makes the back key do nothing; the 3000 ms timer
     * in showAd and the listener callbacks set it back.
     */
    private var canBack: Boolean = true
    private var pixelBleServicesFragment: PixelBleServicesFragment? = null
    private var realtimeLogsFragment: RealtimeLogsFragment? = null
    private var pixelBleWriteFragment: PixelBleWriteFragment? = null
    private var exitAlertDialog: PixelBleExitAlertDialog? = null
    private val permissionsRequester by lazy { PermissionsRequester2(this) }
    /**
     * Starts as the intent extra and is replaced by the Device instance from connection state
     * events, so the menu reads live connection flags.
     */
    private var device: BleDevice? = null

    override fun getLayoutId(): Int {
        return R.layout.device_activity
    }

    /**
     * The back key never finishes the screen by itself. It opens the exit dialog, whose buttons
     * decide whether the connection is kept or released before finish().
     */
    override fun onBackPressed() {
        if (canBack) {
            exitAlertDialog?.show()
        }
    }

    @RunOn(ThreadMode.MAIN)
    override fun onConnectTimeout(device: Device, type: Int) {
        // Events for other devices are dropped because EasyBLE delivers them to every registered
        // observer.
        if (device != this.device) {
            return
        }
        // Timeout type 1 shows the connect-fail toast and type 2 the service-not-found toast;
        // other values show nothing.
        when (type) {
            1 -> ToastUtils.showShort(R.string.connect_fail)
            2 -> ToastUtils.showShort(R.string.cannot_find_ble_service)
        }
    }

    @RunOn(ThreadMode.MAIN)
    override fun onConnectionStateChanged(device: Device) {
        if (device != this.device) {
            return
        }
        // The event carries the connection's live device; the menu reads its state.
        this.device = device as BleDevice
        invalidateOptionsMenu()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Without saved state: the fragments take the page in their constructors, so the system
        // cannot rebuild them after a rotation or process death. They are built again below.
        super.onCreate(null)
        // The caller passes the device under the key "device"; without an address there is no page
        // to look up, so the screen closes at once.
        device = intent.getParcelableExtra("device")
        if (device?.address == null) {
            finish()
            return
        }
        // The page is kept per address by BleApp, so reopening the same device reuses its logs,
        // write settings and selected tab.
        page = BleApp.instance.getPage(device!!.address!!)
        page.device = device
        pixelBleServicesFragment = PixelBleServicesFragment(page)
        realtimeLogsFragment = RealtimeLogsFragment(page)
        pixelBleWriteFragment = PixelBleWriteFragment(page)
        setSupportActionBar(binding.toolbar)
        // The alias wins when set; an empty or null alias falls back to the advertised name.
        title = if (TextUtils.isEmpty(device!!.alias)) device!!.name else device!!.alias
        binding.toolbar.subtitle = device!!.address
        binding.toolbar.setSubtitleTextAppearance(this, R.style.Toolbar_SubTitleText)
        // From Android 12 the connect permission is a runtime permission, so page.connect() runs
        // here only when it is already granted; otherwise the grant path in the permission
        // callback below starts the connection.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            if (!permissionsRequester.hasPermissions(mutableListOf("android.permission.BLUETOOTH_CONNECT"))) {
                val deniedTime = BleApp.mmkv().decodeLong("deny_connect_permission_time")
                // 当天已拒绝过则不再弹窗申请
                if (DateUtils.isSame(Calendar.DATE, System.currentTimeMillis(), deniedTime)) {
                    ToastUtils.showShort("APP未获得蓝牙连接权限，无法与设备建立连接")
                } else {
                    DefaultAlertDialog(this)
                        .setTitle("权限申请")
                        .setMessage("蓝牙连接权限是与蓝牙设备建立连接的必需权限，应用需要先获取此权限，请授权")
                        .setNegativeButton(R.string.deny) {
                            // Storing the denial time makes the same-day check above skip this
                            // dialog until the date changes.
                            BleApp.mmkv().encode("deny_connect_permission_time", System.currentTimeMillis())
                        }
                        .setPositiveButton("立即授权") {
                            permissionsRequester.checkAndRequest(mutableListOf("android.permission.BLUETOOTH_CONNECT"))
                        }
                        .setCancelable(false)
                        .show()
                }
            } else {
                page.connect()
            }
        } else {
            page.connect()
        }
        // Negative closes the screen and leaves the connection to the library; positive releases
        // the connection first.
        exitAlertDialog = PixelBleExitAlertDialog(this)
        exitAlertDialog!!.setNegativeClickListener {
            finish()
        }
        exitAlertDialog!!.setPositiveClickListener {
            EasyBLE.getInstance().releaseConnection(device)
            finish()
        }
        initViewPager()
        // Restores the tab the user last chose for this device, which the page-change listener in
        // initViewPager keeps in the page.
        binding.viewPager.currentItem = page.selectedPageItem
        EasyBLE.getInstance().registerObserver(this)
        // Read before the callback is set, so a denial recorded during this launch does not affect
        // this launch's storage prompt.
        val deniedTime = BleApp.mmkv().decodeLong("deny_storage_permission_time")
        // One callback serves both permission requests. The storage prompt only appears below
        // Android 10 and the connect branch only runs on Android 12 or later, so on any one device
        // at most one of the two requests reaches this callback.
        permissionsRequester.setCallback { deniedPermissions ->
            if (deniedPermissions.contains("android.permission.WRITE_EXTERNAL_STORAGE")) {
                BleApp.mmkv().encode("deny_storage_permission_time", System.currentTimeMillis())
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                if (deniedPermissions.contains("android.permission.BLUETOOTH_CONNECT")) {
                    BleApp.mmkv().encode("deny_connect_permission_time", System.currentTimeMillis())
                } else {
                    page.connect()
                }
            }
        }
        val permissions = mutableListOf("android.permission.WRITE_EXTERNAL_STORAGE")
        // Asks for storage only below Android 10, only when it has not been denied on the current
        // calendar day, and only when it is not already granted.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q && !DateUtils.isSame(Calendar.DATE, System.currentTimeMillis(), deniedTime)
            && !permissionsRequester.hasPermissions(permissions)
        ) {
            DefaultAlertDialog(this)
                .setTitle("权限申请")
                .setMessage("为了实现存储应用运行日志、通信日志、日志导出到手机等存储相关功能，请授予应用存储权限。")
                .setNegativeButton("拒绝") {
                    BleApp.mmkv().encode("deny_storage_permission_time", System.currentTimeMillis())
                }
                .setPositiveButton("立即授权") {
                    permissionsRequester.checkAndRequest(mutableListOf("android.permission.WRITE_EXTERNAL_STORAGE"))
                }
                .setCancelable(false)
                .show()
        }
    }

    /**
     * Called again after each invalidateOptionsMenu from the event callbacks, so titles and
     * visibility always follow the latest state.
     */
    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.device, menu)
        val reqMtuItem = menu?.findItem(R.id.menuReqMtu)
        if (::page.isInitialized) {
            // The MTU item shows the live connection MTU in its title when a connection object
            // exists and the plain title otherwise.
            if (page.getConnection() == null) {
                reqMtuItem?.title = getString(R.string.request_mtu)
            } else {
                reqMtuItem?.title = getString(R.string.request_mtu_pattern, page.getConnection()!!.mtu)
            }
        }
        // The MTU, DFU and send-file items need a connected device. DFU further needs the device
        // to be in DFU mode, and send-file needs a write service and characteristic chosen in the
        // page.
        if (device != null && device!!.isConnected) {
            reqMtuItem?.isVisible = true
            menu?.findItem(R.id.menuDfu)?.isVisible = device!!.isDfuMode
            menu?.findItem(R.id.menuSendFile)?.isVisible =
                ::page.isInitialized && page.writeCell.service != null && page.writeCell.characteristic != null
        } else {
            reqMtuItem?.isVisible = false
            menu?.findItem(R.id.menuDfu)?.isVisible = false
            menu?.findItem(R.id.menuSendFile)?.isVisible = false
        }
        // Disconnect is offered whenever the device is not fully disconnected, for example while
        // connecting, and Connect only once it is disconnected.
        if (device != null && !device!!.isDisconnected) {
            menu?.findItem(R.id.menuDisconnect)?.isVisible = true
            menu?.findItem(R.id.menuConnect)?.isVisible = false
        } else {
            menu?.findItem(R.id.menuDisconnect)?.isVisible = false
            menu?.findItem(R.id.menuConnect)?.isVisible = true
        }
        return true
    }

    override fun onDestroy() {
        // Unregistered first so no event callback touches the views while the activity is being
        // torn down.
        EasyBLE.getInstance().unregisterObserver(this)
        exitAlertDialog?.destroy()
        ad?.destroy()
        // Broadcasts a plain string event so subscribers elsewhere learn this screen has closed.
        EventBus.getDefault().post("top.valvanix.blehelper.ACTION_ON_DEVICE_ACTIVITY_DESTORYED")
        super.onDestroy()
    }

    @RunOn(ThreadMode.MAIN)
    override fun onMtuChanged(request: Request, mtu: Int) {
        // An MTU reply for another device's request must not change this menu's title.
        if (request.device != device) {
            return
        }
        invalidateOptionsMenu()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.menuConnect -> page.connect()
            // DFU and file sending open only after Utils.checkNetAndWarn calls its block, and each
            // receives the device under the same "device" key this screen reads.
            R.id.menuDfu -> Utils.checkNetAndWarn(this) {
                val intent = Intent(this, PixelBleDfuActivity::class.java)
                intent.putExtra("device", device)
                Utils.startActivity(this, intent)
            }
            R.id.menuDisconnect -> EasyBLE.getInstance().disconnectConnection(device!!)
            // The input accepts only digits and at most three of them, so any typed value is 0 to
            // 999 and reaches changeMtu unchanged; for example "185" is sent as 185, and an empty
            // field sends nothing.
            R.id.menuReqMtu -> {
                val editText = ClearEditText(this)
                editText.hint = "23~517"
                editText.setHintTextColor(ContextCompat.getColor(this, R.color.hintTextColor))
                editText.setTextColor(ContextCompat.getColor(this, R.color.textColor))
                editText.keyListener = DigitsKeyListener.getInstance("0123456789")
                editText.filters = arrayOf<InputFilter>(InputFilter.LengthFilter(3))
                DefaultAlertDialog(this)
                    .setTitle(R.string.request_mtu)
                    .setContentView(
                        editText,
                        ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                    )
                    .setPositiveButton(R.string.ok) {
                        val mtu = editText.text!!.toString()
                        if (mtu.isNotEmpty()) {
                            page.changeMtu(mtu.toInt())
                        }
                    }
                    .show()
            }
            R.id.menuExport -> exportLogOrShare(false)
            R.id.menuShare -> exportLogOrShare(true)
            R.id.menuSendFile -> {
                Utils.checkNetAndWarn(this) {
                    val intent = Intent(this, PixelBleSendFileActivity::class.java)
                    intent.putExtra("device", device)
                    // UUIDs are wrapped in ParcelUuid so they can travel as intent extras.
                    intent.putExtra("writeService", ParcelUuid(page.writeCell.service))
                    intent.putExtra("writeCharacteristic", ParcelUuid(page.writeCell.characteristic))
                    intent.putExtra("wirteType", page.writeCell.writeType)
                    Utils.startActivity(this, intent)
                }
            }
        }
        // Items handled above still fall through to the superclass, and its result is what the
        // menu framework receives.
        return super.onOptionsItemSelected(item)
    }

    override fun onPause() {
        // Pause and resume are passed to the page only when onCreate got far enough to assign it.
        if (::page.isInitialized) {
            page.pause()
        }
        super.onPause()
    }

    override fun onResume() {
        if (::page.isInitialized) {
            page.resume()
        }
        super.onResume()
        // Runs after resume so an ad that was loaded while another screen was in front can be
        // shown on return.
        showAd()
    }

    /**
     * The output stream is opened on the UI thread, so a failure there lands in the outer catch
     * and reports missing write permission. Writing happens on the executor, and the result is
     * shown back on the UI thread.
     */
    fun exportLog(keepTimeStamp: Boolean) {
        val sdf = SimpleDateFormat("yyyyMMddHHmmss", Locale.ENGLISH)
        val logFileName = "realtime_log_" + sdf.format(System.currentTimeMillis()) + ".txt"
        try {
            val stream = Utils.openOutputStream(this, "日志", logFileName)
            var hasWrite = false
            BleApp.instance.executor.execute {
                try {
                    // Lines are written in the page log's order; use closes the buffered stream
                    // after the last one or after an error.
                    BufferedOutputStream(stream).use { bos ->
                    page.logCell.logs.forEach { entity ->
                        val timeStr = SimpleDateFormat("HH:mm:ss.SSS", Locale.ENGLISH).format(entity.time) + ">"
                        // A true flag uses the send label, false the receive label, and null
                        // leaves the tag empty.
                        val tag = when (entity.send) {
                            true -> getString(R.string.send) + ' '
                            false -> getString(R.string.receive) + ' '
                            else -> ""
                        }
                        // With timestamps, a log at 12:03:04.567 with no tag and content "AB"
                        // becomes "12:03:04.567> AB"; without them, only "AB" and a newline are
                        // written.
                        val logLine =
                            if (keepTimeStamp) "$timeStr $tag${entity.content}\n" else "${entity.content}\n"
                        bos.write(logLine.toByteArray())
                    }
                    }
                    // Set only after every line is written and the stream has closed, so a partial
                    // write counts as a failure.
                    hasWrite = true
                } catch (e: Exception) {
                }
                runOnUiThread {
                    loadDialog.dismiss()
                    if (hasWrite) {
                        DefaultAlertDialog(this)
                            .setTitle("导出成功")
                            .setMessage("文件已导出到：${Environment.DIRECTORY_DOWNLOADS}/${AppInfoUtil.getAppName()}/日志/$logFileName")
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

    /**
     * Builds the file under the app cache directory with the app name as prefix and a 14-digit
     * time stamp, so each share gets its own file name.
     */
    fun shareLog(keepTimeStamp: Boolean) {
        loadDialog.show()
        BleApp.instance.executor.execute {
            val sdf = SimpleDateFormat("yyyyMMddHHmmss", Locale.ENGLISH)
            val logFileName = AppInfoUtil.getAppName() + "_realtime_log_" + sdf.format(System.currentTimeMillis()) + ".txt"
            val logFile = File(cacheDir, logFileName)
            // A leftover file with the same name is removed so that only this run's lines end up
            // in the file.
            if (logFile.exists()) {
                logFile.delete()
            }
            try {
            BufferedOutputStream(FileOutputStream(logFile)).use { bos ->
            page.logCell.logs.forEach { entity ->
                val timeStr = SimpleDateFormat("HH:mm:ss.SSS", Locale.ENGLISH).format(entity.time) + ">"
                val tag = when (entity.send) {
                    true -> getString(R.string.send) + ' '
                    false -> getString(R.string.receive) + ' '
                    else -> ""
                }
                val logLine =
                    if (keepTimeStamp) "$timeStr $tag${entity.content}\n" else "${entity.content}\n"
                bos.write(logLine.toByteArray())
            }
            }
            } catch (e: Exception) {
                // A failed write deletes the partial file, so the exists() check below is the only
                // success signal passed back to the UI thread.
                logFile.delete()
            }
            runOnUiThread {
                loadDialog.dismiss()
                if (logFile.exists()) {
                    SysShareUtils.shareFile(this, getString(R.string.share), logFile)
                } else {
                    ToastUtils.showShort(R.string.sharing_failed)
                }
            }
        }
    }

    /**
     * Acts only when a loaded ad is waiting. It blocks the back key and shows the loading dialog,
     * then shows the ad at once if it is ready.
     */
    fun showAd() {
        if (waitingShowAd && ad != null) {
            waitingShowAd = false
            canBack = false
            loadDialog.show()
            if (ad?.isReady == true) {
                ad?.show()
            } else {
                // Otherwise it polls from the executor every 50 ms for up to 3000 ms, about 60
                // checks, and shows the ad on the UI thread only if it became ready in that time.
                BleApp.instance.executor.execute {
                    val start = System.currentTimeMillis()
                    while (System.currentTimeMillis() - start < 3000) {
                        if (ad?.isReady == true) {
                            break
                        }
                        Thread.sleep(50)
                    }
                    runOnUiThread {
                        if (ad?.isReady == true) {
                            ad?.show()
                        }
                    }
                }
            }
            // After 3000 ms the back key and dialog are restored even if the ad never showed;
            // onShow and onClose restore them sooner.
            binding.toolbar.postDelayed({
                canBack = true
                loadDialog.dismiss()
            }, 3000)
        }
    }

    /**
     * The dialog cannot be cancelled, so it closes only through one of its two buttons, each
     * calling the callback once with false or true.
     */
    private fun alertTimeStamp(callback: (keepTimeStamp: Boolean) -> Unit) {
        DefaultAlertDialog(this)
            .setMessage("日志是否保留时间戳？")
            .setNegativeButton("去掉") { callback(false) }
            .setPositiveButton("保留") { callback(true) }
            .setCancelable(false)
            .show()
    }

    private fun exportLogOrShare(share: Boolean) {
        if (!hasLog()) {
            return
        }
        // Loading starts before the network check and the timestamp dialog, giving the ad that
        // time to become ready.
        loadAd()
        Utils.checkNetAndWarn(this) {
            alertTimeStamp { keepTimeStamp ->
                if (share) {
                    shareLog(keepTimeStamp)
                    return@alertTimeStamp
                }
                // showAd is called before exportLog so the export work runs while the ad covers
                // the screen.
                showAd()
                exportLog(keepTimeStamp)
            }
        }
    }

    private fun hasLog(): Boolean {
        // Returns true when the page was never assigned, so only a known empty log stops export
        // and share with a toast.
        if (::page.isInitialized && page.logCell.logs.isEmpty()) {
            ToastUtils.showShort(R.string.no_log)
            return false
        }
        return true
    }

    private fun initViewPager() {
        // The pager holds the services fragment at index 0 and the logs fragment at index 1,
        // matching the order of the titles array below.
        binding.viewPager.adapter = BaseFragmentPagerAdapter(
            supportFragmentManager,
            arrayListOf(
                pixelBleServicesFragment,
                realtimeLogsFragment
            )
        )
        val navigator = CommonNavigator(this)
        // Adjust mode spreads the two titles across the full width, and MODE_WRAP_CONTENT sizes
        // the underline to each title's text.
        navigator.isAdjustMode = true
        val titles = arrayOf(getString(R.string.ble_service), getString(R.string.realtime_log))
        navigator.adapter = object : CommonNavigatorAdapter() {
            override fun getCount() = titles.size
            override fun getIndicator(context: Context): IPagerIndicator {
                val indicator = LinePagerIndicator(context)
                indicator.lineHeight = UiUtils.dp2pxF(2f)
                indicator.setColors(Utils.getColorByAttrId(context, R.attr.colorPrimary))
                indicator.mode = LinePagerIndicator.MODE_WRAP_CONTENT
                return indicator
            }

            override fun getTitleView(context: Context, index: Int): IPagerTitleView {
                val colorTransitionPagerTitleView = ColorTransitionPagerTitleView(context)
                colorTransitionPagerTitleView.selectedColor =
                    Utils.getColorByAttrId(context, R.attr.colorPrimary)
                colorTransitionPagerTitleView.normalColor =
                    ContextCompat.getColor(context, R.color.subTextColor)
                colorTransitionPagerTitleView.text = titles[index]
                // Tapping a title switches the pager, and ViewPagerHelper.bind moves the indicator
                // as the pager scrolls.
                colorTransitionPagerTitleView.setOnClickListener {
                    binding.viewPager.currentItem = index
                }
                return colorTransitionPagerTitleView
            }

        }
        binding.viewPager.addOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            override fun onPageSelected(selectedItem: Int) {
                // Saved into the page so the tab can be restored when this device's screen is
                // opened again.
                page.selectedPageItem = selectedItem
            }
        })
        binding.magicIndicator.navigator = navigator
        ViewPagerHelper.bind(binding.magicIndicator, binding.viewPager)
        // The write fragment sits outside the pager in its own container, so it stays in view on
        // both tabs.
        supportFragmentManager.beginTransaction().replace(R.id.layoutWrite, pixelBleWriteFragment!!).commit()
    }

    /**
     * Does nothing when ads are disabled, when the current ad is already ready, or while a load is
     * in progress; otherwise any held ad is destroyed before a new one is requested.
     */
    private fun loadAd() {
        if (BleApp.instance.canShowAd()) {
            if (ad?.isReady == true) {
                return
            }
            if (loadingAd) {
                return
            }
            ad?.destroy()
            ad = null
            // A full-screen video is chosen only when more than 600000 ms (10 minutes) have passed
            // since one was last shown and a random coin flip comes up true. Otherwise an
            // interstitial is tried under its own 10-minute gap. For example, a video shown 5
            // minutes ago sends every call to the interstitial path.
            val showRewarded = Random().nextBoolean()
            val mmkv = BleApp.mmkv()
            val fullVideoLastShowingMillis = mmkv.decodeLong("full_video_ad_showing_millis")
            if (System.currentTimeMillis() - fullVideoLastShowingMillis > 10 * 60 * 1000 && showRewarded) {
                val option = FullVideoAdOption()
                option.loadingMask = LoadingDialog(this)
                option.setLoadOnly(true)
                option.setListener(object : SimpleAdListener() {
                    // The ad is kept and marked as waiting so the next showAd call will show it.
                    override fun onCreate(ad: IAd) {
                        this@PixelBleDeviceActivity.ad = ad
                        waitingShowAd = true
                    }

                    override fun onLoadFail(ad: IAd?) {
                        ad?.destroy()
                        canBack = true
                        this@PixelBleDeviceActivity.ad = null
                        waitingShowAd = false
                        loadingAd = false
                    }

                    override fun onRenderFail(ad: IAd) {
                        ad.destroy()
                        loadDialog.dismiss()
                        canBack = true
                        this@PixelBleDeviceActivity.ad = null
                        waitingShowAd = false
                        loadingAd = false
                    }

                    override fun onRenderSuccess(ad: IAd) {
                        loadingAd = false
                    }

                    override fun onShow(ad: IAd) {
                        canBack = true
                        loadDialog.dismiss()
                        // The showing time is stored per ad kind, and it is what the 10-minute gap
                        // check compares against on the next load.
                        mmkv.encode("full_video_ad_showing_millis", System.currentTimeMillis())
                    }

                    override fun onClose(ad: IAd) {
                        ad.destroy()
                        loadDialog.dismiss()
                        canBack = true
                        this@PixelBleDeviceActivity.ad = null
                    }
                })
                // Set just before the request so a second tap during loading is ignored by the
                // check above.
                loadingAd = true
                AdHelper.showFullVideo(this, option)
            } else {
                val instLastShowingMillis = mmkv.decodeLong("inst_ad_showing_millis")
                // When neither kind passes its time gap, nothing is loaded, ad stays null, and
                // showAd has nothing to show.
                if (System.currentTimeMillis() - instLastShowingMillis > 10 * 60 * 1000) {
                    val option = InterstitialAdOption()
                    option.setLoadOnly(true)
                    option.setListener(object : SimpleAdListener() {
                        override fun onCreate(ad: IAd) {
                            this@PixelBleDeviceActivity.ad = ad
                            waitingShowAd = true
                        }

                        override fun onLoadFail(ad: IAd?) {
                            ad?.destroy()
                            canBack = true
                            this@PixelBleDeviceActivity.ad = null
                            waitingShowAd = false
                            loadingAd = false
                        }

                        override fun onRenderFail(ad: IAd) {
                            ad.destroy()
                            loadDialog.dismiss()
                            canBack = true
                            this@PixelBleDeviceActivity.ad = null
                            waitingShowAd = false
                            loadingAd = false
                        }

                        override fun onRenderSuccess(ad: IAd) {
                            loadingAd = false
                        }

                        override fun onShow(ad: IAd) {
                            canBack = true
                            loadDialog.dismiss()
                            mmkv.encode("inst_ad_showing_millis", System.currentTimeMillis())
                        }

                        override fun onClose(ad: IAd) {
                            ad.destroy()
                            loadDialog.dismiss()
                            canBack = true
                            this@PixelBleDeviceActivity.ad = null
                        }
                    })
                    loadingAd = true
                    AdHelper.showInterstitial(this, option)
                }
            }
        }
    }
}
