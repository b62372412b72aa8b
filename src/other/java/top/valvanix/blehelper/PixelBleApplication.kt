/*
 * Application entry point that sets up storage, the API library, routing, Bluetooth and ads, and
 * holds back every privacy-sensitive step until the privacy policy is agreed. onCreate restores
 * the agreement flag from MMKV. initPolicyRequire then runs the gated setup, either at once or
 * later through onPolicyAgreed. The AdController overrides answer the ad library using that flag,
 * cached phone identifiers and a first-run timestamp. Activity lifecycle callbacks count started
 * activities to track foreground state, and per-address device pages are built from shared
 * settings saved as JSON in MMKV.
 */
package top.valvanix.blehelper

import android.app.Activity
import android.app.Application
import android.os.Build
import android.os.Bundle

import cn.wandersnail.ad.core.AdController
import cn.wandersnail.ad.core.AdProvider
import cn.wandersnail.commons.base.AppHolder
import cn.wandersnail.commons.util.Logger
import cn.wandersnail.commons.util.NetworkUtils
import cn.wandersnail.commons.util.SystemUtils
import cn.wandersnail.internal.api.Api
import cn.wandersnail.internal.uicommon.privacy.PermissionInfo
import cn.wandersnail.internal.uicommon.privacy.PrivacyMgr
import cn.wandersnail.internal.utils.AppInfoUtil
import cn.wandersnail.internal.utils.SysInfoUtil
import cn.wandersnail.internal.utils.hook.HookApi
import cn.wandersnail.widget.dialog.DefaultAlertDialog

import com.alibaba.android.arouter.launcher.ARouter
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.tencent.mmkv.MMKV

import java.util.Date
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

import top.valvanix.blehelper.entity.PhoneInfo
import top.valvanix.blehelper.model.PixelBleAppConfigHelper
import top.valvanix.blehelper.ui.standard.dev.PixelBleDevPage
import top.valvanix.blehelper.ui.standard.main.PixelBleDevPageSettings
import top.valvanix.blehelper.ui.standard.main.PixelBleMainActivity
import top.valvanix.blehelper.util.PixelBleUtils

class PixelBleApplication : Application(), Application.ActivityLifecycleCallbacks, AdController {

    companion object {
        /**
         * Assigned in onCreate; reading instance before that throws because of the non-null
         * assertion.
         */
        private var inst: PixelBleApplication? = null
        val instance get() = inst!!
        /**
         * Shared Gson with a fixed date pattern plus DateAdapter; updateCommonDevPageSettings uses
         * it to save page settings.
         */
        val gson: Gson = GsonBuilder().setDateFormat("yyyy-MM-dd HH:mm:ss")
            .registerTypeAdapter(Date::class.java, DateAdapter()).create()

        /**
         * Multi-process default store; callable only after MMKV.initialize has run in onCreate.
         */
        fun mmkv(): MMKV {
            return MMKV.defaultMMKV(MMKV.MULTI_PROCESS_MODE, null)
        }
    }

    var noNetDialog: DefaultAlertDialog? = null
    val standardNoNetworkChecker = PixelBleNoNetworkChecker()
    val executorService: ExecutorService = Executors.newCachedThreadPool()
    /**
     * Device pages keyed by Bluetooth address, filled by getPage and emptied by removePage.
     */
    private val pages = ConcurrentHashMap<String, PixelBleDevPage>()

    // Foreground management vars
    var isOnForeground = true
        private set
    /**
     * Started minus stopped activities; isOnForeground becomes true when this reaches 1 and false
     * when it drops to 0 or below.
     */
    private var foregroundCount = 0
    /**
     * Stamped on every activity start and again when the app goes to background; onActivityStarted
     * compares the gap against one hour.
     */
    private var leftForegroundTime: Long = 0
    /**
     * Set only when the app goes to background while some activity is still alive, so a full exit
     * does not set it.
     */
    private var hadToBackground = false

    // Individual setttings
    private var commonPixelBleDevPageSettings: PixelBleDevPageSettings? = null
    var transport: Int = 2
    /**
     * Restored in onCreate from the stored agreement time and set by onPolicyAgreed; gates
     * identifiers, storage and ad personalisation below.
     */
    var policyAgreed: Boolean = false

