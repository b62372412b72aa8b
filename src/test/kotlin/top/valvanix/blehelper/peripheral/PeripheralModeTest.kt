/*
 * Starts the peripheral-mode screen from the default intent, whose value is 0A0B and whose notify
 * value is 0C0D. It then acts as a remote client by calling the shadow GATT server's callback
 * directly. Results are read from three places: the server's responses, the characteristic's
 * value, and the log lines the list draws (shownLog). Every screen opened through open() is
 * recorded in `started`, so tearDown releases its view model even when a test ends early. Other
 * tests work the settings dialog, the exit dialog and the connect-permission dialog, driving each
 * by its view ids or button labels.
 */
package top.valvanix.blehelper.peripheral

import android.Manifest
import android.bluetooth.BluetoothProfile
import android.bluetooth.BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE
import android.bluetooth.BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE
import android.content.pm.PackageManager
import android.view.View
import android.widget.CheckBox
import android.widget.RadioButton
import java.util.UUID
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import top.valvanix.blehelper.R
import top.valvanix.blehelper.data.idleUntil
import top.valvanix.blehelper.ui.standard.peripheral.PixelBlePeripheralModeActivity

/** The peripheral-mode screen: its GATT server talking to a client, its settings, and leaving it. */
@RunWith(RobolectricTestRunner::class)
class PeripheralModeTest {
    /**
     * Every screen opened through open(), so tearDown can release each one.
     */
    private val started = mutableListOf<PixelBlePeripheralModeActivity>()
    /**
     * Created on first use, after setUp has readied the adapter.
     */
    private val client by lazy { adapter().getRemoteDevice("11:22:33:44:55:66") }
    /**
     * The client's address in the bracketed form the log lines use.
     */
    private val address = "[11:22:33:44:55:66]"

    @Before
    fun setUp() {
        bluetoothReady()
    }

    /** Stops the timer threads of screens a test left open. */
    @After
    fun tearDown() {
        started.forEach { it.viewModel.release() }
    }

    private fun open() = startPeripheral().get().also { started += it }

    private fun characteristic(activity: PixelBlePeripheralModeActivity) =
        gattServer(activity).getService(UUID.fromString(SERVICE)).getCharacteristic(UUID.fromString(CHARACTERISTIC))

    private fun cccd(activity: PixelBlePeripheralModeActivity) =
        characteristic(activity).getDescriptor(UUID.fromString("00002902-0000-1000-8000-00805f9b34fb"))

    @Test
    fun clientReadWriteAndSubscriptionAreAnsweredAndLogged() {
        val activity = open()
        val server = shadowServer(activity)
        val callback = server.gattServerCallback
        val characteristic = characteristic(activity)
        // Telling the server that a client connected hides rippleLayout.
        server.notifyConnection(client)
        idle()
        assertEquals(View.GONE, activity.binding.rippleLayout.visibility)

        callback.onCharacteristicReadRequest(client, 1, 0, characteristic)
        assertArrayEquals(byteArrayOf(0x0A, 0x0B), server.responses.last())
        // A write is echoed back; before subscribing it gets no notification.
        callback.onCharacteristicWriteRequest(client, 2, characteristic, false, true, 0, byteArrayOf(1, 2))
        assertArrayEquals(byteArrayOf(1, 2), server.responses.last())
        callback.onDescriptorWriteRequest(client, 3, cccd(activity), false, true, 0, ENABLE_NOTIFICATION_VALUE)
        // Reading the subscription switch gets exactly one answer: subscribed.
        server.clearResponses()
        callback.onDescriptorReadRequest(client, 4, 0, cccd(activity))
        assertEquals(1, server.responses.size)
        assertArrayEquals(ENABLE_NOTIFICATION_VALUE, server.responses[0])
        // A subscribed client's write is answered with one notification of the notify value.
        callback.onCharacteristicWriteRequest(client, 5, characteristic, false, false, 0, byteArrayOf(3))
        assertArrayEquals(byteArrayOf(0x0C, 0x0D), characteristic.value)

        val expected = listOf(
            "$address ${activity.getString(R.string.connected)}",
            "$address ${activity.getString(R.string.read_characteristic_value)}",
            "${activity.getString(R.string.receive)}$address: 01 02",
            "$address ${activity.getString(R.string.notification_enable)}",
            "${activity.getString(R.string.receive)}$address: 03",
            "${activity.getString(R.string.notify)}$address: 0C 0D",
        )
        // The log may be filled asynchronously, so this waits until the list matches the expected
        // lines exactly and in order.
        idleUntil { shownLog(activity) == expected }
    }

