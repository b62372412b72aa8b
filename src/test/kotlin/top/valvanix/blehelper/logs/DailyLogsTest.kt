/*
 * Robolectric tests of the day screen, which is opened with a DATE extra. setUp stores four lines,
 * three for 2024-05-02 out of time order and one on the evening before, then opens the screen for
 * 2024-05-02 and waits for three rows; this checks both the day boundary and the sorting. filter
 * types a keyword, clicks the filter button and waits for the loading dialog to close. menu fires
 * a toolbar item. Export and share each pass through a choice dialog, and the written bytes are
 * caught with captureDownloads or read back from the cache directory.
 */
package top.valvanix.blehelper.logs

import android.content.Intent
import android.graphics.Color
import android.net.ConnectivityManager
import android.provider.MediaStore
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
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
import org.robolectric.shadows.ShadowDialog
import top.valvanix.blehelper.BleApp
import top.valvanix.blehelper.R
import top.valvanix.blehelper.data.clearDatabase
import top.valvanix.blehelper.data.idleUntil
import top.valvanix.blehelper.data.local.entity.Logs
import top.valvanix.blehelper.ui.common.activity.PixelBleDailyLogsActivity

/**
 * One day's logs, opened from the log manager: the lines in time order, a keyword filter, and
 * export/share of what is shown.
 */
@RunWith(RobolectricTestRunner::class)
class DailyLogsTest {
    private lateinit var activity: PixelBleDailyLogsActivity
    /**
     * Getters look the views up on every use, so they always refer to the current activity's
     * views.
     */
    private val list get() = activity.find<ListView>(R.id.lv)
    private val toolbar get() = activity.find<Toolbar>(R.id.toolbar)

    @Before
    fun setUp() {
        clearDatabase()
        // Rows are inserted out of time order, and 23:59:59.999 on 2024-05-01 sits one millisecond
        // before the day starts. A count of three therefore proves the date cut, and the listed
        // order proves the sorting.
        storeLogs(
            Logs(at("2024-05-02 08:00:01.500"), 0xFF2D78E7.toInt(), "found device! [name: Kettle, addr: 11:22:33:44:55:66]"),
            Logs(at("2024-05-02 08:00:00.125"), Color.BLACK, "scan start"),
            Logs(at("2024-05-01 23:59:59.999"), Color.BLACK, "scan start, the day before"),
            Logs(at("2024-05-02 08:00:02.750"), 0xFFFF1945.toInt(), "connection error, status = 133 [11:22:33:44:55:66]")
        )
        activity = Robolectric.buildActivity(
            PixelBleDailyLogsActivity::class.java,
            Intent(RuntimeEnvironment.getApplication(), PixelBleDailyLogsActivity::class.java).putExtra("DATE", "2024-05-02")
        ).setup().get()
        // Loading happens asynchronously, so the test waits for the adapter to reach three rows
        // before settling the layout.
        idleUntil { list.adapter.count == 3 }
        settle()
    }

    // Some tests agree the policy, which starts BLE and the logger.
    @After
    fun tearDown() = resetBle()

    private fun filter(keyword: String) {
        activity.find<EditText>(R.id.etFilter).setText(keyword)
        activity.find<TextView>(R.id.btnFilter).performClick()
        // The loading dialog shows until the filtered lines arrive.
        idleUntil { ShadowDialog.getShownDialogs().none { it.isShowing } }
    }

    private fun menu(id: Int) {
        // The item must be visible first, because calling it by id on the menu bypasses what the
        // user can actually see on the toolbar.
        assertTrue(toolbar.menu.findItem(id).isVisible)
        toolbar.menu.performIdentifierAction(id, 0)
        settle()
    }

