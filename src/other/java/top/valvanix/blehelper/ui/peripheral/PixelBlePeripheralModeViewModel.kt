/*
 * Runs the phone as a BLE peripheral. It advertises, then hosts a GATT server with one primary
 * service holding one characteristic and its client-configuration descriptor. Reads get a fixed
 * value and writes are logged. Subscribed devices get a fixed notify value, either right after
 * each write they send or, in loop mode, on a timer every notifyDelay ms. GATT callbacks and the
 * timer run off the main thread: they share registeredDevices (a copy-on-write set) and the log
 * list (locked on this object), and they post LiveData updates to the main looper. init must be
 * called once before use, and release tears everything down.
 */
package top.valvanix.blehelper.ui.peripheral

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
import android.bluetooth.le.BluetoothLeAdvertiser
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.os.ParcelUuid
import android.view.View

import androidx.lifecycle.MutableLiveData

import cn.wandersnail.commons.base.entity.AbstractTimer
import cn.wandersnail.commons.util.Logger
import cn.wandersnail.commons.util.StringUtils
import cn.wandersnail.internal.entity.Event
import cn.wandersnail.internal.uicommon.BaseViewModel

import java.util.UUID
import java.util.concurrent.CopyOnWriteArraySet

import top.valvanix.blehelper.AppResources
import top.valvanix.blehelper.BleApp
import top.valvanix.blehelper.PixelBleAppLog
import top.valvanix.blehelper.ui.common.adapter.PixelBleRealtimeLogListAdapter