    @Test
    fun longValuesAreReadFromTheAskedOffsetAndPreparedWritesAreCompleted() {
        val activity = open()
        val server = shadowServer(activity)
        val callback = server.gattServerCallback
        server.notifyConnection(client)
        // A long read goes on from where the client's last piece ended.
        callback.onCharacteristicReadRequest(client, 1, 1, characteristic(activity))
        assertArrayEquals(byteArrayOf(0x0B), server.responses.last())
        // The pieces of a prepared write are answered, and so is their execution.
        callback.onCharacteristicWriteRequest(client, 2, characteristic(activity), true, true, 0, byteArrayOf(1, 2))
        server.clearResponses()
        callback.onExecuteWrite(client, 3, true)
        assertEquals(1, server.responses.size)
    }

    @Test
    fun aClientWhoseLinkTimesOutIsShownDisconnected() {
        val activity = open()
        val server = shadowServer(activity)
        server.notifyConnection(client)
        idle()
        assertEquals(View.GONE, activity.binding.rippleLayout.visibility)
        // The link is lost with status 8 (connection timeout) rather than closed cleanly.
        server.gattServerCallback.onConnectionStateChange(client, 8, BluetoothProfile.STATE_DISCONNECTED)
        idle()
        // Losing the client brings rippleLayout back.
        assertEquals(View.VISIBLE, activity.binding.rippleLayout.visibility)
        idleUntil { "$address ${activity.getString(R.string.disconnected)}" in shownLog(activity) }
    }

    @Test
    fun settingsLoopNotificationsToSubscribersSimplifyTheLogAndAreKept() {
        val activity = open()
        shadowOf(activity).clickMenuItem(R.id.menuSettings)
        idle()
        val dialog = ShadowDialog.getLatestDialog()
        // Picks loop mode and ticks the simplify box, then dismisses the dialog so the choices
        // take effect.
        dialog.findViewById<RadioButton>(R.id.rbLoop)!!.performClick()
        dialog.findViewById<CheckBox>(R.id.simplifyCheck)!!.performClick()
        dialog.dismiss()
        idle()

        // In loop mode a subscribed client is notified again and again without writing.
        val server = shadowServer(activity)
        server.notifyConnection(client)
        server.gattServerCallback.onDescriptorWriteRequest(client, 1, cccd(activity), false, true, 0, ENABLE_NOTIFICATION_VALUE)
        // Simplified lines leave out the address: the full form from the first test, notify +
        // "[11:22:33:44:55:66]: 0C 0D", becomes notify + ": 0C 0D".
        val notifyLine = "${activity.getString(R.string.notify)}: 0C 0D"
        // At least two notify lines prove repeated sends without any write from the client.
        idleUntil { shownLog(activity).count { it == notifyLine } >= 2 }
        // Unsubscribed, it is notified no more.
        server.gattServerCallback.onDescriptorWriteRequest(client, 2, cccd(activity), false, true, 0, DISABLE_NOTIFICATION_VALUE)
        idleUntil { activity.getString(R.string.notification_disable) in shownLog(activity) }
        // Real time passes, since the loop runs on timer threads. The 600 ms lets a send already
        // under way land before counting, and the 1200 ms after the count must add no line.
        Thread.sleep(600)
        idle()
        val notified = shownLog(activity).count { it == notifyLine }
        Thread.sleep(1200)
        idle()
        assertEquals(notified, shownLog(activity).count { it == notifyLine })
        // Clear empties the log.
        shadowOf(activity).clickMenuItem(R.id.menuSettings)
        idle()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.clearButton)!!.performClick()
        idle()
        assertEquals(emptyList<String>(), shownLog(activity))

