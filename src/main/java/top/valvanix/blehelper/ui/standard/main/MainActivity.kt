/*
 * Hosts the main BLE screen: a two-page pager of active connections and scan results, a left
 * account drawer, a right drawer for advertisement detail, and the menu, permission, QR-code and
 * favourites dialogs. PixelBleMainViewModel drives the screen through LiveData and one-shot events
 * that onCreate observes. String actions posted on EventBus from elsewhere update the avatar and
 * drawers or trigger a rescan. Scanning follows the lifecycle: onResume starts a scan or rescans,
 * and onPause and onDestroy stop it. Ad handling shares the flags canFinish, waitingShowSplashAd,
 * waitingShowFullVideoAd and loadingFullVideoAd: loadAd prepares an ad, showAd (called from
 * onResume) displays it, and canFinish holds back onBackPressed until an ad shows, closes or its
 * timer runs out.
 */
package top.valvanix.blehelper.ui.standard.main

import android.Manifest
import android.bluetooth.BluetoothAdapter
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.AdapterView
import android.widget.CheckBox
import android.widget.EditText

import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat
import androidx.drawerlayout.widget.DrawerLayout

import cn.wandersnail.ble.EasyBLE
import cn.wandersnail.commons.helper.PermissionsRequester2
import cn.wandersnail.commons.util.DataCleaner
import cn.wandersnail.commons.util.DateUtils
import cn.wandersnail.commons.util.ToastUtils
import cn.wandersnail.commons.util.UiUtils
import cn.wandersnail.internal.api.Api
import cn.wandersnail.internal.api.callback.RespDataCallback
import cn.wandersnail.internal.api.entity.resp.LoginVO
import cn.wandersnail.internal.api.entity.resp.UserDetailInfo
import cn.wandersnail.internal.appupdater.AppUpdateDialog
import cn.wandersnail.internal.entity.EventObserver
import cn.wandersnail.internal.uicommon.dialog.LoadDialog
import cn.wandersnail.internal.uicommon.privacy.PrivacyMgr
import cn.wandersnail.internal.uicommon.vip.OpenVipActivity
import cn.wandersnail.internal.utils.AppInfoUtil
import cn.wandersnail.internal.utils.MarketUtil
import cn.wandersnail.widget.dialog.DefaultAlertDialog
import cn.wandersnail.widget.listener.RejectFastItemClickListener
import cn.wandersnail.widget.viewpager.BaseFragmentPagerAdapter

import com.bumptech.glide.Glide

import java.util.Calendar
import java.util.Locale
import java.util.Random
import java.util.regex.Pattern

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
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

import top.valvanix.blehelper.BleApp
import top.valvanix.blehelper.R
import top.valvanix.blehelper.data.local.entity.FavorDevice
import top.valvanix.blehelper.databinding.MainActivityBinding
import top.valvanix.blehelper.entity.BleDevice
import top.valvanix.blehelper.entity.SimpleDevice
import top.valvanix.blehelper.model.AdHelper
import top.valvanix.blehelper.model.AppConfigHelper
import top.valvanix.blehelper.ui.common.activity.PixelBleScanQrCodeActivity
import top.valvanix.blehelper.ui.common.activity.SplashActivity
import top.valvanix.blehelper.ui.common.activity.WebViewActivity
import top.valvanix.blehelper.ui.common.dialog.HighRecommendAppDialog
import top.valvanix.blehelper.ui.common.dialog.LoadingDialog
import top.valvanix.blehelper.ui.common.dialog.PixelBleMenuDialog
import top.valvanix.blehelper.ui.common.dialog.PixelBleRecommendAppDialog
import top.valvanix.blehelper.ui.mine.MineFragment
import top.valvanix.blehelper.ui.standard.PixelBleBaseBindingActivity
import top.valvanix.blehelper.ui.standard.PixelBleBaseSimpleBindingFragment
import top.valvanix.blehelper.ui.standard.dev.PixelBleDeviceActivity
import top.valvanix.blehelper.ui.standard.others.PixelBleSettingsActivity
import top.valvanix.blehelper.ui.standard.peripheral.PixelBleInitializeActivity
import top.valvanix.blehelper.util.Utils

/**
 * binding and viewModel are inherited members used throughout; the two overrides name the view
 * model class and the layout. The fragments below are created with each activity instance, so
 * every instance owns its own pages and drawer fragments.
 */
class MainActivity: PixelBleBaseBindingActivity<PixelBleMainViewModel, MainActivityBinding>() {
    override fun getViewModelClass(): Class<PixelBleMainViewModel> = PixelBleMainViewModel::class.java
    override fun getLayoutId(): Int = R.layout.main_activity
    
