/*
 * Keeps the app's remote configuration, which is ad data plus the server's app settings
 * (`universal`), in memory and as JSON in MMKV. Other code asks it about ads, payments, updates,
 * privacy URLs and the offline licence. `load()` restores the saved config and drops it when its
 * channel differs from the current app channel. It then always calls `loadAdData` and
 * `loadAppUniversal`, whose asynchronous callbacks fill `appConfig` and write it back. Until
 * `universal` arrives, most queries here answer false or null. Running mode, offline mode and the
 * offline licence are separate MMKV entries read on demand.
 */
package top.valvanix.blehelper.model

import android.os.SystemClock
import android.provider.Settings
import cn.wandersnail.commons.util.Logger
import cn.wandersnail.internal.api.Api
import cn.wandersnail.internal.api.callback.RespDataCallback
import cn.wandersnail.internal.api.entity.resp.AdData2
import cn.wandersnail.internal.api.entity.resp.AppUniversal
import cn.wandersnail.internal.api.entity.resp.OfflineUseLicense
import cn.wandersnail.internal.api.entity.resp.VersionInfo
import cn.wandersnail.internal.uicommon.privacy.PrivacyMgr
import cn.wandersnail.internal.utils.AppInfoUtil
import java.net.URLEncoder
import org.freesdk.easyads.EasyAds
import top.valvanix.blehelper.BleApp
import top.valvanix.blehelper.entity.AppConfig
import top.valvanix.blehelper.entity.LocalOfflineUseLicense
import top.valvanix.blehelper.util.AdUtil
import top.valvanix.blehelper.util.Utils

object AppConfigHelper {
    private const val MMKV_KEY_APP_CONFIG = "app_config::config"
    private const val MMKV_KEY_AD_DATA = "app_config::ad_data"
    private const val MMKV_KEY_RUNNING_MODE = "app_config::running_mode"
    private const val MMKV_KEY_OFFLINE_MODE = "app_config::offline_mode"
    private const val MMKV_KEY_OFFLINE_USE_LICENSE = "app_config::offline_use_license"
    /**
     * Shared state filled by `load()` and by later network callbacks; every query below treats a
     * null config or a null `universal` as "no".
     */
    var appConfig: AppConfig? = null

    private fun parseAdData(adDataString: String): AdData2? {
        return runCatching {
            BleApp.gson.fromJson(adDataString, AdData2::class.java).also {
                Logger.d("NET-API", "解析服务器广告数据 = ${BleApp.gson.toJson(it)}")
            }
        }.onFailure {
            Logger.e("NET-API", "服务器广告数据解析失败：${it.message ?: it.javaClass.simpleName}")
        }.getOrNull()
    }

    private fun loadAdData(forceRefresh: Boolean, callback: (adData: AdData2) -> Unit) {
        val lastGetAdDataMillis = BleApp.mmkv().decodeLong("last_get_ad_data_millis")
        val isDebugMode = BleApp.instance.isDebugMode()
        // 超过30分钟未获取且未要求优先使用缓存，或处于调试模式时联网获取
        val shouldRequestRemote =
            System.currentTimeMillis() - lastGetAdDataMillis >= 30 * 60 * 1000L && !forceRefresh || isDebugMode

        // Because && binds tighter than ||, debug mode always fetches, even with `forceRefresh`.
        // Otherwise, with the last fetch 40 minutes ago, `forceRefresh=false` fetches and
        // `forceRefresh=true` reads the cache.
        if (!shouldRequestRemote) {
            val adDataFromLocal = BleApp.mmkv().decodeString(MMKV_KEY_AD_DATA, "")
            if (!adDataFromLocal.isNullOrEmpty()) {
                // Returns only when the cache parses; an empty or unreadable cache falls through
                // to the request below, so `forceRefresh=true` still fetches when nothing usable
                // is stored.
                parseAdData(adDataFromLocal)?.let { callback(it); return }
            }
        }

        Api.instance().getAdData2("EasyAds", object : RespDataCallback<AdData2> {
            override fun onResponse(success: Boolean, code: Int, msg: String, adData: AdData2?) {
                // The timestamp is written on every response, failures included, so a failed
                // request also holds off the next remote fetch for 30 minutes.
                BleApp.mmkv().encode("last_get_ad_data_millis", System.currentTimeMillis())
                if (success && adData != null) {
                    val d = BleApp.gson.toJson(adData)
                    Logger.d("NET-API", "服务器广告数据 = $d")
                    BleApp.mmkv().encode(MMKV_KEY_AD_DATA, d)
                    // The callback runs only on success; on failure the caller is never called
                    // back.
                    callback(adData)
                } else {
                    Logger.e("NET-API", "服务器广告数据获取失败：$msg")
                }
            }
        })
    }

