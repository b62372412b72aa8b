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
import java.time.Duration
import org.greenrobot.eventbus.EventBus
import org.junit.Assert.fail
import org.junit.rules.ExternalResource
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowNetworkCapabilities
import org.robolectric.util.ReflectionHelpers
import org.robolectric.util.ReflectionHelpers.ClassParameter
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

/**
 * The app as the manifest starts it once the user has agreed to the privacy policy, with Bluetooth
 * on, the scan permissions granted, an empty database and a network with internet access (nothing
 * is called on it).
 */
fun readyApp(): BleApp {
    clearDatabase()
    val app = RuntimeEnvironment.getApplication() as BleApp
    val connectivity = app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
    val internet = ShadowNetworkCapabilities.newInstance()
    shadowOf(internet).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
    shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, internet)
    shadowOf(app).grantPermissions(
        Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT,
        Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION
    )
    shadowOf(adapter()).setEnabled(true)
    app.onPolicyAgreed()
    return app
}

fun adapter(): BluetoothAdapter =
    (RuntimeEnvironment.getApplication().getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager).adapter

fun favourites(): FavorDeviceDataSource = DataSourceFactory().getDataSource(FavorDeviceDataSource::class.java)

/** Stores a favourite and waits until it is in the database. */
private fun storeFavourite(favourite: FavorDevice) {
    var done = false
    favourites().insert(favourite, object : OperateCallback {
        override fun onSuccess() {
            done = true
        }

        override fun onError(throwable: Throwable?) = throw AssertionError(throwable)
    })
    idleUntil { done }
}

/** Runs the main looper on for [millis] of its clock. */
fun advance(millis: Long) {
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))
}

/**
 * Runs the clock on for [millis] and draws the window every 16 ms, as the screen would: drawer
 * slides only move while frames are drawn.
 */
fun frames(activity: Activity, millis: Long = 500) {
    val root = activity.window.decorView
    val bitmap = Bitmap.createBitmap(maxOf(1, root.width), maxOf(1, root.height), Bitmap.Config.ARGB_8888)
    repeat((millis / 16).toInt()) {
        advance(16)
        root.draw(Canvas(bitmap))
    }
}

/**
 * The main screen of a test, with the app ready ([readyApp]) before it; closed after the test. The
 * screen ends the process when it is destroyed, unless a recreate was asked for (a theme change),
 * so that is asked first.
 */
class MainScreen : ExternalResource() {
    lateinit var controller: ActivityController<MainActivity>
    lateinit var app: BleApp

    override fun before() {
        app = readyApp()
    }

    /**
     * Opens the main screen with [favourites] stored, once it has loaded them; its first resume
     * starts a manual scan 200 ms later.
     */
    fun start(vararg favourites: FavorDevice): MainActivity {
        favourites.forEach { storeFavourite(it) }
        controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        controller.get().viewModel.favorDevices.awaitValue { it.size == favourites.size }
        advance(300)
        return controller.get()
    }

    fun close() {
        if (!this::controller.isInitialized || controller.get().isDestroyed) return
        EventBus.getDefault().post("top.valvanix.blehelper.ACTION_RECREATE_ACTIVITY")
        controller.pause().stop().destroy()
        advance(100)
    }

    override fun after() = close()
}

/** The peripheral [mac] advertises [record] (by default its flags); the running scan hears it. */
fun advertise(mac: String, name: String, rssi: Int, record: ByteArray = byteArrayOf(2, 1, 6)): BluetoothDevice {
    val device = adapter().getRemoteDevice(mac)
    shadowOf(device).setName(name)
    shadowOf(device).setType(BluetoothDevice.DEVICE_TYPE_LE)
    val scanRecord = ReflectionHelpers.callStaticMethod<ScanRecord>(
        ScanRecord::class.java, "parseFromBytes", ClassParameter.from(ByteArray::class.java, record)
    )
    // Connectable legacy advertisement on the 1M PHY.
    val result = ScanResult(device, 0x11, 1, 0, 255, 127, rssi, 0, scanRecord, SystemClock.elapsedRealtimeNanos())
    val scanner = shadowOf(adapter().bluetoothLeScanner)
    // Kept by the shadow scanner, so later scans hear it too.
    scanner.addScanResult(result)
    scanner.scanCallbacks.forEach { it.onScanResult(ScanSettings.CALLBACK_TYPE_ALL_MATCHES, result) }
    advance(50)
    return device
}

