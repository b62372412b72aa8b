/*
 * Drives basic mode against a simulated Bluetooth LE peripheral. A device with one notifying
 * characteristic is advertised to the running scan, picked from the scan list and opened on its
 * service screen. The connection, service discovery and descriptor writes are served by
 * Robolectric's Bluetooth shadows. The tests therefore judge notifications by the value written to
 * the characteristic's configuration descriptor. Each test starts from a reset BLE library and
 * releases its connections at the end.
 */
package top.valvanix.blehelper.basic

import android.Manifest
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattDescriptor
import android.bluetooth.BluetoothGattService
import android.bluetooth.BluetoothManager
import android.bluetooth.le.ScanRecord
import android.bluetooth.le.ScanResult
import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.ListView
import cn.wandersnail.ble.EasyBLE
import java.util.UUID
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.util.ReflectionHelpers
import top.valvanix.blehelper.BleApp
import top.valvanix.blehelper.R
import top.valvanix.blehelper.account.texts
import top.valvanix.blehelper.account.row
import top.valvanix.blehelper.account.withText
import top.valvanix.blehelper.ui.basic.BasicDevServiceActivity
import top.valvanix.blehelper.ui.basic.BasicScanDevActivity
import top.valvanix.blehelper.data.idle
import top.valvanix.blehelper.data.rows

@RunWith(RobolectricTestRunner::class)
class BasicModeTest {
    private val address = "C0:FF:EE:00:00:07"
    /**
     * The standard client characteristic configuration descriptor; writing it turns notifications
     * on and off.
     */
    private val cccd = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb")
    /**
     * Readable and notifying, with the descriptor attached, so the service screen offers a notify
     * toggle for it and the descriptor writes can be observed.
     */
    private val data = BluetoothGattCharacteristic(
        UUID.fromString("0000ffe1-0000-1000-8000-00805f9b34fb"),
        BluetoothGattCharacteristic.PROPERTY_READ or BluetoothGattCharacteristic.PROPERTY_NOTIFY,
        BluetoothGattCharacteristic.PERMISSION_READ
    ).apply { addDescriptor(BluetoothGattDescriptor(cccd, BluetoothGattDescriptor.PERMISSION_WRITE)) }

    private val adapter: BluetoothAdapter
        get() = (RuntimeEnvironment.getApplication().getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager).adapter

