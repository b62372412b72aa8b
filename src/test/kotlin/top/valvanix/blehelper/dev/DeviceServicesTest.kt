/*
 * Drives the device page against the shadowed Peripheral through the DevicePageSupport helpers.
 * Each test opens the page, which connects and discovers services, then finds rows of the services
 * list by the text they show. Tapping a service row expands or folds it, so the adapter count
 * shows how many rows are open. Reads go through a row's read button and are checked both in the
 * row's value area and in the realtime log.
 */
package top.valvanix.blehelper.dev

import android.view.View
import android.widget.TextView
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowToast
import top.valvanix.blehelper.R
import top.valvanix.blehelper.data.idle

/** Job 2: services and characteristics listed after discovery; job 3: reading a characteristic. */
@RunWith(RobolectricTestRunner::class)
class DeviceServicesTest : DevicePageTestBase() {
    /**
     * Custom characteristics have no known name, so their rows are found by the full UUID text;
     * for example, 0xFFE1 gives 0000ffe1-0000-1000-8000-00805f9b34fb.
     */
    private val dataRow = uuid16(0xFFE1).toString()
    private val indicateRow = uuid16(0xFFE2).toString()

    private fun View.text(id: Int) = findViewById<TextView>(id)!!.text.toString()
    /**
     * Checks only this view's own visibility, unlike isShown, so a hidden button inside a shown
     * row reads false.
     */
    private fun View.shows(id: Int) = findViewById<View>(id)!!.visibility == View.VISIBLE

    @Test
    fun servicesAndCharacteristicsAreListedWithNamesAndProperties() {
        val activity = openDevicePage(peripheral).get()
        assertEquals(uuid16(0x1800).toString(), activity.row("Generic Access").text(R.id.tvUuid))
        activity.row("Unknown Service")
        // Both services start folded, so the list holds just their two rows.
        assertEquals(2, activity.servicesList.adapter.count)

        activity.tapRow("Generic Access")
        val name = activity.row("Device Name")
        assertEquals("READ", name.text(R.id.tvProperty))
        assertTrue(name.shows(R.id.btnRead))
        // Device Name only allows reads, so it shows no send, notify or indicate button.
        assertFalse(name.shows(R.id.btnSend) || name.shows(R.id.btnToggleNoti) || name.shows(R.id.btnToggleIndicate))

        activity.tapRow("Unknown Service")
        val data = activity.row(dataRow)
        assertEquals("Unknown Characteristic", data.text(R.id.tvName))
        // The page lists the properties in its own order, not in the order the flags were
        // combined.
        assertEquals("WRITE, NOTIFY, READ, WRITE_NO_RESPONSE", data.text(R.id.tvProperty))
        assertTrue(data.shows(R.id.btnRead) && data.shows(R.id.btnSend) && data.shows(R.id.btnToggleNoti))
        assertFalse(data.shows(R.id.btnToggleIndicate))
        val indicate = activity.row(indicateRow)
        assertEquals("INDICATE", indicate.text(R.id.tvProperty))
        assertTrue(indicate.shows(R.id.btnToggleIndicate))
        // The indicate characteristic lacks READ, so it has no read button.
        assertFalse(indicate.shows(R.id.btnRead))

        activity.tapRow("Generic Access")
        // Folding Generic Access leaves the two service rows plus the two characteristics of the
        // custom service, which is still open.
        assertEquals(4, activity.servicesList.adapter.count)
    }

    @Test
    fun theListHidesWhileDisconnectedAndIsKeptOnReconnect() {
        val activity = openDevicePage(peripheral).get()
        activity.tapRow("Unknown Service")
        activity.clickMenu(R.id.menuDisconnect)
        // While disconnected, the list is hidden and the disconnected image takes its place.
        assertFalse(activity.servicesList.isShown)
        assertTrue(activity.findViewById<View>(R.id.ivDisconnected)!!.isShown)

        activity.clickMenu(R.id.menuConnect)
        // Runs the clock so that the reconnect and service discovery can finish.
        idle(1000)
        assertTrue(activity.servicesList.isShown)
        assertFalse(activity.findViewById<View>(R.id.ivDisconnected)!!.isShown)
        // The same rows, still expanded, and none twice.
        assertEquals(4, activity.servicesList.adapter.count)
        activity.row(dataRow)
    }

    @Test
    fun aTurnedScreenStillListsTheServicesAndLogs() {
        val screen = openDevicePage(peripheral)
        screen.get().tapRow("Unknown Service")
        // Recreating the activity plays a screen turn; the custom service stays open, since its
        // data row is found without another tap.
        val activity = screen.recreate().get()
        idle(1000)
        activity.row(dataRow)
        activity.clickInRow(dataRow, R.id.btnRead)
        assertTrue(activity.logLines().isNotEmpty())
    }

    @Test
    fun readValuesShowAsTextForNamesAndHexOtherwise() {
        peripheral.data.setValue(byteArrayOf(0x01, 0xAB.toByte()))
        val activity = openDevicePage(peripheral).get()
        activity.tapRow("Generic Access")
        activity.clickInRow("Device Name", R.id.btnRead)
        // A Device Name value shows as text, here the peripheral's name.
        assertEquals(peripheral.name, activity.row("Device Name").text(R.id.tvValue))

        activity.tapRow("Unknown Service")
        assertFalse(activity.row(dataRow).shows(R.id.layoutValue))
        activity.clickInRow(dataRow, R.id.btnRead)
        // A value with no known meaning shows as upper-case hex bytes after a (0x) marker.
        assertEquals("(0x) 01 AB", activity.row(dataRow).text(R.id.tvValue))
        assertTrue(activity.logLines().contains("[0000ffe1] ${string(R.string.read_success)}: \"01 AB\""))
    }

    @Test
    fun aReadTheDeviceLeavesUnansweredFailsWithAToastAndALogLine() {
        // The characteristic holds no value, so the peripheral never answers the read.
        val activity = openDevicePage(peripheral).get()
        activity.tapRow("Unknown Service")
        activity.clickInRow(dataRow, R.id.btnRead)
        // Runs the clock 3.5 s so the page gives up on the unanswered read.
        idle(3500)
        assertEquals(string(R.string.characteristic_read_failed), ShadowToast.getTextOfLatestToast())
        assertEquals(string(R.string.characteristic_read_failed), activity.logLines().last())
        assertFalse(activity.row(dataRow).shows(R.id.layoutValue))
    }
}
