/*
 * Robolectric tests of the screen that lists the days that have logs. setUp stores four lines over
 * three days. open reaches the screen from the Settings row, builds it with the intent that row
 * starts, and waits for three rows. manage switches to manage mode through the toolbar action and
 * taps rows to select them. The tests then check delete behind a confirmation, and share and
 * export of the selection as logs.zip, whose entries unzip reads back into a name-to-text map.
 */
package top.valvanix.blehelper.logs

import android.content.Intent
import android.net.ConnectivityManager
import android.net.Uri
import android.provider.MediaStore
import android.view.View
import android.widget.ListView
import androidx.appcompat.widget.Toolbar
import java.io.File
import java.util.zip.ZipInputStream
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowToast
import top.valvanix.blehelper.BleApp
import top.valvanix.blehelper.R
import top.valvanix.blehelper.data.clearDatabase
import top.valvanix.blehelper.data.idleUntil
import top.valvanix.blehelper.data.local.entity.Logs
import top.valvanix.blehelper.ui.common.activity.PixelBleDailyLogsActivity
import top.valvanix.blehelper.ui.common.activity.PixelBleLogsManageActivity

/**
 * The log manager (Settings → view logs): the days that have logs, newest first; manage mode to
 * select days, delete them after confirming, or export/share them as logs.zip.
 */
@RunWith(RobolectricTestRunner::class)
class LogsManageTest {
    /**
     * The controller is kept in a field so the lite test can rebuild the screen; activity, list
     * and menuAction always follow the current controller.
     */
    private lateinit var controller: ActivityController<PixelBleLogsManageActivity>
    private val activity get() = controller.get()
    private val list get() = activity.find<ListView>(R.id.listView)
    private val menuAction get() = activity.find<Toolbar>(R.id.toolbar).menu.findItem(R.id.menuAction)

    @Before
    fun setUp() {
        resetBle()
        clearDatabase()
        // The two 2024-05-02 lines are stored in reverse time order, so that day's zip entry shows
        // whether lines are sorted by time.
        storeLogs(
            Logs(at("2024-05-01 09:00:00.000"), 0, "first day"),
            Logs(at("2024-05-03 10:00:00.000"), 0, "third day"),
            Logs(at("2024-05-02 08:30:00.250"), 0, "second day, early"),
            Logs(at("2024-05-02 08:00:00.125"), 0, "second day, earlier")
        )
    }

    // Some tests agree the policy, which starts BLE and the logger.
    @After
    fun tearDown() = resetBle()

    private fun open() {
        val intent = openFromSettings(RuntimeEnvironment.getApplication().getString(R.string.view_log))
        // This confirms that the Settings row really leads to this screen before the screen is
        // built from its intent.
        assertEquals(PixelBleLogsManageActivity::class.java.name, intent.component!!.className)
        controller = Robolectric.buildActivity(PixelBleLogsManageActivity::class.java, intent).setup()
        // Four stored lines appear as three rows, one per day.
        idleUntil { list.adapter.count == 3 }
        settle()
    }

    /**
     * Called with no rows, manage only enters manage mode and selects nothing.
     */
    private fun manage(vararg rows: Int) {
        assertTrue(menuAction.isVisible)
        activity.find<Toolbar>(R.id.toolbar).menu.performIdentifierAction(R.id.menuAction, 0)
        settle()
        rows.forEach { list.tapRow(it) }
    }

    @Test
    fun listsTheDaysAndDeletesTheSelectedOnesAfterConfirming() {
        open()
        // Days are listed newest first.
        assertEquals(listOf("2024-05-03", "2024-05-02", "2024-05-01"), list.rowTexts(R.id.tv))
        assertEquals(activity.getString(R.string.manager), menuAction.title)

        // Outside manage mode a tap opens the day.
        list.tapRow(1)
        // Row 1 is 2024-05-02, and the day screen receives it in the "DATE" extra.
        val opened = shadowOf(activity).nextStartedActivity
        assertEquals(PixelBleDailyLogsActivity::class.java.name, opened.component!!.className)
        assertEquals("2024-05-02", opened.getStringExtra("DATE"))

        // Rows 0 and 2 select 2024-05-03 and 2024-05-01, which leaves 2024-05-02 after the delete.
        manage(0, 2)
        assertEquals(activity.getString(R.string.cancel), menuAction.title)
        activity.find<View>(R.id.ivDelete).performClick()
        settle()
        // Cancelling the prompt keeps everything.
        clickDialogButton(activity.getString(R.string.cancel))
        assertEquals(3, storedDays().size)

        activity.find<View>(R.id.ivDelete).performClick()
        settle()
        assertNotNull(showingDialogWith(activity.getString(R.string.ensure_delete_selected_items)))
        clickDialogButton(activity.getString(R.string.ok))
        // After the delete the screen leaves manage mode, so the action title returns to manager.
        idleUntil { storedDays() == listOf("2024-05-02") }
        assertEquals(listOf("2024-05-02"), list.rowTexts(R.id.tv))
        assertEquals(activity.getString(R.string.manager), menuAction.title)

        // Deleting the last day leaves the "no log" view and no manage action.
        manage(0)
        activity.find<View>(R.id.ivDelete).performClick()
        clickDialogButton(activity.getString(R.string.ok))
        idleUntil { storedDays().isEmpty() }
        settle()
        assertEquals(View.VISIBLE, activity.find<View>(R.id.noRecordView).visibility)
        assertEquals(0, list.adapter.count)
        assertFalse(menuAction.isVisible)
    }