    /**
     * Created lazily on first use. onCreate installs its callback, so requests made through this
     * instance report back to the scan-permission handling there.
     */
    private val permissionsRequester: PermissionsRequester2 by lazy { PermissionsRequester2(this) }
    private val mineFragment = MineFragment()
    /**
     * Public so other code can reach it; it is page 1 of the pager.
     */
    val pixelBleScanFragment = PixelBleScanFragment()
    private val rightSlideFragment = PixelBleMainRightSlideFragment()
    /**
     * Page 0 of the pager; navigateToDeviceActivity switches back to it.
     */
    val pixelBleActiveConnectionFragment = PixelBleActiveConnectionFragment()
    /**
     * True only until the first onResume, which then does a forced rescan instead of a plain
     * startScan.
     */
    private var firstEnter = true
    /**
     * Set by the recreate-activity event and cleared in onCreate. onDestroy reads it to decide
     * whether to tear down BLE and end the process.
     */
    private var isRecreate = false
    private var loginLauncher: ActivityResultLauncher<Intent>? = null
    private var pixelBleScanFilterDialog: PixelBleScanFilterDialog? = null
    private var menuDialog: PixelBleMenuDialog? = null
    private var interstitialAd: IAd? = null
    private var fullVideoAd: IAd? = null
    /**
     * 是否可退出
     */
    private var canFinish = true
    private var updateDialog: AppUpdateDialog? = null
    /**
     * Set by loadAd when the splash path is chosen; showAd consumes it on the next onResume.
     */
    private var waitingShowSplashAd = false
    /**
     * True while a loaded full-screen video is waiting for showAd. It is cleared when showAd picks
     * the ad up or when loading or rendering fails.
     */
    private var waitingShowFullVideoAd = false
    /**
     * Keeps loadAd from starting a second full-video load before the first one renders or fails.
     */
    private var loadingFullVideoAd = false
    /**
     * Blocks a second permission dialog while one is open. It is cleared by the deny button or by
     * the requester callback.
     */
    private var permissionRequesting = false
    
    /**
     * Modal shown while a full-video ad is awaited. It is dismissed on show, close or render
     * failure, or by the 3-second timer in showAd.
     */
    private val loadDialog: LoadDialog by lazy {
        LoadDialog(this)
    }
    