    // Ad config
    var adProvider: AdProvider? = null

    override fun onCreate() {
        super.onCreate()
        AppInfoUtil.setAppInfo(44, "1.4.0", "tencent")
        HookApi.init(this)
        inst = this
        // Must run before the mmkv() call that follows, since the store needs initialising first.
        MMKV.initialize(this)
        AppHolder.initialize(this)
        if (isLogEnabled()) {
            Logger.setPrintLevel(62)
        }
        // Agreement is stored as a timestamp, so any positive value means agreed; a missing key
        // decodes as 0, meaning not yet agreed.
        policyAgreed = mmkv().decodeLong("privacy_policy_shown_time") > 0L
        // 记录首次使用时间
        val sp = getSharedPreferences(packageName, MODE_PRIVATE)
        // Written only on the first run; canAdShow measures its 24-hour delay from this value.
        if (sp.getLong("_first_run_time", 0L) == 0L) {
            sp.edit().putLong("_first_run_time", System.currentTimeMillis()).apply()
        }

        // 接口封装库初始化，权限合规同意与否影响接口调用
        val ret = Api.instance().initialize(this, "YOUR_APP_KEY",
            object : ApiConfig {
                override fun getMMKV(): MMKV {
                    return mmkv()
                }

                // Reads the field on each call, so a later agreement through onPolicyAgreed
                // reaches the library without initialising it again.
                override fun policyAgreed(): Boolean {
                    return policyAgreed
                }
            })
        Logger.d("MyApplication", "api初始化结果：$ret")
        // Routes every activity start, stop and destroy to the foreground tracking and network
        // checks below.
        registerActivityLifecycleCallbacks(this)
        // Runs the gated setup now if agreement was restored above; otherwise it waits for
        // onPolicyAgreed.
        initPolicyRequire()
        initSysPermissions()
        PixelBleAppConfigHelper.load()
    }

    /**
     * Polls on the executor every 100 ms until the API library reports a non-empty IP geo address
     * or 2000 ms pass. It then calls callback on that worker thread, not the main thread. The
     * callback runs in both cases, so callers must handle an empty address. For example, an
     * address that arrives after 350 ms ends the wait on the next check, at about 400 ms.
     */
    fun getClientIpGeo(callback: (() -> Unit)? = null) {
        executorService.execute {
            val now = System.currentTimeMillis()
            // 等待IP地理位置获取结果，最多2秒
            while (Api.instance().ipGeoAddress.isEmpty() && System.currentTimeMillis() - now < 2000L) {
                try {
                    Thread.sleep(100L)
                } catch (e: Throwable) {
                    //ignore
                }
            }
            callback?.invoke()
        }
    }

    /**
     * Saves the agreement time so the next onCreate restores policyAgreed, then runs the gated
     * setup at once.
     */
    fun onPolicyAgreed() {
        policyAgreed = true
        mmkv().encode("privacy_policy_shown_time", System.currentTimeMillis())
        initPolicyRequire()
    }

    /**
     * Does nothing while the policy is unagreed; once agreed it sets up routing, Bluetooth and the
     * ad provider, fetches the OAID and starts the network checker.
     */
    private fun initPolicyRequire() {
        if (policyAgreed) {
            if (isLogEnabled()) {
                ARouter.openLog()
            }
            if (isDebugMode()) {
                ARouter.openDebug()
            }
            ARouter.init(this) // 尽可能早，推荐在Application中初始化
            PixelBleUtils.initBle(this)
            PixelBleAppConfigHelper.createAdProvider()
            // 提前获取一次OAID
            SysInfoUtil.getOaid(this)
            // Starts the checker that onActivityStarted triggers and onActivityDestroyed stops.
            standardNoNetworkChecker.start()
        }
    }