    @Test
    fun sharesAndExportsTheSelectedDaysAsAZip() {
        open()
        // Rows 1 and 2 select 2024-05-02 and 2024-05-01. Each day becomes a logs/<day>.txt entry,
        // with "保留" keeping the time prefix.
        manage(1, 2)
        activity.find<View>(R.id.ivShare).performClick()
        clickDialogButton("保留")
        val chooser = idleUntilStarted()
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        // This is the class-typed getParcelableExtra form, which is available from API 33.
        val shared = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertTrue(shared.getParcelableExtra(Intent.EXTRA_STREAM, Uri::class.java).toString().endsWith("logs.zip"))
        // The zip is read back from cacheDir/logs.zip, the same name that the shared stream ends
        // with.
        val zipped = unzip(File(activity.cacheDir, "logs.zip").readBytes())
        assertEquals(
            mapOf(
                "logs/2024-05-02.txt" to "08:00:00.125> second day, earlier\n08:30:00.250> second day, early\n",
                "logs/2024-05-01.txt" to "09:00:00.000> first day\n"
            ),
            zipped
        )
        // The selection is cleared after sharing.
        activity.find<View>(R.id.ivExport).performClick()
        settle()
        // Export right after share finds nothing selected and only shows a toast, which proves the
        // selection was cleared.
        assertEquals(activity.getString(R.string.no_item_selected), ShadowToast.getTextOfLatestToast())

        // Export (without time stamps) copies the zip to Download/<app>/日志 through the media store.
        val downloads = captureDownloads(activity.contentResolver)
        // The screen is still in manage mode, so this tap selects 2024-05-03 instead of opening
        // it.
        list.tapRow(0)
        activity.find<View>(R.id.ivExport).performClick()
        clickDialogButton("去掉")
        idleUntil { showingDialogWith("导出成功") != null }
        // Exactly one download is written. "去掉" drops the time prefix, giving "third day\n" with
        // no time.
        assertEquals(mapOf("logs/2024-05-03.txt" to "third day\n"), unzip(downloads.single().toByteArray()))
        val insert = shadowOf(activity.contentResolver).insertStatements.last().contentValues
        assertEquals("logs.zip", insert.getAsString(MediaStore.MediaColumns.DISPLAY_NAME))
        assertTrue(insert.getAsString(MediaStore.MediaColumns.RELATIVE_PATH).endsWith("/日志"))
        clickDialogButton(activity.getString(R.string.ok))

        // Back first leaves manage mode, then closes the screen.
        @Suppress("DEPRECATION") activity.onBackPressed()
        settle()
        // The first back press only leaves manage mode; the second one finishes the screen.
        assertEquals(activity.getString(R.string.manager), menuAction.title)
        assertFalse(activity.isFinishing)
        @Suppress("DEPRECATION") activity.onBackPressed()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun exportAndShareNeedASelectionTheNetworkAndTheFullVersion() {
        open()
        // Manage mode with nothing selected: delete and share each give the no-selection toast,
        // and no OK confirmation appears.
        manage()
        activity.find<View>(R.id.ivDelete).performClick()
        activity.find<View>(R.id.ivShare).performClick()
        settle()
        assertEquals(activity.getString(R.string.no_item_selected), ShadowToast.getTextOfLatestToast())
        assertNull(showingDialogWith(activity.getString(R.string.ok)))

        // Without the network (three failed checks after the policy is agreed) nothing is shared.
        val connectivity = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager::class.java)!!
        shadowOf(connectivity).clearAllNetworks()
        BleApp.instance.onPolicyAgreed()
        settle(25_000)
        // A row is selected so that the network check, not the selection check, is what blocks the
        // share.
        list.tapRow(0)
        activity.find<View>(R.id.ivShare).performClick()
        settle()
        assertNotNull(showingDialogWith(activity.getString(R.string.network_unavailable_warn)))
        assertNull(showingDialogWith("保留"))

        // The lite version offers neither export nor share.
        BleApp.mmkv().encode("is_current_lite", true)
        // The lite flag is read when the screen is created, so a fresh activity is built. Delete
        // stays visible while share and export are made INVISIBLE.
        controller = Robolectric.buildActivity(PixelBleLogsManageActivity::class.java).setup()
        idleUntil { list.adapter.count == 3 }
        assertEquals(View.INVISIBLE, activity.find<View>(R.id.ivShare).visibility)
        assertEquals(View.INVISIBLE, activity.find<View>(R.id.ivExport).visibility)
        assertEquals(View.VISIBLE, activity.find<View>(R.id.ivDelete).visibility)
    }

    /**
     * nextStartedActivity consumes the intent it returns, so the intent is caught inside the
     * predicate rather than fetched again afterwards.
     */
    private fun idleUntilStarted(): Intent {
        var started: Intent? = null
        idleUntil { shadowOf(activity).nextStartedActivity?.also { started = it } != null }
        return started!!
    }

    /**
     * Directory entries are skipped. The LinkedHashMap keeps zip order, although map equality in
     * the assertions ignores that order.
     */
    private fun unzip(bytes: ByteArray): Map<String, String> {
        val entries = LinkedHashMap<String, String>()
        ZipInputStream(bytes.inputStream()).use { zip ->
            generateSequence { zip.nextEntry }.filter { !it.isDirectory }.forEach {
                entries[it.name] = zip.readBytes().toString(Charsets.UTF_8)
            }
        }
        return entries
    }
}
