package top.valvanix.blehelper.main

import android.Manifest
import android.app.Dialog
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothManager
import android.bluetooth.le.ScanRecord
import android.bluetooth.le.ScanResult
import android.content.Context
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.ListView
import android.widget.TextView
import java.io.ByteArrayOutputStream
import java.time.Duration
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import top.valvanix.blehelper.BleApp
import top.valvanix.blehelper.R
import top.valvanix.blehelper.ui.standard.main.MainActivity

val app: BleApp
    get() = RuntimeEnvironment.getApplication() as BleApp

val adapter: BluetoothAdapter
    get() = (app.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager).adapter

/** A returning user: consent given (which starts the BLE library), Bluetooth on, scan permissions granted. */
fun readyToScan(grant: Boolean = true) {
    app.onPolicyAgreed()
    shadowOf(adapter).setEnabled(true)
    if (grant) {
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT)
    }
}

/** A peripheral that the shadow scanner reports: flags, 16-bit service UUIDs and its name (none when null). */
fun addAdvertiser(mac: String, name: String?, rssi: Int, vararg uuid16: Int) {
    val out = ByteArrayOutputStream()
    out.write(byteArrayOf(2, 1, 6))
    if (uuid16.isNotEmpty()) {
        out.write(1 + 2 * uuid16.size)
        out.write(3)
        uuid16.forEach { out.write(it and 0xff); out.write(it shr 8) }
    }
    if (name != null) {
        out.write(name.length + 1)
        out.write(9)
        out.write(name.toByteArray())
    }
    val device = adapter.getRemoteDevice(mac)
    shadowOf(device).setType(BluetoothDevice.DEVICE_TYPE_LE)
    shadowOf(adapter.bluetoothLeScanner).addScanResult(ScanResult(device, ScanRecord.parseFromBytes(out.toByteArray()), rssi, 0))
}

/** Runs the main looper's clock forward. */
fun passTime(millis: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))

/** Opens the main screen and runs one whole scan (12 s by default), after which the list holds every device heard. */
fun openMainAndScan(): MainActivity {
    val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    passTime(13_000)
    return main
}

val MainActivity.scanList: ListView
    get() = pixelBleScanFragment.binding.listView

/** The rows of the scan list as the user reads them: name, MAC, RSSI. */
fun MainActivity.rows(): List<String> = (0 until scanList.adapter.count).map { i ->
    val row = scanList.adapter.getView(i, null, scanList)
    listOf(R.id.tvName, R.id.tvAddr, R.id.tvRssi).joinToString(" ") { row.findViewById<TextView>(it)!!.text }
}

fun latestDialog(): Dialog? = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }

/** The view under this one that shows [text]. */
fun View.withText(text: CharSequence): View = withTextOrNull(text)!!

fun View.withTextOrNull(text: CharSequence): View? = allViews().firstOrNull { it is TextView && it.text.toString() == text.toString() }

fun View.allViews(): List<View> =
    listOf(this) + if (this is ViewGroup) (0 until childCount).flatMap { getChildAt(it).allViews() } else emptyList()

/** Picks a row of the main screen's "+" menu. */
fun MainActivity.chooseMenu(position: Int) {
    findViewById<View>(R.id.ivPlus)!!.performClick()
    val list = latestDialog()!!.window!!.decorView.allViews().filterIsInstance<ListView>().first()
    list.performItemClick(list.adapter.getView(position, null, list), position, position.toLong())
    shadowOf(Looper.getMainLooper()).idle()
}
