/*
 * Hosts the main screen of a BLE scanning tool: a two-page pager of available devices and active
 * connections, a menu dialog, and left and right drawers. Most state sits in MainViewModel; this
 * activity observes its events, turning them into dialogs, permission requests, Bluetooth-enable
 * requests and navigation to DeviceActivity. Scanning follows the lifecycle: it starts or rescans
 * in onResume and stops in onPause and onDestroy. EventBus string actions from other screens
 * trigger rescans, drawer closing, ad teardown and avatar refresh. Unless an
 * ACTION_RECREATE_ACTIVITY event was received first, destroying this activity ends the whole
 * process.
 */
package cn.wandersnail.bleutility.ui.standard.main

import android.Manifest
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
import androidx.core.content.ContextCompat
import androidx.drawerlayout.widget.DrawerLayout
import cn.wandersnail.ad.core.AdStateListener
import cn.wandersnail.ad.core.BannerAd
import cn.wandersnail.ad.core.InstlAd
import cn.wandersnail.ble.EasyBLE
import cn.wandersnail.bleutility.MyApplication
import cn.wandersnail.bleutility.data.local.entity.FavorDevice
import cn.wandersnail.bleutility.databinding.MainActivityBinding
import cn.wandersnail.bleutility.entity.BleDevice
import cn.wandersnail.bleutility.entity.SimpleDevice
import cn.wandersnail.bleutility.model.AppConfigHelper
import cn.wandersnail.bleutility.model.SplashAdHelper
import cn.wandersnail.bleutility.ui.common.activity.ScanQrCodeActivity
import cn.wandersnail.bleutility.ui.common.dialog.MenuDialog
import cn.wandersnail.bleutility.ui.common.dialog.RecommendAppDialog
import cn.wandersnail.bleutility.ui.common.dialog.RecommendUniversalDialog
import cn.wandersnail.bleutility.ui.standard.BaseBindingActivity
import cn.wandersnail.bleutility.ui.standard.BaseSimpleBindingFragment
import cn.wandersnail.bleutility.ui.standard.dev.DeviceActivity
import cn.wandersnail.bleutility.ui.standard.mine.MineFragment
import cn.wandersnail.bleutility.ui.standard.others.SettingsActivity
import cn.wandersnail.bleutility.ui.standard.peripheral.InitializeActivity
import cn.wandersnail.bleutility.util.Utils
import cn.wandersnail.commons.helper.PermissionsRequester2
import cn.wandersnail.commons.util.DataCleaner
import cn.wandersnail.commons.util.DateUtils
import cn.wandersnail.commons.util.ToastUtils
import cn.wandersnail.commons.util.UiUtils
import cn.wandersnail.internal.api.Api
import cn.wandersnail.internal.api.entity.resp.LoginVO
import cn.wandersnail.internal.appupdater.AppUpdateDialog
import cn.wandersnail.internal.entity.EventObserver
import cn.wandersnail.internal.uicommon.privacy.PrivacyMgr
import cn.wandersnail.internal.utils.AppInfoUtil
import cn.wandersnail.internal.utils.MarketUtil
import cn.wandersnail.widget.dialog.DefaultAlertDialog
import cn.wandersnail.widget.listener.RejectFastItemClickListener
import cn.wandersnail.widget.viewpager.BaseFragmentPagerAdapter
import com.bumptech.glide.Glide
import com.tencent.mmkv.MMKV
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
import top.valvanix.blehelper.R
import java.util.Locale
import java.util.regex.Pattern
import kotlin.system.exitProcess

class MainActivity : BaseBindingActivity<MainViewModel, MainActivityBinding>() {
    /**
     * Set from the banner load callback and cleared by destroyBannerAd; while null, the banner
     * container stays hidden.
     */
    private var bannerAd: BannerAd? = null
    /**
     * Guards against starting a second interstitial load while one is in flight; cleared in the
     * load callback.
     */
    private var loadingInstlAd = false
    private var instlAd: InstlAd? = null
    private var menuDialog: MenuDialog? = null
    /**
     * True from showing the permission dialog until the user denies it or the requester callback
     * fires, so repeated scan-permission events cannot stack dialogs.
     */
    private var permissionRequesting = false
    private var scanFilterDialog: ScanFilterDialog? = null
    private var updateDialog: AppUpdateDialog? = null
    /**
     * Set by ACTION_RECREATE_ACTIVITY and reset in onCreate; onDestroy reads it to decide whether
     * to end the process.
     */
    private var isRecreate = false
    /**
     * Lets onResume tell the first resume, which may show the recommendation dialog or rescan,
     * from later ones, which only call startScan.
     */
    private var firstEnter = true
    /**
     * Lazy, so the requester is built only on first use, after the activity exists.
     */
    private val permissionsRequester: PermissionsRequester2 by lazy {
        PermissionsRequester2(this)
    }

