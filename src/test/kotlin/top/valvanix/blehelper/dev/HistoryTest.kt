/*
 * Exercises the write-history screen opened from the device page's write panel. Two hex writes are
 * made with a line break set. The tests then tap a row to fill the hex box, swipe a row to delete
 * it, and clear the whole history. Each step is checked both on screen and in
 * writeHistory2DataSource.
 */
package top.valvanix.blehelper.dev

import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import top.valvanix.blehelper.BleApp
import top.valvanix.blehelper.R
import top.valvanix.blehelper.data.awaitValue
import top.valvanix.blehelper.data.local.DataSourceManager
import top.valvanix.blehelper.ui.standard.his.PixelBleHistoryActivity
import top.valvanix.blehelper.data.rows
import top.valvanix.blehelper.data.allViews

/** Job 7: the write history lists what was sent; a tap fills the write box, a swipe deletes, Clear empties it. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [PeripheralGatt::class])
class HistoryTest : DevicePageTestBase() {
    /** The values the history rows show, newest first. */
    private fun RecyclerView.values() = rows().map { row -> row.allViews().filterIsInstance<TextView>().last().text.toString() }

    /**
     * Stored values in the order select(200) returns them, compared with the rows' newest-first
     * order.
     */
    private fun stored() = DataSourceManager.writeHistory2DataSource.select(200).awaitValue().map { it.value }

    @Test
    fun listedTapFillsSwipeDeletesClearAll() {
        val activity = openDevicePage(peripheral).get()
        activity.chooseWriteTarget()
        // with a line break set, CR LF follows the data, but the history keeps what was typed
        BleApp.mmkv().encode("line_break", 1)
        activity.send(peripheral, R.id.etHexValue, "A1B2")
        activity.send(peripheral, R.id.etHexValue, "C3")
        // CR LF (13, 10) follows each write: A1 B2 0D 0A, then C3 0D 0A.
        assertArrayEquals(byteArrayOf(0xA1.toByte(), 0xB2.toByte(), 13, 10, 0xC3.toByte(), 13, 10), peripheral.writtenBytes())
        // The hex box is emptied so the value filled in from the history is seen plainly.
        activity.panel<EditText>(R.id.etHexValue).setText("")

        activity.panel<View>(R.id.ivHistory).tap()
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(PixelBleHistoryActivity::class.java.name, intent.component!!.className)
        var history = Robolectric.buildActivity(PixelBleHistoryActivity::class.java, intent).setup().get()
        var list = history.find<RecyclerView>(R.id.recyclerView)
        // Values are shown as spaced hex, newest first, without the line break.
        runUntil("listed") { list.values() == listOf("C3", "A1 B2") }
        // Tapping "A1 B2" finishes the history and puts that value into the device page's hex box.
        list.rows()[1].tap()
        assertTrue(history.isFinishing)
        assertEquals("A1 B2", activity.panel<EditText>(R.id.etHexValue).text.toString())

        // The first history activity has finished, so a new one is built from the same intent.
        history = Robolectric.buildActivity(PixelBleHistoryActivity::class.java, intent).setup().get()
        list = history.find(R.id.recyclerView)
        runUntil("listed again") { list.values().size == 2 }
        // Swiping row 0 deletes "C3" from both the list and the store.
        swipeRow(list, list.rows()[0])
        runUntil("swiped one deleted") { stored() == listOf("A1 B2") && list.values() == listOf("A1 B2") }

        // The action menu asks for confirmation, and OK empties the history.
        history.pickMenu(R.id.menuAction)
        clickDialogText(string(R.string.ok))
        runUntil("all cleared") { stored().isEmpty() && list.values().isEmpty() }
    }
}
