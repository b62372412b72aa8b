package top.valvanix.blehelper.main

import android.content.Intent
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import top.valvanix.blehelper.BleApp
import top.valvanix.blehelper.R
import top.valvanix.blehelper.data.idleUntil
import top.valvanix.blehelper.ui.common.activity.SplashActivity
import top.valvanix.blehelper.ui.standard.main.MainActivity

@RunWith(RobolectricTestRunner::class)
class StartTest {
    @Test
    fun firstStartAgreeOpensMainScreen() {
        val app = RuntimeEnvironment.getApplication() as BleApp
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        idleUntil { ShadowDialog.getLatestDialog()?.isShowing == true }
        val dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<android.view.View>(R.id.btnAgree)!!.performClick()
        var next: Intent? = null
        idleUntil(8000) { next = shadowOf(splash).nextStartedActivity; next != null }
        assertEquals(MainActivity::class.java.name, next!!.component!!.className)
        assertTrue(app.policyAgreed)
        val main = Robolectric.buildActivity(MainActivity::class.java, next).setup().get()
        assertNotNull(main)
    }
}
