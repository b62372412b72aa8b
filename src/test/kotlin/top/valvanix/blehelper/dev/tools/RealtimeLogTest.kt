package top.valvanix.blehelper.dev.tools

import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import java.io.File
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import top.valvanix.blehelper.BleApp
import top.valvanix.blehelper.R
import top.valvanix.blehelper.ui.standard.dev.PixelBleDeviceActivity
import top.valvanix.blehelper.ui.standard.dev.PixelBleLogsFullScreenActivity
import top.valvanix.blehelper.ui.standard.dev.RealtimeLogsFragment

@RunWith(RobolectricTestRunner::class)
class RealtimeLogTest {
    private lateinit var app: BleApp
    private lateinit var peripheral: ToolsPeripheral

    @Before
    fun setUp() {
        app = bleAppReady()
        peripheral = ToolsPeripheral()
    }

    private fun logTab(activity: PixelBleDeviceActivity): View =
        activity.supportFragmentManager.fragments.first { it is RealtimeLogsFragment }.requireView()

    private fun receivedText(tab: View) = tab.find<TextView>(R.id.tvReceiveCount).text.toString()

    private fun logMenu(tab: View, choice: Int) {
        tab.find<View>(R.id.ivMenu).tap()
        tapInDialog(app.getString(choice))
    }

    @Test
    fun countsPausesAndClears() {
        val activity = openDevicePage(peripheral).get()
        val tab = logTab(activity)
        val lv = tab.find<ListView>(R.id.lvLogs)
        peripheral.notify(byteArrayOf(1, 2, 3))
        waitFor("first packet") { receivedText(tab) == app.getString(R.string.receive_data_pattern, 1, 3) }
        waitFor("logged") { lv.logLines().any { it.endsWith("Notify: \"01 02 03\"") } }

        logMenu(tab, R.string.pause)
        val shown = lv.logLines().size
        peripheral.notify(byteArrayOf(4))
        waitFor("counted while paused") { receivedText(tab) == app.getString(R.string.receive_data_pattern, 2, 4) }
        assertEquals(shown, lv.logLines().size)
        logMenu(tab, R.string.resume)
        waitFor("shown after resuming") { lv.logLines().any { it.endsWith("\"04\"") } }

        logMenu(tab, R.string.clear_screen)
        settle(400)
        assertEquals(emptyList<String>(), lv.logLines())
        chooseWriteTarget(activity)
        writeFromPanel(activity, peripheral, "0102")
        val sentText = { tab.find<TextView>(R.id.tvSuccessCount).text.toString() }
        waitFor("write counted") { sentText() == app.getString(R.string.success_count_pattern, 1, 2) }
        logMenu(tab, R.string.clear_count)
        waitFor("counters cleared") {
            receivedText(tab) == app.getString(R.string.receive_data_pattern, 0, 0) &&
                sentText() == app.getString(R.string.success_count_pattern, 0, 0)
        }
    }

    @Test
    fun keywordFilterAndDisplayEncoding() {
        val activity = openDevicePage(peripheral).get()
        val tab = logTab(activity)
        val lv = tab.find<ListView>(R.id.lvLogs)
        tab.find<EditText>(R.id.etKeyword).setText("AA")
        peripheral.notify(byteArrayOf(0x11))
        peripheral.notify(byteArrayOf(0xAA.toByte(), 0x22))
        waitFor("both counted") { receivedText(tab) == app.getString(R.string.receive_data_pattern, 2, 3) }
        settle(400)
        val notifies = lv.logLines().filter { it.contains("Notify") }
        assertEquals(1, notifies.size)
        assertTrue(notifies[0].endsWith("\"AA 22\""))

        tab.find<EditText>(R.id.etKeyword).setText("")
        tab.find<View>(R.id.tvEncoding).tap()
        tapInDialog("UTF-8")
        peripheral.notify("héllo".toByteArray())
        waitFor("shown as text") { lv.logLines().any { it.endsWith("Notify: \"héllo\"") } }
        // back to hex from the same choice
        tab.find<View>(R.id.tvEncoding).tap()
        tapInDialog("hex")
        peripheral.notify("hi".toByteArray())
        waitFor("shown as hex") { lv.logLines().any { it.endsWith("Notify: \"68 69\"") } }
    }