    /**
     * Internal rather than private so other classes in this package can reach the scan page
     * directly.
     */
    internal val scanFragment = ScanFragment()
    private val mineFragment = MineFragment()
    private val rightSlideFragment = MainRightSlideFragment()
    private val activeConnectionFragment = ActiveConnectionFragment()

    /**
     * Clears and hides the container before destroying the ad, so no stale ad view stays on
     * screen; safe to call when no banner was loaded.
     */
    private fun destroyBannerAd() {
        binding.a.removeAllViews()
        binding.a.visibility = View.GONE
        bannerAd?.destroy()
        bannerAd = null
    }

    /**
     * Runs on every construction of this activity, before onCreate, so the native library is
     * loaded before any code here needs it.
     */
    init {
        System.loadLibrary("app-native")
    }

    /**
     * The InitializeActivity start is passed as the callback to Utils.checkNetAndWarn.
     */
    private fun goPeripheralMode() {
        Utils.checkNetAndWarn(this) { Utils.startActivity(this, Intent(this, InitializeActivity::class.java)) }
    }

    @Suppress("DEPRECATION")
    private fun handleQuickConnect() {
        // Reads the JSON snapshot of the last connected device; if nothing is stored, Gson returns
        // null for a null string and the method does nothing.
        val json = MMKV.defaultMMKV().decodeString("last_connected_dev")
        val device = MyApplication.gson.fromJson<SimpleDevice>(json, SimpleDevice::class.java)
        // Also bails out when EasyBLE has no adapter; toBleDevice can still return null, in which
        // case no navigation happens.
        if (device != null && EasyBLE.getInstance().bluetoothAdapter != null) {
            val bleDevice = device.toBleDevice(EasyBLE.getInstance().bluetoothAdapter!!)
            if (bleDevice != null) {
                navigateToDeviceActivity(bleDevice)
            }
        }
    }
    
    /**
     * Fragment order and title order must match: index 0 is the scan page and index 1 the
     * connections page, because getTitleView uses the index both for the label and for the page to
     * select.
     */
    private fun initViewPager() {
        val fragments: ArrayList<BaseSimpleBindingFragment> = arrayListOf(scanFragment, activeConnectionFragment)
        val titles = arrayOf(getString(R.string.available_devices), getString(R.string.connections))
        binding.l.adapter = BaseFragmentPagerAdapter(supportFragmentManager, fragments)
        val commonNavigator = CommonNavigator(this)
        // Adjust mode spreads the two titles across the navigator width instead of letting them
        // scroll.
        commonNavigator.isAdjustMode = true
        commonNavigator.adapter = object : CommonNavigatorAdapter() {
            override fun getCount(): Int {
                return titles.size
            }

            override fun getIndicator(context: Context): IPagerIndicator {
                val indicator = LinePagerIndicator(context)
                indicator.lineHeight = UiUtils.dp2pxF(2f)
                indicator.setColors(Utils.getColorByAttrId(context, com.kwad.sdk.R.attr.colorPrimary))
                indicator.mode = LinePagerIndicator.MODE_WRAP_CONTENT
                return indicator
            }

            override fun getTitleView(context: Context, i: Int): IPagerTitleView {
                val titleView = ColorTransitionPagerTitleView(context)
                titleView.selectedColor = Utils.getColorByAttrId(context, com.kwad.sdk.R.attr.colorPrimary)
                titleView.normalColor = ContextCompat.getColor(context, R.color.subTextColor)
                titleView.text = titles[i]
                // Tapping a title selects its page; ViewPagerHelper.bind below keeps the indicator
                // in step when the pager is swiped.
                titleView.setOnClickListener {
                    binding.l.currentItem = i
                }
                return titleView
            }
        }
        binding.g.navigator = commonNavigator
        ViewPagerHelper.bind(binding.g, binding.l)
    }

