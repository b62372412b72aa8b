/*
 * Runs the phone as a BLE peripheral: it advertises, hosts a GATT server with one service and one
 * characteristic, answers reads and writes from centrals, and sends notifications to subscribed
 * centrals. init() must be called first; it reads the adapter, starts advertising, parses the
 * configured UUIDs and hex values, opens the GATT server and starts the timer. GATT callbacks and
 * the timer tick both append to the shared log list through addLog, and the tick also posts
 * throttled refreshUiEvent updates to the main thread. Subscriptions are kept in
 * registeredDevices, and notify() either runs on each write or runs on the tick in loop mode.
 * release() undoes init(), including the adapter name change.
 */
package top.valvanix.blehelper.ui.standard.peripheral

import android.annotation.SuppressLint
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothGatt
import android.bluetooth.BluetoothGattCharacteristic
import android.bluetooth.BluetoothGattDescriptor
import android.bluetooth.BluetoothGattServer
import android.bluetooth.BluetoothGattServerCallback
import android.bluetooth.BluetoothGattService
import android.bluetooth.BluetoothManager
import android.bluetooth.BluetoothProfile
import android.bluetooth.le.AdvertiseCallback
import android.bluetooth.le.AdvertiseData
import android.bluetooth.le.AdvertiseSettings
import android.content.Context
import android.graphics.Color
import android.os.Handler
import android.os.Looper
import android.os.ParcelUuid
import android.util.Log
import android.view.View
import androidx.lifecycle.MutableLiveData
import cn.wandersnail.commons.base.entity.AbstractTimer
import cn.wandersnail.commons.util.Logger
import cn.wandersnail.commons.util.StringUtils
import cn.wandersnail.internal.entity.Event
import cn.wandersnail.internal.uicommon.BaseViewModel
import java.util.Arrays
import java.util.UUID
import java.util.concurrent.CopyOnWriteArraySet
import top.valvanix.blehelper.BleApp
import top.valvanix.blehelper.PixelBleAppLog
import top.valvanix.blehelper.R
import top.valvanix.blehelper.ui.common.adapter.PixelBleRealtimeLogListAdapter

class PixelBlePeripheralModeViewModel : BaseViewModel() {
    companion object {
        /**
         * Standard Client Characteristic Configuration Descriptor UUID (0x2902), which centrals
         * write to turn notifications on or off.
         */
        private val CLIENT_CONFIG: UUID = UUID
            .fromString("00002902-0000-1000-8000-00805f9b34fb")
    }

    private lateinit var bluetoothAdapter: BluetoothAdapter
    /**
     * The same instance is passed to both startAdvertising and stopAdvertising, because the
     * advertiser stops the advertising set that was started with that callback.
     */
    private val advertiseCallback: AdvertiseCallback = getAdvertiseCallback()
    /**
     * An empty value means no service UUID is put in the advertisement.
     */
    private var adServiceUuid = ""
    private var serviceUuid: UUID
    private var characteristicUuid: UUID
    private var gattServer: BluetoothGattServer? = null
    /**
     * Mutated only inside main-thread posts. The LiveData below is handed this same set instance
     * on each change, not a copy.
     */
    private val _connectedDevices = mutableSetOf<BluetoothDevice>()
    val connectedDevices: MutableLiveData<Set<BluetoothDevice>> = MutableLiveData<Set<BluetoothDevice>>().apply { value = emptySet() }
    /**
     * Running total of characters held in logs, kept in step with the list under
     * synchronized(this) so that addLog can trim by size.
     */
    private var logLength = 0
    val logs = ArrayList<PixelBleRealtimeLogListAdapter.Item>()
    private var characteristicValue = byteArrayOf()
    private var notifyValue = byteArrayOf()
    /**
     * Holds the adapter name from before any rename, so release() can restore it. It is only
     * initialized once advertising has started.
     */
    private lateinit var originDeviceName: String
    var deviceName: String? = null
    val pause = MutableLiveData<Boolean>().apply { value = false }
    val showHex = MutableLiveData<Boolean>().apply { value = getSettings().showHex }
    val simplify = MutableLiveData<Boolean>().apply { value = getSettings().simplify }
    val autoScroll = MutableLiveData<Boolean>().apply { value = getSettings().autoScroll }
    /**
     * Time of the last loop-mode notification round, compared with notifyDelay on each tick.
     */
    private var lastNotifyTime = 0L

