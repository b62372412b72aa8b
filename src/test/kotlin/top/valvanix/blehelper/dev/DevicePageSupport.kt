package top.valvanix.blehelper.dev

import android.Manifest
import android.app.Activity
import android.app.Dialog
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattDescriptor
import android.bluetooth.BluetoothGattService
import android.bluetooth.BluetoothManager
import android.bluetooth.BluetoothProfile
import android.content.ContentProvider
import android.content.ContentUris
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.database.Cursor
import android.database.MatrixCursor
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.net.Uri
import android.os.Environment
import android.os.Looper
import android.os.SystemClock
import android.provider.DocumentsContract
import android.provider.MediaStore
import android.provider.OpenableColumns
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import cn.wandersnail.ble.EasyBLE
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.time.Duration
import java.util.UUID
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Before
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowBluetoothGatt
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowNetworkCapabilities
import top.valvanix.blehelper.BleApp
import top.valvanix.blehelper.R
import top.valvanix.blehelper.data.clearDatabase
import top.valvanix.blehelper.data.idleUntil
import top.valvanix.blehelper.entity.BleDevice
import top.valvanix.blehelper.ui.common.adapter.PixelBleRealtimeLogListAdapter
import top.valvanix.blehelper.ui.standard.dev.PixelBleDeviceActivity
import top.valvanix.blehelper.data.idle
import top.valvanix.blehelper.data.rows
import top.valvanix.blehelper.data.allViews

fun uuid16(short: Int): UUID = UUID.fromString(String.format("%08x-0000-1000-8000-00805f9b34fb", short))

/**
 * A peripheral played by Robolectric's Bluetooth shadows: Generic Access with a readable Device
 * Name, and a custom service with a read/write/notify characteristic and an indicate one. Each
 * client that connects to it is connected at once and finds these services.
 */
class Peripheral(val address: String = "C0:FF:EE:00:00:01", val name: String = "Thermo") {
    val deviceName = characteristic(0x2A00, BluetoothGattCharacteristic.PROPERTY_READ).apply {
        setValue(name.toByteArray())
    }
    val data = characteristic(
        0xFFE1, BluetoothGattCharacteristic.PROPERTY_READ or BluetoothGattCharacteristic.PROPERTY_WRITE or
                BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE or BluetoothGattCharacteristic.PROPERTY_NOTIFY
    )
    val indicate = characteristic(0xFFE2, BluetoothGattCharacteristic.PROPERTY_INDICATE)
    private val services = listOf(
        service(0x1800, deviceName),
        service(0xFFE0, data, indicate)
    )
    val device: BluetoothDevice = adapter().getRemoteDevice(address)

    /** The GATT client of the latest connection. */
    var gatt: BluetoothGatt? = null
        private set

    /** Every packet written to it over all connections, with its write type (needs [PeripheralGatt] as a shadow). */
    val writes: List<Pair<ByteArray, Int>> get() = shadowOf(device).bluetoothGatts.flatMap { Shadow.extract<PeripheralGatt>(it).writes }

    init {
        shadowOf(device).setName(name)
        shadowOf(device).setGattConnectionInterceptor { g ->
            gatt = g
            val shadow = shadowOf(g)
            services.forEach { shadow.addDiscoverableService(it) }
            shadow.allowCharacteristicNotification(data)
            shadow.allowCharacteristicNotification(indicate)
            shadow.notifyConnection(address)
        }
    }

    /** Sends a notification (or indication) with [value] from [c]. */
    fun send(c: BluetoothGattCharacteristic, value: ByteArray) {
        shadowOf(gatt!!).gattCallback.onCharacteristicChanged(gatt!!, c, value)
    }

    /** All bytes written to it, in order (needs [PeripheralGatt] as a shadow). */
    fun writtenBytes(): ByteArray = writes.fold(ByteArray(0)) { all, w -> all + w.first }

    /** Whether the latest client is connected and not yet closed. */
    fun gattConnected() = gatt?.let { shadowOf(it).isConnected && !shadowOf(it).isClosed } ?: false

    /** The link drops without the app asking. */
    fun dropLink() {
        shadowOf(gatt!!).gattCallback.onConnectionStateChange(gatt!!, 8, BluetoothProfile.STATE_DISCONNECTED)
    }