    @Before
    fun setUp() {
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app).grantPermissions(
            Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT,
            Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION
        )
        shadowOf(adapter).setEnabled(true)
        // The BLE library is one for the JVM: screens left by earlier tests are still registered
        // with it. Start from none, then let the app initialise it as on consent.
        EasyBLE.getInstance().initialize(app)
        EasyBLE.getInstance().destroy()
        BleApp.instance.onPolicyAgreed()
    }

    @After
    fun tearDown() {
        // Idling after the release lets the resulting callbacks run before the next test starts.
        EasyBLE.getInstance().releaseAllConnections()
        idle()
    }

    /** The peripheral advertises once; each connection to it finds one service with [data]. */
    private fun advertise(): BluetoothDevice {
        val device = adapter.getRemoteDevice(address)
        shadowOf(device).setName("Sensor")
        shadowOf(device).setType(BluetoothDevice.DEVICE_TYPE_LE)
        // The interceptor runs on every connect to the device, so a reconnect finds the same
        // service again.
        shadowOf(device).setGattConnectionInterceptor { gatt ->
            val shadow = shadowOf(gatt)
            shadow.addDiscoverableService(BluetoothGattService(
                UUID.fromString("0000ffe0-0000-1000-8000-00805f9b34fb"), BluetoothGattService.SERVICE_TYPE_PRIMARY
            ).apply { addCharacteristic(data) })
            // Lets the shadow GATT accept a request to enable notifications for the
            // characteristic.
            shadow.allowCharacteristicNotification(data)
            shadow.notifyConnection(address)
        }
        // parseFromBytes is not public API, so it is reached by reflection.
        val record = ReflectionHelpers.callStaticMethod<ScanRecord>(
            ScanRecord::class.java, "parseFromBytes",
            ReflectionHelpers.ClassParameter.from(ByteArray::class.java, byteArrayOf(2, 1, 6))
        )
        val result = ScanResult(device, 1, 1, 0, 255, 127, -60, 0, record, System.nanoTime())
        // The result goes straight to every callback the shadow scanner holds, so a scan must
        // already be running or the device is never listed.
        shadowOf(adapter.bluetoothLeScanner).scanCallbacks.forEach { it.onScanResult(1, result) }
        idle()
        return device
    }

    /**
     * Null until the library first writes the descriptor.
     */
    private val cccdValue: ByteArray? get() = data.getDescriptor(cccd).value

    /** Finds the peripheral in the scan list and taps its connect button, as the user does. */
    private fun openFromScanList(): Intent {
        // Never destroyed here: destroying the scan screen ends the process.
        val scan = Robolectric.buildActivity(BasicScanDevActivity::class.java).setup().get()
        idle(300)
        advertise()
        val item = scan.findViewById<ListView>(R.id.lv)!!.row("Sensor")
        assertTrue(texts(item).contains(address))
        item.findViewById<View>(R.id.btnConnect)!!.performClick()
        // Returns the intent the connect button started, for the tests to build the service screen
        // with.
        return shadowOf(scan).nextStartedActivity
    }

    private fun openServices(intent: Intent): BasicDevServiceActivity {
        val page = Robolectric.buildActivity(BasicDevServiceActivity::class.java, intent).setup().get()
        // 1 s for the interceptor's connection and the service discovery to reach the screen.
        idle(1000)
        return page
    }

    private val BasicDevServiceActivity.services: ListView get() = findViewById(R.id.lv)!!

    /** Unfolds the service and taps the notify button of the data characteristic. */
    private fun BasicDevServiceActivity.toggleNotify() {
        val service = services.row("Unknown Service")
        // The characteristic row is listed only while the service is unfolded; a click on an
        // unfolded service would fold it, so the service is clicked only when the row is absent.
        if (services.rows().none { texts(it).contains(data.uuid.toString()) }) {
            services.performItemClick(service, services.getPositionForView(service), 0)
            idle()
        }
        services.row(data.uuid.toString()).findViewById<View>(R.id.btnToggleNoti)!!.performClick()
        idle(500)
    }

    @Test
    fun withCyclicScanAPausedScanScreenScansAgainOnlyWhenResumed() {
        // Turns cyclic scanning on in the stored settings before the screen reads them.
        BleApp.mmkv().encode("cyclic_scan", true)
        val scans = shadowOf(adapter.bluetoothLeScanner)
        val scan = Robolectric.buildActivity(BasicScanDevActivity::class.java).setup()
        idle(300)
        assertTrue(scans.activeScans.isNotEmpty())
        scan.pause()
        // After 2.3 s paused, no scan is active; the resume then has 300 ms to start one again.
        idle(2300)
        assertTrue(scans.activeScans.isEmpty())
        scan.resume()
        idle(300)
        assertTrue(scans.activeScans.isNotEmpty())
    }

    @Test
    fun scanListOpensTheServiceScreenOfADeviceAndKeepsItWhenTurned() {
        val screen = Robolectric.buildActivity(BasicDevServiceActivity::class.java, openFromScanList()).setup()
        idle(1000)
        // After the rebuild, the name, address and service must still show and the disconnect item
        // must stay visible.
        val page = screen.recreate().get()
        idle(1000)
        val shown = texts(page.window.decorView)
        assertTrue(shown.containsAll(listOf("Sensor", address, "Unknown Service")))
        assertTrue(page.binding.toolbar.menu.findItem(R.id.menuDisconnect).isVisible)
    }

    @Test
    fun notifyTrialEndsAfterSixtySeconds() {
        val page = openServices(openFromScanList())
        page.toggleNotify()
        assertArrayEquals(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE, cccdValue)
        // The 500 ms of toggling plus 58 s is still under sixty seconds, so notify stays on; 3 s
        // more, about 61.5 s in all, crosses the limit.
        idle(58_000)
        assertArrayEquals(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE, cccdValue)
        idle(3_000)
        assertArrayEquals(BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE, cccdValue)
        assertTrue(texts(page.window.decorView).contains("[0000ffe1] " + page.getString(R.string.notification_disable)))
        // The trial is over: notify cannot be turned on again.
        page.toggleNotify()
        assertArrayEquals(BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE, cccdValue)
    }

    @Test
    fun anEndedTrialStaysEndedWhenTheDeviceIsOpenedAgain() {
        val intent = openFromScanList()
        val first = openServices(intent)
        first.toggleNotify()
        // 61 s passes the sixty-second trial before the device is left.
        idle(61_000)
        // Leave the device: back, then confirm disconnecting.
        first.onBackPressedDispatcher.onBackPressed()
        idle()
        // The dialog's confirm button is found by its text; confirming disconnects and finishes
        // the screen.
        ShadowDialog.getLatestDialog().window!!.decorView.withText("确定").performClick()
        idle()
        assertTrue(first.isFinishing)
        // Opened again from the scan screen: its first check, 5 s on, applies the ended trial.
        val again = openServices(intent)
        idle(5_000)
        again.toggleNotify()
        assertArrayEquals(BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE, cccdValue)
    }
}
