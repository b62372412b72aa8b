/*
 * Runs the phone as a BLE peripheral. init reads the adapter, starts connectable advertising,
 * parses hex strings into the read value and the notify payload, opens a GATT server with one
 * characteristic and its client-config descriptor, and then starts a timer. Server callbacks
 * answer reads and writes. They also track connected devices, which are published on the main
 * thread, and track subscribed devices in registeredDevices. Notifications go out per write or, in
 * loop mode, from the timer; every event is appended to a size-capped log list. release tears
 * everything down in reverse.
 */
package cn.wandersnail.bleutility.ui.standard.peripheral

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
import android.os.ParcelUuid
import android.util.Log
import android.view.View

import androidx.lifecycle.MutableLiveData

import cn.wandersnail.bleutility.AppLog
import cn.wandersnail.bleutility.MyApplication
import cn.wandersnail.bleutility.ui.common.adapter.RealtimeLogListAdapter
import cn.wandersnail.commons.base.entity.AbstractTimer
import cn.wandersnail.commons.util.Logger
import cn.wandersnail.commons.util.StringUtils
import cn.wandersnail.internal.entity.Event
import cn.wandersnail.internal.uicommon.BaseViewModel

import com.tencent.mmkv.MMKV

import io.reactivex.android.schedulers.AndroidSchedulers

import java.util.Arrays
import java.util.UUID

import top.valvanix.blehelper.R

class PeripheralModeViewModel : BaseViewModel() {
    /**
     * Assigned only in init; stopAdvertising checks isInitialized so release is harmless before
     * init.
     */
    private lateinit var bluetoothAdapter: BluetoothAdapter
    private var gattServer: BluetoothGattServer? = null
    /**
     * Time of the last loop-mode notification round, compared with notifyDelay on each timer tick.
     */
    private var lastNotifyTime: Long = 0
    private var lastRefreshUiTime: Long = 0
    /**
     * Captured in startAdvertising and written back to the adapter in release, which checks
     * isInitialized first.
     */
    private lateinit var originDeviceName: String
    /**
     * Empty means no service UUID is placed in the advertising data.
     */
    private var adServiceUuid: String = ""
    /**
     * init replaces this with the parsed UUID before the GATT server is opened; notify looks the
     * service up by it.
     */
    private var serviceUuid: UUID = UUID.randomUUID()
    private var characteristicUuid: UUID = UUID.randomUUID()
    /**
     * Bytes returned to read requests, parsed from hex in init; writes never change it.
     */
    private var characteristicValue = byteArrayOf()
    private var notifyValue = byteArrayOf()
    /**
     * Running character count of all log contents in logs, read and changed only under
     * synchronized(this).
     */
    private var logLength = 0
    /**
     * The same callback object must be passed to stopAdvertising to stop this advertisement, so it
     * is created once.
     */
    private val advertiseCallback = getAdvertiseCallback()
    /**
     * 当前连接设备列表
     */
    private val _connectedDevices: MutableSet<BluetoothDevice> = LinkedHashSet()
    /**
     * Always assigned the _connectedDevices instance itself on the main thread, not a copy.
     */
    val connectedDevices = MutableLiveData<Set<BluetoothDevice>>(emptySet())
    val logs: ArrayList<RealtimeLogListAdapter.Item> = ArrayList()
    /**
     * Only suppresses the timer's refresh signal; logs keep being collected while paused.
     */
    val pause = MutableLiveData(false)
    val showHex = MutableLiveData(settings.showHex)
    val autoScroll = MutableLiveData(settings.autoScroll)
    val simplify = MutableLiveData(settings.simplify)
    /**
     * When true, the timer notifies every subscribed device every notifyDelay ms; when false, each
     * write from a subscribed device triggers one notification.
     */
    var notifyRespModeLoop = settings.notifyRespModeLoop
    var notifyDelay = settings.notifyDelay
    /**
     * 执行了通知特征值的订阅的设备列表
     */
    private val registeredDevices: MutableSet<BluetoothDevice> = java.util.Collections.synchronizedSet(LinkedHashSet())
    private val timer = object: AbstractTimer(false) {
        override fun onTick() {
            // With notifyDelay 1000 and lastNotifyTime 5000, a tick at 5990 skips and a tick at
            // 6000 or later sends a round.
            if (notifyRespModeLoop && System.currentTimeMillis() - lastNotifyTime >= notifyDelay) {
                lastNotifyTime = System.currentTimeMillis()
                //拷贝一份来操作
                val devices: MutableSet<BluetoothDevice> = synchronized(registeredDevices) { java.util.LinkedHashSet(registeredDevices) }
                for (device in devices) {
                    notify(device)
                }
            }
            if (isRunning && pause.value!! == false && System.currentTimeMillis() - lastRefreshUiTime >= 300) { //每300毫秒刷新一次接收界面
                lastRefreshUiTime = System.currentTimeMillis()
                // The tick runs off the main thread, so the LiveData value is set inside a
                // main-thread task.
                AndroidSchedulers.mainThread().scheduleDirect {
                    refreshUiEvent.value = Event(Unit)
                }
            }
        }
    }

