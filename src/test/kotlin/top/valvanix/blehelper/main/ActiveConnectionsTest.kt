/*
 * Robolectric tests of the Connections tab on the main screen. The MainScreen rule starts the main
 * screen with a saved favourite, and advertise makes the first scan find that device; the library
 * opens a GATT on the shadow device, and setUp then reports the device connected. One test checks
 * that the row shows the favourite's label and address, opens the device page, and that releasing
 * it closes the GATT and empties the list. The other checks that a dropped link stays listed,
 * dimmed, until the main screen closes.
 */
package top.valvanix.blehelper.main

import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothProfile
import android.view.View
import android.widget.ListView
import cn.wandersnail.ble.EasyBLE
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import top.valvanix.blehelper.R
import top.valvanix.blehelper.data.idleUntil
import top.valvanix.blehelper.data.local.entity.FavorDevice
import top.valvanix.blehelper.entity.BleDevice
import top.valvanix.blehelper.ui.standard.dev.PixelBleDeviceActivity
import top.valvanix.blehelper.ui.standard.main.MainActivity

/**
 * Job 7: the Connections tab of the main screen. The connection comes from an auto-connect
 * favourite found by the first scan; the shadow device answers as the peripheral.
 */
@RunWith(RobolectricTestRunner::class)
class ActiveConnectionsTest {
    private val mac = "C4:7F:51:00:00:01"

    @get:Rule
    val screen = MainScreen()
    private lateinit var main: MainActivity
    private lateinit var device: BluetoothDevice

    @Before
    fun setUp() {
        // The favourite's "Kitchen" label is what rows are found by, not the advertised name
        // "Thermo".
        main = screen.start(FavorDevice(mac, "Thermo", "Kitchen", true))
        device = advertise(mac, "Thermo", -55)
        // The test waits until the library has opened a GATT before reporting the connection on
        // it.
        idleUntil { shadowOf(device).bluetoothGatts.isNotEmpty() }
        shadowOf(device).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED)
        // 300 ms of looper time lets the connected state reach the fragment's list.
        passTime(300)
    }

    @Test
    fun connectedDeviceIsListedOpensItsPageAndIsReleased() {
        val list = connections()
        val row = rowOf(list, "Kitchen")!!
        assertNotNull(row.withTextOrNull(mac))
        assertEquals(View.GONE, emptyView().visibility)

        row.performClick()
        val intent = shadowOf(main).nextStartedActivity
        assertEquals(PixelBleDeviceActivity::class.java.name, intent.component!!.className)
        // The device page receives a BleDevice with the connected device's address.
        assertEquals(mac, intent.getParcelableExtra("device", BleDevice::class.java)!!.address)

        val gatt = shadowOf(device).bluetoothGatts.single()
        // Releasing closes the GATT, removes the connection from the library, drops the row and
        // shows the empty view.
        row.child<View>(R.id.tvDestroy).performClick()
        passTime(300)
        assertTrue(shadowOf(gatt).isClosed)
        assertNull(EasyBLE.getInstance().getConnection(BleDevice(device)))
        assertNull(rowOf(list, "Kitchen"))
        assertEquals(View.VISIBLE, emptyView().visibility)
    }

    @Test
    fun droppedLinkStaysListedDimmedUntilTheScreenCloses() {
        // A disconnect report alone does not release the connection: the library keeps it, and the
        // row is shown at half opacity.
        shadowOf(device).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_DISCONNECTED)
        passTime(300)
        val row = rowOf(connections(), "Kitchen")!!
        assertEquals(0.5f, row.withText("Kitchen").alpha)
        assertNotNull(EasyBLE.getInstance().getConnection(BleDevice(device)))

        // Closing the main screen releases every connection.
        screen.close()
        assertNull(EasyBLE.getInstance().getConnection(BleDevice(device)))
    }

    /**
     * Views are looked up from the fragment on each call, so they are always current.
     */
    private fun connections(): ListView = main.pixelBleActiveConnectionFragment.requireView().child(R.id.lvAllDevice)

    private fun emptyView(): View = main.pixelBleActiveConnectionFragment.requireView().child(R.id.layoutEmpty)
}
