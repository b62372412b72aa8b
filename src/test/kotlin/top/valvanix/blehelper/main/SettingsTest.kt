/*
 * Drives the settings screen under Robolectric and checks that each choice is stored in MMKV,
 * shown in the screen's list and acted on by the app. setUp picks a menu entry on the main screen
 * held by the rule and opens the intent that entry starts. open() builds each activity from an
 * intent and records its controller, so tearDown can close whatever is still alive. recreated()
 * covers the choices that restart both screens: it waits for both to finish, reads their restart
 * intents and opens the new settings screen, which replaces `settings`.
 */
package top.valvanix.blehelper.main

import android.app.Activity
import android.content.Intent
import android.widget.ListView
import androidx.core.content.ContextCompat
import cn.wandersnail.widget.textview.SwitchButton
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowToast
import top.valvanix.blehelper.BleApp
import top.valvanix.blehelper.R
import top.valvanix.blehelper.ui.common.activity.PixelBleLogsManageActivity
import top.valvanix.blehelper.ui.common.activity.PixelBleMyFavorActivity
import top.valvanix.blehelper.ui.standard.main.MainActivity
import top.valvanix.blehelper.ui.standard.others.PixelBlePrivacyActivity
import top.valvanix.blehelper.ui.standard.others.PixelBleSettingsActivity
import top.valvanix.blehelper.util.Utils

/** Job 8: the settings screen, opened from the main screen's menu. */
@RunWith(RobolectricTestRunner::class)
class SettingsTest {
    @get:Rule
    val screen = MainScreen(openFirst = true)
    /**
     * A getter, not a stored value, so each use reads the rule's current main screen.
     */
    private val main get() = screen.main
    /**
     * Reassigned by recreated() whenever a choice restarts the screens, so later steps work on the
     * live screen.
     */
    private lateinit var settings: PixelBleSettingsActivity
    /**
     * Every controller built by open(), kept so tearDown can close screens the test left open.
     */
    private val opened = ArrayList<ActivityController<out Activity>>()

    @Before
    fun setUp() {
        main.chooseMenu(3)
        settings = open(shadowOf(main).nextStartedActivity)
    }

    @After
    fun tearDown() {
        // Screens already destroyed are skipped; the rest are closed through pause, stop and
        // destroy, in that order.
        opened.filter { !it.get().isDestroyed }.forEach { it.pause().stop().destroy() }
    }

    @Test
    fun scanPeriodCyclicScanAndLineBreakAreStoredShownAndFollowedByTheScan() {
        // The scanner's shadow is taken before the change; activeScans counts the scans running at
        // the moment it is read.
        val scans = shadowOf(adapter.bluetoothLeScanner)
        tapRow(list(), settings.getString(R.string.scan_period))
        val periods = dialogList()
        rowOf(periods, "4s")!!.let { periods.performItemClick(it, periods.getPositionForView(it), 0) }
        // A drag before the next layout meets all the rebuilt rows.
        pullDown(list())
        passTime(400)
        // The default of 12 is returned only if the key is missing, so reading 4 proves the choice
        // was written.
        assertEquals(4, BleApp.mmkv().decodeInt("scan_period", 12))
        assertNotNull(rowOf(list(), "4s"))
        // The main screen scans again, now for 4 s.
        assertEquals(1, scans.activeScans.size)
        passTime(4000)
        assertTrue(scans.activeScans.isEmpty())

        // The click goes to the SwitchButton inside the row, not to the row itself; `!!` fails the
        // test if no such row exists.
        rowOf(list(), settings.getString(R.string.cyclic_scan))!!.child<SwitchButton>(R.id.sbtn).performClick()
        passTime(300)
        assertTrue(BleApp.mmkv().decodeBool("cyclic_scan"))
        // A cyclic scan starts again 2 s after each stop.
        passTime(4000)
        assertTrue(scans.activeScans.isEmpty())
        // Started at 4 s, then 2 s of waiting: at 4000 ms no scan is running, and 2300 ms later
        // one has started, which leaves 300 ms of slack.
        passTime(2300)
        assertEquals(1, scans.activeScans.size)

        tapRow(list(), settings.getString(R.string.line_break))
        // The Kotlin literal holds real backslashes, so the label matched is the text `\r\n
        // (0x0D0A)` and contains no control characters.
        tapRow(dialogList(), "\\r\\n (0x0D0A)")
        assertEquals(1, BleApp.mmkv().decodeInt("line_break", 0))
        assertNotNull(rowOf(list(), "\\r\\n (0x0D0A)"))
    }

