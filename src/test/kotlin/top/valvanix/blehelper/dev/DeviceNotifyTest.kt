/*
 * Tests the notify and indicate switches on the characteristic rows of the device page. Each
 * change is checked in three places: the value written to the peripheral's descriptor, whether the
 * row's icon is grey, and the realtime log. The subscriptions are then expected back after a
 * reconnect on the same page. A new page for the same device should also restore them, together
 * with the saved write target.
 */
package top.valvanix.blehelper.dev

import android.bluetooth.BluetoothGattDescriptor
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.widget.ImageView
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import top.valvanix.blehelper.BleApp
import top.valvanix.blehelper.R
import top.valvanix.blehelper.ui.standard.dev.PixelBleDeviceActivity
import top.valvanix.blehelper.data.idle

/** Job 4: notify and indicate on and off; incoming data in the realtime log; restored on reconnect. */
@RunWith(RobolectricTestRunner::class)
class DeviceNotifyTest : DevicePageTestBase() {
    private val dataRow = uuid16(0xFFE1).toString()
    private val indicateRow = uuid16(0xFFE2).toString()
    /**
     * A switched-off icon carries this grey filter, so any other filter counts as on.
     */
    private val grey = PorterDuffColorFilter(Color.GRAY, PorterDuff.Mode.SRC_ATOP)

    private fun PixelBleDeviceActivity.icon(row: String, id: Int) = row(row).findViewById<ImageView>(id)!!.colorFilter

    /**
     * single() fails unless the characteristic has exactly one descriptor, whose value is the last
     * thing the page wrote to it.
     */
    private fun cccd(c: android.bluetooth.BluetoothGattCharacteristic) = c.descriptors.single().value

    /** Turns notify on for the data characteristic and indicate on for the other. */
    private fun PixelBleDeviceActivity.subscribe() {
        // Expands the service that holds both characteristics, so their rows exist to be clicked.
        tapRow("Unknown Service")
        clickInRow(dataRow, R.id.btnToggleNoti)
        clickInRow(indicateRow, R.id.btnToggleIndicate)
    }

    /** The peripheral sends on both characteristics; the log shows what came in. */
    private fun PixelBleDeviceActivity.assertDataArrives() {
        // Bytes 0x12 and 0x34 are logged as "12 34", and "ok" as its bytes "6F 6B". Indicated data
        // is logged with the same "Notify:" label.
        peripheral.send(peripheral.data, byteArrayOf(0x12, 0x34))
        peripheral.send(peripheral.indicate, "ok".toByteArray())
        val lines = logLines()
        assertTrue(lines.contains("[0000ffe1] Notify: \"12 34\""))
        assertTrue(lines.contains("[0000ffe2] Notify: \"6F 6B\""))
    }

    @Test
    fun notifyAndIndicateTurnOnAndOffAndDataShowsInTheLog() {
        val activity = openDevicePage(peripheral).get()
        activity.subscribe()
        assertArrayEquals(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE, cccd(peripheral.data))
        assertArrayEquals(BluetoothGattDescriptor.ENABLE_INDICATION_VALUE, cccd(peripheral.indicate))
        assertNotEquals(grey, activity.icon(dataRow, R.id.btnToggleNoti))
        assertNotEquals(grey, activity.icon(indicateRow, R.id.btnToggleIndicate))
        val lines = activity.logLines()
        assertTrue(lines.contains("[0000ffe1] ${string(R.string.notification_enable)}"))
        assertTrue(lines.contains("[0000ffe2] ${string(R.string.indication_enabled)}"))
        activity.assertDataArrives()

        activity.clickInRow(dataRow, R.id.btnToggleNoti)
        activity.clickInRow(indicateRow, R.id.btnToggleIndicate)
        assertArrayEquals(BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE, cccd(peripheral.data))
        // Switching indicate off writes DISABLE_NOTIFICATION_VALUE too, because the platform has a
        // single value for turning both off.
        assertArrayEquals(BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE, cccd(peripheral.indicate))
        assertEquals(grey, activity.icon(dataRow, R.id.btnToggleNoti))
        assertEquals(grey, activity.icon(indicateRow, R.id.btnToggleIndicate))
        // Indicate was switched off last, so its disabled line ends the log.
        assertEquals("[0000ffe2] ${string(R.string.indication_disabled)}", activity.logLines().last())
    }

    @Test
    fun theChoiceIsRestoredWhenTheLinkComesBack() {
        val activity = openDevicePage(peripheral).get()
        activity.subscribe()
        activity.clickMenu(R.id.menuDisconnect)
        // The descriptor values are cleared while disconnected, so the enable values checked after
        // reconnecting must come from fresh writes.
        peripheral.data.descriptors.single().value = null
        peripheral.indicate.descriptors.single().value = null

        activity.clickMenu(R.id.menuConnect)
        // The clock is advanced so the reconnect and the re-subscription writes complete before
        // the checks.
        idle(1000)
        assertArrayEquals(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE, cccd(peripheral.data))
        assertArrayEquals(BluetoothGattDescriptor.ENABLE_INDICATION_VALUE, cccd(peripheral.indicate))
        assertNotEquals(grey, activity.icon(dataRow, R.id.btnToggleNoti))
        assertNotEquals(grey, activity.icon(indicateRow, R.id.btnToggleIndicate))
        activity.assertDataArrives()
    }

    @Test
    fun aNewPageRestoresTheSavedSubscriptionsAndWriteTarget() {
        val first = openDevicePage(peripheral).get()
        first.subscribe()
        // Sending from the data row makes it the write target. The test then waits for background
        // work, so the choice is stored before the page closes.
        first.clickInRow(dataRow, R.id.btnSend)
        awaitBackground()
        first.onBackPressed()
        idle()
        clickDialogText(string(R.string.disconnect))
        // The main screen drops the page of a released link.
        BleApp.instance.removePage(peripheral.address)

        val second = openDevicePage(peripheral).get()
        // The service holding the saved characteristics opens by itself.
        assertNotEquals(grey, second.icon(dataRow, R.id.btnToggleNoti))
        assertNotEquals(grey, second.icon(indicateRow, R.id.btnToggleIndicate))
        // A send icon that is not grey marks the restored write target, and the send-file menu
        // item appears with it.
        assertNotEquals(grey, second.icon(dataRow, R.id.btnSend))
        assertTrue(second.menuVisible(R.id.menuSendFile))
        second.assertDataArrives()
    }
}
