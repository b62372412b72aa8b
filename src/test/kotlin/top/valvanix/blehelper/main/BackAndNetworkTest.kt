/*
 * Robolectric tests of the main screen, opened through MainScreen with openFirst set. One test
 * opens the right-hand drawer from a scanned row's info area and checks that back first closes the
 * drawer and then finishes the screen. The other marks the default network inactive and advances
 * the looper clock in 10 s steps. Menu item 1 starts the QR-code screen until the third failed
 * check, after which it shows the network warning instead. Scanning still starts while offline,
 * and the warning clears at the first good check.
 */
package top.valvanix.blehelper.main

import android.content.Context
import android.net.ConnectivityManager
import android.view.Gravity
import android.view.KeyEvent
import android.view.View
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import top.valvanix.blehelper.R
import top.valvanix.blehelper.ui.common.activity.PixelBleScanQrCodeActivity

/** Job 9: the back key on the main screen, and the network watchdog. */
@RunWith(RobolectricTestRunner::class)
class BackAndNetworkTest {
    @get:Rule
    val screen = MainScreen(openFirst = true)
    private val main get() = screen.main

    @Test
    fun backClosesTheOpenDrawerFirstThenLeaves() {
        // A device is advertised so that the scan list has a row whose info area can open the
        // drawer.
        advertise("C4:7F:51:00:00:01", "Thermo", -60)
        rowOf(main.scanList, "Thermo")!!.child<View>(R.id.layoutInfo).performClick()
        frames(main)
        assertTrue(main.binding.drawerLayout.isDrawerOpen(Gravity.END))

        // The first back press only closes the drawer; the screen stays open.
        pressBack()
        assertFalse(main.binding.drawerLayout.isDrawerOpen(Gravity.END))
        assertFalse(main.isFinishing)

        // With no ads allowed there is no recommendation dialog before leaving.
        pressBack()
        assertTrue(main.isFinishing)
    }

    @Test
    fun watchdogWarnsAfterThreeFailedChecksAndClearsWhenTheNetworkIsBack() {
        val connectivity = shadowOf(app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager)
        connectivity.setDefaultNetworkActive(false)
        // Two failed checks (one every 10 s) are not enough to warn.
        passTime(20_000)
        // After two failed checks, menu item 1 still opens the QR-code screen.
        main.chooseMenu(1)
        assertEquals(PixelBleScanQrCodeActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)

        // The third failed check makes menu item 1 start nothing and show the warning dialog
        // instead.
        passTime(10_000)
        main.chooseMenu(1)
        assertNull(shadowOf(main).nextStartedActivity)
        val warning = latestDialog()!!
        assertNotNull(warning.window!!.decorView.withTextOrNull(main.getString(R.string.network_unavailable_warn)))
        // Scanning goes on offline: the network gate on scans applies only while ads may show.
        pullDown(main.pixelBleScanFragment.requireView().child<View>(R.id.refreshLayout))
        // One active scan shows that pull-to-refresh started scanning despite the warning.
        assertEquals(1, shadowOf(adapter.bluetoothLeScanner).activeScans.size)

        connectivity.setDefaultNetworkActive(true)
        // The next check succeeds: the warning closes and menu item 1 opens the QR-code screen
        // again.
        passTime(10_000)
        assertFalse(warning.isShowing)
        main.chooseMenu(1)
        assertEquals(PixelBleScanQrCodeActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
    }

    /**
     * Down and up are sent as one real key press would be, then frames lets the drawer animation
     * run.
     */
    private fun pressBack() {
        main.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))
        main.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK))
        frames(main)
    }
}