    /**
     * Logged in means the API no longer reports that a login is required.
     */
    private fun isLoggedIn(): Boolean {
        return !Api.instance().isLoginRequired
    }

    @Suppress("DEPRECATION")
    private fun loadBannerAd() {
        // Loads into binding.a; the container is made visible only once the callback delivers a
        // non-null ad.
        SplashAdHelper.loadBannerAd(
            this,
            binding.a, false, 5000, {
                bannerAd = it.ad
                if (bannerAd != null) {
                    binding.a.visibility = View.VISIBLE
                }
            }, object : AdStateListener {
                override fun onClicked() {

                }

                // A dismissed ad and a failed load both go through destroyBannerAd, hiding the
                // container and dropping the ad reference.
                override fun onDismiss() {
                    destroyBannerAd()
                }

                override fun onLoadFail() {
                    destroyBannerAd()
                }

                override fun onShow() {
                    // Measuring is deferred by 500 ms so the ad's content is in place before
                    // measure(0, 0) reads its natural height.
                    binding.a.postDelayed({
                        binding.a.measure(0, 0)
                        var height = binding.a.measuredHeight
                        // Height is capped at 60% of screen width; for example, a 1080 px wide
                        // screen caps it at 648 px, so a measured 800 px banner is set to 648 px.
                        if (height > UiUtils.getDisplayScreenWidth() * 0.6) {
                            //避免banner太高，最高为屏幕宽度的60%
                            height = (UiUtils.getDisplayScreenWidth() * 0.6).toInt()
                        }
                        val params = binding.a.layoutParams
                        params.height = height
                        binding.a.layoutParams = params
                    }, 500)
                }
            },
            MyApplication.instance.adProvider?.latestShowAdPlatform
        )
    }

    /**
     * Looks up the alias of a saved favorite with the same address (null if there is none), puts
     * the device into the intent as extra "device" and opens DeviceActivity.
     */
    internal fun navigateToDeviceActivity(device: BleDevice) {
        val intent = Intent(this, DeviceActivity::class.java)
        //拿到设备别名
        device.alias = viewModel.getFavorDevice(device.address)?.alias
        intent.putExtra("device", device)
        Utils.startActivity(this, intent)
    }

    /**
     * Inflates layout_favor for the alias field and auto-connect checkbox; only the OK button
     * saves, building a FavorDevice from the device address, name, typed alias and checkbox state.
     */
    internal fun showAddToFavorDialog(device: BleDevice) {
        val view = LayoutInflater.from(this).inflate(R.layout.layout_favor, null)
        val editText: EditText = view.findViewById(R.id.etAlias)
        val chkAutoConnect: CheckBox = view.findViewById(R.id.chkAutoConnect)
        val dialog = DefaultAlertDialog(this).setTitle(R.string.add_device_to_favor).setContentViewPadding(0, 0, 0, 0)
            .setContentView(view).setNegativeButton(R.string.cancel, null)
            .setPositiveButton(R.string.ok) {
                viewModel.addFavorite(
                    FavorDevice(device.address, device.name, editText.text.toString(), chkAutoConnect.isChecked)
                )
            }
        dialog.show()
    }

    /**
     * Deletion happens only after the user confirms; cancel closes the dialog with no action.
     */
    internal fun showDeleteFavorDeviceDialog(address: String) {
        DefaultAlertDialog(this).setMessage(R.string.confirm_delete_favor_msg).setNegativeButton(R.string.cancel, null)
            .setPositiveButton(R.string.ok) { viewModel.deleteFavor(address) }.show()
    }

