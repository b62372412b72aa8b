/*
 * Tests the realtime log tab of the device page, its full-screen view, and log export and share.
 * notify() pushes notifications from the peripheral's data characteristic. Counters and list are
 * checked separately. While paused the counters keep counting, but the list only catches up after
 * resuming. Clear screen empties the list and leaves the counters, while clear count resets the
 * counters. Log lines read [0000ffe1] Notify: "…", with the data as spaced hex or as text
 * depending on the chosen encoding.
 */
package top.valvanix.blehelper.dev

import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast
import top.valvanix.blehelper.R
import top.valvanix.blehelper.ui.standard.dev.PixelBleDeviceActivity
import top.valvanix.blehelper.ui.standard.dev.PixelBleLogsFullScreenActivity
import top.valvanix.blehelper.ui.standard.dev.RealtimeLogsFragment
import top.valvanix.blehelper.data.idle

/** Job 6: the realtime log tab (counters, pause, clear, keyword, encoding), the full-screen log, export and share. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [PeripheralGatt::class])
class RealtimeLogTest : DevicePageTestBase() {
    /**
     * Picks the RealtimeLogsFragment among the activity's fragments; first throws if it is absent.
     */
    private fun PixelBleDeviceActivity.logTab(): View =
        supportFragmentManager.fragments.first { it is RealtimeLogsFragment }.requireView()

    private fun View.text(id: Int) = find<TextView>(id).text.toString()

    /**
     * Formats the packet count and byte count, so received(2, 4) follows packets of 3 bytes and 1
     * byte.
     */
    private fun received(packets: Int, bytes: Int) = string(R.string.receive_data_pattern, packets, bytes)

    /**
     * The menu opens a dialog list, and the option is clicked by its resource string.
     */
    private fun View.logMenu(choice: Int) {
        find<View>(R.id.ivMenu).tap()
        clickDialogText(string(choice))
    }

    /**
     * Int arguments are narrowed with toByte, so 0xAA goes out as the byte AA.
     */
    private fun notify(vararg bytes: Int) = peripheral.send(peripheral.data, ByteArray(bytes.size) { bytes[it].toByte() })

    @Test
    fun countsPausesAndClears() {
        val activity = openDevicePage(peripheral).get()
        val tab = activity.logTab()
        val lv = tab.find<ListView>(R.id.lvLogs)
        notify(1, 2, 3)
        // One packet of three bytes.
        runUntil("first packet") { tab.text(R.id.tvReceiveCount) == received(1, 3) }
        runUntil("logged") { lv.logLines().contains("[0000ffe1] Notify: \"01 02 03\"") }

        tab.logMenu(R.string.pause)
        // The line count before pausing, which the paused notify must not change.
        val shown = lv.logLines().size
        notify(4)
        // The counter reaches 2 packets and 4 bytes while the list stays the same size.
        runUntil("counted while paused") { tab.text(R.id.tvReceiveCount) == received(2, 4) }
        assertEquals(shown, lv.logLines().size)
        tab.logMenu(R.string.resume)
        runUntil("shown after resuming") { lv.logLines().any { it.endsWith("\"04\"") } }

        tab.logMenu(R.string.clear_screen)
        // idle(400) gives the list time to refresh before it is read.
        idle(400)
        assertEquals(emptyList<String>(), lv.logLines())
        activity.chooseWriteTarget()
        activity.send(peripheral, R.id.etHexValue, "0102")
        // One successful write of the two bytes from "0102".
        runUntil("write counted") { tab.text(R.id.tvSuccessCount) == string(R.string.success_count_pattern, 1, 2) }
        tab.logMenu(R.string.clear_count)
        runUntil("counters cleared") {
            tab.text(R.id.tvReceiveCount) == received(0, 0) &&
                tab.text(R.id.tvSuccessCount) == string(R.string.success_count_pattern, 0, 0)
        }
    }

    @Test
    fun keywordFilterAndDisplayEncoding() {
        val tab = openDevicePage(peripheral).get().logTab()
        val lv = tab.find<ListView>(R.id.lvLogs)
        // Keyword "AA" is matched against the hex text, so only the second packet is listed.
        tab.find<EditText>(R.id.etKeyword).setText("AA")
        notify(0x11)
        notify(0xAA, 0x22)
        // Both packets, three bytes in all, are counted even though one is filtered out.
        runUntil("both counted") { tab.text(R.id.tvReceiveCount) == received(2, 3) }
        idle(400)
        // Only Notify lines are compared, so any other log lines are ignored.
        assertEquals(listOf("[0000ffe1] Notify: \"AA 22\""), lv.logLines().filter { it.contains("Notify") })

        tab.find<EditText>(R.id.etKeyword).setText("")
        tab.find<View>(R.id.tvEncoding).tap()
        // With UTF-8 the bytes of "héllo" are shown as the text itself.
        clickDialogText("UTF-8")
        peripheral.send(peripheral.data, "héllo".toByteArray())
        runUntil("shown as text") { lv.logLines().contains("[0000ffe1] Notify: \"héllo\"") }
        // and back to hex from the same list
        tab.find<View>(R.id.tvEncoding).tap()
        clickDialogText("hex")
        peripheral.send(peripheral.data, "hi".toByteArray())
        // Back in hex, "hi" shows as 68 69.
        runUntil("shown as hex") { lv.logLines().contains("[0000ffe1] Notify: \"68 69\"") }
    }

    @Test
    fun fullScreenLog() {
        val activity = openDevicePage(peripheral).get()
        notify(7)
        // The full-screen icon starts a separate activity, which is built from the captured
        // intent.
        activity.logTab().find<View>(R.id.ivFullScreen).tap()
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(PixelBleLogsFullScreenActivity::class.java.name, intent.component!!.className)
        val full = Robolectric.buildActivity(PixelBleLogsFullScreenActivity::class.java, intent).setup().get()
        val lv = full.find<ListView>(R.id.lvLogs)
        val count = { full.find<TextView>(R.id.tvReceiveCount).text.toString() }
        runUntil("log shown") { lv.logLines().contains("[0000ffe1] Notify: \"07\"") }
        // The count already made on the device page carries over to the new screen.
        assertEquals(received(1, 1), count())

        full.find<View>(R.id.btnPause).tap()
        // The pause button's label flips to Resume.
        assertEquals(string(R.string.resume), full.find<TextView>(R.id.btnPause).text.toString())
        notify(8)
        runUntil("counted while paused") { count() == received(2, 2) }
        assertTrue(lv.logLines().none { it.endsWith("\"08\"") })
        full.find<View>(R.id.btnPause).tap()
        runUntil("shown after resuming") { lv.logLines().any { it.endsWith("\"08\"") } }

        full.find<View>(R.id.btnResetCount).tap()
        runUntil("counters reset") { count() == received(0, 0) }
        full.find<View>(R.id.btnClear).tap()
        idle(400)
        assertEquals(emptyList<String>(), lv.logLines())
        // Clearing in full screen also empties the device page's logCell, so both screens work on
        // the same log list.
        assertTrue(activity.page.logCell.logs.isEmpty())
        full.find<View>(R.id.btnClose).tap()
        assertTrue(full.isFinishing)
    }

    @Test
    fun exportAndShareTheLog() {
        val activity = openDevicePage(peripheral).get()
        activity.logTab().logMenu(R.string.clear_screen)
        activity.pickMenu(R.id.menuExport)
        // After clear screen the page's log is empty, so export only shows the no_log toast.
        assertEquals(string(R.string.no_log), ShadowToast.getTextOfLatestToast())

        notify(0x0A, 0x0B)
        runUntil("logged") { activity.page.logCell.logs.isNotEmpty() }
        activity.pickMenu(R.id.menuExport)
        // This choice gives the exported line a timestamp prefix; the share below picks the other
        // choice and its file has none.
        clickDialogText("保留")
        runUntil("export reported") { shownDialog()?.window?.decorView?.findText("导出成功") != null }
        val exported = downloadedFiles("日志").single { it.name.startsWith("realtime_log_") }
        // The whole file must match, for example 12:34:56.789> [0000ffe1] Notify: "0A 0B" followed
        // by a newline.
        val timestamped = Regex("\\d\\d:\\d\\d:\\d\\d\\.\\d{3}> \\[0000ffe1] Notify: \"0A 0B\"\n")
        assertTrue(exported.readText(), exported.readText().matches(timestamped))

        activity.pickMenu(R.id.menuShare)
        clickDialogText("去掉")
        var chooser: Intent? = null
        // The chooser is polled because it starts after background work; the lambda stores it for
        // the checks below.
        runUntil("share sheet") { chooser = shadowOf(activity).nextStartedActivity; chooser != null }
        assertEquals(Intent.ACTION_CHOOSER, chooser!!.action)
        @Suppress("DEPRECATION")
        val send = chooser!!.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, send.action)
        @Suppress("DEPRECATION")
        val uri = send.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!
        // the app's FileProvider hands out the file it wrote in its cache
        val shared = File(RuntimeEnvironment.getApplication().cacheDir, uri.lastPathSegment!!).readText()
        // Without the timestamp, the shared file holds just the line and its newline.
        assertEquals("[0000ffe1] Notify: \"0A 0B\"\n", shared)
    }
}
