package top.valvanix.blehelper.dev.tools

import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import cn.wandersnail.commons.util.EncryptUtils
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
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
import top.valvanix.blehelper.data.awaitValue
import top.valvanix.blehelper.data.local.DataSourceManager
import top.valvanix.blehelper.data.local.entity.FastSendCmd2
import top.valvanix.blehelper.ui.standard.dev.PixelBleDeviceActivity
import top.valvanix.blehelper.ui.standard.fastsend.PixelBleFastSendCmdActivity
import top.valvanix.blehelper.ui.standard.fastsend.PixelBleMultiFastSendActivity

@RunWith(RobolectricTestRunner::class)
class FastSendTest {
    private lateinit var app: BleApp
    private lateinit var peripheral: ToolsPeripheral
    private lateinit var device: PixelBleDeviceActivity

    @Before
    fun setUp() {
        app = bleAppReady()
        peripheral = ToolsPeripheral()
    }

    /** Saved commands as "name|encoding|cmd", in list order. */
    private fun stored() = DataSourceManager.fastSendCmd2DataSource.selectAll().awaitValue()
        .map { "${it.name}|${it.encoding}|${it.cmd}" }

    private fun seed(vararg cmds: FastSendCmd2) = runBlocking {
        DataSourceManager.fastSendCmd2DataSource.insert(cmds.toList())
    }

    /** Opens the fast commands from the write panel of a connected device page. */
    private fun openFastSend(): PixelBleFastSendCmdActivity {
        device = openDevicePage(peripheral).get()
        chooseWriteTarget(device)
        device.find<ViewGroup>(R.id.layoutWrite).find<View>(R.id.ivFastSend).tap()
        val intent = shadowOf(device).nextStartedActivity
        assertEquals(PixelBleFastSendCmdActivity::class.java.name, intent.component!!.className)
        return Robolectric.buildActivity(PixelBleFastSendCmdActivity::class.java, intent).setup().get()
    }

    private fun PixelBleFastSendCmdActivity.rows(): List<View> {
        val rv = find<RecyclerView>(R.id.recyclerView)
        return rv.rows()
    }

    /** Fills the open edit dialog and taps Save. */
    private fun saveInDialog(name: String, hex: String) {
        val dialog = latestDialog().window!!.decorView
        dialog.find<EditText>(R.id.etName).setText(name)
        dialog.find<EditText>(R.id.etHexValue).setText(hex)
        dialog.find<View>(R.id.btnSave).tap()
        settle()
    }

    private fun toast() = ShadowToast.getTextOfLatestToast()

    @Test
    fun addEditRefuseBlankAndDuplicatesThenDelete() {
        val fast = openFastSend()
        fast.pickMenu(R.id.menuAdd)
        saveInDialog("", "1")
        assertEquals(app.getString(R.string.error_format), toast())
        saveInDialog("Blink", " ")
        assertEquals(app.getString(R.string.error_format), toast())
        saveInDialog("Blink", "1")
        waitFor("added") { stored() == listOf("Blink|hex|01") }
        assertFalse(latestDialog().isShowing)

        fast.pickMenu(R.id.menuAdd)
        saveInDialog("Again", "01")
        assertEquals(app.getString(R.string.exist_same_data), toast())
        assertEquals(listOf("Blink|hex|01"), stored())
        latestDialog().dismiss()

        waitFor("listed") { fast.rows().size == 1 }
        fast.rows()[0].tap()
        assertEquals("Blink", latestDialog().window!!.decorView.find<EditText>(R.id.etName).text.toString())
        saveInDialog("Blink twice", "0102")
        waitFor("edited") { stored() == listOf("Blink twice|hex|01 02") }

        waitFor("row shown") { fast.rows().firstOrNull()?.find<TextView>(R.id.tvName)?.text == "Blink twice" }
        fast.rows()[0].find<View>(R.id.chk).tap()
        fast.find<View>(R.id.btnDelete).tap()
        tapInDialog(app.getString(R.string.ok))
        waitFor("deleted") { stored().isEmpty() }
        assertEquals(View.VISIBLE, fast.find<View>(R.id.noRecordView).visibility)
    }

    @Test
    fun refusedEditStaysUnsaved() {
        seed(FastSendCmd2("A", "hex", "01", 0), FastSendCmd2("B", "hex", "02", 1))
        val fast = openFastSend()
        waitFor("listed") { fast.rows().size == 2 }
        fast.rows()[0].tap()
        saveInDialog("A", "02")
        assertEquals(app.getString(R.string.exist_same_data), toast())
        latestDialog().dismiss()
        // deleting B saves the order of what is left
        fast.rows()[1].find<View>(R.id.chk).tap()
        fast.find<View>(R.id.btnDelete).tap()
        tapInDialog(app.getString(R.string.ok))
        waitFor("B deleted") { stored().size == 1 }
        settle(300)
        assertEquals(listOf("A|hex|01"), stored())
    }

