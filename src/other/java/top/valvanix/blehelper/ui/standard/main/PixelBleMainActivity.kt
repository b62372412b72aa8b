/*
 * Runs the app's main screen: a two-page pager of nearby devices found by scanning and of active
 * connections, two side panels, an overflow menu, login state and ads. In onCreate the view
 * model's LiveData and one-shot events are observed and fed into the scan and active-connection
 * adapters and fragments. The adapters' callbacks come back here to open a device screen or show
 * favorite dialogs. Other screens reach this one by posting string actions on EventBus. Scanning
 * follows the lifecycle: onResume starts it (a forced rescan the first time), and onPause and
 * onDestroy stop it; interstitial loading sets canFinish, which blocks the back key.
 */
package top.valvanix.blehelper.ui.standard.main

import android.Manifest
import android.app.Activity
import android.bluetooth.BluetoothAdapter
import android.content.Context
import android.content.Intent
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
import androidx.core.content.ContextCompat
import androidx.drawerlayout.widget.DrawerLayout
import cn.wandersnail.ad.core.AdStateListener
import cn.wandersnail.ad.core.BannerAd
import cn.wandersnail.ad.core.InstlAd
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
import cn.wandersnail.internal.uicommon.privacy.PrivacyMgr
import cn.wandersnail.internal.uicommon.vip.OpenVipActivity
import cn.wandersnail.internal.utils.AppInfoUtil
import cn.wandersnail.internal.utils.MarketUtil
import cn.wandersnail.widget.dialog.DefaultAlertDialog
import cn.wandersnail.widget.listener.RejectFastItemClickListener
import cn.wandersnail.widget.viewpager.BaseFragmentPagerAdapter
import com.bumptech.glide.Glide
import java.util.Locale
import java.util.regex.Pattern
import kotlin.system.exitProcess
import net.lucode.hackware.magicindicator.ViewPagerHelper
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.titles.ColorTransitionPagerTitleView
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import top.valvanix.blehelper.BleApp
import top.valvanix.blehelper.R
import top.valvanix.blehelper.data.local.entity.FavorDevice
import top.valvanix.blehelper.databinding.MainActivityBinding
import top.valvanix.blehelper.entity.BleDevice
import top.valvanix.blehelper.entity.SimpleDevice
import top.valvanix.blehelper.model.AppConfigHelper
import top.valvanix.blehelper.model.c_2
import top.valvanix.blehelper.ui.common.activity.PixelBleScanQrCodeActivity
import top.valvanix.blehelper.ui.common.activity.PixelBleWebViewActivity
import top.valvanix.blehelper.ui.common.dialog.HighRecommendAppDialog
import top.valvanix.blehelper.ui.common.dialog.PixelBleMenuDialog
import top.valvanix.blehelper.ui.common.dialog.PixelBleRecommendAppDialog
import top.valvanix.blehelper.ui.standard.PixelBleBaseBindingActivity
import top.valvanix.blehelper.ui.standard.PixelBleBaseSimpleBindingFragment
import top.valvanix.blehelper.ui.standard.dev.PixelBleDeviceActivity
import top.valvanix.blehelper.ui.standard.mine.PixelBleMineFragment
import top.valvanix.blehelper.ui.standard.others.PixelBleSettingsActivity
import top.valvanix.blehelper.ui.standard.peripheral.PixelBleInitializeActivity
import top.valvanix.blehelper.util.Utils

/**
 * Connects the main view model to the bound layout and keeps the fragments, dialogs and ad objects
 * for the activity's whole life.
 */
class PixelBleMainActivity : PixelBleBaseBindingActivity<PixelBleMainViewModel, MainActivityBinding>() {
    companion object {
        /**
         * onActivityResult uses these two codes to tell the Bluetooth-enable result from the QR
         * scan result.
         */
        private const val REQUEST_CODE_ENABLE_BLUETOOTH = 100
        private const val REQUEST_CODE_SCAN_QR_CODE = 101
    }