@SuppressLint("MissingPermission")
class PixelBlePeripheralModeViewModel : BaseViewModel() {
    companion object {
        //客户端特征配置
        private val CLIENT_CONFIG: UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb")
    }
    /**
     * Set only in init; stopAdvertising checks isInitialized so release before init does not
     * throw.
     */
    private lateinit var bluetoothAdapter: BluetoothAdapter
    /**
     * Null until initGattServer and after release; every use goes through ?. so callbacks arriving
     * after release send nothing.
     */
    private var gattServer: BluetoothGattServer? = null
    //上次通知时间
    private var lastNotifyTime = 0L
    //上次刷新UI时间
    private var lastRefreshUiTime = 0L
    //日志总长度
    private var logLength = 0
    /**
     * Hex-parsed in init; until then reads return an empty array.
     */
    private var characteristicValue = byteArrayOf()
    /**
     * Hex-parsed in init; this is the payload of every notification.
     */
    private var notifyValue = byteArrayOf()
    private val advertiseCallback = getAdvertiseCallback()
    /**
     * Empty means the advertisement carries no service UUID.
     */
    private var adServiceUuid = ""
    /**
     * Random until init parses the given strings; notify looks the service and characteristic up
     * by these, so they must match what initGattServer registered.
     */
    private var serviceUuid = UUID.randomUUID()
    private var characteristicUuid = UUID.randomUUID()
    /**
     * Changed only inside mainHandler posts; connectedDevices is handed this same set instance,
     * not a copy.
     */
    private val _connectedDevices = mutableSetOf<BluetoothDevice>()
    val connectedDevices = MutableLiveData<Set<BluetoothDevice>>().apply { value = emptySet() }
    //日志
    val logs = arrayListOf<PixelBleRealtimeLogListAdapter.Item>()
    //是否暂停
    val pause = MutableLiveData<Boolean>().apply { value = false }
    //设备名称
    val devName = MutableLiveData<String>().apply { value = "" }
    //是否显示16进制
    val showHex = MutableLiveData<Boolean>().apply { value = getSettings().showHex }
    //是否自动滚动
    val autoScroll = MutableLiveData<Boolean>().apply { value = getSettings().autoScroll }
    //是否精简模式
    val simplify = MutableLiveData<Boolean>().apply { value = getSettings().simplify }
    //循环回复
    var notifyRespModeLoop = getSettings().notifyRespModeLoop
    //通知延迟
    var notifyDelay = getSettings().notifyDelay
    //已注册通知的设备
    private val registeredDevices = CopyOnWriteArraySet<BluetoothDevice>()
    /**
     * LiveData values must be set on the main thread, so background callbacks post through this.
     */
    private val mainHandler = Handler(Looper.getMainLooper())
    /**
     * Started by init and stopped by release; each tick handles loop-mode notifications and
     * throttled UI refreshes.
     */
    private val timer = object : AbstractTimer(false) {
        override fun onTick() {
            if (notifyRespModeLoop) {
                // With notifyDelay 500 and lastNotifyTime 1000, a tick at 1400 does nothing and
                // one at 1500 sends; the real gap can be one tick longer than notifyDelay.
                if (System.currentTimeMillis() - lastNotifyTime >= notifyDelay) {
                    lastNotifyTime = System.currentTimeMillis()
                    // The set is copied so this timer thread loops over a snapshot while binder
                    // callbacks add and remove devices.
                    val devices = LinkedHashSet(registeredDevices)
                    // Every subscribed device gets the same notifyValue in one pass.
                    for (device in devices) {
                        //先缓存到集合再通知
                        notify(device)
                    }
                }
            }
            if (isRunning) {
                //定时刷新UI
                if (!pause.value!! && System.currentTimeMillis() - lastRefreshUiTime >= 300) {
                    // Refreshes are limited to one per 300 ms, and none while paused; logs keep
                    // growing during a pause.
                    lastRefreshUiTime = System.currentTimeMillis()
                    mainHandler.post {
                        refreshUiEvent.value = Event(Unit)
                    }
                }
            }
        }
    }
    /**
     * The timer refers to this only inside onTick, so declaring it after the timer is fine.
     */
    val refreshUiEvent = MutableLiveData<Event<Unit>>()
    /**
     * Runs off the main thread; all connected devices share the same characteristic, whatever
     * argument the callbacks receive.
     */
    private val gattCallback = object : BluetoothGattServerCallback() {
        override fun onCharacteristicReadRequest(
            device: BluetoothDevice,
            requestId: Int,
            offset: Int,
            characteristic: BluetoothGattCharacteristic?,
        ) {
            // drop(offset) supports long reads: for a 30-byte value, offset 22 returns the last 8
            // bytes, and an offset past the end returns an empty array.
            gattServer?.sendResponse(device, requestId, BluetoothGatt.GATT_SUCCESS, offset, characteristicValue.drop(offset).toByteArray())
            // The screen shows only the message in simplify mode, while the saved log always keeps
            // the address.
            val msg = getString(AppResources.StringRes.read_characteristic_value)
            val logContent = "[${device.address}] $msg"
            //精简模式下不显示设备地址
            addLog(if (simplify.value == true) msg else logContent, 0xFF00D644.toInt())
            //保存日志
            PixelBleAppLog.instance.log(3, 0, logContent)
        }

        override fun onCharacteristicWriteRequest(
            device: BluetoothDevice,
            requestId: Int,
            characteristic: BluetoothGattCharacteristic?,
            preparedWrite: Boolean,
            responseNeeded: Boolean,
            offset: Int,
            value: ByteArray,
        ) {
            // Write-without-response skips this; otherwise the received bytes and offset are
            // echoed back with success.
            if (responseNeeded) {
                gattServer?.sendResponse(device, requestId, BluetoothGatt.GATT_SUCCESS, offset, value)
            }
            // Without hex, the bytes are decoded as text using the platform default charset.
            val valueStr = if (showHex.value!!) StringUtils.toHex(value) else String(value)
            val msg = "${getString(AppResources.StringRes.receive)}: $valueStr"
            val logContent = "${getString(AppResources.StringRes.receive)}[${device.address}]: $valueStr"
            //精简模式下不显示设备地址
            addLog(if (simplify.value == true) msg else logContent, 0xFF088C32.toInt())
            //保存日志
            PixelBleAppLog.instance.log(3, 0, logContent)
            // Only subscribed devices get a reply; in loop mode replies come from the timer
            // instead.
            if (registeredDevices.contains(device)) {
                //不循环回复时收到数据后通知
                if (!notifyRespModeLoop) {
                    //通知
                    notify(device)
                }
            }
        }

        // A non-zero status is neither logged nor applied to either device set.
        override fun onConnectionStateChange(device: BluetoothDevice, status: Int, newState: Int) {
            //status为0表示成功
            if (status == 0) {
                var msg: String
                var logContent = ""
                // Any other state returns early, so nothing is logged for it.
                when (newState) {
                    BluetoothProfile.STATE_CONNECTED -> {
                        mainHandler.post {
                            // The same set is reassigned so observers are notified of the change.
                            _connectedDevices.add(device)
                            connectedDevices.value = _connectedDevices
                        }
                        //已连接
                        msg = getString(AppResources.StringRes.connected)
                        logContent = "[${device.address}] $msg"
                    }

                    BluetoothProfile.STATE_CONNECTING -> {
                        //连接中
                        msg = getString(AppResources.StringRes.connecting)
                        logContent = "[${device.address}] $msg"
                    }

                    BluetoothProfile.STATE_DISCONNECTING -> {
                        //断开中
                        msg = getString(AppResources.StringRes.disconnecting)
                        logContent = "[${device.address}] $msg"
                    }

                    BluetoothProfile.STATE_DISCONNECTED -> {
                        mainHandler.post {
                            // Reassigns only when the device was really tracked, so unknown
                            // devices trigger no update.
                            if (_connectedDevices.remove(device)) {
                                connectedDevices.value = _connectedDevices
                            }
                        }
                        //已断开
                        msg = getString(AppResources.StringRes.disconnected)
                        logContent = "[${device.address}] $msg"
                        // Drops the subscription so the timer stops notifying this device; after
                        // reconnecting, the client must write the descriptor again.
                        registeredDevices.remove(device)
                    }

                    else -> return
                }
                //精简模式下不显示设备地址
                addLog(if (simplify.value == true) msg else logContent, 0xFF000000.toInt())
                // Every handled state is also saved to the persistent log with the full address.
                PixelBleAppLog.instance.log(3, 0, logContent)
            }
        }

        // Only the configuration descriptor is served; its value is built from this device's
        // subscription, not from stored bytes, and the offset is ignored.
        override fun onDescriptorReadRequest(
            device: BluetoothDevice,
            requestId: Int,
            offset: Int, descriptor: BluetoothGattDescriptor,
        ) {
            if (CLIENT_CONFIG == descriptor.uuid) {
                val returnValue = if (registeredDevices.contains(device)) {
                    BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE
                } else {
                    BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE
                }
                gattServer?.sendResponse(
                    device,
                    requestId,
                    BluetoothGatt.GATT_SUCCESS,
                    0, returnValue
                )
            } else {
                // Reads of any other descriptor fail.
                gattServer?.sendResponse(
                    device,
                    requestId,
                    BluetoothGatt.GATT_FAILURE,
                    offset, null
                )
            }
        }

        // Subscriptions are tracked per device in registeredDevices rather than in the descriptor
        // itself.
        override fun onDescriptorWriteRequest(
            device: BluetoothDevice,
            requestId: Int,
            descriptor: BluetoothGattDescriptor,
            preparedWrite: Boolean, responseNeeded: Boolean, offset: Int, value: ByteArray?,
        ) {
            if (CLIENT_CONFIG == descriptor.uuid) {
                var msg = ""
                var logContent = ""
                // contentEquals tolerates null; a null value or any other bytes (such as an
                // indication request) changes nothing and logs nothing, yet still gets a success
                // response.
                if (BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE.contentEquals(value)) {
                    //启用通知
                    registeredDevices.add(device)
                    msg = getString(AppResources.StringRes.notification_enable)
                    logContent = "[${device.address}] $msg"
                } else if (BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE .contentEquals(value)) {
                    //取消通知
                    registeredDevices.remove(device)
                    msg = getString(AppResources.StringRes.notification_disable)
                    logContent = "[${device.address}] $msg"
                }
                // Logs only when the write enabled or disabled notifications.
                if (msg.isNotEmpty()) {
                    addLog(if (simplify.value == true) msg else logContent, 0xFFFF7D10.toInt())
                    PixelBleAppLog.instance.log(3, 0, logContent)
                }
                if (responseNeeded) {
                    gattServer?.sendResponse(
                        device,
                        requestId,
                        BluetoothGatt.GATT_SUCCESS,
                        offset, null
                    )
                }
            } else {
                // Writes to other descriptors are refused.
                if (responseNeeded) {
                    gattServer?.sendResponse(
                        device,
                        requestId,
                        BluetoothGatt.GATT_FAILURE,
                        offset, null
                    )
                }
            }
        }
    }

