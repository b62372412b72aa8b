package top.valvanix.blehelper.peripheral

import android.Manifest
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothGattServer
import android.bluetooth.BluetoothManager
import android.content.Context
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowBluetoothGattServer
import org.robolectric.shadows.ShadowDialog
import org.robolectric.util.ReflectionHelpers
import top.valvanix.blehelper.BleApp
import top.valvanix.blehelper.R
import top.valvanix.blehelper.ui.standard.peripheral.PixelBleInitializeActivity
import top.valvanix.blehelper.ui.standard.peripheral.PixelBlePeripheralModeActivity

const val AD_SERVICE = "0000fe01-0000-1000-8000-00805f9b34fb"
const val SERVICE = "0000fe10-0000-1000-8000-00805f9b34fb"
const val CHARACTERISTIC = "0000fe11-0000-1000-8000-00805f9b34fb"

fun adapter(): BluetoothAdapter =
    (RuntimeEnvironment.getApplication().getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager).adapter

/**
 * The privacy policy agreed at first start (that is when the app starts its BLE library), Bluetooth
 * on and able to advertise, and the permissions peripheral mode asks for granted.
 */
fun bluetoothReady() {
    BleApp.instance.onPolicyAgreed()
    shadowOf(adapter()).setEnabled(true)
    shadowOf(adapter()).setIsMultipleAdvertisementSupported(true)
    shadowOf(RuntimeEnvironment.getApplication())
        .grantPermissions(Manifest.permission.BLUETOOTH_ADVERTISE, Manifest.permission.BLUETOOTH_CONNECT)
}

fun idle() = shadowOf(Looper.getMainLooper()).idle()

/** The intent the form sends with these values (the form's own test covers how it is built). */
fun peripheralIntent(name: String = "Bench Sensor", value: String = "0A0B", notify: String = "0C0D") =
    Intent(RuntimeEnvironment.getApplication(), PixelBlePeripheralModeActivity::class.java)
        .putExtra(PixelBleInitializeActivity.EXTRA_DEVICE_NAME, name)
        .putExtra(PixelBleInitializeActivity.EXTRA_AD_SERVICE_UUID, AD_SERVICE)
        .putExtra(PixelBleInitializeActivity.EXTRA_SERVICE_UUID, SERVICE)
        .putExtra(PixelBleInitializeActivity.EXTRA_CHARACTERISTIC_UUID, CHARACTERISTIC)
        .putExtra(PixelBleInitializeActivity.EXTRA_CHARACTERISTIC_VALUE, value)
        .putExtra(PixelBleInitializeActivity.EXTRA_NOTIFY_VALUE, notify)

fun startPeripheral(intent: Intent = peripheralIntent()) =
    Robolectric.buildActivity(PixelBlePeripheralModeActivity::class.java, intent).setup()

/** The number of advertisements the app has running. */
fun advertisements() = shadowOf(adapter().bluetoothLeAdvertiser).advertisementRequestCount

/** The GATT server the screen opened (the host's side, which plays the remote clients). */
fun gattServer(activity: PixelBlePeripheralModeActivity): BluetoothGattServer =
    ReflectionHelpers.getField(activity.viewModel, "gattServer")

fun shadowServer(activity: PixelBlePeripheralModeActivity): ShadowBluetoothGattServer = shadowOf(gattServer(activity))

/** The log lines the screen's list shows, as the list draws them. */
fun shownLog(activity: PixelBlePeripheralModeActivity): List<String> {
    val list = activity.binding.deviceList
    return (0 until list.adapter.count).map {
        list.adapter.getView(it, null, list).findViewById<TextView>(R.id.tvContent)!!.text.toString()
    }
}

/** Clicks the view showing [text] in the dialog shown last. */
fun clickInLatestDialog(text: String) {
    fun find(view: View): View? = when {
        view is TextView && view.text.toString() == text -> view
        view is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { find(view.getChildAt(it)) }
        else -> null
    }
    find(ShadowDialog.getLatestDialog().window!!.decorView)!!.performClick()
    idle()
}