    companion object {
        private val CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb")

        fun adapter(): BluetoothAdapter =
            (RuntimeEnvironment.getApplication().getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager).adapter

        private fun characteristic(short: Int, properties: Int) =
            BluetoothGattCharacteristic(uuid16(short), properties, BluetoothGattCharacteristic.PERMISSION_READ or
                    BluetoothGattCharacteristic.PERMISSION_WRITE).apply {
                if (properties and (BluetoothGattCharacteristic.PROPERTY_NOTIFY or BluetoothGattCharacteristic.PROPERTY_INDICATE) != 0) {
                    addDescriptor(BluetoothGattDescriptor(CCCD, BluetoothGattDescriptor.PERMISSION_WRITE))
                }
            }

        private fun service(short: Int, vararg cs: BluetoothGattCharacteristic) =
            BluetoothGattService(uuid16(short), BluetoothGattService.SERVICE_TYPE_PRIMARY).apply {
                cs.forEach { addCharacteristic(it) }
            }
    }
}

/** The system's GATT client as the peripheral sees it: it notes each write with its write type. */
@Implements(BluetoothGatt::class)
class PeripheralGatt : ShadowBluetoothGatt() {
    val writes = ArrayList<Pair<ByteArray, Int>>()

    @Implementation(minSdk = 33)
    public override fun writeCharacteristic(c: BluetoothGattCharacteristic, value: ByteArray, writeType: Int): Int {
        writes.add(value.clone() to writeType)
        return super.writeCharacteristic(c, value, writeType)
    }
}

/**
 * Each test starts from a clean app on a phone that is online, with Bluetooth on, BLUETOOTH_CONNECT
 * granted and the privacy policy agreed (which starts the BLE library); it ends with every link
 * released.
 */
abstract class DevicePageTestBase {
    val peripheral = Peripheral()

    @Before
    fun prepare() {
        clearDatabase()
        setOnline(true)
        shadowOf(Peripheral.adapter()).setEnabled(true)
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT)
        BleApp.instance.onPolicyAgreed()
        Robolectric.setupContentProvider(DownloadsProvider::class.java, MediaStore.AUTHORITY)
        Robolectric.setupContentProvider(PickedDocuments::class.java, PickedDocuments.AUTHORITY)
    }

    @After
    fun release() {
        EasyBLE.getInstance().releaseAllConnections()
        idle()
    }
}

/** Whether the phone's network reaches the internet; the app's watchdog notices within 30 s. */
fun setOnline(online: Boolean) {
    val cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager::class.java)!!
    val caps = ShadowNetworkCapabilities.newInstance()
    if (online) shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
    shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, caps)
}

/** Opens the device page for [peripheral] the way the main screen does, and lets it connect. */
fun openDevicePage(
    peripheral: Peripheral,
    device: BleDevice = BleDevice(peripheral.device)
): ActivityController<PixelBleDeviceActivity> {
    val intent = Intent(RuntimeEnvironment.getApplication(), PixelBleDeviceActivity::class.java)
    intent.putExtra("device", device)
    val controller = Robolectric.buildActivity(PixelBleDeviceActivity::class.java, intent).setup()
    // Meanwhile the page loads the device's saved characteristics from the database; services are
    // found after that.
    awaitBackground()
    idle(1000)
    return controller
}

/** Lets the work the app hands to other threads (database, write thread) come back to the main looper. */
fun awaitBackground(millis: Long = 300) {
    val end = System.currentTimeMillis() + millis
    while (System.currentTimeMillis() < end) {
        idle()
        Thread.sleep(10)
    }
}

/** Waits for work of other threads (database, write thread) to come back to the main looper. */
fun settle(condition: () -> Boolean) = idleUntil(condition = condition)

/**
 * Like [settle], but lets the clock run (in steps of 20 ms) while waiting, for what timers do: the
 * log refresh, delayed sends.
 */
fun runUntil(what: String, timeoutMillis: Long = 5000, condition: () -> Boolean) {
    val deadline = System.currentTimeMillis() + timeoutMillis
    while (true) {
        idle(20)
        if (condition()) return
        if (System.currentTimeMillis() > deadline) throw AssertionError("timed out waiting for $what")
        Thread.sleep(5)
    }
}

/** A tap as the user makes it: only on a shown, enabled view. */
fun View.tap() {
    assertTrue("$this must be shown", isShown)
    assertTrue("$this must be enabled", isEnabled)
    performClick()
    idle()
}

val Activity.toolbar: Toolbar get() = findViewById<Toolbar>(R.id.toolbar)!!