    /**
     * Lazy, so it is built with this activity on first use; its result callback is set in onCreate
     * before any request can run.
     */
    private val permissionsRequester by lazy {
        PermissionsRequester2(this)
    }
    /**
     * Read in onDestroy: when false, destroying the activity also releases BLE and ends the
     * process. It is set only by the recreate action and cleared in each onCreate.
     */
    private var isRecreate = false
    /**
     * Stops a second permission dialog while one is showing or a request is still waiting for its
     * callback.
     */
    private var permissionRequesting = false
    private var pixelBleScanFilterDialog: PixelBleScanFilterDialog? = null
    /**
     * The fragments are created with the activity, so the pager and the side panels keep the same
     * instances for its whole life.
     */
    private val mineFragment = PixelBleMineFragment()
    internal val pixelBleScanFragment = PixelBleScanFragment()
    private val rightSlideFragment = PixelBleMainRightSlideFragment()
    private val pixelBleActiveConnectionFragment = PixelBleActiveConnectionFragment()
    private var menuDialog: PixelBleMenuDialog? = null
    private var updateDialog: AppUpdateDialog? = null
    /**
     * Tells onResume to do a forced rescan once, on the first resume after creation, and a plain
     * startScan after that.
     */
    private var firstEnter = true
    private var loginLauncher: ActivityResultLauncher<Intent>? = null
    private var instlAd: InstlAd? = null
    private var bannerAd: BannerAd? = null
    /**
     * While false, a back press with no side panel open does nothing; showInstlAd clears it during
     * interstitial loading so the screen is not left too early.
     */
    private var canFinish = true
    /**
     * Set while an interstitial request is pending, so showInstlAd does not start a second one.
     */
    private var loadingInstlAd = false
    /**
     * Set from outside this class; the next onResume clears it and shows the interstitial with
     * force, skipping the interval check.
     */
    var waitShowInstl = false

    init {
        // Runs in the instance initializer, so the native library is loaded before onCreate; the
        // runtime loads a library only once, so repeat activities do not load it again.
        System.loadLibrary("app-native")
    }

    override fun getLayoutId(): Int {
        return R.layout.main_activity
    }