    /**
     * Null logs are dropped. The list and counter are locked on this, because callers run on
     * callback and timer threads while clear runs elsewhere.
     */
    private fun addLog(log: String?, color: Int) {
        if (log == null) {
            return
        }
        synchronized(this) {
            // Oldest entries are removed until the removed length passes 50000. With 20000-char
            // entries and logLength 100010, three go (60000), leaving 40010 before the new entry
            // is added.
            if (logLength > 100000) { //日志太长了就清理一波
                var len = 0
                val iterator: MutableIterator<*> = logs.iterator()
                while (iterator.hasNext()) {
                    val item = iterator.next() as RealtimeLogListAdapter.Item
                    len += item.content.length
                    iterator.remove()
                    if (len > 50000) {
                        break
                    }
                }
                logLength -= len
            }
            // The trim happens before adding, so logLength can exceed 100000 by at most the newest
            // entry until the next call.
            logLength += log.length
            logs.add(
                RealtimeLogListAdapter.Item(
                    System.currentTimeMillis(),
                    log,
                    color
                )
            )
        }
    }

    /**
     * Fired by the timer and by clear; it carries nothing and only tells observers to redraw from
     * logs.
     */
    val refreshUiEvent = MutableLiveData<Event<Unit>>()
    /**
     * Both outcomes are only logged; a failed start does not stop the GATT server from being
     * opened.
     */
    private fun getAdvertiseCallback(): AdvertiseCallback {
        return object : AdvertiseCallback() {
            override fun onStartSuccess(settingsInEffect: AdvertiseSettings?) {
                Logger.d("SlaveModeViewModel", "BLE从机广播开启成功")
            }

            override fun onStartFailure(errorCode: Int) {
                Logger.e("SlaveModeViewModel", "BLE从机广播开启失败，错误码 = $errorCode")
            }
        }
    }

    /**
     * Decodes the stored JSON on every access, so each read gives a fresh object; a missing key
     * yields default settings.
     */
    private val settings: PeripheralModeSettings
        get() {
            val string = MMKV.defaultMMKV().decodeString("slave_mode_settings")
            return if (string == null) {
                PeripheralModeSettings()
            } else {
                MyApplication.gson.fromJson(string, PeripheralModeSettings::class.java)
            }
        }

