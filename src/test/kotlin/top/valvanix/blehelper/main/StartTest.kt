package top.valvanix.blehelper.main

import android.content.Intent
import android.view.View
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import top.valvanix.blehelper.BleApp
import top.valvanix.blehelper.R
import top.valvanix.blehelper.data.idleUntil
import top.valvanix.blehelper.ui.common.activity.SplashActivity
import top.valvanix.blehelper.ui.standard.main.MainActivity

@RunWith(RobolectricTestRunner::class)
class StartTest {
    private fun startSplash(): SplashActivity = Robolectric.buildActivity(SplashActivity::class.java).setup().get()

    /** Waits for the splash to open the next screen (it first waits up to 2 s for the client's location). */
    private fun SplashActivity.awaitNext(): Intent {
        var next: Intent? = null
        idleUntil(8000) { next = shadowOf(this).nextStartedActivity; next != null }
        return next!!
    }

    /** The config query answered, so the consent shows rather than the time-out dialog. */
    private fun awaitConsent(): View {
        idleUntil { latestDialog() != null }
        return latestDialog()!!.window!!.decorView
    }

    @Test
    fun firstStartAgreedOpensMainScreenWithoutAds() {
        val splash = startSplash()
        awaitConsent().findViewById<View>(R.id.btnAgree)!!.performClick()
        val next = splash.awaitNext()
        assertTrue(app.policyAgreed)
        assertTrue(BleApp.mmkv().decodeLong("privacy_policy_shown_time") > 0)
        // The stand-ins allow no ads: no ad-settings dialog and no splash ad on the way.
        assertFalse(app.canShowAd())
        assertNull(latestDialog())
        assertFalse(app.enterSplashAdShown)
        assertEquals(0L, BleApp.mmkv().decodeLong("main_splash_ad_showing_millis"))
        assertEquals(MainActivity::class.java.name, next.component!!.className)
        assertTrue(splash.isFinishing)
        val main = Robolectric.buildActivity(MainActivity::class.java, next).setup().get()
        assertEquals(main.getString(R.string.app_name), main.findViewById<TextView>(R.id.tvTitle)!!.text.toString())
    }

    @Test
    fun refusingConsentClosesTheApp() {
        val splash = startSplash()
        awaitConsent().findViewById<View>(R.id.btnRefuse)!!.performClick()
        idleUntil { splash.isFinishing }
        // The way on would wait 2 s for the client's location first: give it that time.
        Thread.sleep(2500)
        idleUntil { true }
        assertNull(shadowOf(splash).nextStartedActivity)
        assertFalse(app.policyAgreed)
        assertEquals(0L, BleApp.mmkv().decodeLong("privacy_policy_shown_time"))
    }

    @Test
    fun laterStartGoesStraightToMainScreen() {
        app.onPolicyAgreed()
        val next = startSplash().awaitNext()
        assertNull(latestDialog())
        assertEquals(MainActivity::class.java.name, next.component!!.className)
    }
}