    // 是否循环响应，不回复notify
    var notifyRespModeLoop = getSettings().notifyRespModeLoop
    /**
     * Minimum gap in milliseconds between loop-mode notification rounds, loaded from the saved
     * settings.
     */
    var notifyDelay: Int = getSettings().notifyDelay

    private var lastRefreshUiTime: Long = 0

    /**
     * Centrals that have enabled notifications on the CCCD. It is written by the GATT callbacks
     * and iterated on the timer tick, so a copy-on-write set is used.
     */
    private val registeredDevices = CopyOnWriteArraySet<BluetoothDevice>()
    private val mainHandler = Handler(Looper.getMainLooper())

    /**
     * Ticks after init() starts it. Each tick may send a notification round and may request a UI
     * refresh.
     */
    private val timer = object : AbstractTimer(false) {

        override fun onTick() {
            if (notifyRespModeLoop) {
                // 循环response
                if (System.currentTimeMillis() - lastNotifyTime >= notifyDelay) {
                    lastNotifyTime = System.currentTimeMillis()
                    // toSet() iterates over a snapshot, so a subscribe or unsubscribe during the
                    // round does not affect the loop.
                    for (device in registeredDevices.toSet()) {
                        notify(device)
                    }
                }
            }
            // Only requests a UI refresh while the timer runs. Requests are throttled to one per
            // 300 ms and are skipped entirely while paused, although logs keep growing during that
            // time.
            if (isRunning) {
                // 刷新ui
                if (!pause.value!! && System.currentTimeMillis() - lastRefreshUiTime >= 300) {
                    lastRefreshUiTime = System.currentTimeMillis()
                    // LiveData.value may only be set on the main thread, so the event is posted
                    // there.
                    mainHandler.post {
                        refreshUiEvent.value = Event(Unit)
                    }
                }
            }
        }

    }

    val refreshUiEvent = MutableLiveData<Event<Unit>>()

