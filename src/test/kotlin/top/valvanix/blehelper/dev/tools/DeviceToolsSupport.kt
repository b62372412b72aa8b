package top.valvanix.blehelper.dev.tools

import android.Manifest
import android.app.Activity
import android.app.Dialog
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattDescriptor
import android.bluetooth.BluetoothGattService
import android.content.ContentProvider
import android.content.ContentUris
import android.content.ContentValues
import android.content.Intent
import android.database.Cursor
import android.database.MatrixCursor
import android.net.Uri
import android.os.Environment
import android.os.Looper
import android.provider.DocumentsContract
import android.provider.MediaStore
import android.provider.OpenableColumns
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import cn.wandersnail.ble.ConnectionState
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.time.Duration
import java.util.UUID
import java.util.concurrent.CopyOnWriteArrayList
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import top.valvanix.blehelper.BleApp
import top.valvanix.blehelper.R
import top.valvanix.blehelper.data.clearDatabase
import top.valvanix.blehelper.entity.BleDevice
import top.valvanix.blehelper.ui.common.adapter.PixelBleRealtimeLogListAdapter
import top.valvanix.blehelper.ui.standard.dev.PixelBleDeviceActivity

/**
 * A BLE peripheral played by Robolectric's Bluetooth shadows: one service with a write
 * characteristic (every packet written to it is kept in [received]) and a notify characteristic.
 * It accepts the app's connection and offers its service to discovery.
 */
class ToolsPeripheral(val address: String = "C0:FF:EE:00:00:01") {
    val received = CopyOnWriteArrayList<ByteArray>()
    val writeChar = object : BluetoothGattCharacteristic(
        WRITE_UUID,
        PROPERTY_WRITE or PROPERTY_WRITE_NO_RESPONSE,
        PERMISSION_WRITE
    ) {
        @Deprecated("Deprecated in Java")
        override fun setValue(value: ByteArray?): Boolean {
            value?.let { received.add(it.copyOf()) }
            return super.setValue(value)
        }
    }
    val notifyChar = BluetoothGattCharacteristic(
        NOTIFY_UUID,
        BluetoothGattCharacteristic.PROPERTY_NOTIFY,
        BluetoothGattCharacteristic.PERMISSION_READ
    ).apply {
        addDescriptor(BluetoothGattDescriptor(CCCD_UUID, BluetoothGattDescriptor.PERMISSION_WRITE))
    }
    private val service = BluetoothGattService(SERVICE_UUID, BluetoothGattService.SERVICE_TYPE_PRIMARY).apply {
        addCharacteristic(writeChar)
        addCharacteristic(notifyChar)
    }
    val device: BluetoothDevice = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address)
    var gatt: BluetoothGatt? = null
        private set

    init {
        shadowOf(device).setName("Tester")
        shadowOf(device).setGattConnectionInterceptor { g ->
            gatt = g
            shadowOf(g).addDiscoverableService(service)
            shadowOf(g).notifyConnection(address)
        }
    }

    /** The peripheral sends a notification on its notify characteristic. */
    @Suppress("DEPRECATION")
    fun notify(value: ByteArray) {
        val g = gatt!!
        notifyChar.value = value
        shadowOf(g).gattCallback.onCharacteristicChanged(g, notifyChar, value)
    }

    /** All bytes written so far, in order. */
    fun receivedBytes(): ByteArray = received.fold(ByteArray(0)) { acc, b -> acc + b }

    companion object {
        val SERVICE_UUID: UUID = UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb")
        val WRITE_UUID: UUID = UUID.fromString("0000fff2-0000-1000-8000-00805f9b34fb")
        val NOTIFY_UUID: UUID = UUID.fromString("0000fff1-0000-1000-8000-00805f9b34fb")
        private val CCCD_UUID: UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb")
    }
}

/**
 * The app as a user finds it after agreeing to the privacy policy, with Bluetooth on and its
 * permissions granted, and an empty database.
 */
