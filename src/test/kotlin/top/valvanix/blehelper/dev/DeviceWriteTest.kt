/*
 * Checks the device page's write panel against the shadowed Peripheral, with PeripheralGatt
 * recording each packet and its write type. Send stays disabled until a characteristic row's send
 * button makes that characteristic the target; the helper send then types, taps and waits for the
 * packets to arrive. Loops, the line-break setting, MTU requests and the network watchdog each
 * change what reaches peripheral.writes, which is what the asserts read. Writes pass through
 * another thread, so the checks that nothing more arrives first let background work finish with
 * awaitBackground and then run the clock further.
 */
package top.valvanix.blehelper.dev

import android.bluetooth.BluetoothGattCharacteristic
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowAlertDialog
import org.robolectric.shadows.ShadowToast
import top.valvanix.blehelper.BleApp
import top.valvanix.blehelper.R
import top.valvanix.blehelper.data.awaitValue
import top.valvanix.blehelper.data.local.DataSourceManager
import top.valvanix.blehelper.ui.standard.dev.PixelBleDeviceActivity
import top.valvanix.blehelper.data.idle
import top.valvanix.blehelper.data.allViews

/** Job 5: the write target, hex and text writes, write type, line break, loop with delay, MTU. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [PeripheralGatt::class])
class DeviceWriteTest : DevicePageTestBase() {
    /** Opens the page and picks the data characteristic as the write target. */
    private fun openWithTarget(): PixelBleDeviceActivity {
        val activity = openDevicePage(peripheral).get()
        activity.chooseWriteTarget()
        return activity
    }

    /**
     * Takes Ints so that values above 0x7F need no cast at each call; toByte keeps the low eight
     * bits, so 0xAA becomes -86.
     */
    private fun bytes(vararg b: Int) = ByteArray(b.size) { b[it].toByte() }

    @Test
    fun chooseTheTargetThenWriteHexOrText() {
        val activity = openDevicePage(peripheral).get()
        // Before a target is chosen, Send is disabled and the send-file menu item is hidden.
        assertFalse(activity.panel<View>(R.id.btnSend).isEnabled)
        assertFalse(activity.menuVisible(R.id.menuSendFile))
        activity.chooseWriteTarget()
        assertTrue(activity.panel<View>(R.id.btnSend).isEnabled)
        assertTrue(activity.menuVisible(R.id.menuSendFile))

        // Spaces are dropped and an odd length gets a leading 0, shown back in the box.
        activity.send(peripheral, R.id.etHexValue, "1 2a", 1)
        // Traced: "1 2a" loses its space to become "12a", and the odd length gets a leading 0,
        // giving "012a" and the bytes 01 2A.
        assertArrayEquals(bytes(0x01, 0x2A), peripheral.writes.last().first)
        assertEquals("012a", activity.panel<EditText>(R.id.etHexValue).text.toString())

        activity.panel<EditText>(R.id.etHexValue).setText("0G")
        activity.panel<View>(R.id.btnSend).performClick()
        awaitBackground()
        assertEquals(string(R.string.error_format), ShadowToast.getTextOfLatestToast())
        // "0G" is not hex, so the tap only shows a format toast and the count stays at the one
        // earlier packet.
        assertEquals(1, peripheral.writes.size)

        activity.panel<View>(R.id.tvEncoding).performClick()
        idle()
        val dialog = ShadowAlertDialog.getLatestAlertDialog()
        // Picking list position 1 in the encoding dialog selects UTF-8, which swaps the hex box
        // for the text box.
        dialog.listView.performItemClick(null, 1, 1)
        idle()
        assertEquals("UTF-8", activity.panel<TextView>(R.id.tvEncoding).text.toString())
        assertEquals(View.VISIBLE, activity.panel<View>(R.id.etAsciiValue).visibility)
        activity.send(peripheral, R.id.etAsciiValue, "hi", 1)
        assertArrayEquals("hi".toByteArray(), peripheral.writes.last().first)
        assertEquals("[0000ffe1] ${string(R.string.success_write)}: \"hi\"", activity.logLines().last())
    }

    @Test
    fun writeTypeLineBreakAndLoopWithDelay() {
        // Chosen in the settings: CR LF after every write.
        BleApp.mmkv().encode("line_break", 1)
        // The page is opened after the setting is stored, so it sees the line-break choice.
        val activity = openWithTarget()
        // The characteristic allows writes without response, so that type is preselected.
        assertTrue(activity.panel<View>(R.id.tvWriteTypeNoResponse).isSelected)
        // The write-type choices are exclusive: selecting Default clears No Response.
        activity.panel<View>(R.id.tvWriteTypeDefault).performClick()
        assertTrue(activity.panel<View>(R.id.tvWriteTypeDefault).isSelected)
        assertFalse(activity.panel<View>(R.id.tvWriteTypeNoResponse).isSelected)

        activity.send(peripheral, R.id.etHexValue, "01", 1)
        // The typed 01 is followed by CR (0x0D) and LF (0x0A).
        assertArrayEquals(bytes(0x01, 0x0D, 0x0A), peripheral.writes.last().first)
        assertEquals(BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT, peripheral.writes.last().second)
        // The history keeps what was typed, without the line break.
        val history = DataSourceManager.writeHistory2DataSource.select(200).awaitValue { it.isNotEmpty() }
        assertEquals("01", history.single().value)

        activity.panel<CheckBox>(R.id.chkLoop).performClick()
        activity.panel<EditText>(R.id.etDelay).setText("100")
        activity.panel<EditText>(R.id.etHexValue).setText("AA")
        activity.panel<View>(R.id.btnSend).performClick()
        // Each round runs the clock by the 100 ms loop delay, then waits for the write thread to
        // deliver one more packet.
        repeat(5) {
            val before = peripheral.writes.size
            idle(100)
            settle { peripheral.writes.size > before }
        }
        // Every looped packet gets the line break too.
        assertTrue(peripheral.writes.takeLast(5).all { it.first.contentEquals(bytes(0xAA, 0x0D, 0x0A)) })

        activity.panel<CheckBox>(R.id.chkLoop).performClick()
        awaitBackground()
        // The count is taken only after background work settles, so a write already under way is
        // not mistaken for the loop going on.
        val stopped = peripheral.writes.size
        idle(1000)
        awaitBackground()
        assertEquals(stopped, peripheral.writes.size)
        // Once the loop stops, Send is enabled again.
        assertTrue(activity.panel<View>(R.id.btnSend).isEnabled)
    }

    @Test
    fun requestMtuWidensThePackets() {
        val activity = openWithTarget()
        val thirty = "00".repeat(30)
        activity.send(peripheral, R.id.etHexValue, thirty, 2)
        // Before any MTU request, 30 bytes go out as a 20-byte packet and a 10-byte packet.
        assertEquals(listOf(20, 10), peripheral.writes.map { it.first.size })

        activity.clickMenu(R.id.menuReqMtu)
        // The MTU dialog holds a single text box.
        shownDialog()!!.window!!.decorView.allViews().filterIsInstance<EditText>().single().setText("100")
        clickDialogText(string(R.string.ok))
        assertEquals(string(R.string.mtu_change_success_pattern, 100), activity.logLines().last())
        assertEquals(string(R.string.request_mtu_pattern, 100), activity.toolbar.menu.findItem(R.id.menuReqMtu).title)

        activity.send(peripheral, R.id.etHexValue, thirty, 1)
        // With an MTU of 100, the same 30 bytes now fit in one packet.
        assertEquals(listOf(20, 10, 30), peripheral.writes.map { it.first.size })
    }

    @Test
    fun aLoopStopsWhenTheLinkIsLost() {
        val activity = openWithTarget()
        activity.panel<CheckBox>(R.id.chkLoop).performClick()
        activity.panel<EditText>(R.id.etDelay).setText("100")
        activity.panel<EditText>(R.id.etHexValue).setText("AA")
        activity.panel<View>(R.id.btnSend).performClick()
        settle { peripheral.writes.size == 1 }
        idle(100)
        settle { peripheral.writes.size == 2 }

        // The link drops from the peripheral's side, with status 8, while the loop is running.
        peripheral.dropLink()
        idle()
        // Losing the link unchecks the loop box.
        assertFalse(activity.panel<CheckBox>(R.id.chkLoop).isChecked)
        awaitBackground()
        val stopped = peripheral.writes.size
        idle(1000)
        awaitBackground()
        assertEquals(stopped, peripheral.writes.size)
    }

    @Test
    fun withoutANetworkSendOnlyWarns() {
        val activity = openWithTarget()
        setOnline(false)
        // Runs the clock 30 s so the network watchdog notices the phone is offline.
        idle(30000)
        activity.panel<EditText>(R.id.etHexValue).setText("01")
        activity.panel<View>(R.id.btnSend).performClick()
        awaitBackground()
        assertTrue(shownDialog()!!.window!!.decorView.findText(string(R.string.network_unavailable_warn)) != null)
        assertTrue(peripheral.writes.isEmpty())

        // Back online, the warning goes and Send works again.
        setOnline(true)
        activity.panel<View>(R.id.btnSend).performClick()
        idle()
        assertEquals(null, shownDialog())
        activity.send(peripheral, R.id.etHexValue, "01", 1)
        // Exactly one packet has reached the peripheral in the whole test, so nothing was written
        // while offline.
        assertArrayEquals(bytes(0x01), peripheral.writes.single().first)
    }
}