    @Test
    fun fullScreenLog() {
        val activity = openDevicePage(peripheral).get()
        peripheral.notify(byteArrayOf(7))
        logTab(activity).find<View>(R.id.ivFullScreen).tap()
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(PixelBleLogsFullScreenActivity::class.java.name, intent.component!!.className)
        val full = Robolectric.buildActivity(PixelBleLogsFullScreenActivity::class.java, intent).setup().get()
        val lv = full.find<ListView>(R.id.lvLogs)
        val count = full.find<TextView>(R.id.tvReceiveCount)
        waitFor("log shown") { lv.logLines().any { it.endsWith("Notify: \"07\"") } }
        assertEquals(app.getString(R.string.receive_data_pattern, 1, 1), count.text.toString())

        full.find<TextView>(R.id.btnPause).apply { tap() }
        assertEquals(app.getString(R.string.resume), full.find<TextView>(R.id.btnPause).text.toString())
        peripheral.notify(byteArrayOf(8))
        waitFor("counted while paused") { count.text.toString() == app.getString(R.string.receive_data_pattern, 2, 2) }
        assertTrue(lv.logLines().none { it.endsWith("\"08\"") })
        full.find<View>(R.id.btnPause).tap()
        waitFor("shown after resuming") { lv.logLines().any { it.endsWith("\"08\"") } }

        full.find<View>(R.id.btnResetCount).tap()
        waitFor("counters reset") { count.text.toString() == app.getString(R.string.receive_data_pattern, 0, 0) }
        full.find<View>(R.id.btnClear).tap()
        settle(400)
        assertEquals(emptyList<String>(), lv.logLines())
        assertTrue(activity.page.logCell.logs.isEmpty())
        full.find<View>(R.id.btnClose).tap()
        assertTrue(full.isFinishing)
    }

    @Test
    fun exportAndShareTheLog() {
        val activity = openDevicePage(peripheral).get()
        logMenu(logTab(activity), R.string.clear_screen)
        activity.pickMenu(R.id.menuExport)
        assertEquals(app.getString(R.string.no_log), ShadowToast.getTextOfLatestToast())

        peripheral.notify(byteArrayOf(0x0A, 0x0B))
        waitFor("logged") { activity.page.logCell.logs.isNotEmpty() }
        activity.pickMenu(R.id.menuExport)
        tapInDialog("保留")
        waitFor("export reported") { latestDialog().isShowing && findViews(latestDialog().window!!.decorView) { it is TextView && it.text.toString() == "导出成功" }.isNotEmpty() }
        val exported = downloadedFiles("日志").single { it.name.startsWith("realtime_log_") }
        assertTrue(exported.readText(), exported.readText().matches(Regex("\\d\\d:\\d\\d:\\d\\d\\.\\d{3}> \\[0000fff1] Notify: \"0A 0B\"\n")))

        activity.pickMenu(R.id.menuShare)
        tapInDialog("去掉")
        var chooser: Intent? = null
        waitFor("share sheet") { chooser = shadowOf(activity).nextStartedActivity; chooser != null }
        assertEquals(Intent.ACTION_CHOOSER, chooser!!.action)
        @Suppress("DEPRECATION")
        val send = chooser!!.getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, send.action)
        @Suppress("DEPRECATION")
        val uri = send.getParcelableExtra<Uri>(Intent.EXTRA_STREAM)!!
        // the FileProvider hands out the file in the cache
        val shared = File(app.cacheDir, uri.lastPathSegment!!).readText()
        assertEquals("[0000fff1] Notify: \"0A 0B\"\n", shared)
    }
}