    /**
     * These callbacks run off the main thread. The connected-device set and its LiveData are
     * therefore only touched inside main-thread tasks.
     */
    private val gattCallback = object : BluetoothGattServerCallback() {
        override fun onCharacteristicReadRequest(
            device: BluetoothDevice,
            requestId: Int,
            offset: Int,
            characteristic: BluetoothGattCharacteristic?
        ) {
            // Answers with the part of characteristicValue that starts at the requested offset.
            if (offset > characteristicValue.size) {
                gattServer?.sendResponse(device, requestId, BluetoothGatt.GATT_INVALID_OFFSET, offset, null)
            } else {
                // With a 4-byte value, offset 4 still succeeds and returns an empty array; offset
                // 5 gets GATT_INVALID_OFFSET.
                gattServer?.sendResponse(device, requestId, BluetoothGatt.GATT_SUCCESS, offset, characteristicValue.copyOfRange(offset, characteristicValue.size))
            }
            val msg = getString(R.string.read_characteristic_value)
            val log = "[${device.address}] $msg"
            val content = if (simplify.value == true) msg else log
            addLog(content, -16722364)
            AppLog.instance.log(Log.DEBUG, 0, log)
        }

        override fun onCharacteristicWriteRequest(
            device: BluetoothDevice,
            requestId: Int,
            characteristic: BluetoothGattCharacteristic?,
            preparedWrite: Boolean,
            responseNeeded: Boolean,
            offset: Int,
            value: ByteArray
        ) {
            // The received bytes are echoed back in the response at the same offset.
            if (responseNeeded) {
                gattServer?.sendResponse(device, requestId, BluetoothGatt.GATT_SUCCESS, offset, value)
            }
            // With showHex off, the raw bytes are decoded as a string with the platform default
            // charset.
            val msg = if (showHex.value!!) StringUtils.toHex(value) else String(value)
            val simplifyContent = "${getString(R.string.receive)}: $msg"
            val content = "${getString(R.string.receive)}[${device.address}]: $msg"
            addLog(
                if (simplify.value == true) simplifyContent else content,
                -16217038
            )
            AppLog.instance.log(Log.DEBUG, 0, content)
            // In loop mode, the timer handles notifications, so a write produces no extra one.
            if (registeredDevices.contains(device) && !notifyRespModeLoop) {
                notify(device)
            }
        }

        override fun onConnectionStateChange(device: BluetoothDevice, status: Int, newState: Int) {
            var content: String
            var contentSimplified: String
            // Any transition reported with a non-success status other than a disconnect is
            // ignored, including for the connected-device set and the log.
            if (status != BluetoothGatt.GATT_SUCCESS && newState != BluetoothProfile.STATE_DISCONNECTED) {
                return
            }
            when (newState) {
                BluetoothProfile.STATE_CONNECTING -> {
                    content = "[${device.address}] ${getString(R.string.connecting)}"
                    contentSimplified = getString(R.string.connecting)
                }
                BluetoothProfile.STATE_CONNECTED -> {
                    // Mutated only inside main-thread tasks, so the set itself needs no lock.
                    AndroidSchedulers.mainThread().scheduleDirect {
                        _connectedDevices.add(device)
                        connectedDevices.value = _connectedDevices
                    }
                    content = "[${device.address}] ${getString(R.string.connected)}"
                    contentSimplified = getString(R.string.connected)
                }
                BluetoothProfile.STATE_DISCONNECTING -> {
                    content = "[${device.address}] ${getString(R.string.disconnecting)}"
                    contentSimplified = getString(R.string.disconnecting)
                }
                BluetoothProfile.STATE_DISCONNECTED -> {
                    AndroidSchedulers.mainThread().scheduleDirect {
                        // The LiveData is republished only when the device was actually in the
                        // set.
                        if (_connectedDevices.remove(device)) {
                            connectedDevices.value = _connectedDevices
                        }
                    }
                    content = "[${device.address}] ${getString(R.string.disconnected)}"
                    contentSimplified = getString(R.string.disconnected)
                    // Disconnecting drops the subscription; a reconnecting client must enable
                    // notifications again before it gets any.
                    registeredDevices.remove(device)
                }
                else -> return
            }
            addLog(if (simplify.value == true) contentSimplified else content, -16777216)
            AppLog.instance.log(Log.DEBUG, 0, content)
        }

        override fun onDescriptorReadRequest(
            device: BluetoothDevice,
            requestId: Int,
            offset: Int,
            descriptor: BluetoothGattDescriptor
        ) {
            // The reported config value is derived from registeredDevices per device, not from a
            // stored descriptor value. The response offset is always 0.
            if (CLIENT_CONFIG == descriptor.uuid) {
                val value: ByteArray = if (registeredDevices.contains(device)) {
                    BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE
                } else {
                    BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE
                }
                gattServer?.sendResponse(device, requestId, BluetoothGatt.GATT_SUCCESS, 0, value)
            } else {
                // Reads of any other descriptor are rejected.
                gattServer?.sendResponse(device, requestId, BluetoothGatt.GATT_FAILURE, offset , null)
            }
        }

        override fun onDescriptorWriteRequest(
            device: BluetoothDevice,
            requestId: Int,
            descriptor: BluetoothGattDescriptor,
            preparedWrite: Boolean,
            responseNeeded: Boolean,
            offset: Int,
            value: ByteArray?
        ) {
            if (CLIENT_CONFIG == descriptor.uuid) { //配置描述符，用来启用或禁用通知
                var content = ""
                var contentSimplified: String = content
                // A value matching neither constant leaves both strings empty, so no subscription
                // change and no log happen, yet a success response is still sent.
                when {
                    Arrays.equals(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE, value) -> {
                        registeredDevices.add(device)
                        contentSimplified = getString(R.string.notification_enable)
                        content = "[${device.address}] $contentSimplified"
                    }
                    Arrays.equals(BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE, value) -> {
                        registeredDevices.remove(device)
                        contentSimplified = getString(R.string.notification_disable)
                        content = "[${device.address}] $contentSimplified"
                    }
                }
                if (contentSimplified.isNotEmpty()) {
                    addLog(if (simplify.value == true) contentSimplified else content, -33520)
                    AppLog.instance.log(Log.DEBUG, 0, content)
                }
                if (responseNeeded) {
                    gattServer?.sendResponse(device, requestId, BluetoothGatt.GATT_SUCCESS, offset , null)
                }
            } else {
                // Writes to any other descriptor are rejected when a response is expected.
                if (responseNeeded) {
                    gattServer?.sendResponse(device, requestId, BluetoothGatt.GATT_FAILURE, offset , null)
                }
            }
        }
    }