    override fun getViewModelClass(): Class<PixelBleMainViewModel> {
        return PixelBleMainViewModel::class.java
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A successful QR scan is handled only when RESULT_OK is returned; any other result for
        // the enable-Bluetooth request is recorded as a refusal, and a cancelled QR scan is
        // ignored.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == REQUEST_CODE_SCAN_QR_CODE && data != null) {
                // A result intent with no "result" extra ends handling quietly.
                val result = data.getStringExtra("result")?:return
                // Finds six colon-separated hex pairs anywhere in the text after it is uppercased;
                // for example "mac=aa:bb:cc:dd:ee:ff;" yields "AA:BB:CC:DD:EE:FF", and find()
                // takes only the first match.
                val pattern = Pattern.compile("[0-9A-F]{2}(:[0-9A-F]{2}){5}")
                val matcher = pattern.matcher(result.uppercase(Locale.ENGLISH))
                if (matcher.find()) {
                    val address = matcher.group()
                    // With no Bluetooth adapter the safe call gives null and nothing opens.
                    val device = EasyBLE.getInstance().bluetoothAdapter?.getRemoteDevice(address)
                    device?.let { navigateToDeviceActivity(BleDevice(it)) }
                } else {
                    ToastUtils.showShort(R.string.invalid_qr_code)
                }
            }
        } else if (requestCode == REQUEST_CODE_ENABLE_BLUETOOTH) {
            viewModel.setRefuseEnableBt(true)
        }
    }

    override fun onBackPressed() {
        // An open start or end panel takes the back press and is closed, so the exit prompts below
        // run only with both closed.
        if (binding.b.isDrawerOpen(Gravity.START)) {
            binding.b.closeDrawer(Gravity.START)
        } else if (binding.b.isDrawerOpen(Gravity.END)) {
            binding.b.closeDrawer(Gravity.END)
        } else if (canFinish) {
            // The recommend dialogs are shown only with a non-empty list, ads allowed and
            // personalized ads enabled; otherwise back goes to the default handling.
            val recommendApps = AppConfigHelper.getAppConfig()?.getUniversal()?.getRecommendApps()
            if (recommendApps != null && recommendApps.isNotEmpty() && BleApp.getInstance().canAdShow() && PrivacyMgr.isPersonalAdsEnabled()) {
                // Takes the first app flagged highly recommended that also has a detail; if there
                // is none, the plain list dialog is shown.
                val highlyRecommendedApp = recommendApps.find { it.getHighlyRecommended() == true && it.getDetail() != null }
                if (highlyRecommendedApp == null) {
                    PixelBleRecommendAppDialog(this, recommendApps).show()
                } else {
                    HighRecommendAppDialog(this, highlyRecommendedApp, object : HighRecommendAppDialog.Callback {
                        override fun onViewDetail(): Boolean {
                            val pkg = highlyRecommendedApp.getPkgName()
                            val markets = highlyRecommendedApp.getMarkets()
                            val detailUrl = highlyRecommendedApp.getDetailUrl()
                            // Opens the app market page for the recommended package and then
                            // closes this screen; returning true marks the click as handled.
                            MarketUtil.navigateToAppMarket(this@PixelBleMainActivity, pkg!!, markets!!, detailUrl!!)
                            finish()
                            return true
                        }

                        override fun onIgnore(): Boolean {
                            finish()
                            return true
                        }
                    }).show()
                }
            } else {
                super.onBackPressed()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Cleared at each creation, so a recreate flag from an earlier instance cannot stop the
        // teardown in onDestroy.
        isRecreate = false
        binding.l.text = AppInfoUtil.getAppName()
        // The check avoids a second EventBus registration, which would throw.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
        binding.viewModel = viewModel
        // The listener below switches on the position of each item in this list: 0 filter, 1 QR
        // scan, 2 peripheral mode, 3 settings.
        menuDialog = PixelBleMenuDialog(this, listOf(
            PixelBleMenuDialog.Item(R.drawable.ic_filter, R.string.search_filtering),
            PixelBleMenuDialog.Item(R.drawable.ic_scan_qr_code, R.string.scan_connect),
            PixelBleMenuDialog.Item(R.drawable.ic_bt_peripheral, R.string.peripheral_mode),
            PixelBleMenuDialog.Item(R.drawable.ic_setting, R.string.settings)
        ))
        menuDialog!!.setOnItemClickListener(RejectFastItemClickListener(600) { _: AdapterView<*>?, _: View?, position: Int, _: Long ->
            when (position) {
                0 -> pixelBleScanFilterDialog?.show()
                // Checks the network before opening the QR scanner; its result comes back in
                // onActivityResult under REQUEST_CODE_SCAN_QR_CODE.
                1 -> Utils.checkNetAndWarn(this) { startActivityForResult(Intent(this, PixelBleScanQrCodeActivity::class.java), REQUEST_CODE_SCAN_QR_CODE) }
                2 -> {
                    // Peripheral mode needs every connection closed; with none it opens directly,
                    // otherwise a confirm dialog destroys all connections first.
                    val list = viewModel.getActiveDevices().value!!
                    if (list.isEmpty()) {
                        goPeripheralMode()
                    } else {
                        DefaultAlertDialog(this)
                            .setMessage(R.string.open_peripheral_mode_destroy_all_connections_warn)
                            .setNegativeButton(R.string.cancel, null)
                            .setPositiveButton(R.string.ok) { _ ->
                                viewModel.destroyAllConnections()
                                goPeripheralMode()
                            }
                            .show()
                    }
                }
                3 -> {
                    Utils.startActivity(this, Intent(this, PixelBleSettingsActivity::class.java))
                }
                else -> {

                }
            }
            // Runs after any position, including unknown ones, so the menu always closes.
            menuDialog!!.dismiss()
        })
        binding.d.setOnClickListener {
            menuDialog!!.show()
        }
        binding.e.setOnClickListener {
            Utils.checkNetAndWarn(this) {
                handleQuickConnect()
            }
        }
        // A true scanning state shows that permissions were granted, so the scan fragment is told
        // to leave its permission state.
        viewModel.getScanning().observe(this) { scanning ->
            if (scanning == true) {
                pixelBleScanFragment.onPermissionUpdate(true)
            }
        }
        binding.j.layoutParams.width = UiUtils.getDisplayScreenWidth()
        // Setting the params object again makes the view lay out with the new full-screen width;
        // changing the field alone would not.
        binding.j.layoutParams = binding.j.layoutParams
        binding.i.layoutParams.width = UiUtils.getDisplayScreenWidth()
        binding.i.layoutParams = binding.i.layoutParams
        // Locked closed, so swipe gestures cannot open either side; the panels open only through
        // the openDrawer calls in click handlers.
        binding.b.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED)
        // commitAllowingStateLoss lets the transaction go through even after state has been saved,
        // at the cost of possibly losing it.
        supportFragmentManager.beginTransaction()
            .replace(R.id.slideMenu, mineFragment)
            .replace(R.id.rightSlideLayout, rightSlideFragment)
            .commitAllowingStateLoss()
        pixelBleScanFilterDialog = PixelBleScanFilterDialog(this, viewModel)
        val adapter = PixelBleScanListAdapter(this, viewModel)
        // Setup waits for the fragment's view, since the adapter, refresh listener and data-change
        // calls need views that exist.
        pixelBleScanFragment.setOnViewCreateCallback {
            pixelBleScanFragment.setAdapter(adapter)
            pixelBleScanFragment.setRefreshListener { viewModel.rescan(true) }
            viewModel.getAvailableDeviceChangeEvent().observe(this@PixelBleMainActivity, EventObserver {
                // The event can arrive while the view is torn down, so the list is refreshed only
                // when the view exists.
                if (pixelBleScanFragment.isViewCreated()) {
                    pixelBleScanFragment.onDataSetChange()
                }
            })
        }
        adapter.setListener(object : PixelBleScanListAdapter.Listener {
            override fun onAdvertiseDataSelect(item: PixelBleScanItem) {
                // Opens the end-side panel and posts the selected scan item on EventBus for
                // whichever subscriber shows advertisement data.
                binding.b.openDrawer(Gravity.END)
                EventBus.getDefault().post(item)
            }

            override fun onConnectClick(device: BleDevice) {
                // The device leaves the scan list before its device screen opens.
                adapter.removeDevice(device)
                navigateToDeviceActivity(device)
            }

            override fun onPreAddToFavor(device: BleDevice) {
                showAddToFavorDialog(device)
            }

            override fun onPreDeleteFavor(address: String) {
                showDeleteFavorDeviceDialog(address)
            }
        })
        binding.b.addDrawerListener(object : DrawerLayout.DrawerListener {
            override fun onDrawerSlide(drawerView: View, slideOffset: Float) {
                // Any slide, on either side, marks the right page as showing; only a full close
                // clears it.
                rightSlideFragment.setPageShowing(true)
            }

            override fun onDrawerOpened(drawerView: View) {

            }

            override fun onDrawerClosed(drawerView: View) {
                rightSlideFragment.setPageShowing(false)
            }

            override fun onDrawerStateChanged(newState: Int) {

            }
        })
        // A change in favorites redraws the scan list's favor marks and updates the flags on
        // active devices.
        viewModel.getFavorDevices().observe(this) {
            adapter.notifyDataSetChanged()
            viewModel.updateActiveDeviceFavorState()
        }
        viewModel.getOnDeviceDiscoverEvent().observe(this, EventObserver {
            adapter.add(it)
        })
        viewModel.getRequestEnableBluetoothEvent().observe(this, EventObserver {
            requestEnableBluetooth()
        })
        viewModel.getRequestScanPermissionEvent().observe(this, EventObserver {
            pixelBleScanFragment.onPermissionUpdate(false)
        })
        viewModel.getSuggestRebootBluetoothEvent().observe(this, EventObserver {
            suggestRebootBluetooth()
        })
        viewModel.getNoNetEvent().observe(this, EventObserver {
            Utils.checkNetAndWarn(this)
        })
        val activeDeviceAdapter = PixelBleActiveDeviceListAdapter(this)
        activeDeviceAdapter.setListener(object : PixelBleActiveDeviceListAdapter.Listener {
            override fun onItemClick(device: BleDevice) {
                navigateToDeviceActivity(device)
            }

            override fun onDestroyClick(device: BleDevice) {
                // Ends the connection through EasyBLE; the active-device list updates through the
                // getActiveDevices observer.
                EasyBLE.getInstance().releaseConnection(device)
            }
        })
        pixelBleActiveConnectionFragment.setOnViewCreateCallback {
            pixelBleActiveConnectionFragment.setAdapter(activeDeviceAdapter)
            val activeDevices = viewModel.getActiveDevices()
            // Every update of active devices refreshes the adapter and then tells the fragment its
            // data changed.
            activeDevices.observe(this) {
                activeDeviceAdapter.refresh(it)
                pixelBleActiveConnectionFragment.onDataSetChange()
            }
        }
        viewModel.getLackLocationServiceEvent().observe(this, EventObserver {
            showLackLocationServicePrompt()
        })
        initViewPager()
        // An empty denied list means all were granted and scanning starts; otherwise the denial
        // time is saved, which requestPermission reads to hold back the dialog.
        permissionsRequester.setCallback {
            permissionRequesting = false
            if (it.isEmpty()) {
                viewModel.startScan()
            } else {
                BleApp.mmkv().encode("deny_scan_permission_time", System.currentTimeMillis())
            }
        }
        updateDialog = AppUpdateDialog(this, AppConfigHelper.getNewestApkInfo())
        // The false flag is passed on to Utils.checkAppUpdateAndPrompt along with the dialog built
        // from the newest APK info.
        Utils.checkAppUpdateAndPrompt(updateDialog!!, false)
        // Registered in onCreate because result launchers must be registered before the activity
        // starts.
        loginLauncher = registerForActivityResult(
            ActivityResultContracts.StartActivityForResult()) {
            //从登录页返回后重新获取用户信息
            Api.instance().getUserInfo(true, object : RespDataCallback<UserDetailInfo> {
                override fun onResponse(success: Boolean, code: Int, msg: String, data: UserDetailInfo?) {
                    // The fetch time is saved whether or not the request succeeded, then the ad
                    // and avatar state is refreshed.
                    BleApp.mmkv().encode("last_get_user_info_millis", System.currentTimeMillis())
                    if (Utils.isVip()) {
                        // A VIP user gets the close-all-ads action, which reaches onEvent here and
                        // destroys the banner.
                        EventBus.getDefault().post("top.valvanix.blehelper.ACTION_CLOSE_ALL_ADS")
                    }
                    updateAvatar()
                }
            })
        }
        // Logged-in users get a refreshed mine page in the start panel; others go to login and
        // come back through loginLauncher.
        binding.h.setOnClickListener {
            if (isLoggedIn()) {
                mineFragment.updateState()
                binding.b.openDrawer(Gravity.START)
            } else {
                Utils.goLogin(this, loginLauncher)
            }
        }
        binding.k.setOnClickListener {
            // Matches the exact texts that updateAvatar puts into getLoginPromptText; any other
            // value does nothing.
            val text = viewModel.getLoginPromptText().value
            when(text) {
                "开通VIP去广告" -> Utils.startActivity(this, Intent(this, OpenVipActivity::class.java))
                "登录去广告" -> Utils.goLogin(this, loginLauncher)
                else -> {}
            }
        }
        loadBannerAd()
        Api.instance().uploadDeviceInfo(this)
    }

    /**
     * Builds the permission list and a Chinese hint naming what is missing, then either shows only
     * the hint or asks through a dialog; permissionRequesting is cleared by deny or by the
     * requester callback.
     */
    fun requestPermission() {
        if (permissionRequesting) {
            return
        }
        val permissions: ArrayList<String>
        val tip: String
        val msg: Int
        val lastDenyTime = BleApp.mmkv().decodeLong("deny_scan_permission_time")
        // From Android 12 the scan and connect permissions are runtime permissions, so they are
        // checked and requested together with location.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            msg = R.string.req_location_and_scan_permission_msg
            // Each missing permission adds its name with a "、" separator; for example missing scan
            // and connect give "APP未获得搜索、连接、", and the trailing separator is cut off.
            var noPerPrompt = "APP未获得"
            if (!permissionsRequester.hasPermissions(mutableListOf(Manifest.permission.BLUETOOTH_SCAN))) {
                noPerPrompt += "搜索、"
            }
            if (!permissionsRequester.hasPermissions(mutableListOf(Manifest.permission.ACCESS_FINE_LOCATION))) {
                noPerPrompt += "定位、"
            }
            if (!permissionsRequester.hasPermissions(mutableListOf(Manifest.permission.BLUETOOTH_CONNECT))) {
                noPerPrompt += "连接、"
            }
            if (noPerPrompt.endsWith("、")) {
                noPerPrompt = noPerPrompt.substring(0, noPerPrompt.length - 1)
            }
            tip = "${noPerPrompt}权限，无法完成设备搜索"
            permissions = arrayListOf(
                Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.BLUETOOTH_SCAN,
                Manifest.permission.BLUETOOTH_CONNECT
            )
        } else {
            tip = "APP未获得定位权限，无法完成设备搜索"
            msg = R.string.req_location_permission_msg
            permissions = arrayListOf(
                Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION
            )
        }
        // When DateUtils.isSame with field 5 treats now and the saved denial time as the same,
        // only the hint toast is shown and no dialog.
        if (DateUtils.isSame(5, System.currentTimeMillis(), lastDenyTime)) {
            ToastUtils.showShort(tip)
        } else {
            permissionRequesting = true
            DefaultAlertDialog(this)
                .setTitle("权限申请")
                .setMessage(msg)
                .setNegativeButton(R.string.deny) { _ ->
                    permissionRequesting = false
                    // Saving the time here makes the next calls fall into the toast branch above.
                    BleApp.mmkv().encode("deny_scan_permission_time", System.currentTimeMillis())
                }
                .setPositiveButton("立即授权") { _ ->
                    permissionsRequester.checkAndRequest(permissions)
                }
                .setCancelable(false)
                .show()
        }
    }

    override fun onDestroy() {
        // Scanning stops, both ads are destroyed, and EventBus unregistration happens before super
        // so that no events arrive during teardown.
        viewModel.stopScan()
        instlAd?.destroy()
        bannerAd?.destroy()
        EventBus.getDefault().unregister(this)
        DataCleaner.cleanInternalCache(this)
        super.onDestroy()
        // A real exit, unlike a recreate, destroys the EasyBLE instance and ends the process with
        // exit code 0.
        if (!isRecreate) {
            EasyBLE.getInstance().destroy()
            exitProcess(0)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(action: String) {
        when(action) {
            "top.valvanix.blehelper.ACTION_CLOSE_MINE_SLIDE" -> binding.b.closeDrawer(Gravity.START)
            "top.valvanix.blehelper.ACTION_CLOSE_RIGHT_SLIDE" -> binding.b.closeDrawer(Gravity.END)
            "top.valvanix.blehelper.ACTION_ON_LOGIN_REQUIRED",
            "top.valvanix.blehelper.ACTION_ON_USER_INFO_GOT" -> {
                updateAvatar()
                binding.b.closeDrawer(Gravity.START)
            }
            "top.valvanix.blehelper.ACTION_RECREATE_ACTIVITY" -> {
                // Marks the coming destroy as a recreate so onDestroy skips the BLE teardown and
                // process exit.
                isRecreate = true
                binding.b.closeDrawer(Gravity.START)
            }
            "top.valvanix.blehelper.ACTION_RESCAN" -> viewModel.rescan(false)
            "top.valvanix.blehelper.ACTION_ON_DEVICE_ACTIVITY_DESTORYED" -> showInstlAd(false)
            "top.valvanix.blehelper.ACTION_CLOSE_ALL_ADS" -> destroyBannerAd()
            "cn.wandersnail.internal.ACTION_VIEW_USER_AGREEMENT" -> Intent(this, PixelBleWebViewActivity::class.java).apply {
                putExtra("title", "用户协议")
                putExtra("url", AppConfigHelper.getUserAgreementUrl())
            }.let(::startActivity)
            "cn.wandersnail.internal.ACTION_VIEW_PRIVACY_POLICY" -> Intent(this, PixelBleWebViewActivity::class.java).apply {
                putExtra("title", getString(R.string.privacy_policy))
                putExtra("url", AppConfigHelper.getPolicyUrl())
            }.let(::startActivity)
        }
    }

    override fun onResume() {
        super.onResume()
        // The first resume forces a rescan; later resumes restart the scan that onPause stopped.
        if (firstEnter) {
            firstEnter = false
            viewModel.rescan(true)
        } else {
            viewModel.startScan()
        }
        updateAvatar()
        if (Utils.isVip()) {
            EventBus.getDefault().post("top.valvanix.blehelper.ACTION_CLOSE_ALL_ADS")
        }
        // A flag set from outside shows the interstitial with force on the next resume.
        if (waitShowInstl) {
            waitShowInstl = false
            showInstlAd(true)
        }
    }

    override fun onPause() {
        super.onPause()
        // Scanning runs only while the screen is in front.
        viewModel.stopScan()
    }

    private fun showLackLocationServicePrompt() {
        DefaultAlertDialog(this)
            .setMessage(R.string.need_location_service)
            .setNegativeButton(R.string.cancel) { _ -> viewModel.stopScan() }
            .setPositiveButton(R.string.go_open) { _ -> startActivity(Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)) }
            .setCancelable(false)
            .show()
    }

    private fun initViewPager() {
        // Pager pages and tab titles share an index: 0 is available devices, 1 is connections.
        val fragmentList = arrayListOf<PixelBleBaseSimpleBindingFragment>(
            pixelBleScanFragment,
            pixelBleActiveConnectionFragment
        )
        val titles = arrayOf(getString(R.string.available_devices), getString(R.string.connections))
        binding.m.adapter = BaseFragmentPagerAdapter(supportFragmentManager, fragmentList)
        val commonNavigator = CommonNavigator(this)
        // Adjust mode spreads the tabs over the full navigator width.
        commonNavigator.isAdjustMode = true
        commonNavigator.adapter = object : CommonNavigatorAdapter() {
            override fun getCount(): Int {
                return titles.size
            }

            override fun getIndicator(context: Context): IPagerIndicator {
                val indicator = LinePagerIndicator(context)
                indicator.lineHeight = UiUtils.dp2pxF(2f)
                indicator.setColors(Utils.getColorByAttrId(context, R.attr.colorPrimary))
                // Wrap-content mode sizes the underline to the title width, 2 dp high in the
                // primary color.
                indicator.mode = LinePagerIndicator.MODE_WRAP_CONTENT
                return indicator
            }

            override fun getTitleView(context: Context, index: Int): IPagerTitleView {
                val titleView = ColorTransitionPagerTitleView(context)
                titleView.selectedColor = Utils.getColorByAttrId(context, R.attr.colorPrimary)
                titleView.normalColor = ContextCompat.getColor(context, R.color.subTextColor)
                titleView.text = titles[index]
                titleView.setOnClickListener {
                    // A tab click selects its page; ViewPagerHelper.bind below keeps the tabs in
                    // step with swipes.
                    binding.m.currentItem = index
                }
                return titleView
            }
        }
        binding.g.navigator = commonNavigator
        ViewPagerHelper.bind(binding.g, binding.m)
    }

    private fun goPeripheralMode() {
        Utils.checkNetAndWarn(this) {
            Utils.startActivity(this, Intent(this, PixelBleInitializeActivity::class.java))
        }
    }

    private fun requestEnableBluetooth() {
        // From Android 12 the app does not request enabling through the system intent and only
        // shows a toast; earlier versions get the system dialog, and a refusal is recorded in
        // onActivityResult.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            ToastUtils.showShort("蓝牙未开启，请手动开启蓝牙")
        } else {
            val intent = Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE)
            startActivityForResult(intent, REQUEST_CODE_ENABLE_BLUETOOTH)
        }
    }

    private fun suggestRebootBluetooth() {
        // From Android 12 only a toast is shown; earlier versions offer to restart Bluetooth from
        // a dialog.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            ToastUtils.showShort("无法开始搜索，建议重启蓝牙！")
        } else {
            DefaultAlertDialog(this)
                .setMessage(R.string.unable_to_start_scan_prompt)
                .setNegativeButton(R.string.cancel, null)
                .setPositiveButton(R.string.restart) { _ ->
                    EasyBLE.getInstance().bluetoothAdapter?.let {
                        // Only when disable() returns true is enabling requested, 1000 ms later,
                        // giving the adapter time to switch off.
                        if (it.disable()) {
                            binding.j.postDelayed({
                                requestEnableBluetooth()
                            }, 1000)
                        }
                    }
                }
                .setCancelable(false)
                .show()
        }
    }

    internal fun showDeleteFavorDeviceDialog(address: String) {
        DefaultAlertDialog(this)
            .setMessage(R.string.confirm_delete_favor_msg)
            .setNegativeButton(R.string.cancel, null)
            .setPositiveButton(R.string.ok) { _ -> viewModel.deleteFavor(address) }
            .show()
    }

    internal fun handleQuickConnect() {
        // The last connected device is stored as JSON; Gson returns null for a missing value, so
        // quick connect then does nothing.
        BleApp.mmkv().decodeString("last_connected_dev").let {
            val favor = BleApp.gson.fromJson(it, SimpleDevice::class.java)
            if (favor != null && EasyBLE.getInstance().bluetoothAdapter != null) {
                // Nothing opens without an adapter or when toBleDevice gives null.
                favor.toBleDevice(EasyBLE.getInstance().bluetoothAdapter!!)?.let {
                    navigateToDeviceActivity(it)
                }
            }
        }
    }

    private fun isLoggedIn(): Boolean {
        return !Api.instance().isLoginRequired()
    }

    /**
     * Shows the login prompt when logged out with ads allowed, or logged in with both ads and
     * payment allowed; for example logged in, ads on, payment off hides it.
     */
    internal fun updateAvatar() {
        viewModel.getShowLoginPrompt().setValue(
            if (!isLoggedIn() && AppConfigHelper.canAdShow()) {
                true
            } else {
                if (isLoggedIn()) {
                    AppConfigHelper.canAdShow() && AppConfigHelper.canPay()
                } else false
            }
        )
        if (isLoggedIn()) {
            // The avatar loads only when the cached login has a non-empty image URL; otherwise the
            // current image stays.
            val vo = Api.cache().get(LoginVO::class.java)
            val avatarUrl = vo?.getUserInfo()?.getFigureUrl()
            if (vo != null && avatarUrl != null && avatarUrl.isNotEmpty()) {
                Glide.with(this).load(vo.getUserInfo()!!.getFigureUrl()).into(binding.c)
            }
            // These two texts are the values the click handler on k matches.
            viewModel.getLoginPromptText().setValue("开通VIP去广告")
        } else {
            binding.c.setImageResource(R.drawable.default_avatar)
            viewModel.getLoginPromptText().setValue("登录去广告")
        }
    }

    internal fun navigateToDeviceActivity(device: BleDevice) {
        val intent = Intent(this, PixelBleDeviceActivity::class.java)
        // The alias comes from the saved favorite with the same address, and is set to null when
        // there is none.
        val favorDevice = viewModel.getFavorDevice(device.getAddress())
        device.setAlias(favorDevice?.getAlias())
        intent.putExtra("device", device)
        Utils.startActivity(this, intent)
    }

    internal fun showAddToFavorDialog(device: BleDevice) {
        val view = LayoutInflater.from(this)
            .inflate(R.layout.layout_favor, null)
        val etAlias = view.findViewById<EditText>(R.id.etAlias)
        val chkAutoConnect = view.findViewById<CheckBox>(R.id.chkAutoConnect)
        val dialog = DefaultAlertDialog(this)
        dialog.setTitle(R.string.add_device_to_favor)
        dialog.setContentViewPadding(0, 0, 0, 0)
        dialog.setContentView(view)
        dialog.setNegativeButton(R.string.cancel, null)
        dialog.setPositiveButton(R.string.ok) { _ ->
            val favor = FavorDevice(device.getAddress(), device.getName(), etAlias.text.toString(), chkAutoConnect.isChecked)
            viewModel.addFavorite(favor)
        }
        dialog.show()
    }

    /**
     * A loaded banner is stored and its container shown; a load failure or dismiss calls
     * destroyBannerAd. The platform of the last shown ad is passed as excepPlatform.
     */
    private fun loadBannerAd() = c_2.c(this, binding.a, false, 5000,
        onAdLoad = { bannerAd = it.ad
            if (bannerAd != null) {
                binding.a.visibility = View.VISIBLE
            }
        },
        adStateListener = object : AdStateListener {
            override fun onShow() {
                // After 500 ms the banner is measured without limits and its height capped at 0.6
                // of screen width; for example 1080 px wide caps an 800 px banner at 648 px.
                binding.a.postDelayed({
                    binding.a.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED)
                    var adHeight = binding.a.measuredHeight
                    if (adHeight > UiUtils.getDisplayScreenWidth() * 0.6) {
                        adHeight = (UiUtils.getDisplayScreenWidth() * 0.6).toInt()
                    }
                    binding.a.layoutParams.height = adHeight
                    binding.a.layoutParams = binding.a.layoutParams
                }, 500)
            }

            override fun onLoadFail() {
                destroyBannerAd()
            }

            override fun onClicked() {
            }

            override fun onDismiss() {
                destroyBannerAd()
            }
        },
        excepPlatform = BleApp.getInstance().adProvider?.getLatestShowAdPlatform()
    )

    /**
     * Clears the container, hides it and destroys the ad; null-safe, so calling it repeatedly is
     * harmless.
     */
    private fun destroyBannerAd() {
        binding.a.removeAllViews()
        binding.a.visibility = View.GONE
        bannerAd?.destroy()
        bannerAd = null
    }

    private fun showInstlAd(force: Boolean) {
        // The saved time of the last shown interstitial; the non-forced path returns while less
        // than or exactly 21600000 ms have passed since then.
        val adShowingMillis = BleApp.mmkv().decodeLong("last_file_main_inst_ad_showing_millis")
        // 非强制时，距上次展示超过6小时才再次展示
        if (!force && System.currentTimeMillis() - adShowingMillis <= 21600000L) {
            return
        }
        // A request starts only when no ad is held and none is loading; an ad that is already held
        // is not shown here again.
        if (instlAd == null && !loadingInstlAd) {
            canFinish = false
            loadingInstlAd = true
            // After 5000 ms back is allowed again and the loading flag cleared, even if no ad
            // callback arrived.
            binding.m.postDelayed({ canFinish = true;loadingInstlAd = false }, 5000)
            c_2.d(this, false, true, false, 5000,
                onAdLoad = {
                    instlAd = it.ad
                    loadingInstlAd = false
                },
                adStateListener = object : AdStateListener {
                    override fun onShow() {
                        canFinish = true
                        // The show time starts the interval that non-forced calls check.
                        BleApp.mmkv().encode("last_file_main_inst_ad_showing_millis", System.currentTimeMillis())
                    }

                    override fun onLoadFail() {
                        canFinish = true
                        instlAd = null
                    }

                    override fun onClicked() {
                        canFinish = true
                    }

                    override fun onDismiss() {
                        canFinish = true
                        // A dismissed ad is destroyed and dropped, so the next call can load a new
                        // one.
                        instlAd?.destroy()
                        instlAd = null
                    }
                },
                excepPlatform = BleApp.getInstance().adProvider?.getLatestShowAdPlatform())
        }
    }
}