    /**
     * Keeps about 100,000 logged characters: once over that, the oldest items are dropped until
     * more than 50,000 characters are gone. With 20,000-character items and logLength 100,010,
     * three items go and logLength becomes 40,010 before the new text is added. Trimming runs
     * before adding, so the total can go over the limit by one entry.
     */
    private fun addLog(text: String?, color: Int) {
        if (text == null) return
        synchronized(this) {
            if (logLength > 100_000) {
                val iterator = logs.iterator()
                var delLength = 0
                while (iterator.hasNext()) {
                    val item = iterator.next()
                    delLength += item.content.length
                    iterator.remove()
                    if (delLength > 50_000) {
                        break
                    }
                }
                logLength -= delLength
            }
            logLength += text.length
            logs.add(PixelBleRealtimeLogListAdapter.Item(System.currentTimeMillis(), text, color))
        }
    }

    /**
     * Built once into a field; stopAdvertising must pass this same instance, because the
     * advertiser identifies the advertisement by its callback.
     */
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

    /**
     * Settings are stored as JSON in MMKV; a missing key gives defaults. Each call decodes afresh.
     */
    private fun getSettings(): PixelBlePeripheralModeSettings {
        val json = BleApp.mmkv().decodeString("slave_mode_settings")
        return if (json == null) {
            PixelBlePeripheralModeSettings()
        } else {
            BleApp.gson.fromJson(json, PixelBlePeripheralModeSettings::class.java)
        }
    }