fun bleAppReady(): BleApp {
    val app = RuntimeEnvironment.getApplication() as BleApp
    shadowOf(app).grantPermissions(
        Manifest.permission.BLUETOOTH_CONNECT,
        Manifest.permission.BLUETOOTH_SCAN,
        Manifest.permission.ACCESS_FINE_LOCATION
    )
    shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true)
    app.onPolicyAgreed()
    Robolectric.setupContentProvider(DownloadsProvider::class.java, MediaStore.AUTHORITY)
    Robolectric.setupContentProvider(PickedDocuments::class.java, PickedDocuments.AUTHORITY)
    clearDatabase()
    return app
}

/** Runs the main looper for [millis] of simulated time. */
fun settle(millis: Long = 50) {
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))
}

/**
 * Runs the main looper in small steps of simulated time until [condition] holds; other threads
 * (the app's executor, the database) get real time between the steps.
 */
fun waitFor(what: String = "condition", timeoutMillis: Long = 5000, condition: () -> Boolean) {
    val deadline = System.currentTimeMillis() + timeoutMillis
    while (true) {
        settle(20)
        if (condition()) return
        if (System.currentTimeMillis() > deadline) throw AssertionError("timed out waiting for $what")
        Thread.sleep(5)
    }
}

/** Opens the device page of [peripheral] as the main screen does and waits for the services. */
fun openDevicePage(peripheral: ToolsPeripheral, dfuMode: Boolean = false): ActivityController<PixelBleDeviceActivity> {
    val device = BleDevice(peripheral.device).apply { isDfuMode = dfuMode }
    val intent = Intent(RuntimeEnvironment.getApplication(), PixelBleDeviceActivity::class.java)
        .putExtra("device", device)
    val controller = Robolectric.buildActivity(PixelBleDeviceActivity::class.java, intent).setup()
    val page = controller.get().page
    waitFor("services discovered") {
        page.device?.connectionState == ConnectionState.SERVICE_DISCOVERED && page.serviceCell.itemList.isNotEmpty()
    }
    return controller
}

/** In the Services tab: unfolds the service and taps the write icon of the write characteristic. */
fun chooseWriteTarget(activity: PixelBleDeviceActivity) {
    val lv = activity.find<ViewGroup>(R.id.viewPager).find<ListView>(R.id.lv)
    lv.performItemClick(lv.shownRows()[0], 0, 0)
    val row = lv.shownRows().first { it.findViewById<TextView>(R.id.tvUuid)?.text?.contains("fff2") == true }
    row.find<View>(R.id.btnSend).tap()
    waitFor("write target") { activity.page.writeCell.canWrite() }
}

fun <T : View> View.find(id: Int): T = findViewById<T>(id)!!
fun <T : View> Activity.find(id: Int): T = findViewById<T>(id)!!

/** A tap as the user makes it: only on a shown, enabled view. */
fun View.tap() {
    assertTrue("$this must be shown", isShown)
    assertTrue("$this must be enabled", isEnabled)
    performClick()
}

/** Picks a visible item of the activity's toolbar menu. */
fun Activity.pickMenu(id: Int) {
    settle()
    val menu = find<Toolbar>(R.id.toolbar).menu
    val item = menu.findItem(id)
    assertTrue("menu item must be shown", item != null && item.isVisible)
    menu.performIdentifierAction(id, 0)
    settle()
}

/** The dialog on top. */
fun latestDialog(): Dialog = ShadowDialog.getLatestDialog()