    /**
     * Builds a permission list and messages that fit the platform level, then either asks with a
     * dialog or, if the user already denied today, only shows a toast. It returns at once while a
     * request is in flight.
     */
    fun requestPermission() {
        if (permissionRequesting) {
            return
        }
        // Time of the last denial, written by the deny button and by the requester callback set in
        // onCreate.
        val ms = BleApp.mmkv().decodeLong("deny_scan_permission_time")
        val promptMsg: Int
        val toastMsg: String
        val permissions = arrayListOf(
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION
        )
        // From Android 12 the nearby-device permissions BLUETOOTH_SCAN and BLUETOOTH_CONNECT are
        // also needed, and the toast text names only the permissions still missing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            promptMsg = R.string.req_location_and_scan_permission_msg
            var msg = "APP"
            // The text is built from a prefix, then one word per missing permission, each followed
            // by the list mark; the trailing mark is trimmed and a fixed suffix added. For
            // example, with scan granted but location and connect missing, the words for location
            // and connect end up joined by a single mark.
            if (!permissionsRequester.hasPermissions(mutableListOf(Manifest.permission.BLUETOOTH_SCAN))) {
                msg += "未获得搜索、"
            } else {
                msg += "未获得"
            }
            if (!permissionsRequester.hasPermissions(mutableListOf(Manifest.permission.ACCESS_FINE_LOCATION))) {
                msg += "定位、"
            }
            if (!permissionsRequester.hasPermissions(mutableListOf(Manifest.permission.BLUETOOTH_CONNECT))) {
                msg += "连接、"
            }
            // Drops the last separator so the suffix follows the final word directly.
            if (msg.endsWith("、")) {
                msg = msg.substring(0, msg.length - 1)
            }
            msg += "权限，无法完成设备搜索"
            toastMsg = msg
            permissions.addAll(
                arrayListOf(
                    Manifest.permission.BLUETOOTH_SCAN,
                    Manifest.permission.BLUETOOTH_CONNECT
                )
            )
        } else {
            // Below Android 12 only the two location permissions are requested.
            promptMsg = R.string.req_location_permission_msg
            toastMsg = "APP未获得定位权限，无法完成设备搜索"
        }
        // 当天已拒绝过则不再弹窗申请
        if (!DateUtils.isSame(Calendar.DATE, System.currentTimeMillis(), ms)) {
            // Set before the dialog shows, so any call that arrives while it is up returns early.
            permissionRequesting = true
            DefaultAlertDialog(this)
                .setTitle("权限申请")
                .setMessage(promptMsg)
                .setNegativeButton(R.string.deny) {
                    permissionRequesting = false
                    // Storing the denial time sends later calls on the same calendar day to the
                    // toast branch.
                    BleApp.mmkv().encode("deny_scan_permission_time", System.currentTimeMillis())
                }
                .setPositiveButton("立即授权") {
                    // permissionRequesting is not cleared here; the callback set in onCreate
                    // clears it once the system answers.
                    permissionsRequester.checkAndRequest(permissions)
                }
                .setCancelable(false)
                .show()
        } else {
            ToastUtils.showShort(toastMsg)
        }
    }
    
    /**
     * Checks only WRITE_EXTERNAL_STORAGE.
     */
    fun hasStoragePermission(): Boolean = permissionsRequester.hasPermissions(mutableListOf(Manifest.permission.WRITE_EXTERNAL_STORAGE))

    fun doRequestStoragePermission() {
        // A requester of its own, so the scan permission callback is not run.
        PermissionsRequester2(this).checkAndRequest(mutableListOf(Manifest.permission.WRITE_EXTERNAL_STORAGE))
    }

    /**
     * The launch of the peripheral setup screen is passed as the block of the network check.
     */
    private fun goPeripheralMode() {
        Utils.checkNetAndWarn(this) {
            Utils.startActivity(this, Intent(this, PixelBleInitializeActivity::class.java))
        }
    }
    
    /**
     * Rebuilds the last connected device from JSON stored in MMKV and opens it. Nothing happens
     * when no device is stored, the adapter is unavailable or toBleDevice returns null.
     */
    fun handleQuickConnect() {
        val simpleDevice: SimpleDevice? = BleApp.gson.fromJson(BleApp.mmkv().decodeString("last_connected_dev"), SimpleDevice::class.java)
        if (simpleDevice != null) {
            EasyBLE.getInstance().getBluetoothAdapter()?.let {
                val device = simpleDevice.toBleDevice(it)
                device?.also {
                    navigateToDeviceActivity(it)
                }
            }
        }
    }
    
    /**
     * Connections are page 0 and available devices page 1, matching the titles array by index;
     * navigateToDeviceActivity and showScanPage rely on this order.
     */
    private fun initViewPager() {
        val fragments = arrayListOf<PixelBleBaseSimpleBindingFragment<*>>(pixelBleActiveConnectionFragment, pixelBleScanFragment)
        val items = arrayOf(
            getString(R.string.connections),
            getString(R.string.available_devices)
        )
        binding.viewPager.setAdapter(BaseFragmentPagerAdapter(supportFragmentManager, fragments))
        // 导航栏
        val commonNavigator = CommonNavigator(this)
        // Adjust mode spreads the two titles across the full width.
        commonNavigator.isAdjustMode = true
        commonNavigator.adapter = object : CommonNavigatorAdapter() {
            override fun getCount(): Int {
                return items.size
            }
            
            override fun getIndicator(context: Context): IPagerIndicator {
                val indicator = LinePagerIndicator(context)
                indicator.lineHeight = UiUtils.dp2pxF(2f)
                indicator.setColors(Utils.getColorByAttrId(context, R.attr.colorPrimary))
                indicator.mode = LinePagerIndicator.MODE_WRAP_CONTENT
                return indicator
            }
            
            override fun getTitleView(context: Context, index: Int): IPagerTitleView {
                val titleView = ColorTransitionPagerTitleView(context)
                titleView.selectedColor = Utils.getColorByAttrId(context, R.attr.colorPrimary)
                titleView.normalColor = ContextCompat.getColor(context, R.color.subTextColor)
                titleView.text = items[index]
                // Clicking a title moves the pager. ViewPagerHelper.bind below keeps the indicator
                // in step with swipes.
                titleView.setOnClickListener {
                    binding.viewPager.setCurrentItem(index)
                }
                return titleView
            }
        }
        binding.magicIndicator.setNavigator(commonNavigator)
        ViewPagerHelper.bind(binding.magicIndicator, binding.viewPager)
    }
    
    /**
     * The user counts as logged in when the API does not report that login is required.
     */
    private fun isLoggedIn(): Boolean = !Api.instance().isLoginRequired()
    
    /**
     * 跳转到设备详情
     */
    fun navigateToDeviceActivity(device: BleDevice) {
        val intent = Intent(this, PixelBleDeviceActivity::class.java)
        // Looks up the favourite entry by address so the detail screen shows its alias. The alias
        // is null when the device is not a favourite.
        device.alias = viewModel.getFavorDevice(device.address)?.alias
        intent.putExtra("device", device)
        Utils.startActivity(this, intent)
        // After 200 ms the pager jumps back to page 0 without animation, so returning to this
        // screen lands on the connections list.
        binding.viewPager.postDelayed({ binding.viewPager.setCurrentItem(0, false) }, 200)
    }
    
    /**
     * From Android 12 this points the user to the app's permission settings. On older versions it
     * offers to restart Bluetooth: the adapter is turned off and, a second later, the user is
     * asked to turn it back on.
     */
    private fun suggestRebootBluetooth() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            AlertDialog.Builder(this)
                .setTitle("设备搜索失败")
                .setMessage("请确保定位和附近的设备(搜索、连接)权限均已允许，如被禁止，请设置为允许后重试，如已允许仍搜索失败，建议重启手机蓝牙")
                .setNegativeButton(R.string.cancel, null)
                .setPositiveButton("查看权限") { _, _ ->
                    val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                    // A package URI built from this app's package name opens the app's own details
                    // page.
                    intent.data = Uri.fromParts("package", packageName, null)
                    startActivity(intent)
                }
                .setCancelable(false)
                .show()
        } else {
            DefaultAlertDialog(this)
                .setMessage(R.string.unable_to_start_scan_prompt)
                .setNegativeButton(R.string.cancel, null)
                .setPositiveButton(R.string.restart) {
                    // The re-enable request is scheduled only when disable() returns true, and it
                    // runs 1000 ms later.
                    if (EasyBLE.getInstance().getBluetoothAdapter()?.disable() == true) {
                        binding.slideMenu.postDelayed({ requestEnableBluetooth() }, 1000)
                    }
                }
                .setCancelable(false).show()
        }
    }
    
    private fun requestEnableBluetooth() {
        // From Android 12 the user is only asked to switch Bluetooth on by hand. Older versions
        // launch the system enable prompt, whose answer comes back in onActivityResult.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            ToastUtils.showShort("蓝牙未开启，请手动开启蓝牙")
        } else {
            startActivityForResult(Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), REQUEST_CODE_ENABLE_BLUETOOTH)
        }
    }
    
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == RESULT_OK) {
            if (requestCode == REQUEST_CODE_SCAN_QR_CODE && data != null) {
                // A result without the string extra is ignored.
                val result = data.getStringExtra("result") ?: return
                // Uppercasing with a fixed English locale lets lowercase hex match. The pattern is
                // six two-digit hex groups joined by colons, and find() takes the first such run
                // anywhere in the text; for example, "mac=aa:bb:cc:dd:ee:ff;" yields
                // AA:BB:CC:DD:EE:FF.
                val matcher = Pattern.compile("[0-9A-F]{2}(:[0-9A-F]{2}){5}").matcher(result.uppercase(Locale.ENGLISH))
                if (matcher.find()) {
                    val mac = matcher.group()
                    // The MAC is turned into a device through the adapter; nothing opens when the
                    // adapter is unavailable.
                    val device = EasyBLE.getInstance().getBluetoothAdapter()?.getRemoteDevice(mac)
                    if (device != null) {
                        val bleDevice = BleDevice(device)
                        navigateToDeviceActivity(bleDevice)
                    }
                } else {
                    ToastUtils.showShort(R.string.invalid_qr_code)
                }
            }
        } else {
            // Any non-OK answer to the enable prompt is recorded in the view model as a refusal.
            if (requestCode == REQUEST_CODE_ENABLE_BLUETOOTH) {
                viewModel.refuseEnableBt = true
            }
        }
    }
    
    /**
     * Back first closes an open left drawer, then an open right drawer, and only after that
     * considers leaving.
     */
    override fun onBackPressed() {
        if (binding.drawerLayout.isDrawerOpen(Gravity.START)) {
            binding.drawerLayout.closeDrawer(Gravity.START)
            return
        }
        if (binding.drawerLayout.isDrawerOpen(Gravity.END)) {
            binding.drawerLayout.closeDrawer(Gravity.END)
            return
        }
        // While an ad is pending, canFinish is false and back is swallowed; the ad callbacks or
        // timers set it back to true.
        if (!canFinish) return
        val config = AppConfigHelper.appConfig
        val recommendApps = config?.universal?.recommendApps
        // The plain exit is used when there are no recommended apps, ads may not be shown, or
        // personalised ads are off. Otherwise a recommendation dialog appears in its place.
        if (recommendApps.isNullOrEmpty() || !BleApp.instance.canShowAd() || !PrivacyMgr.isPersonalAdsEnabled()) {
            super.onBackPressed()
        } else {
            // The first entry flagged as highly recommended and carrying detail gets the dedicated
            // dialog. Both of its callbacks finish the activity and return true.
            val highRecommendApp = recommendApps.find { it.highlyRecommended == true && it.detail != null }
            val dialog = if (highRecommendApp != null) {
                HighRecommendAppDialog(this, highRecommendApp, object : HighRecommendAppDialog.Callback {
                    override fun onViewDetail(): Boolean {
                        MarketUtil.navigateToAppMarket(
                            this@MainActivity,
                            highRecommendApp.pkgName!!,
                            highRecommendApp.markets!!,
                            highRecommendApp.detailUrl!!
                        )
                        finish()
                        return true
                    }
                    
                    override fun onIgnore(): Boolean {
                        finish()
                        return true
                    }
                }) 
            } else { 
                // Without such an entry, the whole list goes to the general recommendation dialog.
                PixelBleRecommendAppDialog(this, recommendApps)
            }
            dialog.show()
        }
    }
    
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Cleared on each creation, so only a recreate event received during this instance's life
        // skips the process exit in onDestroy.
        isRecreate = false
        binding.tvTitle.text = AppInfoUtil.getAppName()
        // Registering only when not already registered avoids EventBus rejecting a double
        // registration.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
        binding.viewModel = viewModel
        // Positions follow the item order passed to PixelBleMenuDialog below: filter, QR scan,
        // peripheral mode, settings. The menu is dismissed after every tap.
        val onMenuItemClickListener =
            AdapterView.OnItemClickListener { parent, view, position, id ->
                when (position) {
                    0 -> pixelBleScanFilterDialog?.show()
                    // The QR result comes back through onActivityResult under
                    // REQUEST_CODE_SCAN_QR_CODE.
                    1 -> Utils.checkNetAndWarn(this) {
                        startActivityForResult(
                            Intent(this, PixelBleScanQrCodeActivity::class.java),
                            REQUEST_CODE_SCAN_QR_CODE)
                    }
                    
                    2 -> {
                        val enterPeripheralMode = {
                            goPeripheralMode()
                        }
                        // Peripheral mode starts directly when there are no active devices.
                        // Otherwise the user must confirm, and confirming destroys all connections
                        // first.
                        if (viewModel.activeDevices.value!!.isEmpty()) {
                            enterPeripheralMode()
                        } else {
                            DefaultAlertDialog(this)
                                .setMessage(R.string.open_peripheral_mode_destroy_all_connections_warn)
                                .setNegativeButton(R.string.cancel, null)
                                .setPositiveButton(R.string.ok) {
                                    viewModel.destroyAllConnections()
                                    enterPeripheralMode()
                                }.show()
                        }
                    }
                    
                    3 -> Utils.startActivity(this, Intent(this, PixelBleSettingsActivity::class.java))
                }
                menuDialog!!.dismiss()
            }
        PixelBleMenuDialog(
            this,
            listOf(
                PixelBleMenuDialog.Item(R.drawable.ic_filter, R.string.search_filtering),
                PixelBleMenuDialog.Item(R.drawable.ic_scan_qr_code, R.string.scan_connect),
                PixelBleMenuDialog.Item(R.drawable.ic_bt_peripheral, R.string.peripheral_mode),
                PixelBleMenuDialog.Item(R.drawable.ic_setting, R.string.settings)
            )
        ).also {
            menuDialog = it
            it.setOnItemClickListener(RejectFastItemClickListener(600, onMenuItemClickListener))
        }
        binding.ivPlus.setOnClickListener { menuDialog!!.show() }
        binding.ivQuickConnect.setOnClickListener { Utils.checkNetAndWarn(this) { handleQuickConnect() } }
        // Whenever scanning turns true, the scan page is told that permissions are in place.
        viewModel.scanning.observe(this) {
            if (it == true) {
                pixelBleScanFragment.onPermissionUpdate(true)
            }
        }
        // Both drawer panels are widened to the full screen width.
        val params = binding.slideMenu.layoutParams
        params.width = UiUtils.getDisplayScreenWidth()
        binding.slideMenu.layoutParams = params
        val params2 = binding.rightSlideLayout.layoutParams
        params2.width = UiUtils.getDisplayScreenWidth()
        binding.rightSlideLayout.layoutParams = params2
        // Locked closed so the drawers cannot be opened by swipe. The openDrawer calls from the
        // avatar and advertise-data handlers still open them.
        binding.drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED)
        // commitAllowingStateLoss commits even if the activity state has already been saved,
        // accepting that the change may be lost on restore.
        supportFragmentManager.beginTransaction()
            .replace(R.id.slideMenu, mineFragment)
            .replace(R.id.rightSlideLayout, rightSlideFragment)
            .commitAllowingStateLoss()
        pixelBleScanFilterDialog = PixelBleScanFilterDialog(this, viewModel)
        val scanListAdapter = PixelBleScanListAdapter(this, viewModel)
        // The scan page's adapter, refresh action and change observer are attached only once its
        // view exists, and the observer also checks isViewCreated before notifying.
        pixelBleScanFragment.onViewCreateCallback = {
            pixelBleScanFragment.setAdapter(scanListAdapter)
            pixelBleScanFragment.setRefreshListener {
                viewModel.rescan(true)
            }
            viewModel.availableDeviceChangeEvent.observe(this, EventObserver {
                if (pixelBleScanFragment.isViewCreated) {
                    pixelBleScanFragment.onDataSetChange()
                }
            })
        }
        scanListAdapter.listener = object : PixelBleScanListAdapter.Listener {
            override fun onPreAddToFavor(device: BleDevice) {
                this@MainActivity.showAddToFavorDialog(device)
            }
            
            override fun onPreDeleteFavor(address: String) {
                showDeleteFavorDeviceDialog(address)
            }
            
            override fun onConnectClick(device: BleDevice) {
                // The device is removed from the scan list before its detail screen opens.
                scanListAdapter.removeDevice(device)
                navigateToDeviceActivity(device)
            }
            
            // Opens the right drawer and posts the item on EventBus for any subscriber.
            override fun onAdvertiseDataSelect(item: PixelBleScanItem) {
                binding.drawerLayout.openDrawer(Gravity.END)
                EventBus.getDefault().post(item)
            }
        }
        // pageShowing becomes true as soon as any drawer starts sliding and false when one closes;
        // the listener does not tell the left and right drawers apart.
        binding.drawerLayout.addDrawerListener(object : DrawerLayout.DrawerListener {
            override fun onDrawerSlide(drawerView: View, slideOffset: Float) {
                rightSlideFragment.pageShowing = true
            }
            
            override fun onDrawerOpened(drawerView: View) {}
            
            override fun onDrawerClosed(drawerView: View) {
                rightSlideFragment.pageShowing = false
            }
            
            override fun onDrawerStateChanged(newState: Int) {}
        })
        // A change in favourites redraws the scan list and refreshes the favourite flag on active
        // devices.
        viewModel.favorDevices.observe(this) {
            scanListAdapter.notifyDataSetChanged()
            viewModel.updateActiveDeviceFavorState()
        }
        // Each discovered device is added to the scan adapter.
        viewModel.onDeviceDiscoverEvent.observe(this, EventObserver {
            scanListAdapter.add(it)
        })
        viewModel.requestEnableBluetoothEvent.observe(this, EventObserver {
            requestEnableBluetooth()
        })
        viewModel.requestScanPermissionEvent.observe(this, EventObserver {
            pixelBleScanFragment.onPermissionUpdate(false)
        })
        viewModel.suggestRebootBluetoothEvent.observe(this, EventObserver {
            suggestRebootBluetooth()
        })
        viewModel.noNetEvent.observe(this, EventObserver {
            Utils.checkNetAndWarn(this)
        })
        val activeAdapter = PixelBleActiveDeviceListAdapter(this)
        activeAdapter.listener = object : PixelBleActiveDeviceListAdapter.Listener {
            override fun onDestroyClick(device: BleDevice) {
                EasyBLE.getInstance().releaseConnection(device)
            }
            
            override fun onItemClick(device: BleDevice) {
                this@MainActivity.navigateToDeviceActivity(device)
            }
        }
        // Like the scan page, the active page binds its adapter and the activeDevices observer
        // only after its view is created. Each emitted list refreshes both the adapter and the
        // page.
        pixelBleActiveConnectionFragment.onViewCreateCallback = {
            pixelBleActiveConnectionFragment.setAdapter(activeAdapter)
            viewModel.activeDevices.observe(this) {
                activeAdapter.refresh(it)
                pixelBleActiveConnectionFragment.onDataSetChange()
            }
        }
        viewModel.lackLocationServiceEvent.observe(this, EventObserver { showLackLocationServicePrompt() })
        initViewPager()
        // Runs after the system answers the permission request. An empty list starts a scan; a
        // non-empty one stores the denial time, so requestPermission shows only a toast for the
        // rest of the day.
        permissionsRequester.setCallback {
            permissionRequesting = false
            if (it.isEmpty()) {
                viewModel.startScan()
            } else {
                BleApp.mmkv().encode("deny_scan_permission_time", System.currentTimeMillis())
            }
        }
        // Kept in a field so that the same dialog instance is passed to the update check.
        updateDialog = AppUpdateDialog(this, AppConfigHelper.getNewestApkInfo())
        Utils.checkAppUpdateAndPrompt(updateDialog!!, false)
        // Registered here in onCreate, before the activity starts. Whatever the login screen
        // returns, user info is fetched again, the fetch time is stored, VIP status posts the
        // close-all-ads action, and the avatar is refreshed.
        loginLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
            Api.instance().getUserInfo(true, object : RespDataCallback<UserDetailInfo> {
                override fun onResponse(isSuccess: Boolean, code: Int, msg: String, data: UserDetailInfo?) {
                    BleApp.mmkv().encode("last_get_user_info_millis", System.currentTimeMillis())
                    // 是VIP则关闭所有广告
                    if (Utils.isVip()) EventBus.getDefault().post("top.valvanix.blehelper.ACTION_CLOSE_ALL_ADS")
                    updateAvatar()
                }
            })
        }
        // Logged-in users get the left drawer with refreshed state; others go to login through
        // loginLauncher.
        binding.layoutAvatar.setOnClickListener {
            if (isLoggedIn()) {
                mineFragment.updateState()
                binding.drawerLayout.openDrawer(Gravity.START)
            } else {
                Utils.goLogin(this, loginLauncher)
            }
        }
        binding.tvLoginPrompt.setOnClickListener { 
            // Dispatches on the text that updateAvatar last set, so the tap follows the current
            // login state.
            when (viewModel.loginPromptText.value) {
                "登录去广告" -> Utils.goLogin(this, loginLauncher)
                "开通VIP去广告" -> Utils.startActivity(this, Intent(this, OpenVipActivity::class.java))
            }
        }
        Api.instance().uploadDeviceInfo(this)
        // Attempted on every creation; showInterstitialAd returns early if the entry splash ad was
        // already shown.
        showInterstitialAd()
    }
    
    /**
     * Decides whether the login prompt is visible, sets the avatar and picks the prompt text. It
     * is called from onResume, from the login result and from the user-info events.
     */
    fun updateAvatar() {
        // && binds tighter than ||, so the prompt shows when the user is logged out and ads may
        // show, or when the user is logged in, ads may show and payment is possible.
        viewModel.showLoginPrompt.value = !isLoggedIn() && AppConfigHelper.canAdShow() || isLoggedIn() && AppConfigHelper.canAdShow() && AppConfigHelper.canPay()
        if (isLoggedIn()) {
            val vo = Api.cache().get(LoginVO::class.java)
            val url = vo?.userInfo?.figureUrl
            // The remote avatar loads only when the URL is non-empty; otherwise the current image
            // stays.
            if (vo != null && vo.userInfo != null && !url.isNullOrEmpty()) {
                Glide.with(this).load(vo.userInfo!!.figureUrl).into(binding.ivAvatar)
            }
            viewModel.loginPromptText.value = "开通VIP去广告"
        } else {
            binding.ivAvatar.setImageResource(R.drawable.default_avatar)
            viewModel.loginPromptText.value = "登录去广告"
        }
    }
    
    /**
     * Runs on the main thread for string actions posted on EventBus; unknown strings are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(action: String) {
        when (action) {
            "top.valvanix.blehelper.ACTION_ON_LOGIN_REQUIRED" -> {
                updateAvatar()
                binding.drawerLayout.closeDrawer(Gravity.START)
            }
            "top.valvanix.blehelper.ACTION_ON_USER_INFO_GOT" -> {
                updateAvatar()
                binding.drawerLayout.closeDrawer(Gravity.START)
            }
            "top.valvanix.blehelper.ACTION_RESCAN" -> viewModel.rescan(false)
            "top.valvanix.blehelper.ACTION_RECREATE_ACTIVITY" -> {
                // Marks the coming destroy as a recreate, so onDestroy neither destroys EasyBLE
                // nor ends the process.
                isRecreate = true
                binding.drawerLayout.closeDrawer(Gravity.START)
            }
            "top.valvanix.blehelper.ACTION_CLOSE_RIGHT_SLIDE" -> binding.drawerLayout.closeDrawer(Gravity.END)
            "top.valvanix.blehelper.ACTION_CLOSE_MINE_SLIDE" -> binding.drawerLayout.closeDrawer(Gravity.START)
            "cn.wandersnail.internal.ACTION_VIEW_USER_AGREEMENT" -> {
                // Both agreement actions open the same web view screen, each with a title and a
                // URL taken from app config.
                val intent = Intent(this, WebViewActivity::class.java)
                intent.putExtra("title", "用户协议")
                intent.putExtra("url", AppConfigHelper.getUserAgreementUrl())
                startActivity(intent)
            }
            "cn.wandersnail.internal.ACTION_VIEW_PRIVACY_POLICY" -> {
                val intent = Intent(this, WebViewActivity::class.java)
                intent.putExtra("title", getString(R.string.privacy_policy))
                intent.putExtra("url", AppConfigHelper.getPolicyUrl())
                startActivity(intent)
            }
        }
    }
    
    /**
     * 加载广告
     */
    fun loadAd() {
        // Prepares an ad for showAd but shows nothing itself. It is skipped when ads are
        // disallowed or a full video is already ready.
        if (BleApp.instance.canShowAd()) {
            if (fullVideoAd == null || !fullVideoAd!!.isReady()) {
                // A coin flip chooses between the splash path and the full-video path.
                val random = Random().nextBoolean()
                val mmkv = BleApp.mmkv()
                val splashTime = mmkv.decodeLong("main_splash_ad_showing_millis")
                // 10 * 60 * 1000 is 600,000 ms, or ten minutes. For example, with the last splash
                // 12 minutes ago and the flip true, the splash path is taken; with the last splash
                // 5 minutes ago, control falls to the full-video branch.
                if (System.currentTimeMillis() - splashTime > 10 * 60 * 1000 && random) {
                    waitingShowSplashAd = true
                    waitingShowFullVideoAd = false
                } else {
                    val time = mmkv.decodeLong("main_inst_ad_showing_millis")
                    // The full video loads only if ten minutes have passed since one was last
                    // shown and no load is running; otherwise the flags are left as they were.
                    if (System.currentTimeMillis() - time > 10 * 60 * 1000 && !loadingFullVideoAd) {
                        waitingShowSplashAd = false
                        loadingFullVideoAd = true
                        waitingShowFullVideoAd = true
                        // Any earlier ad that is not ready is destroyed before a new one loads.
                        if (fullVideoAd != null) {
                            fullVideoAd!!.destroy()
                            fullVideoAd = null
                        }
                        val option = FullVideoAdOption().apply {
                            isVertical = true
                            loadingMask = LoadingDialog(this@MainActivity)
                            // Load only; showing happens later in showAd.
                            isLoadOnly = true
                            listener = object : SimpleAdListener() {
                                // The ad object is stored on creation, before it is ready, which
                                // is why showAd checks isReady.
                                override fun onCreate(ad: IAd) {
                                    fullVideoAd = ad
                                }

                                override fun onRenderSuccess(ad: IAd) {
                                    loadingFullVideoAd = false
                                }

                                override fun onShow(ad: IAd) {
                                    canFinish = true
                                    loadDialog.dismiss()
                                    // This timestamp feeds the ten-minute check above.
                                    mmkv.encode("main_inst_ad_showing_millis", System.currentTimeMillis())
                                }

                                // Closing, render failure and load failure all destroy the ad,
                                // clear the field and reset canFinish. The two failure paths also
                                // clear the waiting and loading flags, so a later loadAd can try
                                // again.
                                override fun onClose(ad: IAd) {
                                    ad.destroy()
                                    loadDialog.dismiss()
                                    canFinish = true
                                    fullVideoAd = null
                                }

                                override fun onRenderFail(ad: IAd) {
                                    ad.destroy()
                                    loadDialog.dismiss()
                                    canFinish = true
                                    fullVideoAd = null
                                    waitingShowFullVideoAd = false
                                    loadingFullVideoAd = false
                                }

                                override fun onLoadFail(ad: IAd?) {
                                    ad?.destroy()
                                    canFinish = true
                                    fullVideoAd = null
                                    waitingShowFullVideoAd = false
                                    loadingFullVideoAd = false
                                }
                            }
                        }
                        AdHelper.showFullVideo(this, option)
                    }
                }
            }
        }
    }
    
    /**
     * The first resume calls rescan(true); later ones just call startScan. The avatar and the
     * pending ad are refreshed on every resume.
     */
    override fun onResume() {
        super.onResume()
        if (firstEnter) {
            firstEnter = false
            viewModel.rescan(true)
        } else {
            viewModel.startScan()
        }
        updateAvatar()
        if (Utils.isVip()) EventBus.getDefault().post("top.valvanix.blehelper.ACTION_CLOSE_ALL_ADS")
        showAd()
    }
    
    override fun onPause() {
        super.onPause()
        // Scanning stops whenever the activity leaves the foreground.
        viewModel.stopScan()
    }
    
    /**
     * Page 1 holds the available devices.
     */
    fun showScanPage() {
        binding.viewPager.setCurrentItem(1, true)
    }
    
    /**
     * Shows at most one prepared ad per call, giving the splash path priority over the full video.
     */
    private fun showAd() {
        if (waitingShowSplashAd) {
            // The splash screen is started only to show an ad, and back is blocked for 1 second
            // afterwards.
            val intent = Intent(this, SplashActivity::class.java)
            intent.putExtra("show_ad_only", true)
            Utils.startActivity(this, intent)
            canFinish = false
            binding.magicIndicator.postDelayed({ canFinish = true }, 1000)
            waitingShowSplashAd = false
            return
        }
        
        if (waitingShowFullVideoAd) {
            // If no ad object exists yet, the waiting flag stays set and a later resume tries
            // again.
            fullVideoAd?.let {  
                waitingShowFullVideoAd = false
                canFinish = false
                loadDialog.show()
                // An ad that is not ready is polled on the app executor every 50 ms for up to 3000
                // ms. It is then shown on the UI thread only if it became ready in that time;
                // otherwise nothing is shown.
                if (it.isReady()) {
                    it.show()
                } else {
                    // 最多等待3秒广告就绪
                    BleApp.instance.executor.execute {
                        val now = System.currentTimeMillis()
                        while (System.currentTimeMillis() - now < 3000 && !it.isReady()) {
                            Thread.sleep(50)
                        }
                        runOnUiThread { 
                            if (it.isReady()) {
                                it.show()
                            }
                        }
                    }
                }
                // Whatever happens, after 3 seconds back is allowed again and the loading dialog
                // is dismissed.
                binding.magicIndicator.postDelayed({ 
                    canFinish = true
                    loadDialog.dismiss()
                }, 3000)
            }
        }
    }
    
    /**
     * On OK, the alias text and the auto-connect box from the inflated layout are saved along with
     * the device's address and name; an empty field stores an empty alias.
     */
    fun showAddToFavorDialog(device: BleDevice) {
        val view = LayoutInflater.from(this).inflate(R.layout.layout_favor, null)
        val etAlias = view.findViewById<EditText>(R.id.etAlias)
        val chkAutoConnect = view.findViewById<CheckBox>(R.id.chkAutoConnect)
        val dialog = DefaultAlertDialog(this)
        dialog.setTitle(R.string.add_device_to_favor)
        dialog.setContentViewPadding(0, 0, 0, 0)
        dialog.setContentView(view)
        dialog.setNegativeButton(R.string.cancel, null)
        dialog.setPositiveButton(R.string.ok) {
            viewModel.addFavorite(FavorDevice(device.address, device.name, etAlias.text.toString(), chkAutoConnect.isChecked))
        }
        dialog.show()
    }
    
    /**
     * 显示删除收藏设备的弹窗
     */
    fun showDeleteFavorDeviceDialog(address: String) {
        DefaultAlertDialog(this)
            .setMessage(R.string.confirm_delete_favor_msg)
            .setNegativeButton(R.string.cancel, null)
            .setPositiveButton(R.string.ok) { viewModel.deleteFavor(address) }
            .show()
    }
    
    /**
     * Skipped when the entry splash ad was shown. Otherwise back is blocked until the ad shows,
     * closes or fails to load, with a 3-second timer as a fallback.
     */
    private fun showInterstitialAd() {
        if (BleApp.instance.enterSplashAdShown) return
        canFinish = false
        // Any previous interstitial is destroyed before the new request.
        interstitialAd?.destroy()
        binding.magicIndicator.postDelayed({ canFinish = true }, 3000)
        AdHelper.showInterstitial(this, InterstitialAdOption().apply {
            isVertical = true
            listener = object : SimpleAdListener() {
                override fun onCreate(ad: IAd) {
                    interstitialAd = ad
                }
                
                override fun onLoadFail(ad: IAd?) {
                    canFinish = true
                }
                
                override fun onShow(ad: IAd) {
                    canFinish = true
                }
                
                override fun onClose(ad: IAd) {
                    canFinish = true
                }
            }
        })
    }
    
    private fun showLackLocationServicePrompt() {
        DefaultAlertDialog(this)
            .setMessage(R.string.need_location_service)
            .setNegativeButton(R.string.cancel) {
                // Declining stops the scan that needed location service.
                viewModel.stopScan()
            }
            .setPositiveButton(R.string.go_open) {
                startActivity(Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS))
            }
            .setCancelable(false)
            .show()
    }
    
    /**
     * Stops scanning, frees both ads, unregisters from EventBus and clears the internal cache
     * before super.onDestroy. Unless a recreate was signalled, it then destroys EasyBLE and ends
     * the process with status 0.
     */
    override fun onDestroy() {
        viewModel.stopScan()
        interstitialAd?.destroy()
        fullVideoAd?.destroy()
        EventBus.getDefault().unregister(this)
        DataCleaner.cleanInternalCache(this)
        super.onDestroy()
        if (!isRecreate) {
            EasyBLE.getInstance().destroy()
            System.exit(0)
        }
    }
    
    init {
        // Loads the app-native library whenever an instance is constructed; the runtime ignores
        // repeated loads of an already loaded library in the same class loader.
        System.loadLibrary("app-native")
    }
    
    companion object {
        /**
         * 请求开启蓝牙的requestCode
         */
        private const val REQUEST_CODE_ENABLE_BLUETOOTH = 100
        
        /**
         * 请求扫码的requestCode
         */
        private const val REQUEST_CODE_SCAN_QR_CODE = 101
    }
}