        // The next peripheral-mode screen starts with these settings.
        val again = open()
        shadowOf(again).clickMenuItem(R.id.menuSettings)
        idle()
        assertTrue(ShadowDialog.getLatestDialog().findViewById<RadioButton>(R.id.rbLoop)!!.isChecked)
        assertTrue(ShadowDialog.getLatestDialog().findViewById<CheckBox>(R.id.simplifyCheck)!!.isChecked)
    }

    @Test
    fun leavingThroughTheExitDialogStopsAdvertisingAndTheServer() {
        val activity = open()
        val server = shadowServer(activity)
        server.notifyConnection(client)
        idle()
        assertEquals("Bench Sensor", adapter().name)

        // Back asks first; Cancel keeps the peripheral running.
        activity.onBackPressedDispatcher.onBackPressed()
        idle()
        assertTrue(ShadowDialog.getLatestDialog()?.isShowing == true)
        clickInLatestDialog(activity.getString(R.string.cancel))
        assertFalse(activity.isFinishing)
        // Cancel left the one advertisement running and the server open.
        assertEquals(1, advertisements())
        assertFalse(server.isClosed)

        // The toolbar's Up asks the same; Exit stops everything.
        shadowOf(activity).clickMenuItem(android.R.id.home)
        idle()
        assertTrue(ShadowDialog.getLatestDialog()?.isShowing == true)
        assertFalse(activity.isFinishing)
        clickInLatestDialog(activity.getString(R.string.exit))
        assertTrue(activity.isFinishing)
        assertEquals(0, advertisements())
        assertTrue(server.isClosed)
        assertTrue(server.isConnectionCancelled(client))
        // After exit the adapter no longer carries the name set for advertising.
        assertEquals("DefaultBluetoothDeviceName", adapter().name)
    }

    @Test
    fun peripheralModeWaitsForTheConnectPermissionAsWellAsAdvertise() {
        val app = shadowOf(RuntimeEnvironment.getApplication())
        // Only the connect permission is taken away; the advertise permission granted in setUp
        // stays.
        app.denyPermissions(Manifest.permission.BLUETOOTH_CONNECT)
        val first = open()
        assertTrue(ShadowDialog.getLatestDialog()?.isShowing == true)
        assertEquals(0, advertisements())
        // This button's click leads to the permission request checked just below.
        clickInLatestDialog("立即授权")
        val request = shadowOf(first).lastRequestedPermission
        assertTrue(Manifest.permission.BLUETOOTH_CONNECT in request.requestedPermissions)
        // Granted: the peripheral starts.
        app.grantPermissions(Manifest.permission.BLUETOOTH_CONNECT)
        // The system's answer is played back by hand with every asked-for permission granted.
        first.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
            IntArray(request.requestedPermissions.size) { PackageManager.PERMISSION_GRANTED })
        idle()
        assertEquals(1, advertisements())
        // Released here as well, since the next screens open while this one stays alive.
        first.viewModel.release()

        // Refused: nothing starts, and the same day only a toast says why.
        app.denyPermissions(Manifest.permission.BLUETOOTH_CONNECT)
        open()
        // The deny button leaves the screen without advertising.
        clickInLatestDialog(RuntimeEnvironment.getApplication().getString(R.string.deny))
        assertEquals(0, advertisements())
        ShadowToast.reset()
        open()
        // A second screen opened after a refusal shows no dialog, only the toast.
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
        assertEquals("APP未获得蓝牙广播权限，无法开启外围模式", ShadowToast.getTextOfLatestToast())
        assertEquals(0, advertisements())
    }
}
