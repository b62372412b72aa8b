/*
 * Boots shared services when the process starts, tracks whether any activity is visible through
 * activity lifecycle callbacks, keeps one device page per address, and answers the ad SDK's
 * configuration queries. onCreate initializes MMKV and the API first. It then restores privacy
 * consent from a stored timestamp. Consent-gated work (BLE, ads, client id, network checker) runs
 * at once if consent was already stored, or later through onPolicyAgreed. Most identifier and
 * capability getters return null or false until policyAgreed is true. Device pages copy common
 * settings that are cached in memory and persisted as JSON in MMKV.
 */
package top.valvanix.blehelper

import android.Manifest
import android.app.Activity
import android.app.Application
import android.bluetooth.BluetoothDevice
import android.os.Build
import android.os.Bundle

import adapter.DateAdapter
import config.ApiInitCallback

import cn.wandersnail.commons.base.AppHolder
import cn.wandersnail.commons.util.Logger
import cn.wandersnail.commons.util.NetworkUtils
import cn.wandersnail.commons.util.SystemUtils
import cn.wandersnail.internal.api.Api
import cn.wandersnail.internal.api.entity.resp.AppUniversal
import cn.wandersnail.internal.api.entity.resp.LoginVO
import cn.wandersnail.internal.uicommon.privacy.PermissionInfo
import cn.wandersnail.internal.uicommon.privacy.PrivacyMgr
import cn.wandersnail.internal.uicommon.vip.OpenVipActivity
import cn.wandersnail.internal.utils.AppInfoUtil
import cn.wandersnail.internal.utils.SysInfoUtil
import cn.wandersnail.widget.dialog.DefaultAlertDialog

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.tencent.mmkv.MMKV

import java.nio.charset.Charset
import java.util.Date
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

import org.freesdk.easyads.EasyAdsConfig
import org.freesdk.easyads.bean.GeoInfo

import top.valvanix.blehelper.entity.PhoneInfo
import top.valvanix.blehelper.model.AppConfigHelper
import top.valvanix.blehelper.ui.standard.dev.PixelBleDevPage
import top.valvanix.blehelper.ui.standard.main.MainActivity
import top.valvanix.blehelper.ui.standard.main.PixelBleDevPageSettings
import top.valvanix.blehelper.util.Utils

class BleApp : Application(), Application.ActivityLifecycleCallbacks, EasyAdsConfig {
    /**
     * Starts true, becomes false when the count of started activities drops to zero, and becomes
     * true again on the next first start.
     */
    var isOnForeground: Boolean = true
        private set
    /**
     * Keyed by device address; entries are created lazily by getPage and destroyed by removePage.
     */
    private val pages: ConcurrentHashMap<String, PixelBleDevPage> = ConcurrentHashMap()
    var transport: Int = BluetoothDevice.TRANSPORT_LE
    val standardNoNetworkChecker: PixelBleNoNetworkChecker = PixelBleNoNetworkChecker()
    /**
     * Worker pool used by getClientIpGeo, so its polling and callback never run on the calling
     * thread.
     */
    val executor: ExecutorService = Executors.newCachedThreadPool()
    /**
     * Restored in onCreate from the stored consent timestamp and set by onPolicyAgreed; gates most
     * getters below.
     */
    var policyAgreed: Boolean = false
    /**
     * Null until the first getCommonDevPageSettings or updateCommonDevPageSettings call fills it.
     */
    private var commonPixelBleDevPageSettings: PixelBleDevPageSettings? = null
    /**
     * For each identifier, null means not looked up yet and "" means looked up with nothing found,
     * so each lookup runs at most once.
     */
    private val phoneInfo: PhoneInfo = PhoneInfo()
    var enterSplashAdShown = false
    /**
     * Number of activities started but not yet stopped.
     */
    private var foregroundCount = 0
    private var leftForegroundTime = 0L
    /**
     * Set only when the app leaves the foreground while some activity is still unfinished; used by
     * the one-hour ad reload check.
     */
    private var hadToBackground = false
    /**
     * Marks that the network checker was stopped after every activity finished, so the next
     * created activity restarts it.
     */
    private var networkCheckerStopped = false
    var noNetDialog: DefaultAlertDialog? = null
    companion object {
        private const val TAG = "MyApplication"
        private var inst: BleApp? = null
        /**
         * Throws if read before onCreate assigns inst.
         */
        val instance: BleApp
            get() = inst!!
        fun mmkv(): MMKV {
            return MMKV.defaultMMKV(MMKV.MULTI_PROCESS_MODE, null)
        }
        /**
         * Shared Gson with a fixed date format and DateAdapter for Date fields;
         * getCommonDevPageSettings parses with a plain Gson instead.
         */
        val gson: Gson = GsonBuilder().apply {
            setDateFormat("yyyy-MM-dd HH:mm:ss")
            registerTypeAdapter(Date::class.java, DateAdapter())
        }.create()
    }