    /**
     * Called when a device screen is destroyed; an interstitial is loaded only when the stored
     * last-show time and now are not reported the same by DateUtils.isSame(5, ...), no ad is held
     * and none is loading.
     */
    private fun showInstlAd() {
        val diff = DateUtils.isSame(5, MMKV.defaultMMKV().decodeLong("last_file_main_inst_ad_showing_millis"), System.currentTimeMillis())
        if (!diff && instlAd == null && !loadingInstlAd) {
            // Back presses are ignored from the start of the load until any listener callback sets
            // canFinish back to true, so an ad cannot appear over a screen that is closing.
            canFinish = false
            loadingInstlAd = true
            @Suppress("DEPRECATION")
            SplashAdHelper.loadInstlAd(
                this, false, true, false, 5000, { adBean ->
                    instlAd = adBean.ad
                    loadingInstlAd = false
                }, object : AdStateListener {
                    override fun onClicked() {
                        canFinish = true
                    }

                    override fun onDismiss() {
                        canFinish = true
                        instlAd?.destroy()
                    }

                    override fun onLoadFail() {
                        canFinish = true
                    }

                    override fun onShow() {
                        canFinish = true
                        // The last-show time is written only when the ad actually shows, so a
                        // failed or dismissed-before-show load does not block the next attempt.
                        MMKV.defaultMMKV().encode("last_file_main_inst_ad_showing_millis", System.currentTimeMillis())
                    }
                },
                MyApplication.instance.adProvider?.latestShowAdPlatform
            )
        }
    }