    private fun loadAppUniversal(forceRefresh: Boolean, callback: (universal: AppUniversal) -> Unit) {
        val lastGetAppUniversalMillis =
            BleApp.mmkv().decodeLong("last_get_app_universal_millis")
        val isDebugMode = BleApp.instance.isDebugMode()

        // 超过30分钟未获取且未要求优先使用缓存，或处于调试模式时联网获取
        val shouldRequestRemote =
            System.currentTimeMillis() - lastGetAppUniversalMillis >= 30 * 60 * 1000L && !forceRefresh || isDebugMode

        // Here the cache-or-network choice is passed to `queryInitData` as its first argument
        // instead of being decided locally.
        Api.instance().queryInitData(
            shouldRequestRemote,
            true,
            object : RespDataCallback<AppUniversal> {
                override fun onResponse(
                    success: Boolean, code: Int, msg: String, appUniversal: AppUniversal?
                ) {
                    // The callback runs whenever an `AppUniversal` comes back, whatever the
                    // success flag says.
                    if (appUniversal != null) {
                        // Only a remote request moves the timestamp, so cached answers do not
                        // restart the 30-minute window.
                        if (shouldRequestRemote) {
                            BleApp.mmkv()
                                .encode("last_get_app_universal_millis", System.currentTimeMillis())
                        }
                        callback(appUniversal)
                        Logger.d("NET-API", "服务器App配置 = ${BleApp.gson.toJson(appUniversal)}")
                    } else {
                        Logger.e("NET-API", "服务器App配置获取失败：$msg")
                    }
                }
            })
    }

    /**
     * Ready means the server settings are present, from the saved config or the network; ad data
     * is not checked.
     */
    fun isReady(): Boolean {
        if (appConfig?.universal != null) {
            return true
        }
        return false
    }
    /**
     * 加载AppConfig
     */
    fun load() {
        BleApp.mmkv().let { mmkv ->
            val configString = mmkv.decodeString(MMKV_KEY_APP_CONFIG)
            if (configString != null) {
                try {
                    val appConfig = BleApp.gson.fromJson(configString, AppConfig::class.java)
                    // Assigned before the channel check, so a config from another channel stays in
                    // memory for this session; only its stored copy and timestamp are removed.
                    this.appConfig = appConfig
                    // 是否为统一的配置，区分渠道
                    // 只要渠道不一样就是其他地方的配置，不能用
                    if (appConfig!!.universal?.channel != AppInfoUtil.getChannel()) {
                        // A saved config with no `universal` also lands here, since null never
                        // equals the channel. Clearing the timestamp makes
                        // `loadAppUniversal(false)` below fetch remotely.
                        mmkv.remove("last_get_app_universal_millis")
                        mmkv.removeValueForKey(MMKV_KEY_APP_CONFIG)
                        Logger.e("AppConfig", "配置加载失败：已保存配置与当前APP渠道不一致")
                    } else {
                        if (this.appConfig!!.adData == null) {
                            // With `forceRefresh=true` the cache is preferred. These callbacks
                            // only fill memory, and the calls further down may deliver again, in
                            // which case the last arrival wins.
                            loadAdData(true) {
                                this.appConfig?.adData = it
                            }
                        }
                        if (this.appConfig!!.universal == null) {
                            loadAppUniversal(true) {
                                this.appConfig?.universal = it
                            }
                        }
                        PrivacyMgr.setUserAgreementUrl(getUserAgreementUrl())
                        PrivacyMgr.setPolicyUrl(getPolicyUrl())
                    }
                } catch (e: Exception) {
                    // Keeps a config that was assigned before the exception; otherwise starts from
                    // an empty one.
                    if (this.appConfig == null) {
                        this.appConfig = AppConfig()
                    }
                    mmkv.removeValueForKey(MMKV_KEY_APP_CONFIG)
                    Logger.e("AppConfig", "配置加载失败：${e.message ?: e.javaClass.name}")
                }
            } else {
                this.appConfig = AppConfig()
            }

            // Uses whatever ad data is present now, which comes from the saved config. Ad data
            // arriving later through the callbacks does not re-run this here.
            initEasyAds()

            // 无论怎样也要判断是否应该进行联网获取
            loadAdData(false) {
                // Each arrival rewrites the whole config JSON, so the next launch starts from it.
                this.appConfig?.adData = it
                this.appConfig?.let { config ->
                    mmkv.encode(MMKV_KEY_APP_CONFIG, BleApp.gson.toJson(config))
                }
            }
            loadAppUniversal(false) {
                this.appConfig?.universal = it
                this.appConfig?.let { config ->
                    PrivacyMgr.setUserAgreementUrl(getUserAgreementUrl())
                    PrivacyMgr.setPolicyUrl(getPolicyUrl())
                    mmkv.encode(MMKV_KEY_APP_CONFIG, BleApp.gson.toJson(config))
                }
            }
        }
    }