    /**
     * Builds the permission entries shown by the privacy manager, each with a permission name,
     * title and explanation. The Bluetooth scan and connect entries are added only from Android 12
     * (API S), where those permissions exist.
     */
    private fun initSysPermissions() {
        val list = ArrayList<PermissionInfo>()
        list.add(PermissionInfo("android.permission.READ_PHONE_STATE", "\u8bfb\u53d6\u7535\u8bdd\u72b6\u6001",
            "\u4e3a\u4e86\u7edf\u8ba1\u7528\u6237\u4f7f\u7528\u60c5\u51b5\u53ca\u5e94\u7528\u8fd0\u884c\u5f02\u5e38\u5206\u6790\uff0c\u66f4\u597d\u4f18\u5316\u5e94\u7528\uff0c\u63d0\u4f9b\u66f4\u597d\u7684\u670d\u52a1\uff0c\u9700\u8981\u8bfb\u53d6\u7535\u8bdd\u72b6\u6001\u6743\u9650\uff0c\u6765\u83b7\u53d6\u8bbe\u5907\u8bc6\u522b\u7801\u3002\u8bf7\u60a8\u653e\u5fc3\uff0c\u8be5\u6743\u9650\u65e0\u6cd5\u76d1\u542c\u3001\u83b7\u53d6\u60a8\u7684\u4efb\u4f55\u901a\u8bdd\u5185\u5bb9\u548c\u4fe1\u606f\u3002"))
        list.add(PermissionInfo("android.permission.WRITE_EXTERNAL_STORAGE", "\u5b58\u50a8\u6743\u9650",
            "\u7528\u4e8e\u5e94\u7528\u8fd0\u884c\u65e5\u5fd7\u3001\u901a\u4fe1\u65e5\u5fd7\u5b58\u50a8\u3001\u65e5\u5fd7\u5bfc\u51fa\u5230\u624b\u673a\u7b49\u5b58\u50a8\u76f8\u5173\u3002"))
        list.add(PermissionInfo("android.permission.ACCESS_FINE_LOCATION", "\u5b9a\u4f4d\u6743\u9650",
            "\u5b9a\u4f4d\u6743\u9650\u662f\u83b7\u53d6\u84dd\u7259\u8bbe\u5907\u641c\u7d22\u7ed3\u679c\u7684\u5fc5\u9700\u6743\u9650\uff0c\u5e94\u7528\u9700\u8981\u5148\u83b7\u53d6\u5b9a\u4f4d\u6743\u9650\uff0c\u624d\u80fd\u5b8c\u6210\u641c\u7d22\u84dd\u7259\u8bbe\u5907\uff0c\u7136\u540e\u5efa\u7acb\u8fde\u63a5\u8fdb\u884c\u901a\u4fe1\u8c03\u8bd5\u3002"))
        list.add(PermissionInfo("android.permission.CAMERA", "\u76f8\u673a\u6743\u9650",
            "\u5e94\u7528\u53ef\u626b\u63cf\u5305\u542b\u84dd\u7259\u8bbe\u5907\u5730\u5740\u7684\u4e8c\u7ef4\u7801\u5feb\u901f\u8fde\u63a5\uff0c\u4e8c\u7ef4\u7801\u626b\u63cf\u9700\u8981\u5f00\u542f\u624b\u673a\u6444\u50cf\u5934\u3002"))
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            list.add(PermissionInfo("android.permission.BLUETOOTH_SCAN", "\u84dd\u7259\u641c\u7d22\u6743\u9650",
                "\u84dd\u7259\u641c\u7d22\u6743\u9650\u662f\u83b7\u53d6\u84dd\u7259\u8bbe\u5907\u641c\u7d22\u7ed3\u679c\u7684\u5fc5\u9700\u6743\u9650\uff0c\u5e94\u7528\u9700\u8981\u5148\u83b7\u53d6\u84dd\u7259\u641c\u7d22\u6743\u9650\uff0c\u624d\u80fd\u5b8c\u6210\u641c\u7d22\u84dd\u7259\u8bbe\u5907\uff0c\u7136\u540e\u5efa\u7acb\u8fde\u63a5\u8fdb\u884c\u901a\u4fe1\u8c03\u8bd5\u3002"))
            list.add(PermissionInfo("android.permission.BLUETOOTH_CONNECT", "\u84dd\u7259\u8fde\u63a5\u6743\u9650",
                "\u84dd\u7259\u8fde\u63a5\u6743\u9650\u662f\u4e0e\u84dd\u7259\u8bbe\u5907\u8fde\u63a5\u7684\u5fc5\u9700\u6743\u9650\uff0c\u5e94\u7528\u9700\u8981\u5148\u83b7\u53d6\u84dd\u7259\u8fde\u63a5\u6743\u9650\uff0c\u624d\u80fd\u5efa\u7acb\u8fde\u63a5\u8fdb\u884c\u901a\u4fe1\u8c03\u8bd5\u3002"))
        }
        PrivacyMgr.sysPermissions = list
        // Both ad settings start visible; canAdShow later overwrites them with the ad config
        // result.
        PrivacyMgr.showPersonalAdsSetting = true
        PrivacyMgr.showProgrammaticAdsSetting = true
    }

    /**
     * Caches identifiers once read; an empty string records a failed read, so the lookup is not
     * repeated.
     */
    private var phoneInfo = PhoneInfo() // 标准版手机参数信息

    override fun geoAddress(): String {
        return Api.instance().ipGeoAddress
    }

    /**
     * Returns null before agreement or without phone-state permission; otherwise it reads the IMEI
     * once and caches it.
     */
    override fun getImei(): String? {
        if (!this.policyAgreed) {
            return null
        }
        if (PrivacyMgr.hasReadPhoneStatePermission(this)) {
            if (phoneInfo.imei == null) {
                phoneInfo.imei = SysInfoUtil.getImei(this) ?: ""
            }
            return phoneInfo.imei
        }
        return null
    }

    /**
     * Unlike the other identifiers, this one does not check policyAgreed.
     */
    override fun getOaid(): String? {
        if (phoneInfo.oaid == null) {
            phoneInfo.oaid = SysInfoUtil.getOaid(this) ?: ""
        }
        Logger.d("MyApplication", "OAID = ${phoneInfo.oaid}")
        return phoneInfo.oaid
    }

    override fun getMacAddress(): String? {
        if (!this.policyAgreed) {
            return null
        }
        if (phoneInfo.mac == null) {
            phoneInfo.mac = NetworkUtils.getMacAddress(this) ?: ""
        }
        return phoneInfo.mac
    }

    override fun canReadPhoneState(): Boolean {
        return false
    }

    override fun canReadAppList(): Boolean {
        return this.policyAgreed
    }

    override fun canUseAndroidId(): Boolean {
        return this.policyAgreed
    }

    /**
     * Ads are allowed only once 24 hours (24 × 3,600,000 ms) have passed since the recorded first
     * run, or at any time in a debug build. For example, with a first run at T, a call at T+23h
     * returns false without consulting the config. When allowed, the config's answer also decides
     * whether both ad settings are shown.
     */
    override fun canAdShow(): Boolean {
        val firstRunTime = getSharedPreferences(packageName, MODE_PRIVATE).getLong("_first_run_time", 0L)
        if ((firstRunTime != 0L && System.currentTimeMillis() - firstRunTime >= 24 * 3600000L) || isDebugMode()) {
            return PixelBleAppConfigHelper.canAdShow().also {
                PrivacyMgr.showProgrammaticAdsSetting = it
                PrivacyMgr.showPersonalAdsSetting = it
            }
        }
        return false
    }

    override fun canUseStorage(): Boolean {
        return this.policyAgreed && PrivacyMgr.hasStoragePermission(this)
    }

    override fun isProgrammaticAdsEnabled(): Boolean {
        return this.policyAgreed && PrivacyMgr.isProgrammaticAdsEnabled()
    }

    override fun isPersonalAdsEnabled(): Boolean {
        return this.policyAgreed && PrivacyMgr.isPersonalAdsEnabled()
    }

    override fun canReadLocation(): Boolean {
        return false
    }

    /**
     * 是否允许应用读取mac地址
     */
    override fun canReadMacAddress(): Boolean {
        // True only after agreement, below Android 11 (API R), and when getMacAddress returns null
        // or empty; that call caches its result in phoneInfo.
        return this.policyAgreed && Build.VERSION.SDK_INT < Build.VERSION_CODES.R && getMacAddress().isNullOrEmpty()
    }

    override fun isLogEnabled(): Boolean {
        // Logging and debug mode both follow whether the running app is a debug build.
        return SystemUtils.isRunInDebug(this)
    }

    override fun isDebugMode(): Boolean {
        return SystemUtils.isRunInDebug(this)
    }

    override fun onActivityPaused(activity: Activity) {
    }

    override fun onActivityStarted(activity: Activity) {
        // Sets the interstitial flag only after more than one hour (3,600,000 ms) in background,
        // only if ads are allowed, and only on a main activity that AppHolder still holds.
        if (canAdShow() && !isOnForeground && System.currentTimeMillis() - leftForegroundTime > 3600000L && hadToBackground) {
            // 切换回前台，都是从MainActivity的预加载开始显示批量出的广告
            val activity = AppHolder.getInstance()
                .getActivity(PixelBleMainActivity::class.java.name)
            (activity as PixelBleMainActivity?)?.waitShowInstl = true
        }
        // Stamped on every start, so a later background gap is measured from the most recent start
        // or stop.
        leftForegroundTime = System.currentTimeMillis()
        // Checks connectivity each time an activity comes forward.
        standardNoNetworkChecker.checkImmediately()
        foregroundCount++
        if (foregroundCount == 1) {
            isOnForeground = true
        }
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
    }

    override fun onActivityResumed(activity: Activity) {
    }

    override fun onActivityStopped(activity: Activity) {
        foregroundCount--
        if (foregroundCount <= 0) {
            isOnForeground = false
            // When every activity has finished, the app is exiting rather than going to
            // background, so hadToBackground is left unchanged.
            if (!AppHolder.getInstance().isAllFinished) {
                hadToBackground = true
            }
            leftForegroundTime = System.currentTimeMillis()
        }
    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
    }

    override fun onActivityDestroyed(activity: Activity) {
        // Stops the checker only once no activity remains.
        if (AppHolder.getInstance().isAllFinished) {
            standardNoNetworkChecker.stop()
        }
    }

    /**
     * Returns the cached page for the address, or creates one whose log and write cells copy the
     * shared page settings and then caches it. Because the values are copied at creation, later
     * settings changes do not reach pages that already exist.
     */
    fun getPage(address: String): PixelBleDevPage {
        return pages[address] ?: run {
            val page = PixelBleDevPage()
            // 配置项初始化
            val devPageSettings = getCommonDevPageSettings()
            page.logCell.autoScroll = devPageSettings.autoScroll
            page.logCell.showEncoding = devPageSettings.showEncoding
            page.logCell.showWrite = devPageSettings.showWrite
            page.logCell.showReceiveSetting = devPageSettings.showReceiveSetting
            page.logCell.hideSrcAndDest = devPageSettings.hideDataSource
            page.writeCell.writeDelay = devPageSettings.writeDelay
            page.writeCell.writeEncoding = devPageSettings.writeEncoding
            page.writeCell.showWriteSetting = devPageSettings.showWriteSetting
            pages[address] = page
            page
        }
    }

    fun removePage(address: String) {
        // Destroys the page only if one was cached for the address.
        pages.remove(address)?.destroy()
    }

    /**
     * Returns the in-memory settings if present; otherwise it parses the JSON stored under
     * "dev_page_settings". Unparsable JSON yields defaults, which are then cached. When nothing is
     * stored, fresh defaults are returned without being cached.
     */
    fun getCommonDevPageSettings(): PixelBleDevPageSettings {
        return commonPixelBleDevPageSettings ?: run {
            val str = mmkv().decodeString("dev_page_settings") ?: return PixelBleDevPageSettings()
            try {
                Gson().fromJson(str, PixelBleDevPageSettings::class.java)
            } catch (e: Exception) {
                PixelBleDevPageSettings()
            }.also {
                commonPixelBleDevPageSettings = it
            }
        }
    }

    fun updateCommonDevPageSettings(settings: PixelBleDevPageSettings) {
        // Stores a clone so later edits to the caller's object do not change the shared settings,
        // then saves it as JSON for getCommonDevPageSettings on the next launch.
        commonPixelBleDevPageSettings = settings.clone()
        val str = gson.toJson(commonPixelBleDevPageSettings)
        mmkv().encode("dev_page_settings", str)
    }

}