/**
 * The peripheral keeps advertising until [condition] holds: the main screen takes scan results in
 * batches at most every 700 ms.
 */
fun advertiseUntil(mac: String, name: String, rssi: Int, condition: () -> Boolean): BluetoothDevice {
    var device: BluetoothDevice? = null
    idleUntil {
        device = advertise(mac, name, rssi)
        condition()
    }
    return device!!
}

/** The text views under [root] that show [text]. */
fun findText(root: View, text: String): List<TextView> {
    val found = ArrayList<TextView>()
    fun walk(v: View) {
        if (v is TextView && v.text.toString() == text && v.isShown) found.add(v)
        if (v is ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i))
    }
    walk(root)
    return found
}

/** The row of [list] that shows [text], scrolling the list to it; null when no row shows it. */
fun rowOf(list: AbsListView, text: String): View? {
    advance(50)
    for (pos in 0 until list.adapter.count) {
        if (pos < list.firstVisiblePosition || pos > list.lastVisiblePosition) {
            list.setSelection(pos)
            advance(50)
        }
        val row = list.getChildAt(pos - list.firstVisiblePosition) ?: continue
        if (findText(row, text).isNotEmpty()) return row
    }
    return null
}

/** Taps the row of [list] that shows [text], as a list item click. */
fun tapRow(list: AbsListView, text: String) {
    val row = rowOf(list, text) ?: throw AssertionError("no row shows \"$text\"")
    val pos = list.getPositionForView(row)
    list.performItemClick(row, pos, list.adapter.getItemId(pos))
    advance(700)
}

/** The dialog on top, which must be showing. */
fun shownDialog(): Dialog {
    val dialog = ShadowDialog.getLatestDialog()
    if (dialog == null || !dialog.isShowing) fail("no dialog is showing")
    return dialog
}

/** Taps the view showing [text] in the dialog on top. */
fun tapInDialog(text: String) {
    val views = findText(shownDialog().window!!.decorView, text)
    if (views.isEmpty()) fail("the dialog shows no \"$text\"")
    views.first().performClick()
    advance(100)
}

/** Taps the dialog row (a list or grid item) that shows [text]. */
fun tapDialogRow(text: String) {
    val list = findList(shownDialog().window!!.decorView) ?: throw AssertionError("the dialog has no list")
    tapRow(list, text)
}

/** Taps the item at [position] of the dialog's list or grid. */
fun tapDialogItem(position: Int) {
    val list = findList(shownDialog().window!!.decorView) ?: throw AssertionError("the dialog has no list")
    advance(50)
    list.performItemClick(list.getChildAt(position - list.firstVisiblePosition), position, list.adapter.getItemId(position))
    advance(700)
}

private fun findList(v: View): AbsListView? {
    if (v is AbsListView) return v
    if (v is ViewGroup) for (i in 0 until v.childCount) findList(v.getChildAt(i))?.let { return it }
    return null
}

/** Opens the main screen's menu (the plus icon) and taps the item [textRes]. */
fun tapMenu(main: MainActivity, textRes: Int) {
    main.binding.ivPlus.performClick()
    advance(100)
    tapDialogRow(main.getString(textRes))
}

/** The view [id] under this one, which must be there. */
fun <T : View> View.child(id: Int): T = findViewById<T>(id) ?: throw AssertionError("no view ${resources.getResourceEntryName(id)}")

fun <T : View> Dialog.child(id: Int): T = window!!.decorView.child(id)

/** The scan list of the main screen. */
fun scanList(main: MainActivity): ListView = main.pixelBleScanFragment.requireView().child(R.id.listView)

/** A downward pull on [view] from its top, far enough to refresh. */
fun pullDown(view: View) {
    val t = SystemClock.uptimeMillis()
    view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50f, 5f, 0))
    view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 50f, 200f, 0))
    view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, 50f, 400f, 0))
    view.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, 50f, 400f, 0))
    advance(300)
}