    private val gattCallback = object : BluetoothGattServerCallback() {
        override fun onConnectionStateChange(device: BluetoothDevice, status: Int, newState: Int) {
            // Any non-success status other than a disconnect is dropped completely, so nothing is
            // logged and neither device set changes.
            if (status != BluetoothGatt.GATT_SUCCESS && newState != BluetoothProfile.STATE_DISCONNECTED) {
                return
            }

            val msg: String
            val logMsg: String
            when (newState) {
                BluetoothProfile.STATE_CONNECTING -> {
                    msg = getString(R.string.connecting)
                    logMsg = "[${device.address}] $msg"
                }

                BluetoothProfile.STATE_CONNECTED -> {
                    msg = getString(R.string.connected)
                    logMsg = "[${device.address}] $msg"
                    // The set and its LiveData are only touched on the main thread, which keeps UI
                    // observers on one thread.
                    mainHandler.post {
                        _connectedDevices.add(device)
                        connectedDevices.value = _connectedDevices
                    }
                }

                BluetoothProfile.STATE_DISCONNECTED -> {
                    mainHandler.post {
                        if (_connectedDevices.remove(device)) {
                            connectedDevices.value = _connectedDevices
                        }
                    }
                    msg = getString(R.string.disconnected)
                    logMsg = "[${device.address}] $msg"
                    // A disconnected central loses its subscription right away, so loop
                    // notifications stop targeting it.
                    registeredDevices.remove(device)
                }

                BluetoothProfile.STATE_DISCONNECTING -> {
                    msg = getString(R.string.disconnecting)
                    logMsg = "[${device.address}] $msg"
                }

                else -> {
                    return
                }
            }
            // Simplified mode logs the state text without the device address. The debug log always
            // gets the full form.
            if (simplify.value == true) {
                addLog(msg, Color.BLACK)
            } else {
                addLog(logMsg, Color.BLACK)
            }
            PixelBleAppLog.instance.log(Log.DEBUG, 0, logMsg)
        }

        @SuppressLint("MissingPermission")
        override fun onCharacteristicWriteRequest(
            device: BluetoothDevice,
            requestId: Int,
            characteristic: BluetoothGattCharacteristic?,
            preparedWrite: Boolean,
            responseNeeded: Boolean,
            offset: Int,
            value: ByteArray
        ) {
            if (responseNeeded) {
                // The response echoes back the received bytes and offset.
                gattServer?.sendResponse(device, requestId, BluetoothGatt.GATT_SUCCESS, offset, value)
            }
            // Hex or UTF-8 rendering follows the current showHex value, so changing it only
            // affects entries logged afterwards.
            val content = if (showHex.value!!) {
                StringUtils.toHex(value)
            } else {
                String(value, Charsets.UTF_8)
            }
            val simpleMsg = "${getString(R.string.receive)}: $content"
            val msg = "${getString(R.string.receive)}[${device.address}]: $content"
            addLog(if (simplify.value == true) simpleMsg else msg, -16217038)
            PixelBleAppLog.instance.log(Log.DEBUG, 0, msg)
            // In loop mode, writes never trigger a notification. Replies come only from the timer.
            if (registeredDevices.contains(device)) {
                // 已经订阅的设备，在非循环response模式，需要回复这个设备
                if (!notifyRespModeLoop) {
                    notify(device)
                }
            }
        }

        @SuppressLint("MissingPermission")
        override fun onExecuteWrite(device: BluetoothDevice, requestId: Int, execute: Boolean) {
            // Execute-write requests are answered with success whether execute is true or false.
            gattServer?.sendResponse(device, requestId, BluetoothGatt.GATT_SUCCESS, 0, null)
        }

        @SuppressLint("MissingPermission")
        override fun onDescriptorReadRequest(
            device: BluetoothDevice,
            requestId: Int,
            offset: Int,
            descriptor: BluetoothGattDescriptor
        ) {
            // A CCCD read reports the subscription state from registeredDevices, always at offset
            // 0. Any other descriptor read fails.
            if (CLIENT_CONFIG == descriptor.uuid) {
                val value = if (registeredDevices.contains(device)
                ) BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE
                else BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE
                gattServer?.sendResponse(device, requestId, BluetoothGatt.GATT_SUCCESS, 0, value)
            } else {
                gattServer?.sendResponse(device, requestId, BluetoothGatt.GATT_FAILURE, offset, null)
            }
        }

        @SuppressLint("MissingPermission")
        override fun onDescriptorWriteRequest(
            device: BluetoothDevice,
            requestId: Int,
            descriptor: BluetoothGattDescriptor,
            preparedWrite: Boolean,
            responseNeeded: Boolean,
            offset: Int,
            value: ByteArray?
        ) {
            if (CLIENT_CONFIG == descriptor.uuid) {
                val subscriptionText: String
                var msg = ""
                // Only the exact enable or disable byte values change the subscription. Any other
                // value, for example the indication value, is still answered with success but
                // changes nothing and logs nothing.
                if (Arrays.equals(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE, value)) {
                    registeredDevices.add(device)
                    subscriptionText = getString(R.string.notification_enable)
                    msg = "[${device.address}] $subscriptionText"
                } else if (Arrays.equals(BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE, value)) {
                    registeredDevices.remove(device)
                    subscriptionText = getString(R.string.notification_disable)
                    msg = "[${device.address}] $subscriptionText"
                } else {
                    subscriptionText = ""
                }
                // subscriptionText is empty only in the unrecognised-value branch, so the log is
                // skipped in exactly that case.
                if (subscriptionText.isNotEmpty()) {
                    addLog(if (simplify.value == true) subscriptionText else msg, -33520)
                    PixelBleAppLog.instance.log(Log.DEBUG, 0, msg)
                }
                if (responseNeeded){
                    gattServer?.sendResponse(device, requestId, BluetoothGatt.GATT_SUCCESS, offset, null)
                }
            } else {
                if (responseNeeded){
                    gattServer?.sendResponse(device, requestId, BluetoothGatt.GATT_FAILURE, offset, null)
                }
            }
        }

        @SuppressLint("MissingPermission")
        override fun onCharacteristicReadRequest(
            device: BluetoothDevice,
            requestId: Int,
            offset: Int,
            characteristic: BluetoothGattCharacteristic?
        ) {
            // drop(offset) supports long reads. For example, with a 5-byte value and offset 2, the
            // last 3 bytes are returned, and an offset past the end returns an empty array.
            gattServer?.sendResponse(device, requestId, BluetoothGatt.GATT_SUCCESS, offset, characteristicValue.drop(offset).toByteArray())
            val msg = getString(R.string.read_characteristic_value)
            val logMsg = "[${device.address}] $msg"
            addLog(if (simplify.value == true) msg else logMsg, -16722364)
            PixelBleAppLog.instance.log(Log.DEBUG, 0, logMsg)
        }

    }

