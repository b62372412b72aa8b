// Stand-in for the ad SDK (org.freesdk.easyads), not served: no ad network here, so the SDK never becomes ready
// and no ad is ever shown. Each show call answers on the main thread with the option's failure callback
// (onLoadFail(null)), and a splash also with onFinish(false), so the screens go on.
package org.freesdk.easyads

import android.app.Activity
import android.app.Application
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.ViewGroup
import org.freesdk.easyads.bean.EasyAdsData
import org.freesdk.easyads.option.FeedAdOption
import org.freesdk.easyads.option.FullVideoAdOption
import org.freesdk.easyads.option.InterstitialAdOption
import org.freesdk.easyads.option.RewardAdOption
import org.freesdk.easyads.option.SplashAdOption

object EasyAds {
    private const val TAG = "EasyAds"
    private val handler = Handler(Looper.getMainLooper())
    private var config: EasyAdsConfig? = null
    private val logger = AdLogger()

    /**
     * Always false: there is no ad network to start. Read as a property or called.
     */
    @get:JvmName("ready")
    val isReady: Boolean
        get() = false

    fun isReady(): Boolean = isReady

    /**
     * Records the app's answers. mmkv is the app's key-value store; this stand-in keeps nothing in it.
     */
    fun init(app: Application, mmkv: Any, config: EasyAdsConfig, data: EasyAdsData) {
        this.config = config
        logger.d("初始化：无广告网络，不加载广告")
    }

    fun getLogger(): AdLogger = logger

    fun showSplash(activity: Activity, container: ViewGroup, option: SplashAdOption) {
        handler.post {
            option.listener?.onLoadFail(null)
            option.onFinish?.invoke(false)
        }
    }

    fun showInterstitial(activity: Activity, option: InterstitialAdOption) {
        handler.post { option.listener?.onLoadFail(null) }
    }

    fun showFullVideo(activity: Activity, option: FullVideoAdOption) {
        handler.post { option.listener?.onLoadFail(null) }
    }

    fun showFeed(activity: Activity, container: ViewGroup, option: FeedAdOption) {
        handler.post { option.listener?.onLoadFail(null) }
    }

    fun showReward(activity: Activity, option: RewardAdOption) {
        handler.post { option.listener?.onLoadFail(null) }
    }

    /**
     * Writes to logcat when the app enables logging (EasyAdsConfig.isLogEnabled).
     */
    class AdLogger internal constructor() {
        fun d(msg: String) {
            if (config?.isLogEnabled == true) {
                Log.d(TAG, msg)
            }
        }
    }
}
