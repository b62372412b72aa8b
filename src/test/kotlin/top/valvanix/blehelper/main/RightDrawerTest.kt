/*
 * Checks the right drawer that opens when the information area of a scan row is tapped. It covers
 * the title, the raw advertising record, one row per AD structure, copying the raw data, and an
 * RSSI chart tied to the device shown. The MainScreen rule opens the main screen before each test
 * and closes it after. Peripherals are fed to the running scan with advertise, and frames draws
 * the window so the drawer's slide actually finishes before it is checked.
 */
package top.valvanix.blehelper.main

import android.content.ClipboardManager
import android.content.Context
import android.view.Gravity
import android.view.View
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast
import top.valvanix.blehelper.R
import top.valvanix.blehelper.data.idleUntil
import top.valvanix.blehelper.ui.standard.main.PixelBleMainRightSlideFragment
import top.valvanix.blehelper.ui.standard.main.PixelBleScanItem

/** Job 6: the right drawer with a scanned device's advertising data and its RSSI chart. */
@RunWith(RobolectricTestRunner::class)
class RightDrawerTest {
    @get:Rule
    val screen = MainScreen(openFirst = true)
    /**
     * Read through the rule each time, because the screen is built in the rule's before step.
     */
    private val main get() = screen.main

    @Test
    fun rowOpensAdvertisingDataCopiesRawDataAndChartsRssi() {
        // Flags, the heart-rate service UUID and the name.
        advertise(MAC1, "Thermo", -60, 0x180D)
        openDrawerOf("Thermo")

        val b = drawer().binding
        assertTrue(main.binding.drawerLayout.isDrawerOpen(Gravity.END))
        // The title carries the advertised name in parentheses.
        assertEquals("广播数据(Thermo)", b.tvTitle.text.toString())
        // The record is what addAdvertiser wrote, with length before type before value. It reads
        // 02 01 06 for the flags, 03 03 0D 18 for UUID 0x180D low byte first, and 07 09 followed
        // by the six name bytes (length 6 + 1).
        assertEquals("0x02010603030D180709546865726D6F", b.tvRawData.text.toString())
        val rows = (0 until b.recyclerView.childCount).map { i ->
            val row = b.recyclerView.getChildAt(i)
            listOf(R.id.tvLen, R.id.tvType, R.id.tvValue).map { row.child<TextView>(it).text.toString() }
        }
        // Each AD structure becomes a row of length, type and value in hex, with the value in the
        // byte order received, so 0x180D shows as 0x0D18.
        assertEquals(
            listOf(listOf("2", "0x01", "0x06"), listOf("3", "0x03", "0x0D18"), listOf("7", "0x09", "0x546865726D6F")),
            rows
        )

        // Copy puts the raw data text on the clipboard and confirms with a toast.
        b.tvCopy.performClick()
        val clipboard = main.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        assertEquals("0x02010603030D180709546865726D6F", clipboard.primaryClip!!.getItemAt(0).text.toString())
        assertEquals(main.getString(R.string.has_copy_to_clip), ShadowToast.getTextOfLatestToast())

        // The chart shows the device's RSSI history, a point per advertisement, from the next one on.
        advertise(MAC1, "Thermo", -70)
        advertise(MAC1, "Thermo", -80)
        // The history already holds -60 from before, so the two advertisements make three points.
        assertEquals(listOf(-60f, -70f, -80f), chartValues())

        b.ivBack.performClick()
        // frames lets the drawer slide shut before it is checked.
        frames(main)
        assertFalse(main.binding.drawerLayout.isDrawerOpen(Gravity.END))
    }

    @Test
    fun chartFollowsTheDeviceShownInTheDrawer() {
        advertise(MAC1, "Thermo", -60)
        openDrawerOf("Thermo")
        advertise(MAC1, "Thermo", -65)
        // Another device's advertisements leave the chart as it is...
        advertiseUntil(MAC2, "Lamp", -80) { rowOf(main.scanList, "Lamp") != null }
        // Thermo's chart keeps its two points.
        assertEquals(listOf(-60f, -65f), chartValues())

        // ...and opening that device charts its own history.
        drawer().binding.ivBack.performClick()
        frames(main)
        openDrawerOf("Lamp")
        advertise(MAC2, "Lamp", -85)
        assertEquals("广播数据(Lamp)", drawer().binding.tvTitle.text.toString())
        val lamp = chartValues()
        // Lamp's chart ends with -85, after the -80 points heard before it was opened. Their count
        // depends on how many rounds advertiseUntil took, so only their value is checked.
        assertEquals(-85f, lamp.last())
        assertTrue(lamp.size > 1 && lamp.dropLast(1).all { it == -80f })
    }

    /**
     * The drawer is the fragment placed in rightSlideLayout.
     */
    private fun drawer() = main.supportFragmentManager.findFragmentById(R.id.rightSlideLayout) as PixelBleMainRightSlideFragment

    /**
     * The y value of each point in the chart's first data set, which holds the RSSI readings.
     */
    private fun chartValues() = drawer().binding.chart.data!!.dataSets[0].values.map { it.y }

    /** Taps the information part of the scan row showing [name], once its advertisement is parsed. */
    private fun openDrawerOf(name: String) {
        val list = main.scanList
        val row = rowOf(list, name)!!
        // The drawer shows the parsed record, so the tap waits until the row's item has
        // advRawData.
        idleUntil { (list.adapter.getItem(list.getPositionForView(row)) as PixelBleScanItem).advRawData != null }
        // layoutInfo opens the drawer; the row's layoutIcon is the favourite button instead.
        row.child<View>(R.id.layoutInfo).performClick()
        frames(main)
    }

    /**
     * Two addresses let the second test tell the two devices' histories apart.
     */
    private companion object {
        const val MAC1 = "C4:7F:51:00:00:01"
        const val MAC2 = "C4:7F:51:00:00:02"
    }
}
