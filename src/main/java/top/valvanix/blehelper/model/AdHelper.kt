package top.valvanix.blehelper.model

import android.app.Activity
import android.view.ViewGroup

import org.freesdk.easyads.EasyAds
import org.freesdk.easyads.option.FeedAdOption
import org.freesdk.easyads.option.FullVideoAdOption
import org.freesdk.easyads.option.InterstitialAdOption
import org.freesdk.easyads.option.RewardAdOption
import org.freesdk.easyads.option.SplashAdOption

/**
 * The app's way to the ad SDK. Whether an ad may show is decided by the SDK through the app's
 * EasyAdsConfig (BleApp.canShowAd). The option's callbacks always come, also when no ad shows
 * (a splash ends with onFinish(false)), so every screen goes on.
 */
object AdHelper {
    fun showSplash(activity: Activity, container: ViewGroup, option: SplashAdOption) {
        EasyAds.showSplash(activity, container, option)
    }

    fun showFullVideo(activity: Activity, option: FullVideoAdOption) {
        EasyAds.showFullVideo(activity, option)
    }

    fun showInterstitial(activity: Activity, option: InterstitialAdOption) {
        EasyAds.showInterstitial(activity, option)
    }

    fun showFeed(activity: Activity, container: ViewGroup, option: FeedAdOption) {
        EasyAds.showFeed(activity, container, option)
    }

    fun showReward(activity: Activity, option: RewardAdOption) {
        EasyAds.showReward(activity, option)
    }
}