    @Test
    fun scannerTypeAndThemeRecreateTheScreensWithTheChoice() {
        tapRow(list(), settings.getString(R.string.ble_scanner))
        tapRow(dialogList(), settings.getString(R.string.legacy))
        // The legacy scanner is stored as index 1.
        assertEquals(1, BleApp.mmkv().decodeInt("scanner_type", 0))
        settings = recreated()
        assertNotNull(rowOf(list(), settings.getString(R.string.legacy)))

        tapRow(list(), settings.getString(R.string.switch_theme))
        // The first theme entry is picked by position 0, not by its label.
        dialogList().let { it.performItemClick(it.getChildAt(0), 0, 0) }
        passTime(700)
        // The default of 10 differs from 0, so this proves theme 0 was written.
        assertEquals(0, BleApp.mmkv().decodeInt("app_theme", 10))
        settings = recreated()
        assertEquals(
            ContextCompat.getColor(settings, Utils.getAppThemeColorRes(0)),
            Utils.getColorByAttrId(settings, R.attr.colorPrimary)
        )
    }

    @Test
    fun rowsOpenPrivacyFavouritesAndLogsAndTheVersionIsChecked() {
        val screens = listOf(
            "隐私" to PixelBlePrivacyActivity::class.java,
            settings.getString(R.string.my_favor) to PixelBleMyFavorActivity::class.java,
            settings.getString(R.string.view_log) to PixelBleLogsManageActivity::class.java
        )
        for ((row, screen) in screens) {
            tapRow(list(), row)
            // nextStartedActivity removes the intent it returns, so each pass of the loop sees
            // only the start its own tap caused.
            val intent = shadowOf(settings).nextStartedActivity
            assertEquals(screen.name, intent.component!!.className)
            // The opened screen must not finish straight after setup.
            assertFalse(open<Activity>(intent).isFinishing)
        }

        // No newer version is known to the configuration.
        tapRow(list(), "版本")
        assertEquals(settings.getString(R.string.already_newest_version), ShadowToast.getTextOfLatestToast())
    }

    private fun list(): ListView = settings.binding.listView

    /**
     * After a recreate was asked for, both open screens have closed and started again: the new
     * settings screen.
     */
    private fun recreated(): PixelBleSettingsActivity {
        passTime(100)
        assertTrue(main.isFinishing && settings.isFinishing)
        // generateSequence stops at the first null and so drains every intent the settings screen
        // has started. Comparing the class names as a set ignores their order.
        val started = generateSequence { shadowOf(settings).nextStartedActivity }.toList()
        assertEquals(
            setOf(MainActivity::class.java.name, PixelBleSettingsActivity::class.java.name),
            started.map { it.component!!.className }.toSet()
        )
        return open(started.first { it.component!!.className == PixelBleSettingsActivity::class.java.name })
    }

    @Suppress("UNCHECKED_CAST")
    private fun <T : Activity> open(intent: Intent): T {
        // The unchecked cast holds only if the caller's T matches the class named in the intent.
        val cls = Class.forName(intent.component!!.className) as Class<T>
        val screen = Robolectric.buildActivity(cls, intent).setup()
        opened.add(screen)
        // 100 ms lets work the new screen posted during setup run before it is used.
        passTime(100)
        return screen.get()
    }
}