    /**
     * Not cancelable, so the user must choose: cancel stops the pending scan, while the other
     * button opens the system location settings.
     */
    private fun showLackLocationServicePrompt() {
        DefaultAlertDialog(this).setMessage(R.string.need_location_service).setNegativeButton(R.string.cancel) {
            viewModel.stopScan()
        }.setPositiveButton(R.string.go_open) {
            startActivity(Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS))
        }.setCancelable(false).show()
    }

    /**
     * On Android 12 and later only a toast is shown; on older versions the user may confirm a
     * restart, which disables the adapter and, if disable() returns true, asks to enable it again
     * after 1000 ms.
     */
    private fun suggestRebootBluetooth() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            ToastUtils.showShort("无法开始搜索，建议重启蓝牙！")
        } else {
            DefaultAlertDialog(this).setMessage(R.string.unable_to_start_scan_prompt)
                .setNegativeButton(R.string.cancel, null).setPositiveButton(R.string.restart) {
                    if (EasyBLE.getInstance().bluetoothAdapter?.disable() == true) {
                        binding.j.postDelayed(
                            {
                                requestEnableBluetooth()
                            }, 1000
                        )
                    }
                }.setCancelable(false).show()
        }
    }

    /**
     * On Android 12 and later the user is told by toast to turn Bluetooth on themselves; earlier
     * versions launch the system enable request, whose result onActivityResult handles under
     * REQUEST_CODE_ENABLE_BLUETOOTH.
     */
    private fun requestEnableBluetooth() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            ToastUtils.showShort("蓝牙未开启，请手动开启蓝牙")
        } else {
            startActivityForResult(Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), REQUEST_CODE_ENABLE_BLUETOOTH)
        }
    }

    /**
     * Picks the permission set and messages by API level, then either shows a rationale dialog or,
     * if the user denied within the period checked by DateUtils.isSame(5, ...), only a toast
     * naming what is missing.
     */
    private fun requestScanPermission() {
        if (permissionRequesting) return
        val mmkv = MMKV.defaultMMKV()
        val lastDenyScanPermissionTime = mmkv.decodeLong("deny_scan_permission_time")
        val msgId: Int
        val permissions: ArrayList<String>
        val prompt: String
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            msgId = R.string.req_location_and_scan_permission_msg
            var p = "APP未获得"
            // Each missing permission appends its word plus a separator; with scan and connect
            // missing but location granted, the prompt holds those two words joined by one
            // separator, and the trailing separator is trimmed below.
            if (!permissionsRequester.hasPermissions(mutableListOf("android.permission.BLUETOOTH_SCAN"))) {
                p += "搜索、"
            }
            if (!permissionsRequester.hasPermissions(mutableListOf(Manifest.permission.ACCESS_FINE_LOCATION))) {
                p += "定位、"
            }
            if (!permissionsRequester.hasPermissions(mutableListOf("android.permission.BLUETOOTH_CONNECT"))) {
                p += "连接、"
            }
            if (p.endsWith("、")) {
                p = p.substring(0, p.length - 1)
            }
            prompt = "$p权限，无法完成设备搜索"
            // All four permissions are requested together even if some are already granted; the
            // requester's callback reports only those still denied.
            permissions = arrayListOf(
                Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION,
                "android.permission.BLUETOOTH_SCAN",
                "android.permission.BLUETOOTH_CONNECT"
            )
        } else {
            msgId = R.string.req_location_permission_msg
            permissions = arrayListOf(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION)
            prompt = "APP未获得定位权限，无法完成设备搜索"
        }
        val diff = DateUtils.isSame(5, System.currentTimeMillis(), lastDenyScanPermissionTime)
        // Denying in the dialog and denials reported to the requester callback both store
        // deny_scan_permission_time, which moves later calls to the toast branch.
        if (!diff) {
            permissionRequesting = true
            DefaultAlertDialog(this).setTitle("权限申请").setMessage(msgId).setNegativeButton(R.string.deny) {
                permissionRequesting = false
                mmkv.encode("deny_scan_permission_time", System.currentTimeMillis())
            }.setPositiveButton("立即授权") { permissionsRequester.checkAndRequest(permissions) }.setCancelable(false).show()
        } else {
            ToastUtils.showShort(prompt)
        }
    }

    /**
     * Both branches return binding.k, whose left padding is then set: 55 dp normally, 20 dp when
     * the avatar is hidden.
     */
    private fun updateAvatar() {
        var showAvatar = true
        val consume = if (isLoggedIn()) {
            val vo = Api.cache().get(LoginVO::class.java)
            // The avatar URL is loaded only if it is present and non-empty; otherwise the image
            // view keeps whatever it showed before.
            val loadUrl = vo?.userInfo?.figureUrl != null && (vo.userInfo?.figureUrl?.length ?: 0) > 0
            if (loadUrl) {
                Glide.with(this).load(vo?.userInfo?.figureUrl).into(binding.c)
            }
            viewModel.showLoginPrompt.value = false
            viewModel.showAvatar.value = true
            binding.k
        } else {
            // When logged out, the avatar is hidden only if the app config reports both canShowAd
            // and canPay as false; a missing config keeps it shown.
            AppConfigHelper.getAppConfig()?.universal?.run {
                if (canShowAd == false && canPay == false) {
                    showAvatar = false
                }
            }
            viewModel.showAvatar.value = showAvatar
            binding.c.setImageResource(R.drawable.default_avatar)
            // The login prompt shows only when ads may be shown.
            viewModel.showLoginPrompt.value = MyApplication.instance.canAdShow()
            binding.k
        }
        var dp = 55f
        if (!showAvatar) {
            //不显示头像时，标题左边距减小
            dp = 20f
        }
        consume.setPadding(UiUtils.dp2px(dp), 0, 0, 0)
    }

    override fun getLayoutId(): Int {
        return R.layout.main_activity
    }

    override fun getViewModelClass(): Class<MainViewModel> {
        return MainViewModel::class.java
    }

    /**
     * Only RESULT_OK is processed for the QR scan; any other result for the Bluetooth-enable
     * request records the refusal in the view model.
     */
    @Suppress("DEPRECATION")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == RESULT_OK) {
            if (requestCode == REQUEST_CODE_SCAN_QR_CODE) {
                data?.run {
                    getStringExtra("result")?.let {
                        // The pattern needs six uppercase hex pairs joined by colons, so the text
                        // is uppercased first; e.g. a result containing "aa:bb:cc:dd:ee:ff" yields
                        // "AA:BB:CC:DD:EE:FF", the upper-case form getRemoteDevice expects.
                        val p = Pattern.compile("[0-9A-F]{2}(:[0-9A-F]{2}){5}")
                        val matcher = p.matcher(it.uppercase(Locale.ENGLISH))
                        if (matcher.find()) {
                            // Only the first address found in the scanned text is used; with no
                            // adapter nothing happens.
                            EasyBLE.getInstance().bluetoothAdapter?.getRemoteDevice(matcher.group())?.let {
                                navigateToDeviceActivity(BleDevice(it))
                            }
                        } else {
                            ToastUtils.showShort(R.string.invalid_qr_code)
                        }
                    }
                }
            }
        } else if (requestCode == REQUEST_CODE_ENABLE_BLUETOOTH) {
            viewModel.refuseEnableBt = true
        }
    }

    /**
     * False only while an interstitial load is in progress; see showInstlAd.
     */
    private var canFinish = true

    /**
     * Checks in order: close the START drawer, else the END drawer, else, if allowed to finish,
     * show the recommended-apps dialog when there are recommendations and ads and personalized ads
     * are enabled, otherwise perform the normal back action.
     */
    override fun onBackPressed() {
        if (binding.b.isDrawerOpen(Gravity.START)) {
            binding.b.closeDrawer(Gravity.START)
        } else if (binding.b.isDrawerOpen(Gravity.END)) {
            binding.b.closeDrawer(Gravity.END)
        } else if (canFinish) {
            val recommendApps = AppConfigHelper.getAppConfig()?.recommendApps
            if (!recommendApps.isNullOrEmpty() && MyApplication.instance.canAdShow() && PrivacyMgr.isPersonalAdsEnabled()) {
                RecommendAppDialog(this, recommendApps).show()
            } else {
                super.onBackPressed()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A new instance starts with isRecreate false, so it ends the process on destroy unless it
        // gets the recreate event first.
        isRecreate = false
        title = AppInfoUtil.getAppName()
        // The guard avoids registering the same subscriber twice with EventBus.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
        binding.setViewModel(viewModel)
        // Item order here must match the positions handled in onMenuItemClick: 0 filter, 1 QR
        // scan, 2 peripheral mode, 3 settings.
        val dialog = MenuDialog(
            this, listOf(
                MenuDialog.Item(R.drawable.ic_filter, R.string.search_filtering),
                MenuDialog.Item(R.drawable.ic_scan_qr_code, R.string.scan_connect),
                MenuDialog.Item(R.drawable.ic_bt_peripheral, R.string.peripheral_mode),
                MenuDialog.Item(R.drawable.ic_setting, R.string.settings)
            )
        )
        menuDialog = dialog
        dialog.setOnItemClickListener(RejectFastItemClickListener(600, AdapterView.OnItemClickListener { parent, view, position, id ->
            onMenuItemClick(this, parent, view, position, id)
        }))
        binding.d.setOnClickListener { menuDialog!!.show() }
        // Quick connect runs only after the network check callback.
        binding.e.setOnClickListener {
            Utils.checkNetAndWarn(this) { handleQuickConnect() }
        }
        // binding.j and binding.i are both given the full display width.
        var params = binding.j.layoutParams
        params.width = UiUtils.getDisplayScreenWidth()
        binding.j.layoutParams = params
        params = binding.i.layoutParams
        params.width = UiUtils.getDisplayScreenWidth()
        binding.i.layoutParams = params
        // Locked closed means the drawers cannot be swiped open; they open only through the
        // openDrawer calls in this class.
        binding.b.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED)
        // State loss is allowed so the commit does not throw if state was already saved.
        val transaction = supportFragmentManager.beginTransaction()
        transaction.replace(R.id.slideMenu, mineFragment)
        transaction.replace(R.id.rightSlideLayout, rightSlideFragment)
        transaction.commitAllowingStateLoss()
        scanFilterDialog = ScanFilterDialog(this, viewModel)
        val scanAdapter = ScanListAdapter(this, viewModel)
        // Adapter, refresh listener and observer are attached only once the fragment's view
        // exists; the observer also rechecks isViewCreated before notifying.
        scanFragment.setOnViewCreateCallback {
            scanFragment.setAdapter(scanAdapter)
            scanFragment.setRefreshListener {
                viewModel.rescan(true)
            }
            viewModel.availableDeviceChangeEvent.observe(this, EventObserver {
                if (scanFragment.isViewCreated()) {
                    scanFragment.onDataSetChange()
                }
            })
        }
        scanAdapter.setListener(object : ScanListAdapter.Listener {
            // Opens the END drawer and posts the selected item to EventBus, for subscribers of
            // ScanItem.
            override fun onAdvertiseDataSelect(item: ScanItem) {
                binding.b.openDrawer(Gravity.END)
                EventBus.getDefault().post(item)
            }

            // The device is removed from the scan list before navigating to its detail screen.
            override fun onConnectClick(device: BleDevice) {
                scanAdapter.removeDevice(device)
                navigateToDeviceActivity(device)
            }

            override fun onPreAddToFavor(device: BleDevice) {
                showAddToFavorDialog(device)
            }

            override fun onPreDeleteFavor(address: String) {
                showDeleteFavorDeviceDialog(address)
            }
        })
        // Any slide marks the right-side page as showing, and a full close marks it hidden; open
        // and state changes are ignored.
        binding.b.addDrawerListener(object : DrawerLayout.DrawerListener {
            override fun onDrawerSlide(drawerView: View, slideOffset: Float) {
                rightSlideFragment.setPageShowing(true)
            }

            override fun onDrawerOpened(drawerView: View) {}
            override fun onDrawerClosed(drawerView: View) {
                rightSlideFragment.setPageShowing(false)
            }

            override fun onDrawerStateChanged(newState: Int) {}
        })
        // A change in favorites redraws the scan list and refreshes the favorite state of active
        // devices.
        viewModel.favorDevices.observe(this) {
            scanAdapter.notifyDataSetChanged()
            viewModel.updateActiveDeviceFavorState()
        }
        viewModel.onDeviceDiscoverEvent.observe(this, EventObserver { devices -> scanAdapter.add(devices) })
        viewModel.requestEnableBluetoothEvent.observe(this, EventObserver { requestEnableBluetooth() })
        viewModel.requestScanPermissionEvent.observe(this, EventObserver { requestScanPermission() })
        viewModel.suggestRebootBluetoothEvent.observe(this, EventObserver { suggestRebootBluetooth() })
        viewModel.noNetEvent.observe(this, EventObserver { Utils.checkNetAndWarn(this) })
        val activeDevicesAdapter = ActiveDeviceListAdapter(this)
        activeDevicesAdapter.setListener(object : ActiveDeviceListAdapter.Listener {
            override fun onDestroyClick(device: BleDevice) {
                EasyBLE.getInstance().releaseConnection(device)
            }

            override fun onItemClick(device: BleDevice) {
                navigateToDeviceActivity(device)
            }
        })
        // Like the scan page, the connections page binds its adapter and observes activeDevices
        // only after its view is created.
        activeConnectionFragment.setOnViewCreateCallback {
            activeConnectionFragment.setAdapter(activeDevicesAdapter)
            val data = viewModel.activeDevices
            data.observe(this) {
                activeDevicesAdapter.refresh(it)
                activeConnectionFragment.onDataSetChange()
            }
        }
        viewModel.lackLocationServiceEvent.observe(this, EventObserver { showLackLocationServicePrompt() })
        initViewPager()
        // Called when a request finishes: no denials start the scan, any denial records the time
        // used by requestScanPermission.
        permissionsRequester.setCallback { deniedPermissions: List<String> ->
            permissionRequesting = false
            if (deniedPermissions.isEmpty()) {
                viewModel.startScan()
            } else {
                MMKV.defaultMMKV().encode("deny_scan_permission_time", System.currentTimeMillis())
            }
        }
        // The second argument to checkAppUpdateAndPrompt is false here.
        updateDialog = AppUpdateDialog(this, AppConfigHelper.getNewestApkInfo())
        Utils.checkAppUpdateAndPrompt(updateDialog!!, false)
        // Logged-in users get the START drawer with refreshed state; others are sent to login.
        binding.h.setOnClickListener {
            if (isLoggedIn()) {
                mineFragment.updateState()
                binding.b.openDrawer(Gravity.START)
            } else {
                Utils.goLogin(this)
            }
        }
        loadBannerAd()
    }

    /**
     * Scanning and ads are released first; then, unless the activity is being recreated, the
     * application is notified, EasyBLE is destroyed and the process exits with status 0.
     */
    override fun onDestroy() {
        viewModel.stopScan()
        instlAd?.destroy()
        bannerAd?.destroy()
        EventBus.getDefault().unregister(this)
        // Clears the app's internal cache on every destroy, recreation included.
        DataCleaner.cleanInternalCache(this)
        super.onDestroy()
        if (!isRecreate) {
            MyApplication.instance.onKillProcess()
            EasyBLE.getInstance().destroy()
            exitProcess(0)
        }
    }

    /**
     * Runs on the main thread, so each branch may touch views and the view model directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(action: String) {
        when (action) {
            "cn.wandersnail.bleutility.ACTION_RESCAN" -> viewModel.rescan(false)
            "cn.wandersnail.bleutility.ACTION_RECREATE_ACTIVITY" -> {
                // Flags the next onDestroy as a recreation so it does not end the process.
                isRecreate = true
                binding.b.closeDrawer(Gravity.START)
            }
            "cn.wandersnail.bleutility.ACTION_ON_DEVICE_ACTIVITY_DESTORYED" -> showInstlAd()
            "cn.wandersnail.bleutility.ACTION_CLOSE_MINE_SLIDE" -> binding.b.closeDrawer(Gravity.START)
            "cn.wandersnail.bleutility.ACTION_CLOSE_ALL_ADS" -> destroyBannerAd()
            "cn.wandersnail.bleutility.ACTION_ON_LOGIN_REQUIRED" -> {
                updateAvatar()
                binding.b.closeDrawer(Gravity.START)
            }
            "cn.wandersnail.bleutility.ACTION_CLOSE_RIGHT_SLIDE" -> binding.b.closeDrawer(Gravity.END)
        }
    }

    /**
     * Stopping the scan on pause pairs with the startScan or rescan in onResume.
     */
    override fun onPause() {
        super.onPause()
        viewModel.stopScan()
    }

    @Suppress("DEPRECATION")
    override fun onResume() {
        super.onResume()
        // The first resume may show the universal-debugging recommendation once per day, and only
        // for non-VIP users when the config enables it, ads may show and personalized ads are
        // enabled; otherwise it rescans.
        if (firstEnter) {
            firstEnter = false
            // The stored time is written before the dialog shows, so the dialog is not offered
            // again that day even if the user ignores it.
            val diff = DateUtils.isToday(MMKV.defaultMMKV().decodeLong("last_show_recommand_universal_millis"))
            if (!diff && !Utils.isVip() && AppConfigHelper.getAppConfig()?.recommendUniversalDebugging == true &&
                MyApplication.instance.canAdShow() && PrivacyMgr.isPersonalAdsEnabled()) {
                MMKV.defaultMMKV().encode("last_show_recommand_universal_millis", System.currentTimeMillis())
                RecommendUniversalDialog(this, object : RecommendUniversalDialog.Callback {
                    override fun onIgnore(): Boolean {
                        viewModel.rescan(true)
                        return true
                    }

                    override fun onViewDetail(): Boolean {
                        // Any exception from opening the app market is swallowed; the callback
                        // still returns true.
                        try {
                            MarketUtil.navigateToAppMarket(
                                this@MainActivity,
                                "cn.wandersnail.universaldebugging",
                                "huawei,xiaomi,oppo,vivo,tencent,pp,wandoujia",
                                "https://appgallery.huawei.com/app/C105371117"
                            )
                        } catch (e: Exception) {
                        }
                        return true
                    }
                }).show()
            } else {
                viewModel.rescan(true)
            }
        } else {
            viewModel.startScan()
        }
        // The avatar is refreshed on every resume; for VIP users a close-all-ads action is posted,
        // which this activity's own onEvent receives and which destroys the banner.
        updateAvatar()
        if (Utils.isVip()) {
            EventBus.getDefault().post("cn.wandersnail.bleutility.ACTION_CLOSE_ALL_ADS")
        }
    }

    companion object {
        /**
         * Request codes for the Bluetooth-enable and QR-scan activities, matched in
         * onActivityResult.
         */
        private const val REQUEST_CODE_ENABLE_BLUETOOTH = 100
        private const val REQUEST_CODE_SCAN_QR_CODE = 101

        /**
         * Static handler for menu items, reached through the RejectFastItemClickListener set in
         * onCreate; the menu dialog is dismissed after any position.
         */
        @JvmStatic
        fun onMenuItemClick(activity: MainActivity, parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
            when (position) {
                0 -> activity.scanFilterDialog?.show()
                1 -> Utils.checkNetAndWarn(activity) { activity.startActivityForResult(Intent(activity, ScanQrCodeActivity::class.java), REQUEST_CODE_SCAN_QR_CODE) }
                // With no active devices, peripheral mode opens at once; otherwise the user must
                // confirm, and all connections are destroyed before it opens.
                2 -> if (activity.viewModel.activeDevices.value!!.isEmpty()) activity.goPeripheralMode() else DefaultAlertDialog(activity)
                    .setMessage(R.string.open_peripheral_mode_destroy_all_connections_warn)
                    .setNegativeButton(R.string.cancel, null)
                    .setPositiveButton(R.string.ok) {
                        activity.viewModel.destroyAllConnections()
                        activity.goPeripheralMode()
                    }.show()
                3 -> Utils.startActivity(activity, Intent(activity, SettingsActivity::class.java))
            }
            activity.menuDialog!!.dismiss()
        }
    }
}