    /**
     * The characteristic allows read, write, write-without-response and notify. The service must
     * be fully built before addService, and the callback is attached when the server opens.
     */
    private fun initGattServer(bluetoothManager: BluetoothManager) {
        val gattService = BluetoothGattService(serviceUuid, BluetoothGattService.SERVICE_TYPE_PRIMARY)
        val gattCharacteristic = BluetoothGattCharacteristic(
            characteristicUuid,
            //读写权限
            BluetoothGattCharacteristic.PROPERTY_READ or BluetoothGattCharacteristic.PROPERTY_WRITE or
                    //写权限2
                    BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE or
                    //通知权限
                    BluetoothGattCharacteristic.PROPERTY_NOTIFY,
            //具有读权限
            BluetoothGattCharacteristic.PERMISSION_READ or
                    //有写权限
                    BluetoothGattCharacteristic.PERMISSION_WRITE
        )
        //添加一个descriptor
        gattCharacteristic.addDescriptor(
            BluetoothGattDescriptor(
                CLIENT_CONFIG,
                //可读可写
                BluetoothGattDescriptor.PERMISSION_READ or BluetoothGattDescriptor.PERMISSION_WRITE
            )
        )
        //添加服务
        gattService.addCharacteristic(gattCharacteristic)
        gattServer = bluetoothManager.openGattServer(context, gattCallback)
        gattServer!!.addService(gattService)
    }

    /**
     * The characteristic value is overwritten with notifyValue, then sent as a notification
     * without confirmation (confirm false). The send is logged regardless of its result.
     */
    private fun notify(device: BluetoothDevice) {
        val gattService = gattServer?.getService(serviceUuid)
        val gattCharacteristic = gattService?.getCharacteristic(characteristicUuid)
        gattCharacteristic?.value = notifyValue
        //通知
        gattServer?.notifyCharacteristicChanged(
            device,
            gattCharacteristic, false
        )
        val valueStr = if (showHex.value!!) StringUtils.toHex(notifyValue) else String(notifyValue)
        val msg = "${getString(AppResources.StringRes.notify)}: $valueStr"
        val logContent = "${getString(AppResources.StringRes.notify)}[${device.address}]: $valueStr"
        //精简模式下不显示设备地址
        addLog(if (simplify.value == true) msg else logContent, 0xFF2D78E7.toInt())
        //保存日志
        PixelBleAppLog.instance.log(3, 0, logContent)
    }

