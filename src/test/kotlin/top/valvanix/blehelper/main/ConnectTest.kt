/*
 * Checks the three ways the main screen opens a device page: the connect button of a scan row, the
 * quick-connect icon once a connection exists, and a scanned QR code. Each test starts from an
 * empty database with Bluetooth on and scan permissions granted. It reads the page the main screen
 * started from the activity's shadow, where the chosen BleDevice travels as the "device" extra.
 */
package top.valvanix.blehelper.main

import android.Manifest
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothProfile
import android.content.Intent
import android.view.View
import cn.bingoogolapple.qrcode.zxing.QRCodeEncoder
import cn.wandersnail.ble.EasyBLE
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast
import top.valvanix.blehelper.R
import top.valvanix.blehelper.data.clearDatabase
import top.valvanix.blehelper.entity.BleDevice
import top.valvanix.blehelper.ui.common.activity.PixelBleScanQrCodeActivity
import top.valvanix.blehelper.ui.standard.dev.PixelBleDeviceActivity
import top.valvanix.blehelper.ui.standard.main.MainActivity
import top.valvanix.blehelper.data.rows

@RunWith(RobolectricTestRunner::class)
class ConnectTest {
    @Before
    fun setUp() {
        // Clearing first keeps data stored by an earlier test out of this one.
        clearDatabase()
        readyToScan()
    }

    /** The device page the main screen opened last. */
    private fun MainActivity.openedDevice(): BleDevice {
        // nextStartedActivity consumes the started intent, so each opened page can be read only
        // once. The class check fails the test if the last start was not the device page.
        val next = shadowOf(this).nextStartedActivity
        assertEquals(PixelBleDeviceActivity::class.java.name, next.component!!.className)
        return next.getParcelableExtra("device", BleDevice::class.java)!!
    }

    @Test
    fun connectOnARowOpensTheDevicePage() {
        addAdvertiser("C0:00:00:00:00:01", "Thermo", -52)
        val main = openMainAndScan()
        // The row is inflated straight from the adapter, so the button is clicked without laying
        // out the list. Position 0 is the only row.
        main.scanList.adapter.getView(0, null, main.scanList).findViewById<View>(R.id.btnConnect)!!.performClick()
        // peek leaves the intent in place, so openedDevice below can still consume it while this
        // copy launches the page.
        val next = shadowOf(main).peekNextStartedActivity()
        assertEquals("C0:00:00:00:00:01", main.openedDevice().address)
        // After the tap the scan list holds no rows at all.
        assertEquals(emptyList<String>(), main.rows())
        // Launching the page with the very intent the main screen sent hands it the parcelled
        // device, whose name becomes the title.
        val page = Robolectric.buildActivity(PixelBleDeviceActivity::class.java, next).setup().get()
        assertEquals("Thermo", page.title.toString())
    }

    @Test
    fun quickConnectReopensTheLastConnectedDevice() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        val quick = main.binding.ivQuickConnect
        // With no connection yet, the quick-connect icon stays hidden.
        assertEquals(View.GONE, quick.visibility)
        val lamp = adapter.getRemoteDevice("C0:00:00:00:00:09")
        // The connection goes through the BLE library, as the app would make it. The name is set
        // by hand because nothing was scanned.
        EasyBLE.getInstance().connect(BleDevice(lamp).apply { name = "Lamp" }, null, null)
        // The waits let the library reach the shadow GATT before the state change, and let the
        // screen react to the change afterwards.
        passTime(100)
        shadowOf(lamp).simulateGattConnectionChange(BluetoothGatt.GATT_SUCCESS, BluetoothProfile.STATE_CONNECTED)
        passTime(100)
        // The icon appears once a device is connected, and tapping it opens that same device with
        // its name kept.
        assertEquals(View.VISIBLE, quick.visibility)
        quick.performClick()
        val device = main.openedDevice()
        assertEquals("C0:00:00:00:00:09", device.address)
        assertEquals("Lamp", device.name)
    }

    @Test
    fun qrCodeWithAMacOpensItsDeviceAndOtherCodesAreRefused() {
        // The QR scanner needs the camera, so that permission is granted up front.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // scan runs the whole round trip. Menu row 1 starts the scanner for a result, the scanner
        // decodes a 300-pixel QR image of text and must finish itself, and its result code and
        // intent are handed back to the main screen as the system would.
        fun scan(text: String) {
            passTime(1000)
            main.chooseMenu(1)
            val request = shadowOf(main).nextStartedActivityForResult
            val qr = Robolectric.buildActivity(PixelBleScanQrCodeActivity::class.java, request.intent).setup().get()
            qr.binding.zxingView.decodeQRCode(QRCodeEncoder.syncEncodeQRCode(text, 300))
            assertTrue(qr.isFinishing)
            shadowOf(main).receiveResult(request.intent, shadowOf(qr).resultCode, shadowOf(qr).resultIntent)
        }
        // The code carries the MAC in lower case, yet the page gets it in upper case:
        // c0:00:00:00:00:07 becomes C0:00:00:00:00:07.
        scan("ble://c0:00:00:00:00:07")
        assertEquals("C0:00:00:00:00:07", main.openedDevice().address)
        // Text that is not a device link is refused with a toast.
        scan("hello")
        // The last screen opened is still the scanner: no device page.
        assertEquals(PixelBleScanQrCodeActivity::class.java.name, shadowOf(main).nextStartedActivity.component!!.className)
        assertEquals(main.getString(R.string.invalid_qr_code), ShadowToast.getTextOfLatestToast())
    }
}