    override fun onCreate() {
        super.onCreate()
        AppInfoUtil.setAppInfo(52, "1.4.8", "tencent", 2)
        // Assigned before the rest of startup so code reached from here can already use instance.
        inst = this
        // Must precede every mmkv() call, including the consent read two steps below.
        MMKV.initialize(this)
        AppHolder.initialize(this)
        if (isLogEnabled()) {
            Logger.setPrintLevel(62)
        }
        // Consent counts as given only when a positive timestamp is stored; a missing key decodes
        // to 0, so a fresh install starts unagreed.
        policyAgreed = mmkv().decodeLong("privacy_policy_shown_time") > 0
        // The callback reads policyAgreed on each call, so a later onPolicyAgreed is visible to
        // the API without re-initializing it.
        val r = Api.instance().initialize(this, "YOUR_API_APP_KEY", object : ApiInitCallback {
            override fun getBlankString(): String {
                return ""
            }

            override fun getMMKV(): MMKV {
                return mmkv()
            }

            override fun logEnabled(): Boolean {
                return isLogEnabled()
            }

            override fun policyAgreed(): Boolean {
                return policyAgreed
            }
        })
        Logger.d(TAG, "api初始化结果：$r")
        // Registered before any activity exists, so foregroundCount sees every start and stop.
        registerActivityLifecycleCallbacks(this)
        // Runs after policyAgreed is restored, so a returning user gets BLE, ads and the network
        // checker without being asked again.
        initPolicyRequire()
        initSysPermissions()
        AppConfigHelper.load()
    }

    /**
     * The callback runs on an executor thread whether or not the address arrived, and receives no
     * value; it must read Api.instance().ipGeoAddress itself.
     */
    fun getClientIpGeo(function: (() -> Unit)? = null) {
        executor.execute {
            // Wait up to 2 seconds for the IP geo address to become available
            val start = System.currentTimeMillis()
            var ipGeo = Api.instance().ipGeoAddress
            // Rechecks every 100 ms, so there are about 20 checks at most; if the address appears
            // after 350 ms, the loop ends after the fourth sleep.
            while (ipGeo.isEmpty() && System.currentTimeMillis() - start < 2000) {
                try {
                    Thread.sleep(100)
                } catch (_: Throwable) {
                }
                ipGeo = Api.instance().ipGeoAddress
            }
            function?.invoke()
        }
    }

    /**
     * Does nothing without consent. onPolicyAgreed calls it again without checking whether these
     * inits already ran.
     */
    private fun initPolicyRequire() {
        if (policyAgreed) {
            Utils.initBle(this)
            AppConfigHelper.initEasyAds()
            SysInfoUtil.getClientId(this)
            standardNoNetworkChecker.start()
        }
    }

