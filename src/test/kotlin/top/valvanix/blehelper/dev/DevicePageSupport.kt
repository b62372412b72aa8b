package top.valvanix.blehelper.dev

import android.Manifest
import android.app.Dialog
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattDescriptor
import android.bluetooth.BluetoothGattService
import android.bluetooth.BluetoothManager
import android.bluetooth.BluetoothProfile
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import cn.wandersnail.ble.EasyBLE
import java.time.Duration
import java.util.UUID
import org.junit.After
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

/** Runs the main looper, letting [millis] of clock pass. */
fun idle(millis: Long = 0) {
    val looper = shadowOf(Looper.getMainLooper())
    looper.idle()
    if (millis > 0) looper.idleFor(Duration.ofMillis(millis))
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

val PixelBleDeviceActivity.toolbar: Toolbar get() = findViewById<Toolbar>(R.id.toolbar)!!

fun PixelBleDeviceActivity.menuVisible(id: Int): Boolean = toolbar.menu.findItem(id).isVisible

fun PixelBleDeviceActivity.clickMenu(id: Int) {
    toolbar.menu.performIdentifierAction(id, 0)
    idle()
}

/** The services list of the Services tab. */
val PixelBleDeviceActivity.servicesList: ListView get() = findViewById<ListView>(R.id.lv)!!

/**
 * The row of the services list that shows [name]. The list is laid out tall first, so that every
 * row has a view, as scrolling would give.
 */
fun PixelBleDeviceActivity.row(name: String): View {
    val lv = servicesList
    lv.measure(
        View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
        View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY)
    )
    lv.layout(0, 0, 1080, 4000)
    for (i in 0 until lv.childCount) {
        val child = lv.getChildAt(i)
        if (child.findText(name) != null) return child
    }
    throw AssertionError("no row shows \"$name\"")
}

/** Taps the row showing [name] (a service row expands or folds). */
fun PixelBleDeviceActivity.tapRow(name: String) {
    val lv = servicesList
    val child = row(name)
    val position = lv.getPositionForView(child)
    lv.performItemClick(child, position, lv.adapter.getItemId(position))
    idle()
}

fun PixelBleDeviceActivity.clickInRow(name: String, viewId: Int) {
    row(name).findViewById<View>(viewId)!!.performClick()
    idle()
}

/** The lines the realtime log list shows, after its refresh timer ran. */
fun PixelBleDeviceActivity.logLines(): List<String> {
    idle(400)
    val lv = findViewById<ListView>(R.id.lvLogs)!!
    return (0 until lv.adapter.count).map { (lv.adapter.getItem(it) as PixelBleRealtimeLogListAdapter.Item).content }
}

/** The shown text view under this one that reads [text]. */
fun View.findText(text: String): TextView? =
    allViews().filterIsInstance<TextView>().firstOrNull { it.text.toString() == text && it.isShown }

/** This view and every view under it, depth first. */
fun View.allViews(): List<View> =
    listOf(this) + if (this is ViewGroup) (0 until childCount).flatMap { getChildAt(it).allViews() } else emptyList()

/** The dialog on top, if it is showing. */
fun shownDialog(): Dialog? = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }

/** Taps the button labelled [text] in the dialog on top. */
fun clickDialogText(text: String) {
    val dialog = shownDialog() ?: throw AssertionError("no dialog")
    val view = dialog.window!!.decorView.findText(text) ?: throw AssertionError("no \"$text\" in the dialog")
    view.performClick()
    idle()
}

fun string(id: Int, vararg args: Any): String = RuntimeEnvironment.getApplication().getString(id, *args)