fun Activity.menuVisible(id: Int): Boolean = toolbar.menu.findItem(id).isVisible

fun Activity.clickMenu(id: Int) {
    toolbar.menu.performIdentifierAction(id, 0)
    idle()
}

/** Picks a menu item the way the user can: only a shown one. */
fun Activity.pickMenu(id: Int) {
    idle()
    assertTrue("menu item must be shown", menuVisible(id))
    clickMenu(id)
}

fun <T : View> Activity.find(id: Int): T = findViewById<T>(id)!!

fun <T : View> View.find(id: Int): T = findViewById<T>(id)!!

/** The services list of the Services tab. */
val PixelBleDeviceActivity.servicesList: ListView get() = findViewById<ListView>(R.id.lv)!!

/**
 * The row of the services list that shows [name]. The list is laid out tall first, so that every
 * row has a view, as scrolling would give.
 */
fun PixelBleDeviceActivity.row(name: String): View {
    return servicesList.rows().firstOrNull { it.findText(name) != null }
        ?: throw AssertionError("no row shows \"$name\"")
}

/** Taps the row showing [name] (a service row expands or folds). */
fun PixelBleDeviceActivity.tapRow(name: String) {
    val lv = servicesList
    val child = row(name)
    val position = lv.getPositionForView(child)
    lv.performItemClick(child, position, lv.adapter.getItemId(position))
    idle()
}

/** Unfolds the custom service and picks its data characteristic as the write target. */
fun PixelBleDeviceActivity.chooseWriteTarget() {
    tapRow("Unknown Service")
    clickInRow(uuid16(0xFFE1).toString(), R.id.btnSend)
}

/** A view of the write panel. */
fun <T : View> PixelBleDeviceActivity.panel(id: Int): T = findViewById<View>(R.id.layoutWrite)!!.findViewById(id)!!

/** Types [text] in the write panel's [box], taps Send and waits for the [packets] to reach the peripheral. */
fun PixelBleDeviceActivity.send(peripheral: Peripheral, box: Int, text: String, packets: Int = 1) {
    val before = peripheral.writes.size
    panel<EditText>(box).setText(text)
    panel<View>(R.id.btnSend).performClick()
    settle { peripheral.writes.size >= before + packets && panel<View>(R.id.btnSend).isEnabled }
}

fun PixelBleDeviceActivity.clickInRow(name: String, viewId: Int) {
    row(name).findViewById<View>(viewId)!!.performClick()
    idle()
}

/** The lines the realtime log list shows, after its refresh timer ran. */
fun PixelBleDeviceActivity.logLines(): List<String> {
    idle(400)
    return findViewById<ListView>(R.id.lvLogs)!!.logLines()
}

/** The lines a log list (realtime, full-screen, multi-send, DFU) holds. */
fun ListView.logLines(): List<String> =
    (0 until adapter.count).map { (adapter.getItem(it) as PixelBleRealtimeLogListAdapter.Item).content }

/** The shown text view under this one that reads [text]. */
fun View.findText(text: String): TextView? =
    allViews().filterIsInstance<TextView>().firstOrNull { it.text.toString() == text && it.isShown }

/** The dialog on top, if it is showing. */
fun shownDialog(): Dialog? = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }

/** Taps the button or list row labelled [text] in the dialog on top. */
fun clickDialogText(text: String) {
    val dialog = shownDialog() ?: throw AssertionError("no dialog")
    val root = dialog.window!!.decorView
    val list = root.allViews().filterIsInstance<ListView>().firstOrNull { it.isShown }
    val row = list?.rows()?.firstOrNull { it.findText(text) != null }
    if (row != null) {
        val position = list.getPositionForView(row)
        list.performItemClick(row, position, list.adapter.getItemId(position))
    } else {
        (root.findText(text) ?: throw AssertionError("no \"$text\" in the dialog")).performClick()
    }
    idle()
}

fun string(id: Int, vararg args: Any): String = RuntimeEnvironment.getApplication().getString(id, *args)

/**
 * A finger on [target]: pressed at ([x], [y]), moved by ([dx], [dy]) in [steps] frames and lifted,
 * the events going to [target] as its window would pass them.
 */