    @Test
    fun sortByDraggingTheHandle() {
        seed(FastSendCmd2("A", "hex", "01", 0), FastSendCmd2("B", "hex", "02", 1), FastSendCmd2("C", "hex", "03", 2))
        val fast = openFastSend()
        waitFor("listed") { fast.rows().size == 3 }
        fast.pickMenu(R.id.menuSort)
        val rows = fast.rows()
        assertTrue(rows.all { it.find<View>(R.id.tvSend).visibility != View.VISIBLE })
        val handle = rows[2].find<View>(R.id.ivSort)
        assertEquals(View.VISIBLE, handle.visibility)
        val rv = fast.find<RecyclerView>(R.id.recyclerView)
        val x = rows[2].left + handle.left + handle.width / 2f
        val y = rows[2].top + handle.top + handle.height / 2f
        // C goes up above B (not past A, which would scroll the list)
        drag(rv, x, y, 0f, -(rows[2].top - rows[1].top).toFloat() - 10f, steps = 20)
        waitFor("order saved") { stored().map { it.substringBefore('|') } == listOf("A", "C", "B") }
        fast.pickMenu(R.id.menuFinish)
    }

    @Test
    fun exportThenImportAndRefuseOtherFiles() {
        seed(FastSendCmd2("A", "hex", "01 02", 0), FastSendCmd2("B", "UTF-8", "hi", 1))
        val fast = openFastSend()
        waitFor("listed") { fast.rows().size == 2 }
        fast.rows().forEach { it.find<View>(R.id.chk).tap() }
        fast.find<View>(R.id.btnExport).tap()
        waitFor("exported") { downloadedFiles("快捷发送").isNotEmpty() && latestDialog().isShowing }
        val exported = downloadedFiles("快捷发送").single()
        assertTrue(exported.name.matches(Regex("fast_cmds_\\d+\\.txt")))
        latestDialog().dismiss()

        fast.find<View>(R.id.btnDelete).tap()
        tapInDialog(app.getString(R.string.ok))
        waitFor("emptied") { stored().isEmpty() }
        fast.pickMenu(R.id.menuImport)
        answerPicker(fast, pickableFile("cmds.txt", exported.readBytes()))
        waitFor("imported") { stored().sorted() == listOf("A|hex|01 02", "B|UTF-8|hi") }
        assertEquals("导入成功", toast())

        val otherApp = "{\"pkgName\":\"com.example.other\",\"items\":[{\"name\":\"X\",\"encoding\":\"hex\",\"cmd\":\"09\"}]}"
        val files = mapOf(
            "other.txt" to "{\"type\":\"fast_cmds\",\"data\":\"${EncryptUtils.encrypt("YOUR_KEY_16CHARS", otherApp, "YOUR_IV_16_CHARS")}\"}",
            "notcmds.txt" to "{\"type\":\"logs\",\"data\":\"\"}",
        )
        for ((name, content) in files) {
            ShadowToast.reset()
            fast.pickMenu(R.id.menuImport)
            answerPicker(fast, pickableFile(name, content.toByteArray()))
            waitFor("refused $name") { toast() == "导入失败，请选择正确的文件" }
        }
        assertEquals(2, stored().size)
    }

    @Test
    fun sendOneAndMultiSendWithDelayAndLoop() {
        seed(FastSendCmd2("A", "hex", "A1", 0), FastSendCmd2("B", "hex", "B2", 1))
        val fast = openFastSend()
        waitFor("listed") { fast.rows().size == 2 }
        fast.rows()[0].find<View>(R.id.tvSend).tap()
        waitFor("sent one") { peripheral.received.size == 1 }
        assertEquals(listOf(0xA1.toByte()), peripheral.receivedBytes().toList())
        waitFor("reported") { toast() == app.getString(R.string.send_success) }

        fast.rows().forEach { it.find<View>(R.id.chk).tap() }
        fast.find<View>(R.id.btnMultiSend).tap()
        val intent = shadowOf(fast).nextStartedActivity
        assertEquals(PixelBleMultiFastSendActivity::class.java.name, intent.component!!.className)
        val multi = Robolectric.buildActivity(PixelBleMultiFastSendActivity::class.java, intent).setup().get()
        val content = multi.window.decorView
        (findViews(content) { it is EditText }.single() as EditText).setText("50")
        val loop = findViews(content) { it is CheckBox && it.id != R.id.chkAutoScroll }.single()
        loop.tap()
        peripheral.received.clear()
        val start = System.nanoTime()
        findViews(content) { it is Button && (it as Button).text == app.getString(R.string.send) }.single().tap()
        waitFor("looped") { peripheral.received.size >= 6 }
        // 50 ms after each command
        assertTrue((System.nanoTime() - start) / 1_000_000 >= 250)
        loop.tap()
        settle(300)
        Thread.sleep(200)
        settle(300)
        val sent = peripheral.received.size
        Thread.sleep(200)
        settle(300)
        assertEquals(sent, peripheral.received.size)
        val values = peripheral.received.map { it.single() }
        assertEquals(List(values.size) { if (it % 2 == 0) 0xA1.toByte() else 0xB2.toByte() }, values)
        waitFor("logged") { multi.find<ListView>(R.id.lvLogs).logLines().count { it.contains(app.getString(R.string.success_write)) } >= 6 }
    }
}