/** Taps the list row or button showing [text] in the latest dialog. */
fun tapInDialog(text: String) {
    val dialog = latestDialog()
    assertTrue("dialog must be showing", dialog.isShowing)
    val root = dialog.window!!.decorView
    for (list in findViews(root) { it is ListView && it.isShown }.map { it as ListView }) {
        for (position in 0 until list.adapter.count) {
            val row = list.adapter.getView(position, null, list)
            if (findViews(row) { it is TextView && it.text.toString() == text }.isNotEmpty()) {
                list.performItemClick(row, position, list.adapter.getItemId(position))
                settle()
                return
            }
        }
    }
    val button = findViews(root) { it is TextView && it.text.toString() == text }.firstOrNull()
        ?: throw AssertionError("no \"$text\" in the dialog")
    button.tap()
    settle()
}

/** Every view under [root] (itself included) that [predicate] accepts. */
fun findViews(root: View, predicate: (View) -> Boolean): List<View> {
    val found = ArrayList<View>()
    fun walk(v: View) {
        if (predicate(v)) found.add(v)
        if (v is ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i))
    }
    walk(root)
    return found
}

/** The texts of the rows a realtime log list shows. */
fun ListView.logLines(): List<String> =
    (0 until adapter.count).map { (adapter.getItem(it) as PixelBleRealtimeLogListAdapter.Item).content }

/** Lays the list out on a phone-sized screen and returns the rows it shows. */
private fun ViewGroup.laidOutChildren(): List<View> {
    settle()
    measure(
        View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
        View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY)
    )
    layout(0, 0, 1080, 1920)
    return (0 until childCount).map { getChildAt(it) }
}

fun RecyclerView.rows(): List<View> = laidOutChildren()

fun ListView.shownRows(): List<View> = laidOutChildren()

/**
 * Plays the document provider behind the system's file picker: it lists the files given to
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
                    DocumentsContract.Document.COLUMN_DOCUMENT_ID -> file.name
                    OpenableColumns.DISPLAY_NAME -> file.name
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

/** Answers the file picker the activity opened last with [uri]. */
fun answerPicker(activity: Activity, uri: Uri) {
    val request = shadowOf(activity).nextStartedActivityForResult
        ?: throw AssertionError("no picker was opened")
    shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, Intent().setData(uri))
    settle()
}

/**
 * A finger on the screen of [target]'s window: pressed at ([x], [y]) of [target], moved by
 * ([dx], [dy]) in [steps] and lifted. The events go to [target] as the window would pass them.
 */
fun drag(target: View, x: Float, y: Float, dx: Float, dy: Float, steps: Int = 10, onPressed: () -> Unit = {}) {
    var time = SystemClock.uptimeMillis()
    fun send(action: Int, px: Float, py: Float) {
        val event = MotionEvent.obtain(time, time, action, px, py, 0)
        target.dispatchTouchEvent(event)
        event.recycle()
        time += 16
        settle(16)
    }
    send(MotionEvent.ACTION_DOWN, x, y)
    onPressed()
    for (i in 1..steps) send(MotionEvent.ACTION_MOVE, x + dx * i / steps, y + dy * i / steps)
    send(MotionEvent.ACTION_UP, x + dx, y + dy)
    settle(500)
}

/** Swipes a row of [rv] to the right, past the half of the list's width. */
fun swipeRow(rv: RecyclerView, row: View) {
    drag(rv, row.left + 10f, (row.top + row.bottom) / 2f, rv.width * 0.8f, 0f)
}

/** Types [hex] into the write panel of the device page and taps Send; waits until the peripheral has it. */
fun writeFromPanel(activity: PixelBleDeviceActivity, peripheral: ToolsPeripheral, hex: String) {
    val panel = activity.find<ViewGroup>(R.id.layoutWrite)
    val before = peripheral.received.size
    panel.find<EditText>(R.id.etHexValue).setText(hex)
    panel.find<View>(R.id.btnSend).tap()
    waitFor("written") { peripheral.received.size > before && panel.find<View>(R.id.btnSend).isEnabled }
}

/**
 * Plays the system's MediaStore Downloads collection, which Robolectric lacks: each inserted entry
 * becomes a file under the external storage at its RELATIVE_PATH.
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
