/*
 * Tests the fast-command screen reached from the write panel of a connected device page.
 * PeripheralGatt shadows GATT, so bytes written to the peripheral can be read back. stored() reads
 * the persisted commands from fastSendCmd2DataSource as "name|encoding|cmd" strings, and seed()
 * inserts commands before a screen opens. This lets each test check both what the list shows and
 * what was saved. The tests cover refused input, editing, drag sorting, an export and import round
 * trip, and single sends. They also cover the multi-send screen's per-command delay and its loop.
 */
package top.valvanix.blehelper.dev

import android.view.View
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
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowToast
import top.valvanix.blehelper.R
import top.valvanix.blehelper.data.awaitValue
import top.valvanix.blehelper.data.local.DataSourceManager
import top.valvanix.blehelper.data.local.entity.FastSendCmd2
import top.valvanix.blehelper.ui.standard.fastsend.PixelBleFastSendCmdActivity
import top.valvanix.blehelper.ui.standard.fastsend.PixelBleMultiFastSendActivity
import top.valvanix.blehelper.data.rows
import top.valvanix.blehelper.data.allViews
import top.valvanix.blehelper.data.typeKeys

/** Job 8: fast commands (add, edit, refusals, sort, delete, export, import, send) and multi-send. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [PeripheralGatt::class])
class FastSendTest : DevicePageTestBase() {
    /** Saved commands as "name|encoding|cmd", in list order. */
    private fun stored() = DataSourceManager.fastSendCmd2DataSource.selectAll().awaitValue()
        .map { "${it.name}|${it.encoding}|${it.cmd}" }

    /**
     * The insert runs inside runBlocking, so the rows exist before the activity opens and loads
     * its list.
     */
    private fun seed(vararg cmds: FastSendCmd2) = runBlocking { DataSourceManager.fastSendCmd2DataSource.insert(cmds.toList()) }

    /** Opens the fast commands from the write panel of a connected device page. */
    private fun openFastSend(): PixelBleFastSendCmdActivity {
        val device = openDevicePage(peripheral).get()
        // A write characteristic has to be chosen before the fast-send icon in the panel opens
        // anything.
        device.chooseWriteTarget()
        device.panel<View>(R.id.ivFastSend).tap()
        val intent = shadowOf(device).nextStartedActivity
        assertEquals(PixelBleFastSendCmdActivity::class.java.name, intent.component!!.className)
        return Robolectric.buildActivity(PixelBleFastSendCmdActivity::class.java, intent).setup().get()
    }

    private fun PixelBleFastSendCmdActivity.rows() = find<RecyclerView>(R.id.recyclerView).rows()

    /**
     * Delete asks for confirmation, so OK has to be clicked for the checked rows to go.
     */
    private fun PixelBleFastSendCmdActivity.deleteChecked() {
        find<View>(R.id.btnDelete).tap()
        clickDialogText(string(R.string.ok))
    }

    /** Fills the open edit dialog and taps Save. */
    private fun saveInDialog(name: String, hex: String) {
        // Whichever dialog is up is looked up again on each call; the !! fails the test when none
        // is shown.
        val dialog = shownDialog()!!.window!!.decorView
        dialog.find<EditText>(R.id.etName).setText(name)
        dialog.find<EditText>(R.id.etHexValue).setText(hex)
        dialog.find<View>(R.id.btnSave).tap()
    }

    private fun toast() = ShadowToast.getTextOfLatestToast()

    @Test
    fun addEditRefuseBlankAndDuplicatesThenDelete() {
        val fast = openFastSend()
        fast.pickMenu(R.id.menuAdd)
        // A blank name with a valid hex value is refused with error_format.
        saveInDialog("", "1")
        assertEquals(string(R.string.error_format), toast())
        // A hex box holding only a space counts as blank and is refused the same way.
        saveInDialog("Blink", " ")
        assertEquals(string(R.string.error_format), toast())
        // "1" is saved as "01", padded to a full byte.
        saveInDialog("Blink", "1")
        settle { stored() == listOf("Blink|hex|01") }
        // The dialog closes only after a save succeeds.
        assertEquals(null, shownDialog())

        fast.pickMenu(R.id.menuAdd)
        // "01" equals Blink's stored value, so the save is refused as a duplicate even under
        // another name, and the store is unchanged.
        saveInDialog("Again", "01")
        assertEquals(string(R.string.exist_same_data), toast())
        assertEquals(listOf("Blink|hex|01"), stored())
        // A refused dialog stays open, so it is dismissed by hand.
        shownDialog()!!.dismiss()

        runUntil("listed") { fast.rows().size == 1 }
        // Tapping a row reopens the edit dialog filled with that command.
        fast.rows()[0].tap()
        assertEquals("Blink", shownDialog()!!.window!!.decorView.find<EditText>(R.id.etName).text.toString())
        saveInDialog("Blink twice", "0102")
        // "0102" is stored as "01 02", with bytes separated by spaces.
        settle { stored() == listOf("Blink twice|hex|01 02") }

        runUntil("row shown") { fast.rows().firstOrNull()?.find<TextView>(R.id.tvName)?.text == "Blink twice" }
        // The row checkbox marks the command for the Delete button.
        fast.rows()[0].find<View>(R.id.chk).tap()
        fast.deleteChecked()
        settle { stored().isEmpty() }
        // Once the list is empty, noRecordView is shown in its place.
        assertEquals(View.VISIBLE, fast.find<View>(R.id.noRecordView).visibility)
    }

    @Test
    fun hexBoxTakesOnlyHexKeys() {
        val fast = openFastSend()
        fast.pickMenu(R.id.menuAdd)
        val dialog = shownDialog()!!.window!!.decorView
        val hex = dialog.find<EditText>(R.id.etHexValue)
        // typeKeys sends real key events. The Z keys are dropped while the space and hex digits
        // pass, leaving " 1B", which is then stored trimmed as "1B".
        hex.typeKeys("ZZ 1B")
        assertEquals(" 1B", hex.text.toString())
        dialog.find<EditText>(R.id.etName).setText("Blink")
        dialog.find<View>(R.id.btnSave).tap()
        settle { stored() == listOf("Blink|hex|1B") }
    }

    @Test
    fun refusedEditStaysUnsaved() {
        // A and B are seeded so that editing A to B's value "02" is refused as a duplicate.
        seed(FastSendCmd2("A", "hex", "01", 0), FastSendCmd2("B", "hex", "02", 1))
        val fast = openFastSend()
        runUntil("listed") { fast.rows().size == 2 }
        fast.rows()[0].tap()
        saveInDialog("A", "02")
        assertEquals(string(R.string.exist_same_data), toast())
        shownDialog()!!.dismiss()
        // deleting B saves the order of what is left
        fast.rows()[1].find<View>(R.id.chk).tap()
        fast.deleteChecked()
        settle { stored().size == 1 }
        // Waits for background work after the delete, so any save of the remaining order has
        // finished. A must still hold "01", showing the refused edit was never written.
        awaitBackground()
        assertEquals(listOf("A|hex|01"), stored())
    }

    @Test
    fun sortByDraggingTheHandle() {
        seed(FastSendCmd2("A", "hex", "01", 0), FastSendCmd2("B", "hex", "02", 1), FastSendCmd2("C", "hex", "03", 2))
        val fast = openFastSend()
        runUntil("listed") { fast.rows().size == 3 }
        fast.pickMenu(R.id.menuSort)
        val rows = fast.rows()
        // In sort mode every row's send button is hidden and the drag handle is shown.
        assertTrue(rows.all { it.find<View>(R.id.tvSend).visibility != View.VISIBLE })
        // The drag starts at this handle's centre in list coordinates (the row offset, plus the
        // handle offset, plus half its size). It then moves up by the gap between rows 2 and 1
        // plus 10 px, so C just passes B's top.
        val handle = rows[2].find<View>(R.id.ivSort)
        assertEquals(View.VISIBLE, handle.visibility)
        // C goes up above B (not past A: that would scroll the list)
        drag(
            fast.find(R.id.recyclerView), rows[2].left + handle.left + handle.width / 2f,
            rows[2].top + handle.top + handle.height / 2f, 0f, -(rows[2].top - rows[1].top) - 10f, steps = 20
        )
        // The new order is read from the store, comparing only the name before the first '|'.
        runUntil("order saved") { stored().map { it.substringBefore('|') } == listOf("A", "C", "B") }
    }

    @Test
    fun exportThenImportAndRefuseOtherFiles() {
        // B uses UTF-8 with plain text, so the round trip has to carry both encodings.
        seed(FastSendCmd2("A", "hex", "01 02", 0), FastSendCmd2("B", "UTF-8", "hi", 1))
        val fast = openFastSend()
        runUntil("listed") { fast.rows().size == 2 }
        fast.rows().forEach { it.find<View>(R.id.chk).tap() }
        fast.find<View>(R.id.btnExport).tap()
        // Export writes into a download folder with the literal name and also shows a dialog; the
        // wait covers both.
        runUntil("exported") { downloadedFiles("快捷发送").isNotEmpty() && shownDialog() != null }
        val exported = downloadedFiles("快捷发送").single()
        // The file name is fast_cmds_ followed by digits, then .txt.
        assertTrue(exported.name.matches(Regex("fast_cmds_\\d+\\.txt")))
        shownDialog()!!.dismiss()
        // The rows stay checked after export, so this delete removes both commands.
        fast.deleteChecked()
        settle { stored().isEmpty() }

        fast.pickMenu(R.id.menuImport)
        answerPicker(fast, pickableFile("cmds.txt", exported.readBytes()))
        // Sorted, so the order the import inserts in doesn't matter.
        runUntil("imported") { stored().sorted() == listOf("A|hex|01 02", "B|UTF-8|hi") }
        assertEquals("导入成功", toast())

        // Has the exported item shape, but a foreign package name. It is encrypted below into a
        // fast_cmds file, and the import must still refuse it.
        val otherApp = "{\"pkgName\":\"com.example.other\",\"items\":[{\"name\":\"X\",\"encoding\":\"hex\",\"cmd\":\"09\"}]}"
        val files = mapOf(
            "other.txt" to "{\"type\":\"fast_cmds\",\"data\":\"${EncryptUtils.encrypt("YOUR_KEY_16CHARS", otherApp, "YOUR_IV_16_CHARS")}\"}",
            "notcmds.txt" to "{\"type\":\"logs\",\"data\":\"\"}",
        )
        for ((name, content) in files) {
            // Resetting the toast makes each refusal show up as a new toast rather than as the
            // previous file's.
            ShadowToast.reset()
            fast.pickMenu(R.id.menuImport)
            answerPicker(fast, pickableFile(name, content.toByteArray()))
            runUntil("refused $name") { toast() == "导入失败，请选择正确的文件" }
        }
        // Both refused files left the two imported commands untouched.
        assertEquals(2, stored().size)
    }

    @Test
    fun sendOneAndMultiSendWithDelayAndLoop() {
        seed(FastSendCmd2("A", "hex", "A1", 0), FastSendCmd2("B", "hex", "B2", 1))
        val fast = openFastSend()
        runUntil("listed") { fast.rows().size == 2 }
        // Sending row A writes its single byte 0xA1 to the peripheral.
        fast.rows()[0].find<View>(R.id.tvSend).tap()
        runUntil("reported") { toast() == string(R.string.send_success) }
        assertEquals(listOf(0xA1.toByte()), peripheral.writtenBytes().toList())

        fast.rows().forEach { it.find<View>(R.id.chk).tap() }
        fast.find<View>(R.id.btnMultiSend).tap()
        val intent = shadowOf(fast).nextStartedActivity
        assertEquals(PixelBleMultiFastSendActivity::class.java.name, intent.component!!.className)
        val multi = Robolectric.buildActivity(PixelBleMultiFastSendActivity::class.java, intent).setup().get()
        val content = multi.window.decorView
        // The delay box is the only EditText on the multi-send screen and is set to 50.
        content.allViews().filterIsInstance<EditText>().single().setText("50")
        // The loop box is the only CheckBox other than chkAutoScroll.
        val loop = content.allViews().filterIsInstance<CheckBox>().single { it.id != R.id.chkAutoScroll }
        loop.tap()
        // Writes are counted from here, so the earlier single send is excluded.
        val before = peripheral.writes.size
        val start = System.nanoTime()
        content.allViews().filterIsInstance<Button>().single { it.text == string(R.string.send) }.tap()
        // Six writes means A and B have been sent three times in the loop.
        runUntil("looped") { peripheral.writes.size >= before + 6 }
        // 50 ms after each command
        assertTrue((System.nanoTime() - start) / 1_000_000 >= 250)
        // Unticking the loop stops it. The sleep and the two background waits then show that the
        // write count no longer grows.
        loop.tap()
        Thread.sleep(200)
        awaitBackground()
        val sent = peripheral.writes.size
        awaitBackground()
        assertEquals(sent, peripheral.writes.size)
        val values = peripheral.writes.drop(before).map { it.first.single() }
        // The loop alternates: even positions are A1 and odd positions are B2.
        assertEquals(List(values.size) { if (it % 2 == 0) 0xA1.toByte() else 0xB2.toByte() }, values)
        // Each looped write also adds a success line to the multi-send log.
        runUntil("logged") { multi.find<ListView>(R.id.lvLogs).logLines().count { it.contains(string(R.string.success_write)) } >= 6 }
    }
}