    /**
     * This depends on serviceUuid and characteristicUuid already being set, which init does just
     * before calling it.
     */
    private fun initGattServer(manager: BluetoothManager) {
        val service =
            BluetoothGattService(serviceUuid, BluetoothGattService.SERVICE_TYPE_PRIMARY)
        val characteristic = BluetoothGattCharacteristic(
            characteristicUuid,
            (BluetoothGattCharacteristic.PROPERTY_READ
                    or BluetoothGattCharacteristic.PROPERTY_WRITE
                    or BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE
                    or BluetoothGattCharacteristic.PROPERTY_NOTIFY),
            (BluetoothGattCharacteristic.PERMISSION_READ or BluetoothGattCharacteristic.PERMISSION_WRITE))
        //config描述符，用于手机端开启通知
        val notifyDescriptor = BluetoothGattDescriptor(
            CLIENT_CONFIG,
            (BluetoothGattDescriptor.PERMISSION_READ or BluetoothGattDescriptor.PERMISSION_WRITE)
        )
        // The descriptor and characteristic are attached before addService, so the service is
        // published with them.
        characteristic.addDescriptor(notifyDescriptor)
        service.addCharacteristic(characteristic)
        gattServer = manager.openGattServer(context, gattCallback)
        gattServer!!.addService(service)
    }

    /**
     * Lookups are null-tolerant when the server is not open, but the notification is still logged.
     * The false flag sends a notification rather than an indication.
     */
    private fun notify(device: BluetoothDevice) {
        val service = gattServer?.getService(serviceUuid)
        val c = service?.getCharacteristic(characteristicUuid)
        c?.value = notifyValue
        gattServer?.notifyCharacteristicChanged(device, c, false)
        val msg = if (showHex.value!!) StringUtils.toHex(notifyValue) else String(notifyValue)
        val log = "${getString(R.string.notify)}[${device.address}]: $msg"
        val simplifyLog = "${getString(R.string.notify)}: $msg"
        addLog(if (simplify.value == true) simplifyLog else log,  -13797145)
        AppLog.instance.log(Log.DEBUG, 0, log)
    }