    /**
     * Builds the permission list, with a title and purpose for each entry, that PrivacyMgr
     * presents to the user.
     */
    private fun initSysPermissions() {
        val sysPermissions = mutableListOf<PermissionInfo>()
        sysPermissions.add(
            PermissionInfo(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, "存储权限",
                "用于应用运行日志、通信日志存储、日志导出到手机等存储相关。"
            )
        )
        sysPermissions.add(
            PermissionInfo(
                Manifest.permission.ACCESS_FINE_LOCATION, "定位权限",
                "定位权限是获取蓝牙设备搜索结果的必需权限，应用需要先获取定位权限，才能完成搜索蓝牙设备，然后建立连接进行通信调试。"
            )
        )
        sysPermissions.add(
            PermissionInfo(
                Manifest.permission.CAMERA, "相机权限",
                "应用可扫描包含蓝牙设备地址的二维码快速连接，二维码扫描需要开启手机摄像头。"
            )
        )
        // The Bluetooth scan and connect runtime permissions exist only from Android 12 (API 31),
        // so they are listed only there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            sysPermissions.add(
                PermissionInfo(
                    Manifest.permission.BLUETOOTH_SCAN, "蓝牙搜索权限",
                    "蓝牙搜索权限是获取蓝牙设备搜索结果的必需权限，应用需要先获取蓝牙搜索权限，才能完成搜索蓝牙设备，然后建立连接进行通信调试。"
                )
            )
            sysPermissions.add(
                PermissionInfo(
                    Manifest.permission.BLUETOOTH_CONNECT, "蓝牙连接权限",
                    "蓝牙连接权限是与蓝牙设备连接的必需权限，应用需要先获取蓝牙连接权限，才能建立连接进行通信调试。"
                )
            )
        }
        PrivacyMgr.sysPermissions = sysPermissions
        // Initial values only; each canShowAd call overwrites both flags with the current ad
        // availability.
        PrivacyMgr.isShowPersonalAdsSetting = true
        PrivacyMgr.isShowProgrammaticAdsSetting = true
    }

    /**
     * Settings are copied once, when the page is created, so a later updateCommonDevPageSettings
     * changes only pages created after it.
     */
    fun getPage(address: String): PixelBleDevPage {
        var page = pages[address]
        if (page == null) {
            page = PixelBleDevPage()
            val settings = getCommonDevPageSettings()
            page.logCell.autoScroll = settings.autoScroll
            page.logCell.showEncoding = settings.showEncoding
            page.logCell.showWrite = settings.showWrite
            page.logCell.showReceiveSetting = settings.showReceiveSetting
            page.logCell.hideSrcAndDest = settings.hideDataSource
            page.writeCell.writeDelay = settings.writeDelay
            page.writeCell.writeEncoding = settings.writeEncoding
            page.writeCell.showWriteSetting = settings.showWriteSetting
            pages[address] = page
        }
        return page
    }

    /**
     * Persisting the timestamp lets the next launch restore consent in onCreate before
     * initPolicyRequire runs.
     */
    fun onPolicyAgreed() {
        policyAgreed = true
        mmkv().encode("privacy_policy_shown_time", System.currentTimeMillis())
        initPolicyRequire()
    }

    fun removePage(address: String) {
        // Destroys the page as it leaves the map; an unknown address is a no-op.
        pages.remove(address)?.destroy()
    }

    fun updateCommonDevPageSettings(settings: PixelBleDevPageSettings) {
        // Caches a clone so later changes to the caller's object do not leak into the cache or the
        // persisted JSON.
        commonPixelBleDevPageSettings = settings.clone()
        mmkv().encode("dev_page_settings", gson.toJson(commonPixelBleDevPageSettings))
    }

    fun getCommonDevPageSettings(): PixelBleDevPageSettings {
        if (commonPixelBleDevPageSettings == null) {
            // When no JSON is stored, fresh defaults are returned without caching, so each call
            // yields a new instance until settings are saved.
            val json = mmkv().decodeString("dev_page_settings")?:return PixelBleDevPageSettings()
            commonPixelBleDevPageSettings = try {
                Gson().fromJson(json, PixelBleDevPageSettings::class.java)
            } catch (e: Exception) {
                // Unparseable JSON falls back to defaults, and unlike the missing-key case these
                // defaults are cached.
                PixelBleDevPageSettings()
            }
        }
        return commonPixelBleDevPageSettings!!
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        // Restarts the checker that onActivityDestroyed stopped when every activity had finished.
        if (networkCheckerStopped) {
            networkCheckerStopped = false
            standardNoNetworkChecker.start()
        }
        // Opening the VIP screen makes an existing MainActivity reload its ad.
        if (OpenVipActivity::class.java.name == activity.javaClass.name) {
            val mainActivity = AppHolder.getInstance().getActivity(MainActivity::class.java.name)
            if (mainActivity != null) {
                (mainActivity as MainActivity).loadAd()
            }
        }
    }

    override fun onActivityStarted(activity: Activity) {
        // Reload the main page ad after the app has stayed in background for over an hour
        if (canShowAd() && !isOnForeground) {
            // For example, leaving at time 0 and returning at 3,700,000 ms exceeds 3,600,000 ms,
            // so the ad reloads if the app went to background with activities still alive.
            if (System.currentTimeMillis() - leftForegroundTime > 60*60*1000 && hadToBackground) {
                val mainActivity = AppHolder.getInstance().getActivity(MainActivity::class.java.name)
                if (mainActivity != null) {
                    (mainActivity as MainActivity).loadAd()
                }
            }
        }
        // Stamped on every start, so the one-hour interval is measured from the most recent start
        // or stop.
        leftForegroundTime = System.currentTimeMillis()
        standardNoNetworkChecker.checkImmediately()
        foregroundCount++
        if (foregroundCount == 1) {
            isOnForeground = true
        }
    }

    override fun onActivityResumed(activity: Activity) {

    }

    override fun onActivityPaused(activity: Activity) {

    }

    override fun onActivityStopped(activity: Activity) {
        foregroundCount--
        if (foregroundCount <= 0) {
            isOnForeground = false
            // Finishing every activity (leaving the app) does not count as going to background.
            if (!AppHolder.getInstance().isAllFinished) {
                hadToBackground = true
            }
            leftForegroundTime = System.currentTimeMillis()
        }
    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {

    }

    override fun onActivityDestroyed(activity: Activity) {
        // The checker is stopped once the last activity is destroyed; the restart flag is set only
        // with consent, because without consent it was never started.
        if (AppHolder.getInstance().isAllFinished) {
            standardNoNetworkChecker.stop()
            if (policyAgreed) {
                networkCheckerStopped = true
            }
        }
    }

    override fun canInit(): Boolean {
        // The ad SDK may initialize for VIP users or whenever ads are allowed.
        return Utils.isVip() || canShowAd()
    }

    override fun getMacAddress(): String? {
        if (!policyAgreed) {
            return null
        }
        if (phoneInfo.mac == null) {
            // Caches "" when no MAC is found, so the lookup is not repeated.
            phoneInfo.mac = NetworkUtils.getMacAddress(this) ?: ""
        }
        return phoneInfo.mac
    }

    override fun getGroMoreLocalConfig(appId: String, sdkVersion: String): String? {
        return try {
            // The asset name is built from appId alone; sdkVersion is not used.
            assets.open("gromore_config_$appId.json").use {
                String(it.readBytes(), Charset.defaultCharset())
            }
        } catch (e: Throwable) {
            Logger.w(TAG, "缺少相应版本的GroMore本地配置")
            null
        }
    }

    override fun getImei(): String? {
        // Without consent or phone-state permission, returns null and caches nothing, so a later
        // grant still allows a lookup.
        if (policyAgreed && PrivacyMgr.hasReadPhoneStatePermission(this)) {
            if (phoneInfo.imei == null) {
                phoneInfo.imei = SysInfoUtil.getImei(this) ?: ""
            }
            return phoneInfo.imei
        }
        return null
    }

    override fun getLocation(): GeoInfo? {
        return null
    }

    override fun getOaid(): String? {
        if (!policyAgreed) {
            return null
        }
        if (phoneInfo.oaid == null) {
            phoneInfo.oaid = SysInfoUtil.getOaid(this) ?: ""
        }
        // Fallback chain: SDK lookup, then the stored OAID, then the stored client id; if all are
        // absent the value stays "".
        if (phoneInfo.oaid == "") {
            val oaid = SysInfoUtil.getOaidFromSharedPreferences(this)
            if (oaid != null) {
                phoneInfo.oaid = oaid
            } else {
                val clientId = SysInfoUtil.getClientIdFromSharedPreferences(this)
                if (clientId != null) {
                    phoneInfo.oaid = clientId
                }
            }
        }
        Logger.d(TAG, "OAID = ${phoneInfo.oaid}")
        return phoneInfo.oaid
    }

    override fun opensdkVer(): String? {
        return SystemUtils.getApplicationMetaValue(this, "OPENSDK_VERSION")
    }

    override fun canShowAd(): Boolean {
        // Keeps PrivacyMgr's ad-setting toggles in step with current ad availability as a side
        // effect.
        val canShow = AppConfigHelper.canAdShow()
        PrivacyMgr.isShowPersonalAdsSetting = canShow
        PrivacyMgr.isShowProgrammaticAdsSetting = canShow
        return canShow
    }

    override fun isLogEnabled(): Boolean {
        return SystemUtils.isRunInDebug(this)
    }

    override fun isPersonalAdsEnabled(): Boolean {
        return policyAgreed && PrivacyMgr.isPersonalAdsEnabled
    }

    override fun isProgrammaticAdsEnabled(): Boolean {
        return policyAgreed && PrivacyMgr.isProgrammaticAdsEnabled
    }

    override fun channel(): String {
        return AppInfoUtil.getChannel(this)
    }

    override fun canUseAndroidId(): Boolean {
        return policyAgreed
    }

    override fun canUseStorage(): Boolean {
        return policyAgreed && PrivacyMgr.hasStoragePermission(this)
    }

    override fun canReadAppList(): Boolean {
        return policyAgreed
    }

    override fun canReadPhoneState(): Boolean {
        return false
    }

    override fun isWxInstalled(): Boolean {
        return AppInfoUtil.isWXInstalled(this)
    }

    override fun canReadLocation(): Boolean {
        return false
    }

    override fun canReadMacAddress(): Boolean {
        // True only below Android 11 while the cached MAC is empty; getMacAddress runs and caches
        // the lookup as part of this check.
        return policyAgreed && Build.VERSION.SDK_INT < Build.VERSION_CODES.R && getMacAddress().orEmpty().isEmpty()
    }

    override fun supportMultiProcess(): Boolean {
        return false
    }

    override fun shakable(): Boolean {
        return true
    }

    override fun isDebugMode(): Boolean {
        return SystemUtils.isRunInDebug(this)
    }

    override fun getWxAppId(): String? {
        var appKey: String? = null
        // Takes the app key of the first open-platform entry whose platform equals "WeiXin" in the
        // cached AppUniversal; null if nothing is cached or matched.
        val wechat = Api.cache().get(AppUniversal::class.java)?.openPlatformApps?.find {
            it.platform.equals("WeiXin")
        }
        if (wechat != null) {
            appKey = wechat.appKey
        }
        return appKey
    }

    override fun getWxOpenId(): String? {
        var wxOpenID: String? = null
        val user = Api.cache().get(LoginVO::class.java)
        if (user != null && user.boundAccounts != null) {
            // Case-sensitive match on "weixin"; returns the first matching bound account's
            // identifier, otherwise null.
            val acct = user.boundAccounts!!.find {
                it.identityType.equals("weixin")
            }
            if (acct != null) {
                wxOpenID = acct.identifier
            }
        }
        return wxOpenID
    }
}