    @SuppressLint("MissingPermission")
    private fun notify(device: BluetoothDevice) {
        // The characteristic is looked up on the live server using the UUIDs that init() set. If
        // the server is closed, sc is null.
        val sc = gattServer?.getService(serviceUuid)?.getCharacteristic(characteristicUuid)
        sc?.value = notifyValue
        // With confirm set to false, this sends a notification rather than an indication.
        gattServer?.notifyCharacteristicChanged(device, sc, false)
        val content = if (showHex.value!!) {
            StringUtils.toHex(notifyValue)
        } else {
            // Unlike the write log, this decodes with the platform default charset.
            String(notifyValue)
        }
        val simpleMsg = "${getString(R.string.notify)}: $content"
        val msg = "${getString(R.string.notify)}[${device.address}]: $content"
        addLog(if (simplify.value == true) simpleMsg else msg, -13797145)
        PixelBleAppLog.instance.log(Log.DEBUG, 0, msg)
    }

    /**
     * Called from GATT binder callbacks and the timer, so list and counter updates are
     * synchronized on this view model, the same lock clear() uses.
     */
    private fun addLog(content: String?, color: Int) {
        if (null == content) {
            return
        }
        synchronized(this) {
            // When the total exceeds 100000 characters, the oldest entries are removed until more
            // than 50000 characters are gone. For example, with 100010 characters in
            // 1000-character items, 51 items are removed (51000), leaving 49010 before the new
            // entry is added.
            if (logLength > 100000) {
                var length = 0
                val iterator = logs.iterator()
                while (iterator.hasNext()) {
                    val item = iterator.next()
                    length += item.content.length
                    iterator.remove()
                    if (length > 50000) {
                        break
                    }
                }
                logLength -= length
            }
            logLength += content.length
            logs.add(PixelBleRealtimeLogListAdapter.Item(System.currentTimeMillis(), content, color))
        }
    }

    fun clear() {
        synchronized(this) {
            logs.clear()
            logLength = 0
        }
        // This sets LiveData directly, so clear() must be called on the main thread.
        refreshUiEvent.value = Event(Unit)
    }

    fun pauseOrResume(v: View) {
        // Pause only stops refresh events. Entries are still added to logs.
        pause.value = !pause.value!!
    }

    /**
     * Random UUIDs keep the properties non-null until init() replaces them with the configured
     * ones.
     */
    init {
        serviceUuid = UUID.randomUUID()
        characteristicUuid = UUID.randomUUID()
    }

    private fun getAdvertiseCallback(): AdvertiseCallback {
        return object : AdvertiseCallback() {
            override fun onStartFailure(errorCode: Int) {
                Logger.e("SlaveModeViewModel", "BLE从机广播开启失败，错误码 = $errorCode")
            }

            override fun onStartSuccess(settingsInEffect: AdvertiseSettings?) {
                Logger.d("SlaveModeViewModel", "BLE从机广播开启成功")
            }
        }
    }

    private fun getSettings(): PixelBlePeripheralModeSettings {
        // Settings are stored as JSON under this key. When the key is missing, defaults are used.
        val json = BleApp.mmkv().decodeString("slave_mode_settings")
        return if (json == null) {
            PixelBlePeripheralModeSettings()
        } else {
            BleApp.gson.fromJson(json, PixelBlePeripheralModeSettings::class.java)
        }
    }

    @SuppressLint("MissingPermission")
    private fun initGattServer(bluetoothManager: BluetoothManager) {
        // Builds one primary service with one characteristic that can be read, written with or
        // without a response, and notified.
        val mockService =
            BluetoothGattService(serviceUuid, BluetoothGattService.SERVICE_TYPE_PRIMARY)
        val characteristic = BluetoothGattCharacteristic(
            characteristicUuid, BluetoothGattCharacteristic.PROPERTY_READ or
                    BluetoothGattCharacteristic.PROPERTY_WRITE or
                    BluetoothGattCharacteristic.PROPERTY_NOTIFY or
                    BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE, BluetoothGattCharacteristic
                .PERMISSION_READ or BluetoothGattCharacteristic.PERMISSION_WRITE
        )

        // The CCCD is required so that centrals can subscribe. Reads and writes on it are handled
        // in gattCallback.
        val descriptor = BluetoothGattDescriptor(CLIENT_CONFIG, BluetoothGattDescriptor.PERMISSION_READ or BluetoothGattDescriptor.PERMISSION_WRITE)
        characteristic.addDescriptor(descriptor)

        mockService.addCharacteristic(characteristic)
        // Callbacks from this server go to gattCallback, and every sendResponse there goes through
        // gattServer. addService is called after the server is opened.
        gattServer = bluetoothManager.openGattServer(context, gattCallback)
        gattServer!!.addService(mockService)
    }

