/*
 * Checks under Robolectric that the app logger stores the BLE library's connection and scan
 * messages in the Logs table under today's date, each with a colour, and stores nothing while it
 * is switched off. Each test starts from resetBle and an empty database, grants the scan and
 * connect permissions and turns the shadow adapter on. tearDown resets BLE again so that a scan or
 * connection left by one test cannot write lines into the next. Reads go through onDbThread
 * because Room is queried off the main thread, and idleUntil polls until the asynchronous writes
 * have landed.
 */
package top.valvanix.blehelper.logs

import android.Manifest
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothManager
import android.bluetooth.BluetoothProfile
import android.bluetooth.le.ScanResult
import android.content.Intent
import android.graphics.Color
import java.text.SimpleDateFormat
import java.util.Locale
import cn.wandersnail.ble.EasyBLE
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import top.valvanix.blehelper.BleApp
import top.valvanix.blehelper.PixelBleAppLog
import top.valvanix.blehelper.data.clearDatabase
import top.valvanix.blehelper.data.idleUntil
import top.valvanix.blehelper.data.local.AppDatabase
import top.valvanix.blehelper.data.local.entity.Logs
import top.valvanix.blehelper.entity.BleDevice
import top.valvanix.blehelper.ui.standard.dev.PixelBleDeviceActivity

/**
 * Log recording: once the privacy policy is agreed, the BLE library's lines go to the Logs table,
 * one day per date; nothing is stored while the logger is off.
 */
@RunWith(RobolectricTestRunner::class)
class AppLogTest {
    private val app = RuntimeEnvironment.getApplication()
    private val adapter = app.getSystemService(BluetoothManager::class.java)!!.adapter
    private val address = "11:22:33:44:55:66"
    /**
     * Today's key in yyyy-MM-dd form, used for load() and compared with storedDays(). It is
     * computed once when the test instance is built, so a run that crosses midnight compares
     * against the earlier day.
     */
    private val today = SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(System.currentTimeMillis())

    @Before
    fun setUp() {
        // BLE is reset before the wipe so that a logger still running from an earlier test cannot
        // write rows after the table is cleared.
        resetBle()
        clearDatabase()
        // BLUETOOTH_SCAN and BLUETOOTH_CONNECT are the runtime permissions that scanning and
        // connecting need on current Android levels.
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT)
        shadowOf(adapter).setEnabled(true)
    }

    @After
    fun tearDown() = resetBle()

    /**
     * Returns the lines in the order the DAO gives them for today; the first-line assertion below
     * depends on that order.
     */
    private fun todaysLines(): List<Logs> = onDbThread { AppDatabase.getInstance().logsDao().load(today) }

    @Test
    fun connectingToADeviceIsRecordedForTheDayOnlyWhileTheLoggerIsOn() {
        // Until the policy is agreed the logger stays off: a line logged now (as peripheral mode
        // logs its own) is not stored.
        PixelBleAppLog.instance.log(android.util.Log.DEBUG, 0, "before the policy")
        // Agreeing the policy turns the logger on. The line logged before this call must not be
        // stored, which the check that the first stored line is CONNECTING confirms.
        BleApp.instance.onPolicyAgreed()

        val remote = adapter.getRemoteDevice(address)
        val intent = Intent(app, PixelBleDeviceActivity::class.java).putExtra("device", BleDevice(remote))
        // Opening the device page with the device in the "device" extra starts the connection
        // attempt, so CONNECTING is the first line logged.
        Robolectric.buildActivity(PixelBleDeviceActivity::class.java, intent).setup()
        settle()
        // The shadow device reports a successful connect; the logger writes CONNECTED
        // asynchronously, so the test waits for that row instead of reading at once.
        shadowOf(remote).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED)
        idleUntil { todaysLines().any { it.content == "connection state: CONNECTED [$address]" } }
        val lines = todaysLines()
        // Every line so far falls on one day, so exactly one date is stored.
        assertEquals(listOf(today), storedDays())
        assertEquals("connection state: CONNECTING [$address]", lines.first().content)
        // Both connection lines, CONNECTING and CONNECTED, are stored in the same blue.
        assertTrue(lines.all { it.color == 0xFF2D78E7.toInt() })

        // With the logger off, the drop goes unrecorded.
        PixelBleAppLog.instance.setEnabled(false)
        // Status 133 reports a failing disconnect. settle(2000) runs the library's main-thread
        // callbacks, and the sleep gives any background insert time to finish before the rows are
        // counted.
        shadowOf(remote).simulateGattConnectionChange(133, BluetoothProfile.STATE_DISCONNECTED)
        settle(2000)
        Thread.sleep(200)
        // An unchanged count shows that the disconnect line was dropped rather than delayed.
        assertEquals(lines.size, todaysLines().size)
    }

    @Test
    fun scanLinesTakeThePlainColourAndRepeatedFoundDevicesAreDroppedWithin200Ms() {
        BleApp.instance.onPolicyAgreed()
        // With the adapter off, each of the two startScan calls logs a refusal. Both identical
        // refusals are kept, so the duplicate drop applies only to found-device lines.
        shadowOf(adapter).setEnabled(false)
        EasyBLE.getInstance().startScan()
        EasyBLE.getInstance().startScan()
        shadowOf(adapter).setEnabled(true)
        EasyBLE.getInstance().startScan()
        // single() also shows that the refused starts registered no scan callback; only the third
        // start did.
        val callback = shadowOf(adapter.bluetoothLeScanner).scanCallbacks.single()
        val result = ScanResult(adapter.getRemoteDevice(address).also { shadowOf(it).setName("Kettle") }, null, -60, 0)
        // Two identical results within the same instant: only the first is stored.
        callback.onScanResult(1, result)
        callback.onScanResult(1, result)
        settle()
        // 250 ms is past the 200 ms window, so the third result is stored again, giving two found
        // lines.
        Thread.sleep(250)
        callback.onScanResult(1, result)
        settle()
        val found = "found device! [name: Kettle, addr: $address]"
        // The test waits for five rows, then sleeps so that a sixth row, if one were written late,
        // would show up in the exact-list check.
        idleUntil { todaysLines().size >= 5 }
        Thread.sleep(200)
        val lines = todaysLines()
        assertEquals(
            listOf("scan cannot start: Bluetooth is off", "scan cannot start: Bluetooth is off", "scan start", found, found),
            lines.map { it.content }
        )
        // Scan lines take the plain colour whatever their level.
        assertTrue(lines.all { it.color == Color.BLACK })
    }
}
