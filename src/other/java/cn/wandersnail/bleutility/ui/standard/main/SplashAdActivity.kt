/*
 * Shows a splash ad sized to the screen height and closes itself when the helper's second callback
 * runs. The first callback keeps the ad so that pause, resume, stop and destroy can be passed on
 * to it. Home and Back are consumed while it is shown.
 */
package cn.wandersnail.bleutility.ui.standard.main

import android.os.Bundle
import android.view.KeyEvent

import cn.wandersnail.ad.core.SplashAd
import cn.wandersnail.bleutility.databinding.SplashActivityBinding
import cn.wandersnail.bleutility.model.SplashAdHelper
import cn.wandersnail.bleutility.ui.standard.BaseSimpleBindingActivity
import cn.wandersnail.commons.util.UiUtils

import top.valvanix.blehelper.R

class SplashAdActivity : BaseSimpleBindingActivity<SplashActivityBinding>() {
    private var splashAd: SplashAd? = null

    override fun autoApplyTheme() = false

    override fun getLayoutId(): Int = R.layout.splash_activity

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        SplashAdHelper.showSplashAd(this, binding.adContainer, UiUtils.getDisplayScreenHeight(), false, 5000, {
            // This callback may run after onPause or onResume have already happened, and until it
            // runs the null-safe calls do nothing.
            splashAd = it.ad
        }, {
            finish()
        })
    }

    override fun onDestroy() {
        // The ad is released before the activity itself is torn down.
        splashAd?.destroy()
        super.onDestroy()
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        if (keyCode == KeyEvent.KEYCODE_HOME || keyCode == KeyEvent.KEYCODE_BACK) {
            // Returning true consumes the key, so Back does not close the splash before it ends.
            return true
        }
        return super.onKeyDown(keyCode, event)
    }

    override fun onPause() {
        super.onPause()
        splashAd?.onActivityPause()
    }

    override fun onResume() {
        super.onResume()
        splashAd?.onActivityResume()
    }

    override fun onStop() {
        super.onStop()
        splashAd?.onActivityStop()
    }
}