    @Test
    fun listsTheDayInTimeOrderAndFiltersByKeyword() {
        assertEquals("2024-05-02", toolbar.subtitle)
        // The time column shows HH:mm:ss.SSS followed by ">". For example, the 08:00:00.125 row
        // reads "08:00:00.125>".
        assertEquals(listOf("08:00:00.125>", "08:00:01.500>", "08:00:02.750>"), list.rowTexts(R.id.tvTime))
        assertEquals(
            listOf("scan start", "found device! [name: Kettle, addr: 11:22:33:44:55:66]", "connection error, status = 133 [11:22:33:44:55:66]"),
            list.rowTexts(R.id.tvContent)
        )
        val errorRow = list.adapter.getView(2, null, list).find<TextView>(R.id.tvContent)
        // The content text takes the colour stored with its line, here the red of the status-133
        // error.
        assertEquals(0xFFFF1945.toInt(), errorRow.currentTextColor)

        // "11:22:33" matches the two lines that carry the address; the empty keyword afterwards
        // brings back all three.
        filter("11:22:33")
        assertEquals(listOf("08:00:01.500>", "08:00:02.750>"), list.rowTexts(R.id.tvTime))
        filter("no such text")
        assertEquals(0, list.adapter.count)
        filter("")
        assertEquals(3, list.adapter.count)
    }

    @Test
    fun exportAndShareWriteWhatIsShown() {
        val downloads = captureDownloads(activity.contentResolver)
        filter("found")
        menu(R.id.menuExport)
        // The "保留" choice keeps the time prefix, as the expected exported text shows.
        clickDialogButton("保留")
        idleUntil { showingDialogWith("导出成功") != null }
        assertEquals("08:00:01.500> found device! [name: Kettle, addr: 11:22:33:44:55:66]\n", downloads.last().toString(Charsets.UTF_8))
        // The file name is the date without dashes: 2024-05-02 becomes log_20240502.txt.
        assertEquals("log_20240502.txt", shadowOf(activity.contentResolver).insertStatements.last().contentValues
            .getAsString(MediaStore.MediaColumns.DISPLAY_NAME))
        clickDialogButton(activity.getString(R.string.ok))

        // No match shows nothing, and nothing is what gets exported.
        filter("no such text")
        menu(R.id.menuExport)
        // Even with nothing matching, the export writes a second, empty entry instead of being
        // refused.
        clickDialogButton("去掉")
        idleUntil { showingDialogWith("导出成功") != null }
        assertEquals(2, downloads.size)
        assertEquals("", downloads.last().toString(Charsets.UTF_8))
        clickDialogButton(activity.getString(R.string.ok))

        filter("scan")
        menu(R.id.menuShare)
        // The "去掉" choice drops the time prefix, so the shared file holds only "scan start\n".
        clickDialogButton("去掉")
        var chooser: Intent? = null
        idleUntil { shadowOf(activity).nextStartedActivity?.also { chooser = it } != null }
        assertEquals(Intent.ACTION_CHOOSER, chooser!!.action)
        // Sharing writes into cacheDir a file whose name ends in _log_20240502.txt. Only the
        // suffix is checked, so the prefix is free.
        val file = activity.cacheDir.listFiles()!!.single { it.name.endsWith("_log_20240502.txt") }
        assertEquals("scan start\n", file.readText())
    }

    @Test
    fun exportAndShareStayBehindTheNetworkAndTheFullVersion() {
        val connectivity = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager::class.java)!!
        // With every network removed and the policy agreed, 25 s of looper time lets the watchdog
        // fail the three checks that it needs before it warns.
        shadowOf(connectivity).clearAllNetworks()
        BleApp.instance.onPolicyAgreed()
        settle(25_000)
        menu(R.id.menuShare)
        assertNotNull(showingDialogWith(activity.getString(R.string.network_unavailable_warn)))
        // Share shows the network warning instead of the keep/drop-time choice.
        assertNull(showingDialogWith("保留"))

        BleApp.mmkv().encode("is_current_lite", true)
        // The lite flag takes effect only when the menu is rebuilt, hence the invalidation before
        // checking the items.
        activity.invalidateOptionsMenu()
        settle()
        assertFalse(toolbar.menu.findItem(R.id.menuExport).isVisible)
        assertFalse(toolbar.menu.findItem(R.id.menuShare).isVisible)
    }
}