fun drag(target: View, x: Float, y: Float, dx: Float, dy: Float, steps: Int = 10) {
    var time = SystemClock.uptimeMillis()
    fun send(action: Int, px: Float, py: Float) {
        val event = MotionEvent.obtain(time, time, action, px, py, 0)
        target.dispatchTouchEvent(event)
        event.recycle()
        time += 16
        idle(16)
    }
    send(MotionEvent.ACTION_DOWN, x, y)
    for (i in 1..steps) send(MotionEvent.ACTION_MOVE, x + dx * i / steps, y + dy * i / steps)
    send(MotionEvent.ACTION_UP, x + dx, y + dy)
    idle(500)
}

/** Swipes a row of [list] to the right, past half the list's width. */
fun swipeRow(list: View, row: View) = drag(list, row.left + 10f, (row.top + row.bottom) / 2f, list.width * 0.8f, 0f)

/**
 * Plays the system's MediaStore Downloads collection, which Robolectric lacks: each inserted entry
 * is written to a file under the external storage at its RELATIVE_PATH.
 */
class DownloadsProvider : ContentProvider() {
    private var count = 0L

    override fun onCreate() = true

    override fun insert(uri: Uri, values: ContentValues?): Uri {
        @Suppress("DEPRECATION")
        val dir = File(Environment.getExternalStorageDirectory(), values!!.getAsString(MediaStore.MediaColumns.RELATIVE_PATH))
        dir.mkdirs()
        val file = File(dir, values.getAsString(MediaStore.MediaColumns.DISPLAY_NAME))
        val item = ContentUris.withAppendedId(uri, ++count)
        // Robolectric's descriptors cannot be closed on this JVM, so the stream goes to the file directly.
        shadowOf(context!!.contentResolver).registerOutputStreamSupplier(item) { FileOutputStream(file) }
        return item
    }

    override fun query(uri: Uri, p: Array<String>?, s: String?, a: Array<String>?, o: String?): Cursor? = null
    override fun getType(uri: Uri): String? = null
    override fun delete(uri: Uri, s: String?, a: Array<String>?) = 0
    override fun update(uri: Uri, v: ContentValues?, s: String?, a: Array<String>?) = 0
}

/** The files saved under Download/<app>/[folder]. */
@Suppress("DEPRECATION")
fun downloadedFiles(folder: String): List<File> =
    File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_DOWNLOADS).walk()
        .filter { it.isFile && it.parentFile!!.name == folder }.toList()

/**
 * Plays the document provider behind the system's file picker: it answers for the files given to
 * [pickableFile] with their name and size and hands out their content.
 */
class PickedDocuments : ContentProvider() {
    override fun onCreate() = true

    override fun query(uri: Uri, projection: Array<String>?, s: String?, a: Array<String>?, o: String?): Cursor {
        val file = File(context!!.cacheDir, uri.lastPathSegment!!)
        val columns = projection ?: arrayOf(DocumentsContract.Document.COLUMN_DOCUMENT_ID)
        return MatrixCursor(columns).apply {
            if (file.exists()) addRow(columns.map {
                when (it) {
                    DocumentsContract.Document.COLUMN_DOCUMENT_ID, OpenableColumns.DISPLAY_NAME -> file.name
                    OpenableColumns.SIZE -> file.length()
                    DocumentsContract.Document.COLUMN_MIME_TYPE -> "application/octet-stream"
                    else -> null
                }
            }.toTypedArray())
        }
    }

    override fun getType(uri: Uri): String? = null
    override fun insert(uri: Uri, values: ContentValues?): Uri? = null
    override fun delete(uri: Uri, s: String?, a: Array<String>?) = 0
    override fun update(uri: Uri, v: ContentValues?, s: String?, a: Array<String>?) = 0

    companion object {
        const val AUTHORITY = "top.valvanix.blehelper.test.documents"
    }
}

/** A file the user can choose in the file picker. */
fun pickableFile(name: String, content: ByteArray): Uri {
    val app = RuntimeEnvironment.getApplication()
    val file = File(app.cacheDir, name)
    file.writeBytes(content)
    val uri = Uri.parse("content://${PickedDocuments.AUTHORITY}/document/$name")
    shadowOf(app.contentResolver).registerInputStreamSupplier(uri) { FileInputStream(file) }
    return uri
}

/** The user chooses [uri] in the file picker that [activity] opened last. */
fun answerPicker(activity: Activity, uri: Uri) {
    val request = shadowOf(activity).nextStartedActivityForResult ?: throw AssertionError("no picker was opened")
    shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, Intent().setData(uri))
    idle()
}
