/*
 * Runs the main Bluetooth LE screen. It wires a two-page pager (scan results and active
 * connections) and two drawers to PixelBleMainViewModel, and turns the view model's LiveData and
 * one-shot events into list refreshes, dialogs, and permission or Bluetooth-enable requests.
 * Scanning follows the visible lifecycle: onResume starts or restarts it, and onPause and
 * onDestroy stop it. onCreate chains notification, storage and phone-state prompts, keeping their
 * last-request times in MMKV and reading them back before asking again. Ads are staged through
 * shared flags: loadAd marks a splash or full-video ad as pending, showAd on a later resume
 * displays it, and canFinish holds off the back-press exit while an ad may appear.
 */
package top.valvanix.blehelper.ui.main

import android.annotation.SuppressLint
import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.core.app.NotificationManagerCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.Fragment
import cn.wandersnail.ble.f0_2
import cn.wandersnail.commons.util.d0_2
import cn.wandersnail.commons.util.f_2
import cn.wandersnail.commons.util.g_2
import cn.wandersnail.commons.util.q0_2
import cn.wandersnail.commons.util.r_2
import cn.wandersnail.commons.util.t0_2
import cn.wandersnail.internal.api.API
import cn.wandersnail.internal.api.entity.resp.LoginVO
import cn.wandersnail.internal.api.entity.resp.ScoreSubmitConfig
import cn.wandersnail.internal.api.entity.resp.RecommendApp
import cn.wandersnail.internal.api.callback.RespDataCallback
import cn.wandersnail.internal.appupdater.AppUpdateDialog
import cn.wandersnail.internal.entity.EventObserver
import cn.wandersnail.internal.uicommon.dialog.LoadDialog
import cn.wandersnail.internal.uicommon.privacy.PrivacyMgr
import cn.wandersnail.internal.uicommon.privacy.WithExplanationPermissionRequester
import cn.wandersnail.internal.utils.AppInfoUtil
import cn.wandersnail.widget.viewpager.BaseFragmentPagerAdapter
import com.bumptech.glide.Glide
import java.lang.ref.WeakReference
import java.text.SimpleDateFormat
import java.util.Locale
import java.util.regex.Pattern
import kotlin.system.exitProcess
import net.lucode.hackware.magicindicator.ViewPagerHelper
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import org.freesdk.easyads.EasyAds
import org.freesdk.easyads.SimpleAdListener
import org.freesdk.easyads.base.IAd
import org.freesdk.easyads.base.ShowOpenOrInstallAppDialogCallback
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
import top.valvanix.blehelper.entity.ReqPhoneStatePermissionRecord
import top.valvanix.blehelper.entity.SimpleDevice
import top.valvanix.blehelper.model.AdHelper
import top.valvanix.blehelper.model.AppConfigHelper
import top.valvanix.blehelper.service.CommDebugService
import top.valvanix.blehelper.ui.BaseBindingActivity
import top.valvanix.blehelper.ui.common.activity.ScanQrCodeActivity
import top.valvanix.blehelper.ui.common.activity.SplashActivity
import top.valvanix.blehelper.ui.common.activity.WebViewActivity
import top.valvanix.blehelper.ui.common.dialog.AdExplanationDialog
import top.valvanix.blehelper.ui.common.dialog.HighRecommendAppDialog
import top.valvanix.blehelper.ui.common.dialog.LoadingDialog
import top.valvanix.blehelper.ui.common.dialog.MenuPopup
import top.valvanix.blehelper.ui.common.dialog.PixelBleRecommendAppDialog
import top.valvanix.blehelper.ui.dev.DeviceActivity
import top.valvanix.blehelper.ui.mine.BenefitPackageActivity
import top.valvanix.blehelper.ui.mine.MineFragment
import top.valvanix.blehelper.ui.msg.MessageActivity
import top.valvanix.blehelper.ui.others.SettingsActivity
import top.valvanix.blehelper.ui.peripheral.InitializeActivity
import top.valvanix.blehelper.ui.reginvite.InputInviteCodeActivity
import top.valvanix.blehelper.ui.reginvite.InviteFriendActivity
import top.valvanix.blehelper.ui.score.ScoreActivity
import top.valvanix.blehelper.util.Utils

class MainActivity : BaseBindingActivity<PixelBleMainViewModel, MainActivityBinding>() {
    /**
     * Set by the onCreate callback of the load started in loadAd. showAd displays it, and onClose
     * or onLoadFail destroy and clear it so the next loadAd can start a fresh one.
     */
    private var fullVideoAd: IAd? = null
    /**
     * Set by the interstitial's onCreate callback. A later showInterstitialAd call destroys and
     * clears it instead of loading another one, and onDestroy destroys whatever is still held.
     */
    private var interstitialAd: IAd? = null
    /**
     * True after showAd launched the ad-only splash screen, which makes loadAd skip the splash
     * branch once, so a splash ad is not staged twice in a row. It is reset when showAd shows a
     * full-video ad or falls back to an interstitial.
     */
    private var lastShowSplash = false
    private var loadingFullVideoAd = false
    private var loginLauncher: ActivityResultLauncher<Intent>? = null
    private var menuDialog: MenuPopup? = null
    /**
     * Keeps requestPermission from stacking dialogs. It is set when the rationale dialog opens and
     * cleared on deny or when permissionsRequester reports back.
     */
    private var permissionRequesting = false
    private var pixelBleScanFilterDialog: PixelBleScanFilterDialog? = null
    /**
     * Holds the last score config from queryAppScoreConfig as JSON and is passed to ScoreActivity
     * as the "config" extra. It stays null until the first non-null config arrives.
     */
    private var scoreSubmitConfigJson: String? = null
    private var updateDialog: AppUpdateDialog? = null
    /**
     * Set by loadAd when it starts a full-video load and cleared by onLoadFail. showAd acts on it
     * only while fullVideoAd is also non-null.
     */
    private var waitingShowFullVideoAd = false
    /**
     * Set by loadAd when a splash ad is due. showAd checks it before the full-video flag and then
     * launches SplashActivity in ad-only mode.
     */
    private var waitingShowSplashAd = false
    /**
     * Lets the first onResume call rescan(true), while every later resume calls startScan.
     */
    private var firstEnter = true
    /**
     * Shared by the scan-permission request and the phone-state request. Its single callback, set
     * in onCreate, tells the two apart by whether READ_PHONE_STATE is in the result list.
     */
    private val permissionsRequester: WithExplanationPermissionRequester by lazy { WithExplanationPermissionRequester(this) }
    /**
     * Created together with the activity and placed into R.id.slideMenu in onCreate. The avatar
     * click refreshes it and opens its drawer only when the user is logged in.
     */
    private val mineFragment: MineFragment = MineFragment()
    /**
     * Page 0 of the pager. Its adapter, refresh listener and list observer are attached only once
     * its view exists, through setOnViewCreateCallback.
     */
    private val pixelBleScanFragment: ScanFragment = ScanFragment()
    /**
     * Placed into R.id.rightSlideLayout. The drawer listener in onCreate tells it whether it is on
     * screen.
     */
    private val rightSlideFragment: MainRightSlideFragment = MainRightSlideFragment()
    /**
     * Page 1 of the pager. It receives its adapter and the activeDevices observer only after its
     * view has been created.
     */
    private val pixelBleActiveConnectionFragment: ActiveConnectionFragment =
        ActiveConnectionFragment()
    /**
     * Controls the back-press exit flow: it is false while an ad may be about to appear. Ad
     * callbacks set it back to true, and so do timers of 1000 or 3000 ms, so back is not blocked
     * for good when no callback fires.
     */
    private var canFinish = true
    /**
     * Created on first use. It is shown while a full-video ad is awaited and during the time sync
     * in onLicenseException.
     */
    private val loadDialog: LoadDialog by lazy { LoadDialog(this) }
    /**
     * Moment this activity was created. showAd only falls back to an interstitial once more than
     * 240000 ms (4 minutes) have passed since then.
     */
    private val enterTime: Long = System.currentTimeMillis()
    /**
     * A separate requester for storage, so its callback does not replace the scan and phone-state
     * callback held by permissionsRequester.
     */
    private val storageRequester: WithExplanationPermissionRequester by lazy { WithExplanationPermissionRequester(this) }
    /**
     * On API 30 and later both WRITE_EXTERNAL_STORAGE and MANAGE_EXTERNAL_STORAGE are asked for;
     * below that only write access. The startup check, doRequestStoragePermission and
     * hasStoragePermission all use this same list.
     */
    private val storagePermissions: MutableList<String> =
        if (30 <= Build.VERSION.SDK_INT) mutableListOf(
            "android.permission.WRITE_EXTERNAL_STORAGE",
            "android.permission.MANAGE_EXTERNAL_STORAGE",
        ) else mutableListOf("android.permission.WRITE_EXTERNAL_STORAGE")