    private fun startAdvertising() {
        val settings = AdvertiseSettings.Builder()
            .setAdvertiseMode(AdvertiseSettings.ADVERTISE_MODE_LOW_LATENCY) //广播模式: 低功耗,平衡,低延迟
            .setTxPowerLevel(AdvertiseSettings.ADVERTISE_TX_POWER_HIGH) //发射功率级别: 极低,低,中,高
            .setConnectable(true) //能否连接,广播分为可连接广播和不可连接广播
            .setTimeout(0) //最长广播时间。最多180000毫秒 value=0，将会一直广播。
            .build()
        val builder = AdvertiseData.Builder()
            .setIncludeDeviceName(true)
            .setIncludeTxPowerLevel(true)
        // An unparsable UUID string is ignored, and advertising starts without a service UUID.
        if (adServiceUuid.isNotEmpty()) {
            try {
                builder.addServiceUuid(ParcelUuid(UUID.fromString(adServiceUuid)))
            } catch (ignored: Exception) {
            }
        }
        // Stored here so that release can write this name back to the adapter.
        originDeviceName = bluetoothAdapter.name
        val advertiser: BluetoothLeAdvertiser = bluetoothAdapter.bluetoothLeAdvertiser
        advertiser.startAdvertising(settings, builder.build(), advertiseCallback)
    }

    private fun stopAdvertising() {
        if (::bluetoothAdapter.isInitialized) {
            val advertiser = bluetoothAdapter.bluetoothLeAdvertiser
            advertiser.stopAdvertising(advertiseCallback)
        }
    }

    /**
     * Spaces are removed and an odd length gets a leading zero, so "1 23" becomes "0123" and then
     * bytes 0x01, 0x23. An empty string gives an empty array, and a non-hex pair throws
     * NumberFormatException.
     */
    private fun toByteArray(value: String): ByteArray {
        var str = value
        str = str.replace(" ", "")
        if (str.length % 2 != 0) {
            str = "0$str" //补0
        }
        val data = ByteArray(str.length / 2)
        var i = 0
        var n = 0
        while (i < data.size) {
            // Values above 0x7F wrap to negative bytes, so "FF" becomes -1.
            data[i] = str.substring(n, n + 2).toInt(16).toByte()
            i++
            n += 2
        }
        return data
    }

    /**
     * The counter is reset along with the list, so the next trim starts from zero. Observers are
     * told to redraw at once.
     */
    fun clear() {
        synchronized(this) {
            logLength = 0
            logs.clear()
        }
        refreshUiEvent.value = Event(Unit)
    }

    /**
     * Advertising starts before the values and UUIDs are parsed. A bad hex or UUID string
     * therefore throws after advertising has begun, but before the server opens or the timer
     * starts.
     */
    fun init(
        adServiceUuid: String,
        serviceUuid: String,
        characteristicUuid: String,
        characteristicValue: String,
        notifyValue: String
    ) {
        val manager = context.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager
        bluetoothAdapter = manager.adapter
        this.adServiceUuid = adServiceUuid
        startAdvertising()
        //储存特征值
        this.characteristicValue = toByteArray(characteristicValue)
        this.notifyValue = toByteArray(notifyValue)
        //保存服务和特征值UUID
        this.serviceUuid = UUID.fromString(serviceUuid)
        this.characteristicUuid = UUID.fromString(characteristicUuid)
        //初始化服务端
        initGattServer(manager)
        // The timer starts last, so no tick can notify before the server exists.
        timer.start(0, 10)
    }

    fun pauseOrResume(v: View) {
        pause.value = !pause.value!!
    }

    /**
     * The timer is stopped first so no loop notification runs against a server being closed.
     */
    fun release() {
        timer.stop()
        stopAdvertising()
        for (device in _connectedDevices) {
            // Connections are only cancelled while a server is open.
            gattServer?:continue
            gattServer!!.cancelConnection(device)
        }
        gattServer?.close()
        gattServer = null
        if (::originDeviceName.isInitialized) {
            bluetoothAdapter.name = originDeviceName
        }
    }

    companion object {
        /**
         * The standard Client Characteristic Configuration descriptor UUID (0x2902), which clients
         * write to enable or disable notifications.
         */
        private val CLIENT_CONFIG = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb")
    }
}
