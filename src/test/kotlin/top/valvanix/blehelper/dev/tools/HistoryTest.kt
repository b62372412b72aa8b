package top.valvanix.blehelper.dev.tools

import android.view.ViewGroup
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
import top.valvanix.blehelper.BleApp
import top.valvanix.blehelper.R
import top.valvanix.blehelper.data.awaitValue
import top.valvanix.blehelper.data.local.DataSourceManager
import top.valvanix.blehelper.ui.standard.his.PixelBleHistoryActivity

@RunWith(RobolectricTestRunner::class)
class HistoryTest {
    private fun RecyclerView.values() = rows().map { row ->
        findViews(row) { it is TextView }.map { (it as TextView).text.toString() }.last()
    }

    private fun stored() = DataSourceManager.writeHistory2DataSource.select(200).awaitValue().map { it.value }

    @Test
    fun listedTapFillsSwipeDeletesClearAll() {
        val app = bleAppReady()
        val peripheral = ToolsPeripheral()
        val activity = openDevicePage(peripheral).get()
        chooseWriteTarget(activity)
        // line break setting: CR LF goes out after the data, but the history keeps what was typed
        BleApp.mmkv().encode("line_break", 1)
        writeFromPanel(activity, peripheral, "A1B2")
        writeFromPanel(activity, peripheral, "C3")
        assertArrayEquals(byteArrayOf(0xA1.toByte(), 0xB2.toByte(), 13, 10, 0xC3.toByte(), 13, 10), peripheral.receivedBytes())
        val panel = activity.find<ViewGroup>(R.id.layoutWrite)
        panel.find<EditText>(R.id.etHexValue).setText("")

        panel.find<android.view.View>(R.id.ivHistory).tap()
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(PixelBleHistoryActivity::class.java.name, intent.component!!.className)
        var history = Robolectric.buildActivity(PixelBleHistoryActivity::class.java, intent).setup().get()
        var rv = history.find<RecyclerView>(R.id.recyclerView)
        waitFor("listed") { rv.values() == listOf("C3", "A1 B2") }
        rv.rows()[1].tap()
        assertTrue(history.isFinishing)
        assertEquals("A1 B2", panel.find<EditText>(R.id.etHexValue).text.toString())

        history = Robolectric.buildActivity(PixelBleHistoryActivity::class.java, intent).setup().get()
        rv = history.find(R.id.recyclerView)
        waitFor("listed again") { rv.values().size == 2 }
        swipeRow(rv, rv.rows()[0])
        waitFor("swiped one deleted") { stored() == listOf("A1 B2") && rv.values() == listOf("A1 B2") }

        history.pickMenu(R.id.menuAction)
        tapInDialog(app.getString(R.string.ok))
        waitFor("all cleared") { stored().isEmpty() && rv.values().isEmpty() }
    }
}
