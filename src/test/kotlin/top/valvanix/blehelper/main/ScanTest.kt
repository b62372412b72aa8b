/*
 * Checks how the main screen scans under different settings and states: the list format, the
 * legacy and classic scanner types, permission prompts, Bluetooth turned off, and the scan period
 * with cyclic rescans. Settings are written to MMKV before the screen is built, so its first scan
 * uses them. scanning() reads the shadow BluetoothLeScanner's active scans, while the legacy and
 * classic tests look at the adapter's LE callbacks and discovery instead. The waits follow the
 * screen's timing: about 300 ms for the first scan to start and 13 s for a default scan to finish.
 */
package top.valvanix.blehelper.main

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.content.Intent
import android.content.pm.PackageManager
import android.view.View
import org.greenrobot.eventbus.EventBus
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import top.valvanix.blehelper.BleApp
import top.valvanix.blehelper.R
import top.valvanix.blehelper.ui.standard.main.MainActivity
import top.valvanix.blehelper.data.rows

@RunWith(RobolectricTestRunner::class)
class ScanTest {
    /**
     * Only scans started through BluetoothLeScanner count here; startLeScan and discovery do not
     * show.
     */
    private fun scanning() = shadowOf(adapter.bluetoothLeScanner).activeScans.isNotEmpty()

    @Test
    fun scanListShowsNameMacAndRssi() {
        readyToScan()
        addAdvertiser("C0:00:00:00:00:01", "Thermo", -52)
        // No name in the record.
        addAdvertiser("C0:00:00:00:00:02", null, -77)
        val main = openMainAndScan()
        // A missing name reads N/A, and the rows are sorted because list order is not fixed.
        assertEquals(listOf("N/A C0:00:00:00:00:02 -77 dBm", "Thermo C0:00:00:00:00:01 -52 dBm"), main.rows().sorted())
    }

    @Test
    fun legacyScannerTypeScansThroughStartLeScan() {
        // scanner_type 1 picks the older BluetoothAdapter.startLeScan path.
        BleApp.mmkv().encode("scanner_type", 1)
        readyToScan()
        val heard = addAdvertiser("C0:00:00:00:00:03", "Legacy", -60)
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        passTime(300)
        // No BluetoothLeScanner scan is running, even though the screen has started scanning.
        assertFalse(scanning())
        // The result is handed to the single callback that startLeScan registered, with the
        // record's raw bytes.
        shadowOf(adapter).singleLeScanCallback.onLeScan(heard.device, heard.rssi, heard.scanRecord!!.bytes)
        passTime(13_000)
        assertEquals(listOf("Legacy C0:00:00:00:00:03 -60 dBm"), main.rows())
        // When the period ends, the callback is unregistered.
        assertTrue(shadowOf(adapter).leScanCallbacks.isEmpty())
    }

    @Test
    fun classicScannerTypeScansByDiscovery() {
        // scanner_type 3 uses classic discovery.
        BleApp.mmkv().encode("scanner_type", 3)
        readyToScan()
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        passTime(300)
        assertTrue(adapter.isDiscovering)
        assertFalse(scanning())
        // The system ends a discovery before the 12 s scan period: it goes on.
        adapter.cancelDiscovery()
        app.sendBroadcast(Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED))
        passTime(100)
        // The screen has restarted discovery.
        assertTrue(adapter.isDiscovering)
        val speaker = adapter.getRemoteDevice("C0:00:00:00:00:04")
        shadowOf(speaker).setName("Speaker")
        // Dual mode: the list shows only BLE devices by default.
        shadowOf(speaker).setType(BluetoothDevice.DEVICE_TYPE_DUAL)
        // The found-device broadcast carries the RSSI as a short.
        app.sendBroadcast(Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, speaker)
            .putExtra(BluetoothDevice.EXTRA_RSSI, (-70).toShort()))
        passTime(13_000)
        assertEquals(listOf("Speaker C0:00:00:00:00:04 -70 dBm"), main.rows())
        // After the 12 s period, discovery is stopped.
        assertFalse(adapter.isDiscovering)
    }

    @Test
    fun grantingTheAskedPermissionsStartsTheScan() {
        readyToScan(grant = false)
        addAdvertiser("C0:00:00:00:00:01", "Thermo", -52)
        val main = openMainAndScan()
        // Without the permissions, a prompt replaces the list.
        val prompt = main.pixelBleScanFragment.binding.layoutLeakPermission
        assertEquals(View.VISIBLE, prompt.visibility)
        main.pixelBleScanFragment.binding.tvReqPermission.performClick()
        // The dialog's button with this label is the one that asks for the permissions.
        latestDialog()!!.window!!.decorView.withText("立即授权").performClick()
        // The screen's request is answered as the system would: permissions are granted in the
        // shadow, then every one is reported as granted.
        val request = shadowOf(main).lastRequestedPermission
        shadowOf(app).grantPermissions(*request.requestedPermissions)
        main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
            IntArray(request.requestedPermissions.size) { PackageManager.PERMISSION_GRANTED })
        passTime(13_000)
        // Once the permissions are granted, the prompt hides and a full scan lists the advertiser.
        assertEquals(View.GONE, prompt.visibility)
        assertEquals(listOf("Thermo C0:00:00:00:00:01 -52 dBm"), main.rows())
    }

    @Test
    fun refusedPermissionIsNotAskedAgainThatDay() {
        readyToScan(grant = false)
        val main = openMainAndScan()
        main.pixelBleScanFragment.binding.tvReqPermission.performClick()
        val dialog = latestDialog()!!
        dialog.window!!.decorView.withText(main.getString(R.string.deny)).performClick()
        // Denying stores the time of the refusal as a positive long.
        assertTrue(BleApp.mmkv().decodeLong("deny_scan_permission_time") > 0)
        // A second tap shows no dialog, only a toast.
        main.pixelBleScanFragment.binding.tvReqPermission.performClick()
        assertEquals(null, latestDialog())
        assertEquals("APP未获得搜索、定位、连接权限，无法完成设备搜索", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun bluetoothOffAsksTheUserToTurnItOn() {
        readyToScan()
        shadowOf(adapter).setEnabled(false)
        Robolectric.buildActivity(MainActivity::class.java).setup()
        passTime(1000)
        // With Bluetooth off, the screen asks the user by toast.
        assertEquals("蓝牙未开启，请手动开启蓝牙", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun scanPeriodEndsTheScanAndCyclicScanRestartsIt() {
        readyToScan()
        // scan_period is in seconds: 4 ends the scan after 4000 ms.
        BleApp.mmkv().encode("scan_period", 4)
        BleApp.mmkv().encode("cyclic_scan", true)
        val main = Robolectric.buildActivity(MainActivity::class.java).setup()
        passTime(300)
        assertTrue(scanning())
        passTime(4000)
        assertFalse(scanning())
        // With cyclic_scan set, the next scan starts again within 2.3 s.
        passTime(2300)
        assertTrue(scanning())
        // The screen's pause stops the scan, and no cyclic scan follows it; the resume scans again.
        main.pause()
        passTime(2300)
        assertFalse(scanning())
        main.resume()
        passTime(300)
        assertTrue(scanning())
        // Settings change: no cyclic scan and a period of -1, which means no time limit.
        BleApp.mmkv().encode("cyclic_scan", false)
        BleApp.mmkv().encode("scan_period", -1)
        EventBus.getDefault().post("top.valvanix.blehelper.ACTION_RESCAN")
        // Ten minutes on, the scan is still running.
        passTime(600_000)
        assertTrue(scanning())
    }
}
