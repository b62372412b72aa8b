package top.valvanix.blehelper.main

import android.Manifest
import android.app.Activity
import android.app.Dialog
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothManager
import android.bluetooth.le.ScanRecord
import android.bluetooth.le.ScanResult
import android.bluetooth.le.ScanSettings
import android.content.Context
import android.graphics.Bitmap
import android.graphics.Canvas
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.AbsListView
import android.widget.ListView
import android.widget.TextView
import java.io.ByteArrayOutputStream
import java.time.Duration
import org.greenrobot.eventbus.EventBus
import org.junit.rules.ExternalResource
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowNetworkCapabilities
import top.valvanix.blehelper.BleApp
import top.valvanix.blehelper.R
import top.valvanix.blehelper.callback.OperateCallback
import top.valvanix.blehelper.data.DataSourceFactory
import top.valvanix.blehelper.data.awaitValue
import top.valvanix.blehelper.data.clearDatabase
import top.valvanix.blehelper.data.idleUntil
import top.valvanix.blehelper.data.local.entity.FavorDevice
import top.valvanix.blehelper.data.local.source.FavorDeviceDataSource
import top.valvanix.blehelper.ui.standard.main.MainActivity
import top.valvanix.blehelper.data.rows
import top.valvanix.blehelper.data.allViews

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
fun addAdvertiser(mac: String, name: String?, rssi: Int, vararg uuid16: Int): ScanResult {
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
    val result = ScanResult(device, ScanRecord.parseFromBytes(out.toByteArray()), rssi, 0)
    shadowOf(adapter.bluetoothLeScanner).addScanResult(result)
    return result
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

/** Picks a row of the main screen's "+" menu. */
fun MainActivity.chooseMenu(position: Int) {
    findViewById<View>(R.id.ivPlus)!!.performClick()
    val list = latestDialog()!!.window!!.decorView.allViews().filterIsInstance<ListView>().first()
    list.performItemClick(list.adapter.getView(position, null, list), position, position.toLong())
    shadowOf(Looper.getMainLooper()).idle()
}

/**
 * The main screen of a test, with the app ready before it (empty database, a network with internet
 * access on which nothing is called, [readyToScan]); opened before the test when [openFirst], and
 * closed after it. The screen ends the process when it is destroyed, unless a recreate was asked
 * for (as a theme change does), so that is asked first.
 */
class MainScreen(private val openFirst: Boolean = false) : ExternalResource() {
    private lateinit var controller: ActivityController<MainActivity>
    val main: MainActivity
        get() = controller.get()

    override fun before() {
        clearDatabase()
        val connectivity = app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val internet = ShadowNetworkCapabilities.newInstance()
        shadowOf(internet).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, internet)
        readyToScan()
        if (openFirst) start()
    }

    /**
     * Opens the main screen with [favourites] stored, once it has loaded them; its first resume
     * starts a manual scan 200 ms later.
     */
    fun start(vararg favourites: FavorDevice): MainActivity {
        favourites.forEach { store(it) }
        controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        controller.get().viewModel.favorDevices.awaitValue { it.size == favourites.size }
        passTime(300)
        return controller.get()
    }

    fun close() {
        if (!this::controller.isInitialized || controller.get().isDestroyed) return
        EventBus.getDefault().post("top.valvanix.blehelper.ACTION_RECREATE_ACTIVITY")
        controller.pause().stop().destroy()
        passTime(100)
    }

    override fun after() = close()

    private fun store(favourite: FavorDevice) {
        var done = false
        favourites().insert(favourite, object : OperateCallback {
            override fun onSuccess() {
                done = true
            }

            override fun onError(throwable: Throwable?) = throw AssertionError(throwable)
        })
        idleUntil { done }
    }
}

fun favourites(): FavorDeviceDataSource = DataSourceFactory().getDataSource(FavorDeviceDataSource::class.java)

/** The peripheral [mac] advertises ([addAdvertiser]), and the scan running now hears it too. */
fun advertise(mac: String, name: String, rssi: Int, vararg uuid16: Int): BluetoothDevice {
    val result = addAdvertiser(mac, name, rssi, *uuid16)
    shadowOf(adapter.bluetoothLeScanner).scanCallbacks.forEach { it.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result) }
    passTime(50)
    return result.device
}

/**
 * The peripheral keeps advertising until [condition] holds: the main screen takes scan results in
 * batches at most every 700 ms.
 */
fun advertiseUntil(mac: String, name: String, rssi: Int, condition: () -> Boolean) = idleUntil {
    advertise(mac, name, rssi)
    condition()
}

/**
 * Runs the clock on for [millis] and draws the window every 16 ms, as the screen would: drawer
 * slides only move while frames are drawn.
 */
fun frames(activity: Activity, millis: Long = 500) {
    val root = activity.window.decorView
    val bitmap = Bitmap.createBitmap(maxOf(1, root.width), maxOf(1, root.height), Bitmap.Config.ARGB_8888)
    repeat((millis / 16).toInt()) {
        passTime(16)
        root.draw(Canvas(bitmap))
    }
}

/** The laid-out row of [list] that shows [text], scrolling the list to it; null when no row shows it. */
fun rowOf(list: AbsListView, text: String): View? {
    passTime(50)
    for (pos in 0 until list.adapter.count) {
        if (pos < list.firstVisiblePosition || pos > list.lastVisiblePosition) {
            list.setSelection(pos)
            passTime(50)
        }
        val row = list.getChildAt(pos - list.firstVisiblePosition) ?: continue
        if (row.withTextOrNull(text) != null) return row
    }
    return null
}

/** Taps the row of [list] that shows [text], as a list item click. */
fun tapRow(list: AbsListView, text: String) {
    val row = rowOf(list, text) ?: throw AssertionError("no row shows \"$text\"")
    val pos = list.getPositionForView(row)
    list.performItemClick(row, pos, list.adapter.getItemId(pos))
    passTime(700)
}

/** Taps the view showing [text] in the dialog on top. */
fun tapInDialog(text: String) {
    latestDialog()!!.window!!.decorView.withText(text).performClick()
    passTime(100)
}

/** The list or grid of the dialog on top. */
fun dialogList(): AbsListView = latestDialog()!!.window!!.decorView.allViews().filterIsInstance<AbsListView>().first()

/** The view [id] under this one, which must be there. */
fun <T : View> View.child(id: Int): T = findViewById<T>(id) ?: throw AssertionError("no view ${resources.getResourceEntryName(id)}")

fun <T : View> Dialog.child(id: Int): T = window!!.decorView.child(id)

/** A downward pull on [view] from its top, far enough to refresh. */
fun pullDown(view: View) {
    val t = SystemClock.uptimeMillis()
    view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50f, 5f, 0))
    view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 50f, 200f, 0))
    view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 50f, 400f, 0))
    view.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, 50f, 400f, 0))
    passTime(300)
}