    @SuppressLint("MissingPermission")
    private fun startAdvertising() {
        // Connectable, low-latency, high-power advertising. A timeout of 0 keeps advertising until
        // stopped.
        val settings = AdvertiseSettings.Builder()
            .setAdvertiseMode(AdvertiseSettings.ADVERTISE_MODE_LOW_LATENCY)
            .setTxPowerLevel(AdvertiseSettings.ADVERTISE_TX_POWER_HIGH)
            .setConnectable(true)
            .setTimeout(0)
            .build()

        val advertiseData = AdvertiseData.Builder()
            .setIncludeDeviceName(true)
            .setIncludeTxPowerLevel(true)
        if (adServiceUuid.isNotEmpty()) {
            // An adServiceUuid that cannot be parsed is silently left out of the advertisement.
            try {
                advertiseData.addServiceUuid(ParcelUuid(UUID.fromString(adServiceUuid)))
            } catch (ignored: Exception) {

            }
        }
        // The current name is saved before any rename, so release() can put it back. Because the
        // device name is included in the advertisement, deviceName changes what centrals see.
        originDeviceName = bluetoothAdapter.name
        deviceName?.let { bluetoothAdapter.name = it }
        // If the adapter provides no LE advertiser, nothing is advertised and no callback fires.
        bluetoothAdapter.bluetoothLeAdvertiser?.startAdvertising(
            settings, advertiseData.build(),
            advertiseCallback
        )
    }

    @SuppressLint("MissingPermission")
    private fun stopAdvertising() {
        // Guards against release() being called before init() has set the adapter.
        if (this::bluetoothAdapter.isInitialized) {
            bluetoothAdapter.bluetoothLeAdvertiser
                ?.stopAdvertising(advertiseCallback)
        }
    }

    fun init(
        adServiceUuid: String, serviceUuid: String, characteristicUuid: String,
        characteristicValue: String, notifyValue: String
    ) {
        val bluetoothManager =
            context.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager
        bluetoothAdapter = bluetoothManager.adapter
        this.adServiceUuid = adServiceUuid
        // Advertising starts before the UUIDs and values are parsed. Only the advertised UUID is
        // needed here.
        startAdvertising()
        this.characteristicValue = toByteArray(characteristicValue)
        this.notifyValue = toByteArray(notifyValue)
        // UUID.fromString throws on a malformed string, in which case the GATT server and timer
        // are never started.
        this.serviceUuid = UUID.fromString(serviceUuid)
        this.characteristicUuid = UUID.fromString(characteristicUuid)
        initGattServer(bluetoothManager)
        timer.start(0, 10)
    }

    /**
     * Strips spaces and left-pads odd-length input with a zero. For example, "A BC" becomes
     * "0ABC", which gives bytes 0x0A and 0xBC. An empty string gives an empty array, and a non-hex
     * character throws NumberFormatException.
     */
    private fun toByteArray(hexStr: String): ByteArray {
        var hex = hexStr.replace(" ", "")
        if (hex.length % 2 != 0) {
            hex = "0$hex"
        }
        val bytes = ByteArray(hex.length / 2)
        for (i in bytes.indices) {
            bytes[i] = hex.substring(2 * i, 2 * i + 2).toInt(16).toByte()
        }
        return bytes
    }

    @SuppressLint("MissingPermission")
    fun release() {
        // The timer is stopped first so no notification round runs against a server that is
        // closing.
        timer.stop()
        stopAdvertising()
        // Active connections are cancelled before close() releases the server.
        _connectedDevices.forEach {
            gattServer?.cancelConnection(it)
        }
        gattServer?.close()
        gattServer = null
        // The name is restored only if startAdvertising saved it.
        if (this::originDeviceName.isInitialized) {
            bluetoothAdapter.name = originDeviceName
        }
    }

}