    /**
     * 初始化广告模块
     */
    fun initEasyAds() {
        val app = BleApp.instance
        val adData = appConfig?.adData

        // Needs both ad data and an agreed privacy policy; a null result from
        // `AdUtil.toEasyAdsData` skips initialisation.
        if (adData != null && app.policyAgreed) {
            val initData = AdUtil.toEasyAdsData(adData)
            if (initData != null) {
                EasyAds.init(
                    app,
                    BleApp.mmkv(),
                    app,
                    initData
                )
            }
        }
    }

    /**
     * 广告平台是否可用
     */
    private fun isAdPlatformAvailable(platform: String?): Boolean {
        if (platform == null) {
            return false
        }
        // Exact match against a comma-separated list without trimming. With "a,b", platform "b"
        // matches; with "a, b" it does not, because of the space.
        appConfig?.universal?.availableAdPlatforms?.split(",")?.forEach {
            if (it == platform) {
                return true
            }
        }
        return false
    }

    /**
     * 是否可以进行广告展示
     */
    fun canAdShow(): Boolean {
        // All three local checks must pass; the final answer then comes from `Api.canPayOrShowAd`
        // with the debug flag.
        val isNotVip = !Utils.isVip()
        val isNotNull = appConfig?.universal != null
        val canShowAd = appConfig?.universal?.canShowAd == true
        if (isNotVip && isNotNull && canShowAd) {
            return Api.instance().canPayOrShowAd(BleApp.instance.isDebugMode())
        }
        return false
    }

    /**
     * 是否可以进行购买
     */
    fun canPay(): Boolean {
        // Unlike `canAdShow`, there is no VIP check here.
        val canPay = appConfig?.universal?.canPay() == true
        if (canPay) {
            return Api.instance().canPayOrShowAd(BleApp.instance.isDebugMode())
        }
        return false
    }

    /**
     * 获取APP最新版本信息
     */
    fun getNewestApkInfo(): VersionInfo? {
        return appConfig?.universal?.updateInfo
    }

    /**
     * 判断APP是否有新版本
     */
    fun marketHasNew(): Boolean {
        val versionOnMarket = appConfig?.universal?.versionOnMarket
        return if (versionOnMarket != null) {
            val versionCode = AppInfoUtil.getVersionCode(BleApp.instance)
            // Installed version 10 with 12 on the market gives true; a missing market version
            // gives false.
            versionCode < versionOnMarket
        } else {
            false
        }
    }

    /**
     * 是否需要强制用户升级
     */
    fun needForceUpdateApp(): Boolean {
        val universal = appConfig?.universal ?: return false
        val minVersion = universal.minVersion ?: 0
        val versionOnMarket = universal.versionOnMarket ?: 0
        val apkInfo = getNewestApkInfo()
        val apkInfoVersionOnMarket = apkInfo?.versionCode ?: 0
        val versionCode = AppInfoUtil.getVersionCode(BleApp.instance)
        // There are two routes. The first is a newer APK flagged `force`. The second is the
        // installed version being below `minVersion` while the market version is also newer. With
        // installed 5, minVersion 6 and market 7 the result is true; with market 5 it is false.
        // Missing values default to 0, which makes their comparisons false.
        return versionCode < apkInfoVersionOnMarket && apkInfo?.force == true
                || minVersion > versionCode && versionOnMarket > versionCode
    }

