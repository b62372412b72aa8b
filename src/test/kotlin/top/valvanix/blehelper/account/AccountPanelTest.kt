/*
 * Checks the account drawer of the main screen for a user who cannot sign in. The avatar opens the
 * login screen, which only reports that sign-in is unavailable and returns cancelled. The
 * purchase, VIP, ad and licence gates checked here all report closed. Each test builds a fresh
 * main screen and lets 300 ms of queued work run before touching it.
 */
package top.valvanix.blehelper.account

import android.app.Activity
import android.view.Gravity
import android.view.View
import android.widget.Button
import android.widget.ImageView
import androidx.drawerlayout.widget.DrawerLayout
import androidx.recyclerview.widget.RecyclerView
import cn.wandersnail.internal.uicommon.login.LoginActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import top.valvanix.blehelper.BleApp
import top.valvanix.blehelper.R
import top.valvanix.blehelper.model.AppConfigHelper
import top.valvanix.blehelper.ui.standard.main.MainActivity
import top.valvanix.blehelper.util.Utils
import top.valvanix.blehelper.data.idle
import top.valvanix.blehelper.data.allViews

@RunWith(RobolectricTestRunner::class)
class AccountPanelTest {
    private fun startMain(): MainActivity {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        idle(300)
        return main
    }

    /**
     * Reads the drawer through the activity's view binding, so the tests can ask whether it opened
     * toward the start edge.
     */
    private val MainActivity.drawer: DrawerLayout get() = binding.drawerLayout

    @Test
    fun signInRouteAnswersNotSignedIn() {
        val main = startMain()
        main.view<View>(R.id.layoutAvatar).performClick()
        idle()
        // The avatar starts the login screen for a result, and this read takes that request off
        // the queue.
        val started = shadowOf(main).nextStartedActivityForResult
        assertEquals(LoginActivity::class.java.name, started.intent.component!!.className)
        val login = Robolectric.buildActivity(LoginActivity::class.java, started.intent).setup().get()
        assertTrue(login.texts().contains("未登录。当前版本无法登录。"))
        // single() fails the test unless the login screen has exactly one button.
        login.window.decorView.allViews().filterIsInstance<Button>().single().performClick()
        assertTrue(login.isFinishing)
        assertEquals(Activity.RESULT_CANCELED, shadowOf(login).resultCode)
        // Handing the cancelled result back to the main screen plays the system's part, so the
        // code that handles the login result actually runs.
        shadowOf(main).receiveResult(started.intent, shadowOf(login).resultCode, shadowOf(login).resultIntent)
        idle(300)
        // Still the guest: default avatar, the panel stays shut, the avatar leads to sign-in again.
        assertEquals(R.drawable.default_avatar, shadowOf(main.view<ImageView>(R.id.ivAvatar).drawable).createdFromResId)
        assertFalse(main.drawer.isDrawerOpen(Gravity.START))
        main.view<View>(R.id.layoutAvatar).performClick()
        idle()
        // A second click must start the login screen again, which shows that the cancelled result
        // left no signed-in state behind.
        assertEquals(LoginActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
        assertFalse(main.drawer.isDrawerOpen(Gravity.START))
    }

    @Test
    fun purchaseLicenceAndAdGatesStayClosed() {
        val main = startMain()
        // The config must be loaded first; otherwise the false gates below could come from a
        // missing config rather than from its values.
        assertTrue(AppConfigHelper.isReady())
        // No VIP, nothing to pay, no ads, no offline licence; the panel offers nothing to buy.
        assertFalse(Utils.isVip())
        assertFalse(AppConfigHelper.canPay())
        assertFalse(AppConfigHelper.canAdShow())
        assertFalse(BleApp.instance.canShowAd())
        assertFalse(AppConfigHelper.isOfflineUseLicenseValid())
        assertEquals(View.GONE, main.binding.tvLoginPrompt.visibility)
        // A missing adapter counts as an empty menu.
        assertEquals(0, main.view<RecyclerView>(R.id.menuList).adapter?.itemCount ?: 0)
    }
}