    /**
     * Advertises connectable, low-latency and high-power; timeout 0 means it runs until
     * stopAdvertising.
     */
    private fun startAdvertising() {
        val advSetting = AdvertiseSettings.Builder()
            //广播模式: 低延迟
            .setAdvertiseMode(AdvertiseSettings.ADVERTISE_MODE_LOW_LATENCY)
            //发射功率级别: 高
            .setTxPowerLevel(AdvertiseSettings.ADVERTISE_TX_POWER_HIGH)
            //可连接
            .setConnectable(true)
            //广播时长. 0为不停止
            .setTimeout(0)
            .build()

        //广播数据
        val builder = AdvertiseData.Builder()
            //包含蓝牙名称
            .setIncludeDeviceName(true)
            //包含发射功率级别
            .setIncludeTxPowerLevel(true)
        // An invalid UUID string is ignored, and advertising goes ahead without it.
        if (adServiceUuid.isNotEmpty()) {
            try {
                builder.addServiceUuid(ParcelUuid(UUID.fromString(adServiceUuid)))
            } catch (e: Exception) {
                //uuid格式错误
            }
        }

        val adData = builder.build()

        //开启广播(广播设置, 广播数据, 回调)
        val adapter: BluetoothLeAdvertiser? = bluetoothAdapter.bluetoothLeAdvertiser
        // The advertiser is null when Bluetooth is off or BLE advertising is unsupported; then
        // nothing starts and the callback is not called.
        adapter?.startAdvertising(advSetting, adData, advertiseCallback)
    }

    private fun stopAdvertising() {
        if (this::bluetoothAdapter.isInitialized) {
            val adapter = bluetoothAdapter.bluetoothLeAdvertiser
            adapter?.stopAdvertising(advertiseCallback)
        }
    }

    /**
     * Parses hex text: spaces are removed and odd lengths get a leading 0, so "A 1F3" gives A1 F3
     * and "1F3" gives 01 F3. Empty text gives an empty array, and non-hex characters throw
     * NumberFormatException to the caller of init.
     */
    private fun toByteArray(str: String): ByteArray {
        var str = str
        str = str.replace(" ", "")
        if (str.length % 2 != 0) {
            str = "0$str"
        }
        //一个byte为8位，可用两个十六进制位表示
        val byteArray = ByteArray(str.length / 2)
        for (i in byteArray.indices) {
            val subStr = str.substring(2 * i, 2 * i + 2)
            byteArray[i] = subStr.toInt(16).toByte()
        }
        return byteArray
    }

    /**
     * Sets LiveData directly, so this must be called on the main thread.
     */
    fun clear() {
        synchronized(this) {
            logLength = 0
            logs.clear()
        }
        refreshUiEvent.value = Event(Unit)
    }

    /**
     * Advertising starts before the values and UUIDs are parsed. A malformed hex value or UUID
     * string throws after advertising is already on, and before the GATT server opens.
     */
    fun init(
        adServiceUuid: String,
        serviceUuid: String,
        characteristicUuid: String,
        characteristicValue: String,
        notifyValue: String,
    ) {
        val bluetoothManager = context.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager
        val bluetoothAdapter = bluetoothManager.adapter
        this.bluetoothAdapter = bluetoothAdapter
        // The adapter name can be null, which shows as an empty name.
        devName.value = bluetoothAdapter.name ?: ""
        this.adServiceUuid = adServiceUuid
        startAdvertising()
        this.characteristicValue = this.toByteArray(characteristicValue)
        this.notifyValue = this.toByteArray(notifyValue)
        this.serviceUuid = UUID.fromString(serviceUuid)
        this.characteristicUuid = UUID.fromString(characteristicUuid)
        initGattServer(bluetoothManager)
        timer.start(0L, 10L)
    }

    /**
     * The view argument is unused; pausing only stops UI refresh ticks, while logging and
     * notifications continue.
     */
    fun pauseOrResume(v: View) {
        pause.value = !pause.value!!
    }

    /**
     * The timer stops first so no notification is sent to a closing server; then advertising
     * stops, each connected device is disconnected, and the server is closed and cleared.
     */
    fun release() {
        timer.stop()
        stopAdvertising()
        for (device in _connectedDevices) {
            gattServer?.cancelConnection(device)
        }
        gattServer?.close()
        gattServer = null
    }
}