    @SuppressLint("SetTextI18n")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        window.addFlags(128)
        // Started here and stopped as the first step of onDestroy, so the service runs only as
        // long as this screen exists.
        startService(Intent(this, CommDebugService::class.java))
        // The prompt is skipped when notifications are already enabled, or when g_2.y returns true
        // for the stored request time and the current time.
        if (!NotificationManagerCompat.from(this)
                .areNotificationsEnabled() && !g_2.y(
                5,
                BleApp.mmkv().decodeLong("request_notification_permission_time"),
                System.currentTimeMillis()
            )
        ) {
            // Not cancelable, so the dialog can only be left through one of its two buttons, and
            // each button writes the timestamp that the check above reads next time.
            AlertDialog.Builder(this).setMessage("为确保切到后台时通信调试的数据传输不被中断，请允许通知权限")
                .setPositiveButton("前往开启") { _: DialogInterface?, _: Int ->
                    d0_2.s(this)
                    BleApp.mmkv()
                        .encode("request_notification_permission_time", System.currentTimeMillis())
                }.setNegativeButton("取消") { _: DialogInterface?, _: Int ->
                    BleApp.mmkv()
                        .encode("request_notification_permission_time", System.currentTimeMillis())
                }.setCancelable(false).show()
        }
        // Offline mode changes the title text and padding and reports a different usage label. The
        // same flag decides further down whether licence listeners or ad prompts are set up.
        if (AppConfigHelper.isOfflineMode()) {
            binding.E.text = "离线模式"
            binding.E.setPadding(t0_2.a(20.0f), 0, 0, 0)
            Utils.uploadFuncUsage("离线模式")
        } else {
            Utils.uploadFuncUsage("完整模式")
            binding.E.text = AppInfoUtil.getAppName()
        }
        // EventBus rejects a second registration of the same subscriber, so registration is
        // guarded. The matching unregister call is in onDestroy.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
        binding.viewModel = viewModel
        // Held weakly, so the view model does not keep a destroyed activity reachable.
        viewModel.weakActivity = WeakReference(this)
        // Must run before the menu button below is clicked, because that click listener
        // dereferences menuDialog with !!.
        updateMenuItems()
        binding.s.setOnClickListener { menuDialog!!.show(it, -t0_2.a(90.0f), t0_2.a(4.0f)) }
        binding.t.setOnClickListener {
            // handleQuickConnect is passed as the callback of the network check instead of being
            // called directly.
            Utils.checkNetAndWarn(this) { handleQuickConnect() }
        }
        // Only a true value is forwarded, as a permission update of true. False values leave the
        // scan page unchanged here; requestScanPermissionEvent sends the false update instead.
        viewModel.scanning.observe(this) {
            if (it == true) {
                pixelBleScanFragment.onPermissionUpdate(true)
            }
        }
        binding.z.let {
            val layoutParams = it.layoutParams
            layoutParams.width = t0_2.g()
            it.layoutParams = layoutParams
        }
        binding.x.let {
            val layoutParams = it.layoutParams
            layoutParams.width = t0_2.g()
            it.layoutParams = layoutParams
        }
        // With the drawers locked closed, swiping cannot open them. They open only through
        // openDrawer calls such as the one in the avatar click listener.
        binding.q.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED)
        // commitAllowingStateLoss lets the transaction commit even after the activity state has
        // been saved, at the cost of the change being lost if that state is restored.
        supportFragmentManager.beginTransaction().let {
            it.replace(R.id.slideMenu, mineFragment)
            it.replace(R.id.rightSlideLayout, rightSlideFragment)
            it.commitAllowingStateLoss()
        }
        pixelBleScanFilterDialog = PixelBleScanFilterDialog(this, viewModel)
        val pixelBleScanListAdapter = PixelBleScanListAdapter(this, viewModel)
        // Everything that touches the scan fragment's views waits for this callback. The
        // isViewCreated check inside the observer covers events that arrive when the view is not
        // there.
        pixelBleScanFragment.setOnViewCreateCallback {
            pixelBleScanFragment.setAdapter(pixelBleScanListAdapter)
            pixelBleScanFragment.setRefreshListener { viewModel.rescan(true) }
            viewModel.availableDeviceChangeEvent.observe(this, EventObserver {
                if (pixelBleScanFragment.isViewCreated()) {
                    pixelBleScanFragment.onDataSetChange()
                }
            })
        }
        pixelBleScanListAdapter.setListener(ScanListListener(pixelBleScanListAdapter, this))
        // Any slide movement of either drawer marks the right page as showing, and a full close
        // marks it hidden. The listener never looks at drawerView, so both drawers trigger it.
        binding.q.addDrawerListener(object : DrawerLayout.DrawerListener {
            override fun onDrawerClosed(drawerView: View) {
                rightSlideFragment.setPageShowing(false)
            }

            override fun onDrawerOpened(drawerView: View) {}
            override fun onDrawerSlide(drawerView: View, slideOffset: Float) {
                rightSlideFragment.setPageShowing(true)
            }

            override fun onDrawerStateChanged(newState: Int) {}
        })
        // A change in favourites redraws the whole scan list and refreshes the favourite state of
        // the active devices.
        viewModel.favorDevices.observe(this) {
            pixelBleScanListAdapter.notifyDataSetChanged()
            viewModel.updateActiveDeviceFavorState()
        }
        // Each discovery event adds one device through the adapter instead of replacing the list.
        viewModel.onDeviceDiscoverEvent.observe(this, EventObserver {
            pixelBleScanListAdapter.add(it)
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
        // A destroy click hands the device to f0_2.F().a0. An item click opens DeviceActivity
        // through navigateToDeviceActivity.
        val pixelBleActiveDeviceListAdapter = PixelBleActiveDeviceListAdapter(this)
        pixelBleActiveDeviceListAdapter.setListener(object :
            PixelBleActiveDeviceListAdapter.Listener {
            override fun onDestroyClick(device: BleDevice) {
                f0_2.F().a0(device)
            }

            override fun onItemClick(device: BleDevice) {
                navigateToDeviceActivity(device)
            }
        })
        pixelBleActiveConnectionFragment.setOnViewCreateCallback {
            pixelBleActiveConnectionFragment.setAdapter(pixelBleActiveDeviceListAdapter)
            viewModel.activeDevices.observe(this) {
                pixelBleActiveDeviceListAdapter.refresh(it)
                pixelBleActiveConnectionFragment.onDataSetChange()
            }
        }
        viewModel.lackLocationServiceEvent.observe(this, EventObserver {
            showLackLocationServicePrompt()
        })
        initViewPager()
        // An empty result from either request starts a scan. A non-empty result that contains
        // READ_PHONE_STATE is saved as a JSON ReqPhoneStatePermissionRecord with the current
        // version code, which checkAndRequestPhoneStatePermission compares later. Any other
        // non-empty result stores deny_scan_permission_time, which requestPermission reads.
        permissionsRequester.setCallback {
            permissionRequesting = false
            if (it.isEmpty()) {
                viewModel.startScan()
            } else {
                if (it.contains("android.permission.READ_PHONE_STATE")) {
                    val record = ReqPhoneStatePermissionRecord()
                    record.versionCode = AppInfoUtil.getVersionCode(this)
                    record.agree = it.isEmpty()
                    record.time = System.currentTimeMillis()
                    BleApp.mmkv()
                        .encode("req_phone_state_permission_record", BleApp.gson.toJson(record))
                } else {
                    BleApp.mmkv().encode("deny_scan_permission_time", System.currentTimeMillis())
                }
            }
        }
        // Registered inside onCreate because registerForActivityResult must be called before the
        // activity is started. Whatever the result code, the user info is fetched again at the end
        // of the callback.
        loginLauncher =
            registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
                if (result.resultCode == Activity.RESULT_OK) {
                    if (AppConfigHelper.getAppConfig()?.universal?.inviteCodePromotion == true) {
                        val loginVO = Utils.getLoginVO()
                        // The key ends with the user id; for example, id 42 gives
                        // "invite_friend_page_shown42". With no login info the string
                        // concatenation appends "null" instead.
                        val inviteFriendPageShown = BleApp.mmkv()
                            .decodeBool("invite_friend_page_shown" + loginVO?.userInfo?.id, false)
                        // A null loginVO makes isRegInvited null, so the comparison with false
                        // fails and the else-if branch below runs.
                        if (loginVO?.isRegInvited == false) {
                            // An OK result must carry an Intent here. A new user goes to the
                            // invite-code input page; an existing user sees the invite-friend page
                            // only if it has not been shown for this id and payment is allowed.
                            if (result.data!!.getBooleanExtra("is_new_user", false)) {
                                Utils.startActivity(this, InputInviteCodeActivity::class.java)
                            } else if (!inviteFriendPageShown && AppConfigHelper.canPay()) {
                                Utils.startActivity(this, InviteFriendActivity::class.java)
                            }
                        } else if (!inviteFriendPageShown && AppConfigHelper.canPay()) {
                            Utils.startActivity(this, InviteFriendActivity::class.java)
                        }
                    }
                    viewModel.queryBenefitPackage()
                    viewModel.pullMsgFromServer()
                }
                API.inst().getUserInfo(true, UserInfoCallback(this))
            }
        binding.w.setOnClickListener {
            if (isLoggedIn()) {
                mineFragment.updateState()
                // Opens the same drawer that ACTION_CLOSE_MINE_SLIDE closes, after refreshing the
                // mine page.
                binding.q.openDrawer(8388611)
            } else {
                Utils.goLogin(this, loginLauncher)
            }
        }
        binding.A.setOnClickListener {
            // Matches the exact texts that updateAvatar writes into loginPromptText; any other
            // value does nothing.
            when (viewModel.loginPromptText.value) {
                "登录去广告" -> Utils.goLogin(this, loginLauncher)
                "开通VIP去广告" -> Utils.goOpenVip(this)
            }
        }
        binding.B.setOnClickListener {
            val intent = Intent(this, ScoreActivity::class.java)
            // Can be null when no score config has arrived yet.
            intent.putExtra("config", scoreSubmitConfigJson)
            Utils.startActivity(this, intent)
        }
        viewModel.hasBenefitPackage.observe(this, EventObserver {
            AlertDialog.Builder(this).setTitle("提醒").setMessage("您有权益包待使用，为避免过期请尽快使用")
                .setPositiveButton("查看") { _, _ ->
                    Utils.startActivity(this, BenefitPackageActivity::class.java)
                }.setNegativeButton("知道了", null).setCancelable(false).show()
        })
        // The popup is rebuilt so the message item's unread flag follows hasUnreadMsg.
        viewModel.hasUnreadMsg.observe(this) { updateMenuItems() }
        // Built once from the cached newest APK info and kept in updateDialog for the update
        // check.
        updateDialog = AppUpdateDialog(this, AppConfigHelper.getNewestApkInfo())
        Utils.checkAppUpdateAndPrompt(updateDialog!!, false)
        API.inst().uploadDeviceInfo(this)
        // Offline mode only sets up the licence listeners. Full mode shows the ad explanation and
        // an interstitial, unless a splash ad was already shown when the app was entered.
        if (AppConfigHelper.isOfflineMode()) {
            listenLicenseChecking()
        } else {
            showAdExplanation()
            if (!BleApp.getInstance().enterSplashAdShown) {
                showInterstitialAd()
            }
        }
        val mmkv = BleApp.mmkv()
        // Three paths. If g_2.y returns true, device ids are generated and the phone-state check
        // runs without asking for storage. If g_2.y returns false and storage is already granted,
        // the same two steps run. Otherwise storage is requested, and the phone-state check is not
        // reached in this call.
        if (!g_2.y(
                5,
                mmkv.decodeLong("request_storage_permission_time"),
                System.currentTimeMillis()
            )
        ) {
            if (storageRequester.hasPermissions(storagePermissions)) {
                AppConfigHelper.generateDevIds()
                checkAndRequestPhoneStatePermission()
            } else {
                // The callback must be installed before doRequestStoragePermission can trigger the
                // request. An empty result generates device ids; any other result records the
                // refusal time.
                storageRequester.setCallback {
                    if (it.isEmpty()) {
                        AppConfigHelper.generateDevIds()
                    } else {
                        mmkv.encode(
                            "request_storage_permission_time",
                            System.currentTimeMillis()
                        )
                    }
                }
                doRequestStoragePermission()
            }
        } else {
            AppConfigHelper.generateDevIds()
            checkAndRequestPhoneStatePermission()
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.main_activity
    }

    override fun onDestroy() {
        // Teardown order: the service and the scan stop, both ads are destroyed and EventBus is
        // unregistered before super.onDestroy. exitProcess(0) then ends the whole process, so
        // every finish() call on this screen closes the app.
        stopService(Intent(this, CommDebugService::class.java))
        viewModel.stopScan()
        interstitialAd?.destroy()
        fullVideoAd?.destroy()
        EventBus.getDefault().unregister(this)
        f_2.f(this)
        super.onDestroy()
        f0_2.F().s()
        exitProcess(0)
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(action: String) {
        when (action) {
            "top.valvanix.blehelper.ACTION_CLOSE_MINE_SLIDE" -> binding.q.closeDrawer(8388611)
            "top.valvanix.blehelper.ACTION_RESCAN" -> viewModel.rescan(false)
            "top.valvanix.blehelper.ACTION_CLOSE_RIGHT_SLIDE" -> binding.q.closeDrawer(8388613)
            "top.valvanix.blehelper.ACTION_ON_OFFLINE_USE_LICENSE_PURCHASE_SUCCESS" -> updateMenuItems()
            "top.valvanix.blehelper.ACTION_ON_USER_INFO_GOT", "top.valvanix.blehelper.ACTION_ON_LOGIN_REQUIRED" -> {
                updateAvatar()
                // Login-required both refreshes the avatar state and closes the same drawer as
                // ACTION_CLOSE_MINE_SLIDE; user-info-got only refreshes the avatar.
                if (action == "top.valvanix.blehelper.ACTION_ON_LOGIN_REQUIRED") {
                    binding.q.closeDrawer(8388611)
                }
            }

            "top.valvanix.blehelper.ACTION_ON_SCORE_SUBMIT_SUCCESS" -> queryAppScoreConfig()
            "cn.wandersnail.internal.ACTION_VIEW_PRIVACY_POLICY" -> {
                // Both the privacy-policy and user-agreement actions open WebViewActivity with
                // "title" and "url" extras.
                val intent = Intent(this, WebViewActivity::class.java)
                intent.putExtra("title", getString(R.string.privacy_policy))
                intent.putExtra("url", AppConfigHelper.policyUrl)
                startActivity(intent)
            }

            "cn.wandersnail.internal.ACTION_VIEW_USER_AGREEMENT" -> {
                val intent = Intent(this, WebViewActivity::class.java)
                intent.putExtra("title", "用户协议")
                intent.putExtra("url", AppConfigHelper.getUserAgreementUrl())
                startActivity(intent)
            }
        }
    }

    override fun onPause() {
        super.onPause()
        // Scanning is stopped whenever the screen leaves the foreground; onResume starts it again.
        viewModel.stopScan()
    }

    override fun onResume() {
        super.onResume()
        // The first resume forces a rescan, while later resumes only restart the scan.
        if (firstEnter) {
            firstEnter = false
            viewModel.rescan(true)
        } else {
            viewModel.startScan()
        }
        updateAvatar()
        // VIP users get a broadcast to close ads. Everyone else runs showAd, which consumes the
        // pending-ad flags that loadAd left.
        if (Utils.isVip()) {
            EventBus.getDefault().post("top.valvanix.blehelper.ACTION_CLOSE_ALL_ADS")
        } else {
            showAd()
        }
        // The blacklist dialog is not cancelable, and its only button calls finish, which ends the
        // process through onDestroy.
        if (AppConfigHelper.isBlacklist()) {
            cn.wandersnail.widget.dialog.h_2(this).Q("提示").r(
                "检测到当前${if (AppConfigHelper.isBlacklistUser()) "账号" else "设备"}可能违反了我们的使用协议，我们已禁止了您的使用权限，如有疑问，请联系客服。"
            ).setCancelable(false).C(R.string.ok) { finish() }.show()
        }
    }

    private fun checkAndRequestPhoneStatePermission() {
        // Runs only when Utils.isLongTermUser accepts 2 * 60 * 60 * 1000 ms, that is 7,200,000 ms.
        if (Utils.isLongTermUser(2 * 60 * 60 * 1000L)) {
            val record =
                BleApp.mmkv().decodeString("req_phone_state_permission_record")
            // A missing or blank record, a record that parses to null, or one from another version
            // code all lead to a request. For example, a record written at version 57 stops
            // prompts until the version code changes.
            if (record.isNullOrBlank()) {
                requestPhoneStatePermission()
            } else {
                BleApp.gson.fromJson(
                    record,
                    ReqPhoneStatePermissionRecord::class.java
                )?.let {
                    if (it.versionCode == AppInfoUtil.getVersionCode(this)) {
                        return
                    }
                }
                requestPhoneStatePermission()
            }
        }
    }

    override fun getViewModelClass(): Class<PixelBleMainViewModel> {
        return PixelBleMainViewModel::class.java
    }

    private fun handleQuickConnect() {
        // Reads the last connected device stored as JSON under last_connected_dev. Navigation
        // happens only when it parses to a SimpleDevice, f0_2.F().w() is non-null and toBleDevice
        // returns a device; otherwise nothing happens.
        val simpleDevice =
            BleApp.gson.fromJson(
                BleApp.mmkv().decodeString("last_connected_dev"),
                SimpleDevice::class.java
            )
        if (simpleDevice != null && f0_2.F().w() != null) {
            val bleDevice = simpleDevice.toBleDevice(f0_2.F().w())
            if (bleDevice != null) {
                navigateToDeviceActivity(bleDevice)
            }
        }
    }

    private fun initViewPager() {
        // The page order must match the title order: index 0 is the scan list under
        // available_devices and index 1 the connections page. showScanPage and
        // navigateToDeviceActivity rely on index 0 being the scan page.
        val fragments: ArrayList<Fragment> =
            arrayListOf(pixelBleScanFragment, pixelBleActiveConnectionFragment)
        val items: Array<String> =
            arrayOf(getString(R.string.available_devices), getString(R.string.connections))
        binding.F.adapter = BaseFragmentPagerAdapter(supportFragmentManager, fragments)
        val commonNavigator = CommonNavigator(this)
        commonNavigator.isAdjustMode = true
        commonNavigator.adapter = ViewPagerTitleAdapter(items, this)
        binding.v.navigator = commonNavigator
        // Keeps the tab indicator in step with pager swipes and tab clicks.
        ViewPagerHelper.bind(binding.v, binding.F)
    }

    private fun isLoggedIn(): Boolean {
        return !API.inst().isLoginRequired
    }

    private fun listenLicenseChecking() {
        // Registered only in offline mode. Device-reboot and time-rollback events both try
        // syncTime: a positive time allows licence checks again, and anything else opens
        // onLicenseException.
        viewModel.offlineModeStateError.observe(this, EventObserver {
            AlertDialog.Builder(this).setTitle("错误")
                .setMessage("离线模式状态异常，已退出离线模式，请点击下方按钮退出应用。")
                .setPositiveButton("退出应用") { _, _ -> finish() }.setCancelable(false).show()
        })
        viewModel.deviceRebooted.observe(this, EventObserver {
            viewModel.syncTime { time ->
                if (time > 0) {
                    viewModel.canLicenseCheck = true
                } else {
                    onLicenseException("检测到设备发生过重启，请在联网后点击下方按钮同步时间。")
                }
            }
        })
        viewModel.timeCalledBack.observe(this, EventObserver {
            viewModel.syncTime { time ->
                if (time > 0) {
                    viewModel.canLicenseCheck = true
                } else {
                    onLicenseException("检测到设备时间被回调，请在联网后点击下方按钮同步时间。")
                }
            }
        })
        // Expiry switches offline mode off before finishing, whereas the state-error dialog above
        // finishes without changing the mode.
        viewModel.licenseExpired.observe(this, EventObserver {
            AlertDialog.Builder(this).setTitle("错误")
                .setMessage("离线使用许可已过期，请点击下方按钮退出应用。")
                .setPositiveButton("退出应用") { _, _ ->
                    AppConfigHelper.setOfflineMode(false)
                    finish()
                }
                .setCancelable(false).show()
        })
    }

    internal fun navigateToDeviceActivity(device: BleDevice): Unit {
        val intent = Intent(this, DeviceActivity::class.java)
        // The alias always comes from the favourite list, so a device that is not a favourite gets
        // a null alias.
        device.alias = viewModel.getFavorDevice(device.address)?.alias
        intent.putExtra("device", device)
        Utils.startActivity(this, intent)
        // After 200 ms the pager returns to page 0 without animation, so the scan list is showing
        // when the user comes back.
        binding.F.postDelayed({ binding.F.setCurrentItem(0, false) }, 200)
    }

    private fun requestEnableBluetooth() {
        // On S and later no system enable request is started. Below S,
        // REQUEST_CODE_ENABLE_BLUETOOTH ties the result to onActivityResult.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            q0_2.y("蓝牙未开启，请手动开启蓝牙")
        } else {
            startActivityForResult(
                Intent("android.bluetooth.adapter.action.REQUEST_ENABLE"),
                REQUEST_CODE_ENABLE_BLUETOOTH
            )
        }
    }

    private fun queryAppScoreConfig() {
        API.inst().queryAppScoreConfig(object : RespDataCallback<ScoreSubmitConfig> {
            override fun onResponse(
                success: Boolean,
                code: Int,
                msg: String,
                config: ScoreSubmitConfig?
            ) {
                // A null config changes nothing, and scoreSubmitConfigJson keeps its previous
                // value.
                if (config != null) {
                    // A null successfullySubmitted counts as not submitted, while enabled must be
                    // exactly true.
                    val canSubmit = config.enabled == true && config.successfullySubmitted != true
                    val longTermUser = Utils.isLongTermUser(2 * 60 * 60 * 1000L)
                    var noProcessingRecord = false
                    // noProcessingRecord becomes true only for a non-null list with no PROCESSING
                    // entry. A null list makes indexOfFirst yield null, which leaves the flag
                    // false.
                    if (config.reviewRecords?.indexOfFirst {
                            it.status == "PROCESSING"
                        } == -1) {
                        noProcessingRecord = true
                    }
                    // Shown to long-term users, or when a review is still being processed
                    val showScoreAwardVip = canSubmit && (longTermUser || !noProcessingRecord)
                    // The value is written only when it differs, because setting a LiveData value
                    // notifies observers even when the value is the same.
                    if (showScoreAwardVip != viewModel.showScoreAwardVip.value) {
                        viewModel.showScoreAwardVip.value = showScoreAwardVip
                    }
                    scoreSubmitConfigJson = BleApp.gson.toJson(config)
                }
            }
        })
    }

    private fun requestPhoneStatePermission() {
        val phoneState = mutableListOf("android.permission.READ_PHONE_STATE")
        // When the permission is already held, nothing is requested and the shared callback is not
        // invoked.
        if (!permissionsRequester.hasPermissions(phoneState)) {
            // The explanation is set on the shared requester before each request, since
            // requestPermission writes a different text into the same dialog.
            permissionsRequester.explanationDialog.setExplanation(
                """
                    读取设备信息，用于排查崩溃问题,帮助APP提升稳定性，优化APP体验；
                    生成设备ID，用于网络安全传输验证
                    """.trimIndent()
            )
            permissionsRequester.checkAndRequest(phoneState)
        }
    }

    private fun showAd() {
        // The splash flag wins. SplashActivity opens in ad-only mode, and back-exit is blocked for
        // 1000 ms.
        if (waitingShowSplashAd) {
            val intent = Intent(this, SplashActivity::class.java)
            intent.putExtra("show_ad_only", true)
            Utils.startActivity(this, intent)
            canFinish = false
            binding.v.postDelayed({
                canFinish = true
            }, 1000)
            waitingShowSplashAd = false
            lastShowSplash = true
        } else {
            // Copied to a local so the polling thread and the UI callbacks act on one ad object
            // even if fullVideoAd is replaced or cleared meanwhile.
            val myFullVideoAd = fullVideoAd
            if (waitingShowFullVideoAd && myFullVideoAd != null) {
                waitingShowFullVideoAd = false
                canFinish = false
                loadDialog.show()
                if (myFullVideoAd.isReady) {
                    myFullVideoAd.show()
                } else {
                    // The app executor polls readiness every 50 ms for up to 3000 ms, then shows
                    // the ad on the UI thread only if it became ready. The 3000 ms timer below
                    // dismisses the loading dialog either way.
                    BleApp.getInstance().executor.execute {
                        val time = System.currentTimeMillis()
                        while (System.currentTimeMillis() - time < 3000 && !myFullVideoAd.isReady) {
                            Thread.sleep(50)
                        }
                        runOnUiThread {
                            if (myFullVideoAd.isReady) {
                                myFullVideoAd.show()
                            }
                        }
                    }
                }
                binding.v.postDelayed({
                    canFinish = true
                    loadDialog.dismiss()
                }, 3000)
                lastShowSplash = false
            } else if (System.currentTimeMillis() - enterTime > 240000) {
                showInterstitialAd()
                lastShowSplash = false
            }
        }
    }

    private fun showAdExplanation() {
        // Shown only when the flag is not yet set and ads are allowed or the app is in debug mode.
        // The dialog opens 100 ms later through a post on binding.z.
        if (!BleApp.mmkv().decodeBool("ad_explanation_prompt_shown") && (AppConfigHelper.canAdShow() || BleApp.getInstance()
                .isDebugMode())
        ) {
            val dialog = AdExplanationDialog(this)
            binding.z.postDelayed({ dialog.show() }, 100)
        }
    }

    /**
     * On OK, a FavorDevice is saved with the device's address and name, the typed alias (empty
     * text gives an empty alias) and the auto-connect checkbox state.
     */
    internal fun showAddToFavorDialog(device: BleDevice) {
        val inflate: View =
            LayoutInflater.from(this).inflate(R.layout.layout_favor, null)
        val alias = inflate.findViewById<EditText>(R.id.etAlias)
        val autoConnect = inflate.findViewById<CheckBox>(R.id.chkAutoConnect)
        val builder = cn.wandersnail.widget.dialog.h_2(this)
        builder.P(R.string.add_device_to_favor)
        builder.o(0, 0, 0, 0)
        builder.m(inflate)
        builder.v(R.string.cancel, null)
        builder.C(R.string.ok) { viewModel.addFavorite(FavorDevice(device.address, device.name, alias.text.toString(), autoConnect.isChecked)) }
        builder.show()
    }

    internal fun showDeleteFavorDeviceDialog(address: String): Unit {
        // The favourite is deleted only after the user confirms with OK.
        val builder = cn.wandersnail.widget.dialog.h_2(this)
        builder.q(R.string.confirm_delete_favor_msg).v(R.string.cancel, null)
            .C(R.string.ok) { viewModel.deleteFavor(address) }.show()
    }

    private fun showInterstitialAd() {
        // When an interstitial from an earlier call is still held, this call only destroys and
        // clears it; a later call then loads a new one.
        val myInterstitialAd = interstitialAd
        if (myInterstitialAd != null) {
            myInterstitialAd.destroy()
            interstitialAd = null
        } else {
            // Back-exit stays blocked until close, load failure or show, or at the latest 3000 ms
            // later.
            canFinish = false
            binding.v.postDelayed({ canFinish = true }, 3000)
            AdHelper.showInterstitial(this, InterstitialAdOption().apply {
                isVertical = true
                listener = object : SimpleAdListener() {
                    override fun onClose(ad: IAd) {
                        canFinish = true
                    }

                    override fun onCreate(ad: IAd) {
                        interstitialAd = ad
                    }

                    override fun onLoadFail(ad: IAd?) {
                        canFinish = true
                    }

                    override fun onShow(ad: IAd) {
                        canFinish = true
                    }
                }
            }
            )
        }
    }

    private fun showLackLocationServicePrompt() {
        // Not cancelable. Cancel stops the scan, and the other button opens the system location
        // settings.
        cn.wandersnail.widget.dialog.h_2(this)
            .q(R.string.need_location_service)
            .C(R.string.go_open) {
                startActivity(
                    Intent("android.settings.LOCATION_SOURCE_SETTINGS")
                )
            }.v(R.string.cancel) { viewModel.stopScan() }.setCancelable(false).show()
    }

    @SuppressLint("MissingPermission")
    private fun suggestRebootBluetooth() {
        // On S and later the user is pointed to this app's permission settings. Below S the
        // restart button first disables Bluetooth and, when disable() returns true, asks for it to
        // be enabled again 1000 ms later.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            AlertDialog.Builder(this).setTitle("设备搜索失败")
                .setMessage("请确保定位和附近的设备(搜索、连接)权限均已允许，如被禁止，请设置为允许后重试，如已允许仍搜索失败，建议重启手机蓝牙")
                .setNegativeButton(R.string.cancel, null).setPositiveButton("查看权限") { _, _ ->
                    val intent = Intent("android.settings.APPLICATION_DETAILS_SETTINGS")
                    intent.data = Uri.fromParts("package", packageName, null)
                    startActivity(intent)
                }.setCancelable(false).show()
        } else {
            cn.wandersnail.widget.dialog.h_2(this)
                .q(R.string.unable_to_start_scan_prompt).v(R.string.cancel, null)
                .C(R.string.restart) {
                    val bluetoothAdapter =
                        f0_2.F().w()
                    if (bluetoothAdapter != null && bluetoothAdapter.disable()) {
                        binding.z.postDelayed({ requestEnableBluetooth() }, 1000)
                    }
                }.setCancelable(false).show()
        }
    }

    internal fun updateAvatar() {
        // && binds tighter than ||. A logged-in user sees the prompt only when ads can show and
        // payment is allowed; a logged-out user sees it whenever ads can show.
        viewModel.showLoginPrompt.value =
            isLoggedIn() && AppConfigHelper.canAdShow() && AppConfigHelper.canPay() || !isLoggedIn() && AppConfigHelper.canAdShow()
        // A logged-in user gets the saved avatar, if any, and the VIP prompt text, and the score
        // config is queried. A logged-out user gets the default avatar and the login prompt, and
        // the score award is hidden.
        if (isLoggedIn()) {
            val loginVO = API.cache().get(LoginVO::class.java)
            val figureUrl = loginVO?.userInfo?.figureUrl
            if (!figureUrl.isNullOrEmpty()) {
                Glide.with(this).load(figureUrl).into(binding.r)
            }
            viewModel.loginPromptText.value = "开通VIP去广告"
            queryAppScoreConfig()
        } else {
            viewModel.showScoreAwardVip.value = false
            binding.r.setImageResource(R.drawable.default_avatar)
            viewModel.loginPromptText.value = "登录去广告"
        }
    }

    /**
     * Both buttons write request_storage_permission_time, so the time is recorded even when the
     * user goes on to grant access. The result itself arrives in the callback installed in
     * onCreate.
     */
    fun doRequestStoragePermission(): Unit {
        AlertDialog.Builder(this).setTitle("权限申请说明").setMessage(R.string.storage_permission_request_instructions)
            .setPositiveButton("申请权限") { _, _ ->
                storageRequester.explanationDialog.setExplanation("读写外部存储：持久化保存与读取生成的设备ID，确保唯一性")
                storageRequester.checkAndRequest(storagePermissions)
                BleApp.mmkv()
                    .encode("request_storage_permission_time", System.currentTimeMillis())
            }.setNegativeButton("取消") { _: DialogInterface?, _: Int ->
                BleApp.mmkv()
                    .encode("request_storage_permission_time", System.currentTimeMillis())
            }.setCancelable(false).show()
    }

    override fun handleOnBackPressed() {
        // Back closes an open drawer first. Only with both drawers closed and canFinish true does
        // the exit flow start; while canFinish is false, back does nothing.
        if (binding.q.isDrawerOpen(8388611)) {
            binding.q.closeDrawer(8388611)
        } else if (binding.q.isDrawerOpen(8388613)) {
            binding.q.closeDrawer(8388613)
        } else if (canFinish) {
            EasyAds.showOpenOrInstallAppDialog(this, object : ShowOpenOrInstallAppDialogCallback {
                override fun onClick(open: Boolean) {
                    if (open) {
                        finish()
                    } else {
                        val recommendApps: List<RecommendApp>? =
                            AppConfigHelper.getAppConfig()?.universal?.recommendApps
                        // Recommendations appear only with a non-empty list, ads allowed and
                        // personal ads enabled. The first highly recommended app that has a detail
                        // gets its own dialog; otherwise the whole list is shown. Without
                        // recommendations a plain exit confirmation is shown.
                        if (recommendApps?.isNotEmpty() == true
                            && BleApp.getInstance().canShowAd() && PrivacyMgr.isPersonalAdsEnabled()
                        ) {
                            val highRecommendApp: RecommendApp? =
                                recommendApps.firstOrNull { it.highlyRecommended == true && it.detail != null }
                            if (highRecommendApp != null) {
                                HighRecommendAppDialog(
                                    this@MainActivity,
                                    highRecommendApp,
                                    AppRecommendClickListener(this@MainActivity, highRecommendApp)
                                ).show()
                            } else {
                                PixelBleRecommendAppDialog(
                                    this@MainActivity,
                                    recommendApps
                                ).show()
                            }
                        } else {
                            AlertDialog.Builder(this@MainActivity).setTitle("提示")
                                .setMessage("确定要退出应用吗？")
                                .setPositiveButton(R.string.ok) { _, _ -> finish() }
                                .setNegativeButton("取消", null).show()
                        }
                    }
                }
            })
        }
    }

    fun hasStoragePermission(): Boolean {
        // Checks the same platform-dependent list that the startup request uses.
        return storageRequester.hasPermissions(storagePermissions)
    }

    @SuppressLint("MissingPermission")
    fun loadAd() {
        // Nothing happens when a full-video ad is already loaded and ready, or when ads are not
        // allowed.
        if (BleApp.getInstance().canShowAd()) {
            val myFullVideoAd = fullVideoAd
            if (myFullVideoAd == null || !myFullVideoAd.isReady) {
                val mmkv = BleApp.mmkv()
                // 600000 ms is 10 minutes. If the last main splash ad was 11 minutes ago and the
                // previous pending ad was not a splash, only the splash flag is set and the method
                // returns.
                if (System.currentTimeMillis() - mmkv.decodeLong("main_splash_ad_showing_millis") > 600000 && !lastShowSplash) {
                    waitingShowSplashAd = true
                    waitingShowFullVideoAd = false
                    return
                }
                // isLoadOnly makes this call only load the ad; showAd displays it later while
                // waitingShowFullVideoAd is set. loadingFullVideoAd blocks a second load until
                // render success, render failure or load failure clears it.
                if (System.currentTimeMillis() - mmkv.decodeLong("main_inst_ad_showing_millis") > 600000 && !loadingFullVideoAd) {
                    waitingShowSplashAd = false
                    loadingFullVideoAd = true
                    waitingShowFullVideoAd = true
                    // Any older ad object is destroyed before a new load replaces it.
                    fullVideoAd?.destroy()
                    fullVideoAd = null
                    AdHelper.showFullVideo(
                        this@MainActivity,
                        FullVideoAdOption().apply {
                            isVertical = true
                            loadingMask = LoadingDialog(this@MainActivity)
                            isLoadOnly = true
                            listener = object : SimpleAdListener() {
                                override fun onClose(ad: IAd) {
                                    ad.destroy()
                                    loadDialog.dismiss()
                                    canFinish = true
                                    fullVideoAd = null
                                }

                                override fun onCreate(ad: IAd) {
                                    fullVideoAd = ad
                                }

                                override fun onLoadFail(ad: IAd?) {
                                    ad?.destroy()
                                    canFinish = true
                                    fullVideoAd = null
                                    waitingShowFullVideoAd = false
                                    loadingFullVideoAd = false
                                }

                                override fun onRenderFail(ad: IAd) {
                                    loadDialog.dismiss()
                                    loadingFullVideoAd = false
                                }

                                override fun onRenderSuccess(ad: IAd) {
                                    loadingFullVideoAd = false
                                }

                                // The show time written here gates the next full-video load by
                                // 600000 ms in the check above.
                                override fun onShow(ad: IAd) {
                                    canFinish = true
                                    loadDialog.dismiss()
                                    mmkv.encode(
                                        "main_inst_ad_showing_millis",
                                        System.currentTimeMillis()
                                    )
                                }
                            }
                        }
                    )
                }
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a result code of -1 enters the QR branch; every other result falls through to the
        // Bluetooth-enable check below.
        if (resultCode == -1) {
            // 101 is REQUEST_CODE_SCAN_QR_CODE. Missing data or a missing "result" extra ends the
            // method silently.
            if (requestCode == 101 && data != null) {
                val result = data.getStringExtra("result")
                if (result != null) {
                    // The text is upper-cased first, and find takes the first match anywhere in
                    // it, so "mac=aa:bb:cc:dd:ee:ff;" yields "AA:BB:CC:DD:EE:FF". A value with
                    // only five pairs does not match.
                    val matcher = Pattern.compile("[0-9A-F]{2}(:[0-9A-F]{2}){5}").matcher(
                        result.uppercase(
                            Locale.ENGLISH
                        )
                    )
                    if (!matcher.find()) {
                        q0_2.x(R.string.invalid_qr_code)
                        return
                    }
                    val str = matcher.group()
                    val bluetoothAdapter =
                        f0_2.F().w()
                    val remoteDevice =
                        if (bluetoothAdapter != null) bluetoothAdapter.getRemoteDevice(str) else null
                    // A null from f0_2.F().w() or from getRemoteDevice leaves the screen
                    // unchanged.
                    if (remoteDevice != null) {
                        navigateToDeviceActivity(BleDevice(remoteDevice))
                        return
                    }
                    return
                }
                return
            }
            return
        }
        // 100 is REQUEST_CODE_ENABLE_BLUETOOTH. Any non -1 result for it records in the view model
        // that enabling was refused.
        if (requestCode == 100) {
            viewModel.refuseEnableBt = true
        }
    }

    fun requestPermission(): Unit {
        if (!permissionRequesting) {
            val decodeLong: Long = BleApp.mmkv().decodeLong("deny_scan_permission_time")
            val reqMsg: Int
            val permissions: ArrayList<String>
            val msg: String
            // On S and later the message lists only the missing permissions. For example, lacking
            // scan and connect gives "APP未获得搜索、连接、", the trailing separator is cut, and
            // "权限，无法完成设备搜索" is appended.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                reqMsg = R.string.req_location_and_scan_permission_msg
                var missing = "APP未获得" + (if (!permissionsRequester.hasPermissions(
                        mutableListOf("android.permission.BLUETOOTH_SCAN")
                    )
                ) "搜索、" else "") + (if (!permissionsRequester.hasPermissions(
                        mutableListOf("android.permission.ACCESS_FINE_LOCATION")
                    )
                ) "定位、" else "") + (if (!permissionsRequester.hasPermissions(
                        mutableListOf("android.permission.BLUETOOTH_CONNECT")
                    )
                ) "连接、" else "")
                if (missing.endsWith("、")) {
                    missing = missing.substring(0, missing.length - 1)
                }
                msg = missing + "权限，无法完成设备搜索"
                permissions = arrayListOf(
                    "android.permission.ACCESS_COARSE_LOCATION",
                    "android.permission.ACCESS_FINE_LOCATION",
                    "android.permission.BLUETOOTH_SCAN",
                    "android.permission.BLUETOOTH_CONNECT"
                )
            } else {
                reqMsg = R.string.req_location_permission_msg
                permissions = arrayListOf(
                    "android.permission.ACCESS_COARSE_LOCATION",
                    "android.permission.ACCESS_FINE_LOCATION"
                )
                msg = "APP未获得定位权限，无法完成设备搜索"
            }
            // Set before either branch, so a later request from the dialog uses the matching
            // explanation.
            permissionsRequester.explanationDialog.setExplanation(getString(reqMsg))
            // When g_2.y returns false for the current time and the stored deny time, a
            // non-cancelable rationale dialog is shown. Otherwise only the missing-permission text
            // is passed to q0_2.y.
            if (!g_2.y(
                    5,
                    System.currentTimeMillis(),
                    decodeLong
                )
            ) {
                permissionRequesting = true
                cn.wandersnail.widget.dialog.h_2(this).Q("权限申请")
                    .q(reqMsg).v(R.string.deny) {
                        permissionRequesting = false
                        BleApp.mmkv()
                            .encode("deny_scan_permission_time", System.currentTimeMillis())
                    }.D("立即授权") { permissionsRequester.checkAndRequest(permissions) }
                    .setCancelable(false).show()
            } else {
                q0_2.y(msg)
            }
        }
    }

    fun showScanPage() {
        binding.F.setCurrentItem(0, true)
    }

    /**
     * Rebuilt whenever unread-message or licence state changes. The selection listener dispatches
     * on exact title text, so every title must stay unique and match the strings compared below.
     */
    fun updateMenuItems() {
        val menuItems =
            ArrayList<MenuPopup.MenuItem>()
        menuItems.add(
            MenuPopup.MenuItem(
                R.drawable.ic_filter,
                getString(R.string.search_filtering)
            )
        )
        menuItems.add(
            MenuPopup.MenuItem(
                R.drawable.ic_scan_qr_code,
                getString(R.string.scan_connect)
            )
        )
        menuItems.add(
            MenuPopup.MenuItem(
                R.drawable.ic_bt_peripheral,
                getString(R.string.peripheral_mode)
            )
        )
        // The message item is left out in offline mode, and its unread flag is taken from
        // hasUnreadMsg at build time.
        if (!AppConfigHelper.isOfflineMode()) {
            menuItems.add(
                MenuPopup.MenuItem(
                    R.drawable.ic_msg,
                    "消息通知",
                    viewModel.hasUnreadMsg.value == true
                )
            )
        }
        // The offline item appears in offline mode or whenever a valid offline licence exists.
        if (AppConfigHelper.isOfflineMode() || AppConfigHelper.isOfflineUseLicenseValid()) {
            menuItems.add(
                MenuPopup.MenuItem(
                    R.drawable.ic_offline_mode,
                    "离线模式"
                )
            )
        }
        menuItems.add(
            MenuPopup.MenuItem(
                R.drawable.ic_simply,
                "基础模式"
            )
        )
        menuItems.add(
            MenuPopup.MenuItem(
                R.drawable.ic_setting,
                getString(R.string.settings)
            )
        )
        val MyMenuPopup = MenuPopup(
            this, t0_2.a(120.0f), menuItems
        )
        // Each call replaces the popup that the menu button shows.
        menuDialog = MyMenuPopup
        MyMenuPopup.setListener(object : MenuPopup.OnItemSelectListener {
            @SuppressLint("MissingPermission")
            override fun onSelected(item: MenuPopup.MenuItem) {
                if (item.title == getString(R.string.search_filtering)) {
                    pixelBleScanFilterDialog?.show()
                } else if (item.title == getString(R.string.scan_connect)) {
                    Utils.checkNetAndWarn(this@MainActivity) {
                        startActivityForResult(Intent(this@MainActivity, ScanQrCodeActivity::class.java), REQUEST_CODE_SCAN_QR_CODE)
                    }
                } else if (item.title == getString(R.string.peripheral_mode)) {
                    // activeDevices must already hold a value here. With live connections the user
                    // must confirm that all of them are destroyed before peripheral mode opens.
                    if (viewModel.activeDevices.value!!.isEmpty()) {
                        goPeripheralMode()
                    } else {
                        cn.wandersnail.widget.dialog.h_2(this@MainActivity)
                            .q(R.string.open_peripheral_mode_destroy_all_connections_warn)
                            .v(R.string.cancel, null)
                            .C(R.string.ok) {
                                viewModel.destroyAllConnections()
                                goPeripheralMode()
                            }.show()
                    }
                } else if (item.title == getString(R.string.settings)) {
                    startActivity(Intent(this@MainActivity, SettingsActivity::class.java))
                } else if (item.title == "消息通知") {
                    Utils.startActivity(this@MainActivity, MessageActivity::class.java)
                } else if (item.title == "离线模式") {
                    val timeStr =
                        SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(
                            AppConfigHelper.localOfflineUseLicense?.expireTime ?: 0L
                        )
                    val builder = AlertDialog.Builder(this@MainActivity).setTitle("离线使用许可信息")
                        .setMessage("过期时间：$timeStr\n\n提示：切换模式时会退出APP，手动重启后完成模式切换。")
                        .setPositiveButton("关闭", null)
                    // The neutral button turns offline mode on or off and then finishes, which
                    // ends the process through onDestroy; the new mode applies on the next manual
                    // start.
                    if (AppConfigHelper.isOfflineMode()) {
                        builder.setNeutralButton("退出离线模式") { _: DialogInterface?, _: Int ->
                            AppConfigHelper.setOfflineMode(false)
                            finish()
                        }
                    } else {
                        builder.setNeutralButton("进入离线模式") { _: DialogInterface?, _: Int ->
                            AppConfigHelper.setOfflineMode(true)
                            finish()
                        }
                    }
                    builder.show()
                } else if (item.title == "基础模式") {
                    AlertDialog.Builder(this@MainActivity)
                        .setTitle("提示")
                        .setMessage("切换模式时会退出APP，手动重启后完成模式切换。")
                        .setPositiveButton("进入基础模式") { _, _ ->
                            AppConfigHelper.setRunningMode(2)
                            finish()
                        }
                        .setNegativeButton("取消", null)
                        .show()
                }
            }
        })
    }

    private fun goPeripheralMode() {
        // Peripheral mode opens only through the network check's callback.
        Utils.checkNetAndWarn(this) { Utils.startActivity(this, Intent(this, InitializeActivity::class.java)) }
    }

    private fun onLicenseException(content: String) {
        // Not cancelable: the user either retries the time sync or leaves the app, and leaving
        // also turns offline mode off.
        val create = AlertDialog.Builder(this).setTitle("异常").setMessage(content)
            .setPositiveButton("同步时间", null).setNegativeButton("退出应用") { _, _ ->
                AppConfigHelper.setOfflineMode(false)
                finish()
            }.setCancelable(false).create()
        create.show()
        // The listener is replaced after show() because getButton returns null before that. The
        // override also keeps the dialog open after a failed sync; only a positive sync time
        // dismisses it.
        create.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener {
            if (r_2.k(this)) {
                loadDialog.show()
                // The loading dialog is dismissed on every sync reply. A positive time allows
                // licence checks again.
                viewModel.syncTime { time ->
                    loadDialog.dismiss()
                    if (time > 0) {
                        viewModel.canLicenseCheck = true
                        create.dismiss()
                    } else {
                        q0_2.y("时间同步失败")
                    }
                }
            } else {
                q0_2.y("网络无法访问，请检查网络设置")
            }
        }
    }

    companion object {
        /**
         * Request codes that tie startActivityForResult calls to the branches in onActivityResult.
         */
        private const val REQUEST_CODE_ENABLE_BLUETOOTH: Int = 100
        private const val REQUEST_CODE_SCAN_QR_CODE: Int = 101
    }
}