    /**
     * 获取用户协议地址
     */
    fun getUserAgreementUrl(): String? {
        return appConfig?.universal?.agreementUrl
    }

    /**
     * 获取隐私政策地址
     */
    fun getPolicyUrl(): String {
        // The app name is URL-encoded for the fallback URL's query parameter; a server-supplied
        // `policyUrl` takes precedence.
        val encode = URLEncoder.encode(AppInfoUtil.getAppName().toString(), "UTF-8")
        return appConfig?.universal?.policyUrl
            ?: "https://www.policy-host.example/policy/btdebug/index.html?n=${encode}"
    }

    /**
     * 运行模式：2为基础模式，0为完整模式。下次启动时生效
     */
    var runningMode: Int
        get() = BleApp.mmkv().decodeInt(MMKV_KEY_RUNNING_MODE, 0)
        set(value) {
            // Unset reads as 0; a new value is only stored here, and nothing in this object
            // re-reads it during the session.
            BleApp.mmkv().encode(MMKV_KEY_RUNNING_MODE, value)
        }

    /**
     * 是否离线模式。切换后退出APP，下次启动时生效
     */
    var isOfflineMode: Boolean
        get() = BleApp.mmkv().decodeBool(MMKV_KEY_OFFLINE_MODE, false)
        set(value) {
            // Unset reads as false.
            BleApp.mmkv().encode(MMKV_KEY_OFFLINE_MODE, value)
        }

    /**
     * The ids of this device that an offline-use licence is bound to (its Android ID); null
     * while the app may not read it (no consent yet).
     */
    val devIds: String?
        get() {
            val app = BleApp.instance
            // Returns null until `canUseAndroidId()` allows reading the Android ID.
            return if (app.canUseAndroidId()) Settings.Secure.getString(app.contentResolver, Settings.Secure.ANDROID_ID) else null
        }

    /**
     * Stores a licence the licence server issued, bound to this device from now until its expiry.
     */
    fun saveLocalOfflineUseLicense(license: OfflineUseLicense) {
        val local = LocalOfflineUseLicense()
        // Wall-clock start used by `isOfflineUseLicenseValid` to reject a clock set back before
        // it.
        local.startTime = System.currentTimeMillis()
        local.elapsedRealtime = SystemClock.elapsedRealtime()
        // A missing expiry becomes 0, so the stored licence can never pass `now < expireTime`.
        local.expireTime = license.expireTime ?: 0L
        // Without readable ids, an empty string is stored, which the validity check rejects.
        local.devIds = devIds ?: ""
        BleApp.mmkv().encode(MMKV_KEY_OFFLINE_USE_LICENSE, BleApp.gson.toJson(local))
    }

    /**
     * Valid only with a stored licence that is bound to this device and whose time has not run
     * out. A clock set back before the licence start also makes it invalid.
     */
    fun isOfflineUseLicenseValid(): Boolean {
        val json = BleApp.mmkv().decodeString(MMKV_KEY_OFFLINE_USE_LICENSE) ?: return false
        // A stored value that fails to parse counts as no licence.
        val license = runCatching { BleApp.gson.fromJson(json, LocalOfflineUseLicense::class.java) }.getOrNull() ?: return false
        val now = System.currentTimeMillis()
        // With startTime 1000 and expireTime 5000, now 3000 is valid, now 500 is invalid, and now
        // 5000 is already expired. The ids must also be non-empty and equal the ids read now.
        return license.devIds.isNotEmpty() && license.devIds == devIds && now >= license.startTime && now < license.expireTime
    }

    /**
     * The text of the signed-in user's personal QR code (the user id); null when nobody is
     * signed in.
     */
    fun generatePersonalQrCode(): String? {
        return Utils.getLoginVO()?.userInfo?.id
    }
}
