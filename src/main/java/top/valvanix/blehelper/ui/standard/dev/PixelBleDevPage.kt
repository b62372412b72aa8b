/*
 * Ties one BLE device page to the EasyBLE event stream and splits the work across three nested
 * cells: LogCell builds a capped, filterable text log with packet and byte counters, ServiceCell
 * builds the service/characteristic list and restores remembered notify, indicate and write
 * choices, and WriteCell encodes user input and sends it on a background thread, once or in a
 * loop. The outer page registers itself as the single observer, drops events for any other device
 * and forwards the rest to the cells. The cells share the page's connection, its device address
 * and its visibility flag. Setting device must come before connecting, since it starts loading the
 * persisted choices that ServiceCell applies when services are discovered.
 */
package top.valvanix.blehelper.ui.standard.dev

import android.content.Context
import android.graphics.Color
import android.os.Handler
import android.os.HandlerThread
import android.os.Looper
import androidx.collection.ArraySet
import androidx.core.content.ContextCompat
import cn.wandersnail.ble.Connection
import cn.wandersnail.ble.ConnectionState
import cn.wandersnail.ble.Device
import cn.wandersnail.ble.EasyBLE
import cn.wandersnail.ble.EventObserver
import cn.wandersnail.ble.Request
import cn.wandersnail.ble.RequestBuilderFactory
import cn.wandersnail.ble.RequestType
import cn.wandersnail.ble.WriteOptions
import cn.wandersnail.commons.base.AppHolder
import cn.wandersnail.commons.poster.RunOn
import cn.wandersnail.commons.poster.ThreadMode
import cn.wandersnail.commons.util.StringUtils
import cn.wandersnail.commons.util.ToastUtils
import java.nio.charset.Charset
import java.util.Locale
import java.util.UUID
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import top.valvanix.blehelper.BleApp
import top.valvanix.blehelper.R
import top.valvanix.blehelper.data.local.DataSourceManager
import top.valvanix.blehelper.data.local.Result
import top.valvanix.blehelper.data.local.entity.LastIndicateCharacteristic
import top.valvanix.blehelper.data.local.entity.LastNotifyCharacteristic
import top.valvanix.blehelper.data.local.entity.LastWriteCharacteristic
import top.valvanix.blehelper.data.local.entity.WriteHistory2
import top.valvanix.blehelper.data.local.source.LastIndicateCharacteristicDataSource
import top.valvanix.blehelper.data.local.source.LastNotifyCharacteristicDataSource
import top.valvanix.blehelper.data.local.source.LastWriteCharacteristicDataSource
import top.valvanix.blehelper.entity.BleDevice
import top.valvanix.blehelper.entity.ServiceItem
import top.valvanix.blehelper.exception.PixelBleFormatException
import top.valvanix.blehelper.model.PixelBleBleConnConfigMgr
import top.valvanix.blehelper.ui.common.adapter.PixelBleBleServiceListAdapter
import top.valvanix.blehelper.ui.common.adapter.PixelBleRealtimeLogListAdapter
import java.util.ArrayList

/**
 * Observer that the library calls on its own threads unless a method is marked to run on the main
 * thread; each handler first compares the event's device with this page's device and then forwards
 * to the cells.
 */
class PixelBleDevPage : EventObserver {
    /**
     * Every assignment, including the one in onConnectionStateChanged, relaunches
     * ServiceCell.initialize, which reloads the remembered write, notify and indicate
     * characteristics for the device address.
     */
    var device: BleDevice? = null
        set(value) {
            field = value
            serviceCell.initialize()
        }
    private var connection: Connection? = null
    /**
     * Set by pause and resume; ServiceCell.onRequestFailed reads it so that failure toasts appear
     * only while the page is shown.
     */
    private var isVisible = false

    /**
     * The cells are created before the init block runs and each holds a reference back to this
     * page for its connection, context and data sources.
     */
    val writeCell = WriteCell(this)
    val logCell = LogCell(this)
    val serviceCell = ServiceCell(this)
    var selectedPageItem = 0

    val lastWriteDataSource: LastWriteCharacteristicDataSource = DataSourceManager.lastWriteCharacteristicDataSource
    val lastNotifyDataSource: LastNotifyCharacteristicDataSource = DataSourceManager.lastNotifyCharacteristicDataSource
    val lastIndicateDataSource: LastIndicateCharacteristicDataSource = DataSourceManager.lastIndicateCharacteristicDataSource
    /**
     * Prefers the top activity so that resources and colours resolve against it, and falls back to
     * the application instance when no activity is tracked.
     */
    private val context: Context
        get() {
            return AppHolder.getInstance().topActivity ?: BleApp.instance
        }

    /**
     * Registration lasts until destroy; without that call the library keeps delivering events to
     * this page.
     */
    init {
        EasyBLE.getInstance().registerObserver(this)
    }

    /**
     * Does nothing before connect has produced a connection; the REQUEST_MTU tag is what lets
     * LogCell.onMtuChanged and LogCell.onRequestFailed recognise the result of this request.
     */
    fun changeMtu(mtu: Int) {
        val connection = connection ?: return
        connection.execute(RequestBuilderFactory().getChangeMtuBuilder(mtu).setTag(REQUEST_MTU).build())
    }

    /**
     * Reuses the existing connection only while its device is connected; otherwise asks the
     * library for a new one with the shared configuration, and throws if device has not been set.
     */
    fun connect() {
        val connection = this.connection
        if (connection != null && connection.device.isConnected) {
            return
        }
        this.connection = EasyBLE.getInstance()
            .connect(device!!, PixelBleBleConnConfigMgr.connectionConfig, null)
    }

    /**
     * Stops the write thread first, then unregisters so no further events reach the cells.
     */
    fun destroy() {
        writeCell.destroy()
        EasyBLE.getInstance().unregisterObserver(this)
    }

    fun getConnection(): Connection? {
        return connection
    }

    /**
     * Incoming notifications and indications go only to the log; ServiceCell does not store pushed
     * values.
     */
    override fun onCharacteristicChanged(
        device: Device,
        service: UUID,
        characteristic: UUID,
        value: ByteArray
    ) {
        if (device != this.device) {
            return
        }
        logCell.onCharacteristicChanged(device, service, characteristic, value)
    }

    /**
     * ServiceCell stores the read value in its list row before LogCell logs it.
     */
    @RunOn(ThreadMode.MAIN)
    override fun onCharacteristicRead(request: Request, value: ByteArray) {
        if (request.device != device) {
            return
        }
        serviceCell.onCharacteristicRead(request, value)
        logCell.onCharacteristicRead(request, value)
    }

    override fun onCharacteristicWrite(request: Request, value: ByteArray) {
        if (request.device != device) {
            return
        }
        logCell.onCharacteristicWrite(request, value)
    }

    override fun onConnectTimeout(device: Device, status: Int) {
        if (device != this.device) {
            return
        }
        logCell.onConnectTimeout(device, status)
    }

    @RunOn(ThreadMode.MAIN)
    override fun onConnectionError(device: Device, status: Int) {
        if (device != this.device) {
            return
        }
        logCell.onConnectionError(device, status)
    }

    /**
     * Runs on the main thread because ServiceCell and WriteCell update list data and UI callbacks
     * from here.
     */
    @RunOn(ThreadMode.MAIN)
    override fun onConnectionStateChanged(device: Device) {
        if (device != this.device) {
            return
        }
        val bleDevice = device as BleDevice
        // Reassigning goes through the setter, so every state change also reloads the persisted
        // characteristic choices.
        this.device = bleDevice
        // ServiceCell runs first so that on discovery a remembered write characteristic is
        // selected in WriteCell before WriteCell reads its write type in the call below.
        serviceCell.onConnectionStateChanged(device)
        when (bleDevice.connectionState) {
            ConnectionState.CONNECTING, ConnectionState.SERVICE_DISCOVERED -> {
            }
            ConnectionState.DISCONNECTED -> {}
            ConnectionState.RELEASED -> {
            }
            ConnectionState.CONNECTED -> {
            }
            ConnectionState.SCANNING_FOR_RECONNECTION -> {}
            ConnectionState.SERVICE_DISCOVERING -> {}
        }
        logCell.onConnectionStateChanged(device)
        writeCell.onConnectionStateChanged(device)

    }

    @RunOn(ThreadMode.MAIN)
    override fun onIndicationChanged(request: Request, enabled: Boolean) {
        if (request.device != device) {
            return
        }
        serviceCell.onIndicationChanged(request, enabled)
        logCell.onIndicationChanged(request, enabled)
    }

    override fun onMtuChanged(request: Request, mtu: Int) {
        if (request.device != device) {
            return
        }
        logCell.onMtuChanged(request, mtu)
    }

    @RunOn(ThreadMode.MAIN)
    override fun onNotificationChanged(request: Request, enabled: Boolean) {
        if (request.device != device) {
            return
        }
        serviceCell.onNotificationChanged(request, enabled)
        logCell.onNotificationChanged(request, enabled)
    }

    /**
     * Both cells react: ServiceCell may toast, LogCell records the failure and updates the failure
     * counters.
     */
    @RunOn(ThreadMode.MAIN)
    override fun onRequestFailed(request: Request, status: Int, obj: Any?) {
        if (request.device != device) {
            return
        }
        serviceCell.onRequestFailed(request, status, obj)
        logCell.onRequestFailed(request, status, obj)
    }

    /**
     * Turns off auto reconnect while the page is hidden.
     */
    fun pause() {
        isVisible = false
        connection?.connectionConfiguration?.setAutoReconnect(false)
    }

    /**
     * Restores the user's configured auto-reconnect choice when the page is shown again.
     */
    fun resume() {
        isVisible = true
        connection?.connectionConfiguration?.setAutoReconnect(PixelBleBleConnConfigMgr.isAutoReconnect)
    }

    /**
     * Collects human-readable log entries and traffic counters for the page; UI code reads logs
     * and the counters directly.
     */
    class LogCell(private val page: PixelBleDevPage) : EventObserver {
        val logs: ArrayList<PixelBleRealtimeLogListAdapter.Item> = ArrayList()
        var autoScroll = true
        var keyword = ""
        /**
         * Receive counters grow on every notification, success counters on every completed write,
         * fail counters on every failed write; clearCount resets all six.
         */
        var receivePackageCount = 0
        var receiveByteCount = 0
        var successPackageCount = 0
        var successByteCount = 0
        var failPackageCount = 0
        var failByteCount = 0
        var pause = false
        /**
         * Either the literal "hex" or a charset name passed to Charset.forName when showing
         * received or read bytes.
         */
        var showEncoding: String = "hex"
        var showWrite: Boolean = true
        var showReceiveSetting = true
        var hideSrcAndDest = false
        /**
         * Running total of characters held in logs, used by addLog to decide when to trim.
         */
        private var logLength = 0

        override fun onCharacteristicChanged(
            device: Device,
            serviceUuid: UUID,
            characteristicUuid: UUID,
            value: ByteArray
        ) {
            // Counted before the keyword filter, so packets hidden by the filter still appear in
            // the totals.
            receivePackageCount++
            receiveByteCount += value.size
            val content = if(showEncoding == "hex") StringUtils.toHex(value) else String(value, Charset.forName(showEncoding))
            // Case-insensitive match on the already rendered text, so with hex display the keyword
            // is matched against the hex string.
            if(keyword.isNotEmpty()) {
                if(!content.contains(keyword, true)) return
            }
            // With source and destination hidden the entry keeps only the payload and is marked as
            // received (send = false); otherwise it carries the first eight characters of the
            // characteristic UUID.
            if (hideSrcAndDest) {
                addLog(content, 0xFF088C32.toInt(), false)
            } else {
                addLog("[${substringUuid(characteristicUuid)}] Notify: \"${content}\"", 0xFF088C32.toInt())
            }
        }

        override fun onCharacteristicRead(request: Request, value: ByteArray) {
            val content = if(showEncoding == "hex") StringUtils.toHex(value) else String(value, Charset.forName(showEncoding))
            if (hideSrcAndDest) {
                addLog(content, 0xFFFF7D10.toInt(), false)
            } else {
                addLog(
                    "[${substringUuid(request.characteristic)}] ${getString(R.string.read_success)}: \"${content}\"",
                    0xFF00D644.toInt()
                )
            }
        }

        override fun onCharacteristicWrite(request: Request, value: ByteArray) {
            // Counted even when showWrite hides the entry.
            successPackageCount++
            successByteCount += value.size
            if(showWrite) {
                // The request tag carries the encoding WriteCell used for this write, so the log
                // shows the data in the form it was typed in; "hex" gives a hex string, anything
                // else is treated as a charset name.
                val content = if(request.tag == "hex") StringUtils.toHex(value) else String(value, Charset.forName(request.tag!!))
                if (hideSrcAndDest) {
                    addLog(content, 0xFF2D78E7.toInt(), true)
                } else {
                    addLog(
                        "[${substringUuid(request.characteristic)}] ${getString(R.string.success_write)}: \"${content}\"",
                        0xFF2D78E7.toInt()
                    )
                }
            }
        }

        /**
         * Status 0, 1 and 2 each select their own message; any other value logs the unknown-error
         * text.
         */
        override fun onConnectTimeout(device: Device, status: Int) {
            val resId =
                when (status) {
                    0 -> R.string.connect_timeout_cannot_discover_device
                    1 -> R.string.connect_timeout_cannot_connect
                    2 -> R.string.connect_timeout_discover_services
                    else -> R.string.connect_timeout_unknown_error
                }
            addLog(getString(resId), ContextCompat.getColor(page.context, R.color.errorColor))
        }

        override fun onConnectionError(device: Device, status: Int) {
            // Logs a fixed message followed by the raw status code in the error colour.
            addLog("连接错误，状态码：${status}", ContextCompat.getColor(page.context, R.color.errorColor))
        }

        override fun onConnectionStateChanged(device: Device) {
            // Every state maps to one message; RELEASED, and anything not listed, falls to the
            // released text.
            val resId = when (device.connectionState) {
                ConnectionState.DISCONNECTED -> R.string.disconnected
                ConnectionState.CONNECTING -> R.string.connecting
                ConnectionState.CONNECTED -> R.string.connected_not_discover
                ConnectionState.SERVICE_DISCOVERING -> R.string.connected_discovering
                ConnectionState.SERVICE_DISCOVERED -> R.string.connected_discovered
                ConnectionState.SCANNING_FOR_RECONNECTION -> R.string.scanning
                else -> R.string.connection_released
            }
            addLog(getString(resId), Color.BLACK)
        }

        override fun onIndicationChanged(request: Request, enabled: Boolean) {
            val res = if (enabled) R.string.indication_enabled else R.string.indication_disabled
            val content = getString(res)
            if (hideSrcAndDest) {
                addLog(content, 0xFFFF7D10.toInt())
            } else {
                addLog("[${substringUuid(request.characteristic)}] ${content}", 0xFFFF7D10.toInt())
            }
        }

        /**
         * MTU changes from requests without the REQUEST_MTU tag are not logged.
         */
        override fun onMtuChanged(request: Request, mtu: Int) {
            if (request.tag == REQUEST_MTU) {
                val string =
                    page.context.getString(R.string.mtu_change_success_pattern, mtu)
                addLog(string, 0xFFFF7D10.toInt())
            }
        }

        override fun onNotificationChanged(request: Request, enabled: Boolean) {
            val res = if (enabled) R.string.notification_enable else R.string.notification_disable
            val content = getString(res)
            if (hideSrcAndDest) {
                addLog(content, 0xFFFF7D10.toInt())
            } else {
                addLog("[${substringUuid(request.characteristic)}] ${content}", 0xFFFF7D10.toInt())
            }
        }

        override fun onRequestFailed(request: Request, status: Int, obj: Any?) {
            val content: String
            val color = ContextCompat.getColor(page.context, R.color.errorColor)
            // Write failures update the fail counters; other request types only produce a message.
            if (request.type == RequestType.WRITE_CHARACTERISTIC) {
                failPackageCount++
                failByteCount += (if(obj is ByteArray) obj.size else 0)
                if(obj !is ByteArray) return
                // Decodes the failed payload with the encoding stored in the request tag, the same
                // rule onCharacteristicWrite uses.
                val msg = if(request.tag=="hex") StringUtils.toHex(obj) else String(obj, Charset.forName(request.tag!!))
                content = "[${substringUuid(request.characteristic)}] ${getString(R.string.write_failed)}: \"${msg}\""
            } else {
                var res = 0
                // An MTU failure from changeMtu is shown both as a toast and in the log.
                if (request.tag == REQUEST_MTU && request.type == RequestType.CHANGE_MTU) {
                    res = R.string.mtu_request_failed
                    ToastUtils.showShort(res)
                } else if (request.type == RequestType.READ_CHARACTERISTIC) {
                    res = R.string.characteristic_read_failed
                } else if (request.type == RequestType.SET_NOTIFICATION) {
                    res = R.string.notification_oper_failed
                } else if (request.type == RequestType.SET_INDICATION) {
                    res = R.string.indication_oper_failed
                } else return
                content = getString(res)
            }
            addLog(content, color)
        }

        /**
         * Appends an entry under the cell's lock; when the stored text exceeds 1,000,000
         * characters the oldest entries are dropped first.
         */
        private fun addLog(content: String?, color: Int, send: Boolean? = null) {
            if(content == null) return
            synchronized(this) {
                // Trimming is checked before the new entry is added, so the total can briefly pass
                // the limit by one entry.
                if (logLength > 1000000) {
                    var count = 0
                    val iterator = logs.iterator()
                    while (iterator.hasNext()) {
                        count += iterator.next().content.length
                        iterator.remove()
                        // Removal stops at the first entry that pushes the removed total over
                        // 500,000; with 100-character entries and logLength 1,000,050, 5,001
                        // entries (500,100 characters) go and logLength becomes 499,950 before the
                        // new text is added.
                        if (count > 500000) {
                            break
                        }
                    }
                    logLength -= count
                }
                logLength += content.length
                PixelBleRealtimeLogListAdapter.Item(System.currentTimeMillis(), content, color).apply {
                    // send stays null for entries that are neither a received payload nor a
                    // written payload.
                    this.send = send
                }.apply { logs.add(this) }
            }
        }

        private fun getString(i: Int) = page.context.getString(i)

        /**
         * Short UUID label for log lines, e.g. "0000ffe1-0000-1000-8000-00805f9b34fb" becomes
         * "0000ffe1"; a null UUID prints "null".
         */
        private fun substringUuid(uuid: UUID?): String {
            return uuid?.toString()?.substring(0, 8)?: "null"
        }

        /**
         * Takes the same lock as addLog so trimming and clearing cannot interleave.
         */
        fun clear() {
            synchronized(this) {
                logLength = 0
                logs.clear()
            }
        }

        /**
         * Resets the counters without touching the stored log entries.
         */
        fun clearCount() {
            receivePackageCount = 0
            receiveByteCount = 0

            successPackageCount = 0
            successByteCount = 0

            failPackageCount = 0
            failByteCount = 0
        }
    }

    /**
     * Owns the flat list of service and characteristic rows, keeps per-row notify, indicate and
     * value state in step with library results, and persists which characteristics the user chose.
     */
    class ServiceCell(private val page: PixelBleDevPage) : EventObserver {
        /**
         * Loaded by initialize and replaced by onWriteCharacteristicSelected; listServices uses it
         * to reselect the write target after discovery.
         */
        var lastWriteCharacteristic: LastWriteCharacteristic? = null
            private set
        val hidUuids = arrayOf(
            UUID.fromString("00002A4A-0000-1000-8000-00805F9B34FB"),
            UUID.fromString("00002A4B-0000-1000-8000-00805F9B34FB"),
            UUID.fromString("00002A4C-0000-1000-8000-00805F9B34FB"),
            UUID.fromString("00002A4D-0000-1000-8000-00805F9B34FB")
        )
        /**
         * Stays true until a discovery produces at least one row; afterwards discoveries re-enable
         * subscriptions on the existing rows instead of rebuilding them.
         */
        private var connectInFirstTime = true
        private val lastNotifyCharas = ArrayList<LastNotifyCharacteristic>()
        private val lastIndicateCharas = ArrayList<LastIndicateCharacteristic>()
        /**
         * Service rows and their characteristic rows are stored in one list, each service row
         * directly followed by its characteristics.
         */
        val itemList = ArrayList<ServiceItem>()
        /**
         * UI hooks: one for redrawing the list, one for reporting the UUID of an automatically
         * selected write characteristic.
         */
        var onDataSetChangeCallback: (() -> Unit)? = null
        var onWriteCharacteristicSelectedCallback: ((UUID) -> Unit)? = null

        /**
         * Finds the row whose string form equals the read request's tag; if none matches the value
         * is dropped but the list still refreshes.
         */
        override fun onCharacteristicRead(request: Request, value: ByteArray) {
            val item =
                itemList.firstOrNull { request.tag == it.toString() }
            item?.value = value
            onDataSetChangeCallback?.invoke()
        }

        override fun onConnectionStateChanged(device: Device) {
            if (device.connectionState == ConnectionState.SERVICE_DISCOVERED) {
                listServices(device)
            }
        }

        /**
         * Rows are matched by the "serviceUuid-characteristicUuid" tag that listServices puts on
         * its subscription requests.
         */
        override fun onIndicationChanged(request: Request, enabled: Boolean) {
            val item = itemList.firstOrNull {
                request.tag == "${it.service?.uuid}-${it.characteristic?.uuid}"
            }
            item?.indication = enabled
            onDataSetChangeCallback?.invoke()
            // Enabling an indication clears the row's notify flag and swaps the stored record from
            // notify to indicate, so the two are not both remembered for the same characteristic
            // by these handlers.
            if (enabled) {
                item?.notification = false
                val chara = LastIndicateCharacteristic(request.device.address).apply {
                    service = request.service!!
                    characteristic = request.characteristic!!
                }
                MainScope().launch {
                    page.lastIndicateDataSource.insert(chara)
                    page.lastNotifyDataSource.deleteItem(request.device.address, request.service!!, request.characteristic!!)
                }
            } else {
                MainScope().launch {
                    page.lastIndicateDataSource.deleteItem(request.device.address, request.service!!, request.characteristic!!)
                }
            }
        }

        /**
         * Mirror of onIndicationChanged with the roles of notify and indicate swapped.
         */
        override fun onNotificationChanged(request: Request, enabled: Boolean) {
            val item = itemList.firstOrNull {
                request.tag == "${it.service?.uuid}-${it.characteristic?.uuid}"
            }
            item?.notification = enabled
            onDataSetChangeCallback?.invoke()
            if (enabled) {
                item?.indication = false
                val chara = LastNotifyCharacteristic(request.device.address).apply {
                    service = request.service!!
                    characteristic = request.characteristic!!
                }
                MainScope().launch {
                    page.lastNotifyDataSource.insert(chara)
                    page.lastIndicateDataSource.deleteItem(request.device.address, request.service!!, request.characteristic!!)
                }
            } else {
                MainScope().launch {
                    page.lastNotifyDataSource.deleteItem(request.device.address, request.service!!, request.characteristic!!)
                }
            }
        }

        /**
         * Shows a toast only while the page is visible and only for the four request types listed;
         * other failures are left to LogCell.
         */
        override fun onRequestFailed(request: Request, status: Int, obj: Any?) {
            if (!page.isVisible) return
            val result = when (request.type) {
                RequestType.SET_NOTIFICATION -> {
                    R.string.notification_oper_failed
                }
                RequestType.SET_INDICATION -> {
                    R.string.indication_oper_failed
                }
                RequestType.READ_CHARACTERISTIC -> {
                    R.string.characteristic_read_failed
                }
                RequestType.READ_DESCRIPTOR -> {
                    R.string.descriptor_read_failed
                }
                else -> return
            }
            ToastUtils.showShort(result)
        }

        /**
         * Called on each SERVICE_DISCOVERED state: builds or refreshes the rows, re-subscribes
         * remembered characteristics, expands relevant services and reselects the last write
         * characteristic.
         */
        private fun listServices(device: Device) {
            // Collects UUIDs of services that contain the remembered write characteristic or a
            // remembered notify or indicate characteristic; those service rows are expanded below.
            val services = ArraySet<UUID>()
            val connection = EasyBLE.getInstance().getConnection(device)
            // With no connection nothing is built and connectInFirstTime stays true.
            if (connectInFirstTime) {
                if (connection != null) {
                    connection.gatt?.services?.let { servs ->
                        var id = 0
                        for (bluetoothGattService in servs) {
                            // Services and characteristics share one id counter: service 0, its
                            // two characteristics 1 and 2, the next service 3, and so on, each row
                            // with a unique id and the parent's id as its second value.
                            val serviceId = id++
                            itemList.add(
                                ServiceItem(serviceId, 0, 0, false, true, bluetoothGattService, null)
                            )
                            bluetoothGattService.characteristics.forEach { chara ->
                                val item =
                                    ServiceItem(id, serviceId, 1, false, false, bluetoothGattService, chara)
                                // Only marks the service for expansion; actual selection of the
                                // write characteristic happens after the loop.
                                if (bluetoothGattService.uuid == lastWriteCharacteristic?.service) {
                                    if (chara.uuid == lastWriteCharacteristic?.characteristic) {
                                        services.add(bluetoothGattService.uuid)
                                    }
                                }
                                lastNotifyCharas.forEach {
                                    if (bluetoothGattService.uuid == it.service && chara.uuid == it.characteristic) {
                                        services.add(bluetoothGattService.uuid)
                                        // A remembered notification is only re-enabled when the
                                        // characteristic's property string still contains NOTIFY;
                                        // the request tag lets onNotificationChanged find the row.
                                        if (PixelBleBleServiceListAdapter.getPropertiesString(item).contains("NOTIFY")) {
                                            connection.execute(
                                                RequestBuilderFactory().getSetNotificationBuilder(
                                                    item.service!!.uuid,
                                                    item.characteristic!!.uuid,
                                                    true
                                                ).setTag("${item.service!!.uuid}-${item.characteristic!!.uuid}").build()
                                            )
                                        }
                                    }
                                }
                                lastIndicateCharas.forEach {
                                    if (bluetoothGattService.uuid == it.service && chara.uuid == it.characteristic) {
                                        services.add(bluetoothGattService.uuid)
                                        if (PixelBleBleServiceListAdapter.getPropertiesString(item).contains("INDICATE")) {
                                            connection.execute(
                                                RequestBuilderFactory().getSetIndicationBuilder(
                                                    item.service!!.uuid,
                                                    item.characteristic!!.uuid,
                                                    true
                                                ).setTag("${item.service!!.uuid}-${item.characteristic!!.uuid}").build()
                                            )
                                        }
                                    }
                                }
                                // The characteristic row is added after any subscription requests
                                // are queued, and ++id advances the shared counter past it.
                                itemList.add(item)
                                ++id
                            }
                        }
                    }
                    // If discovery returned no services the list stays empty and the next
                    // discovery tries building again.
                    connectInFirstTime = itemList.isEmpty()
                }
            } else {
                // Reconnection path: rows that had notify or indicate on get the request again,
                // then all flags and values are reset; the flags come back true when the library
                // reports success through onNotificationChanged or onIndicationChanged.
                itemList.forEach {
                    if (it.notification) {
                        if (connection != null) {
                            connection.execute(
                                RequestBuilderFactory().getSetNotificationBuilder(
                                    it.service!!.uuid,
                                    it.characteristic!!.uuid,
                                    true
                                ).setTag("${it.service!!.uuid}-${it.characteristic!!.uuid}").build()
                            )
                        }
                    }
                    // Reset happens even when there is no connection to resend the request on.
                    it.notification = false
                    if (it.indication && connection != null) {
                        connection.execute(RequestBuilderFactory().getSetIndicationBuilder(it.service!!.uuid, it.characteristic!!.uuid, true)
                            .setTag("${it.service!!.uuid}-${it.characteristic!!.uuid}").build())
                    }
                    it.indication = false
                    it.value = null
                }
            }

            //是否自动展开
            var autoExpand = false

            // Service rows in the collected set are expanded; on the reconnection path the set is
            // empty, so expansion states are left as they were.
            itemList.forEach {
                if (it.isService) {
                    if (services.contains(it.service!!.uuid)) {
                        it.isExpand = true
                    }
                }
                if(!it.isService) {
                    if (PixelBleBleServiceListAdapter.getPropertiesString(it).contains("WRITE")) {
                        if (it.service?.uuid == lastWriteCharacteristic?.service
                            && it.characteristic?.uuid == lastWriteCharacteristic?.characteristic
                        ) {
                            autoExpand = true
                        }
                    }
                }
            }
            // When the remembered write characteristic exists with a WRITE property, WriteCell
            // selects it and the UI is told; otherwise the list is just redrawn.
            if(autoExpand && lastWriteCharacteristic != null) {
                page.writeCell.onSelect(
                    lastWriteCharacteristic!!.service,
                    lastWriteCharacteristic!!.characteristic
                )
                onWriteCharacteristicSelectedCallback?.invoke(lastWriteCharacteristic!!.characteristic)
            } else {
                onDataSetChangeCallback?.invoke()
            }
        }

        /**
         * Runs asynchronously on the main scope; listServices uses whatever these fields hold when
         * discovery happens, and a failed load leaves the previous values in place.
         */
        fun initialize() {
            MainScope().launch {
                // Throws if device is null; the setter calls this only after storing the new
                // device.
                val result = page.lastWriteDataSource.load(page.device!!.address)
                if (result is Result.Success) {
                    lastWriteCharacteristic = result.data
                }
                val result2 = page.lastNotifyDataSource.load(page.device!!.address)
                if (result2 is Result.Success) {
                    lastNotifyCharas.clear()
                    lastNotifyCharas.addAll(result2.data)
                }
                val result3 = page.lastIndicateDataSource.load(page.device!!.address)
                if (result3 is Result.Success) {
                    lastIndicateCharas.clear()
                    lastIndicateCharas.addAll(result3.data)
                }
            }
        }

        /**
         * Selection takes effect in WriteCell at once; persisting and updating
         * lastWriteCharacteristic happen later in a coroutine.
         */
        fun onWriteCharacteristicSelected(service: UUID, characteristic: UUID) {
            page.writeCell.onSelect(service, characteristic)
            MainScope().launch {
                // Inside apply the record is inserted before it is assigned to
                // lastWriteCharacteristic.
                lastWriteCharacteristic = LastWriteCharacteristic(page.device!!.address).apply {
                    this.service = service
                    this.characteristic = characteristic
                    page.lastWriteDataSource.insert(this)
                }
            }
        }
    }

    /**
     * Turns typed text into bytes and queues write requests from a dedicated background thread;
     * the writing flag and UI callbacks are updated on the main thread.
     */
    class WriteCell(private val page: PixelBleDevPage) : EventObserver {
        private val writeHistoryDataSource = DataSourceManager.writeHistory2DataSource
        /**
         * True from the moment a write is queued until its runnable finishes without looping, the
         * queue is cleared, or the connection leaves SERVICE_DISCOVERED; while true canWrite is
         * false.
         */
        private var writing = false
        private val mainHandler = Handler(Looper.getMainLooper())
        private var handlerThread: HandlerThread? = null
        private var handler: Handler? = null
        var callback: Callback? = null
        var service: UUID? = null
            private set
        var characteristic: UUID? = null
            private set
        /**
         * Write type read from the selected characteristic; zero means the library default is
         * used.
         */
        var writeType = 0
        var isLoopEnabled = false
        /**
         * Delay in milliseconds between repeated writes, used only while isLoopEnabled is true.
         */
        var writeDelay = 0L
        var writeEncoding: String = "hex"
        var showWriteSetting: Boolean = true
        var writeContent: String = ""

        init {
            // The thread lives until destroy; handler posts all WriteRunnable work onto it.
            handlerThread = HandlerThread("write_thread").apply {
                start()
            }
            handler = Handler(handlerThread!!.looper)
        }

        /**
         * Writing is allowed only when no write is in progress, the connection's device is
         * connected and a characteristic has been selected.
         */
        fun canWrite(): Boolean {
            return !writing && page.getConnection()?.device?.isConnected == true && service != null && characteristic != null
        }

        /**
         * Drops pending runnables on the write thread and queued write requests in the library.
         */
        fun clearWriteQueue() {
            handler?.removeCallbacksAndMessages(null)
            page.getConnection()?.clearRequestQueueByType(RequestType.WRITE_CHARACTERISTIC)
            // Posted after the removal above, so it survives it; 100 ms later the flag is reset on
            // the main thread and the UI re-evaluates canWrite.
            handler?.postDelayed({
                mainHandler.post {
                    writing = false
                    callback?.setWriteEnabled(canWrite())
                }
            }, 100)
        }

        /**
         * Quits the looper and drops pending work; a later write only posts to a handler whose
         * thread has stopped.
         */
        fun destroy() {
            handlerThread?.quit()
            handler?.removeCallbacksAndMessages(null)
            handlerThread = null
        }

        /**
         * Implemented by the UI to reflect write state, selection changes, the normalised hex text
         * and format errors.
         */
        interface Callback {
            fun disableLoop()
            fun onSelectChange()
            fun setWriteEnabled(enabled: Boolean)
            fun updateWriteType(writeType: Int)
            fun setToBeSendText(text: String)
            fun onError(e: Throwable)
            fun onNotMetMinDelayCondition()
        }

        override fun onConnectionStateChanged(device: Device) {
            callback?.setWriteEnabled(canWrite())
            // After discovery the write type is refreshed from the selected characteristic; a type
            // of zero leaves the current one.
            if (device.connectionState == ConnectionState.SERVICE_DISCOVERED) {
                if (service != null && characteristic != null) {
                    val type =
                        EasyBLE.getInstance().getConnection(device)?.getCharacteristic(
                            service!!,
                            characteristic!!
                        )?.writeType ?: 0
                    if (type > 0) {
                        this.writeType = type
                        callback?.updateWriteType(type)
                    }
                }
            } else {
                // Any other state cancels pending writes and stops looping, since the connection
                // cannot carry them.
                handler?.removeCallbacksAndMessages(null)
                writing = false
                isLoopEnabled = false
                callback?.disableLoop()
            }
        }

        /**
         * Called from ServiceCell when the user or listServices picks a write characteristic;
         * cancels any pending or looping writes aimed at the old one.
         */
        fun onSelect(service: UUID, characteristic: UUID) {
            this.service = service
            this.characteristic = characteristic
            val type =
                page.getConnection()?.getCharacteristic(service, characteristic)?.writeType ?: 0
            if (type > 0) {
                this.writeType = type
                callback?.updateWriteType(type)
            }
            handler?.removeCallbacksAndMessages(null)
            callback?.disableLoop()
            callback?.onSelectChange()
        }

        fun write(data: String) {
            writeContent = data
            try {
                var dataWLineBreak: ByteArray
                val format: String
                val contentAfterFormat: String
                if(writeEncoding == "hex") {
                    // Spaces are removed before parsing; any other non-hex character makes
                    // toInt(16) throw and the catch reports a format error.
                    var hexString = data.replace(" ", "")
                    // An odd length gets a leading zero, e.g. "A BC" becomes "0ABC" and bytes
                    // 0x0A, 0xBC, and the UI is shown the padded text.
                    if(hexString.length % 2 != 0) {
                        hexString = "0" + hexString
                        callback?.setToBeSendText(hexString)
                    }
                    dataWLineBreak = ByteArray(hexString.length / 2).apply {
                        for (i in indices) {
                            val index = i * 2
                            this[i] = (hexString.substring(index, index + 2).toInt(16)).toByte()
                        }
                    }
                    contentAfterFormat = hexString.uppercase(Locale.ENGLISH)
                    format = "hex"
                } else {
                    dataWLineBreak = data.toByteArray(Charset.forName(writeEncoding))
                    contentAfterFormat = data
                    format = writeEncoding
                }

                // Empty input is turned into an exception so that it is reported through onError
                // instead of sending an empty packet.
                if(contentAfterFormat.isEmpty()) throw Exception() //防止发出空包

                // Hex history entries are stored in the form StringUtils.toHex gives for the
                // parsed bytes; text entries keep the input as typed.
                val content = if (writeEncoding == "hex") StringUtils.toHex(dataWLineBreak) else contentAfterFormat
                MainScope().launch {
                    writeHistoryDataSource.insert(
                        WriteHistory2(
                            writeEncoding,
                            content,
                            System.currentTimeMillis()
                        )
                    )
                }

                // The stored line_break setting appends bytes after history is saved: 1 adds CR
                // LF, 2 adds LF, any other value adds nothing.
                when(BleApp.mmkv().decodeInt("line_break", 0)) {
                    1 -> {
                        dataWLineBreak = dataWLineBreak.copyOf(dataWLineBreak.size + 2).apply {
                            set(this.size - 2, '\r'.code.toByte())
                            set(this.size - 1, '\n'.code.toByte())
                        }
                    }
                    2 -> {
                        dataWLineBreak = dataWLineBreak.copyOf(dataWLineBreak.size + 1).apply {
                            set(this.size - 1, '\n'.code.toByte())
                        }
                    }
                }

                // Packets are sized to MTU minus the three-byte ATT write header, e.g. MTU 23
                // gives 20-byte packets; throws into the catch when there is no connection.
                val options = WriteOptions.Builder().setPackageSize(page.getConnection()!!.mtu - 3)
                if (writeType > 0) {
                    options.setWriteType(writeType)
                }
                // Set before posting so the UI disables the write button at once.
                writing = true
                callback?.setWriteEnabled(canWrite())
                // A zero delay is passed when looping is off, so the runnable executes once.
                handler?.post(
                    WriteRunnable(
                        page.getConnection()!!,
                        format,
                        dataWLineBreak,
                        options.build(),
                        if (isLoopEnabled) writeDelay else 0
                    )
                )
            } catch (e: Throwable) {
                // Any failure during encoding or queueing reaches the UI wrapped in
                // PixelBleFormatException.
                callback?.onError(PixelBleFormatException(e))
            }
        }

        /**
         * Inner class so that run reads the current service, characteristic, loop flag and
         * handlers of the enclosing WriteCell.
         */
        private inner class WriteRunnable : Runnable {
            constructor(
                connection: Connection,
                writeEncoding: String,
                bytes: ByteArray,
                options: WriteOptions,
                delay: Long
            ) {
                this.connection = connection
                this.writeEncoding = writeEncoding
                this.bytes = bytes
                writeOptions = options
                this.delay = delay
            }

            val connection: Connection
            val writeEncoding: String
            val bytes: ByteArray
            val writeOptions: WriteOptions
            val delay: Long

            override fun run() {
                // Service and characteristic are read at run time, not when the write was queued.
                if (service == null || characteristic == null) {
                    return
                }
                // The encoding goes in the request tag so LogCell can render the same bytes in the
                // success or failure log.
                connection.execute(
                    RequestBuilderFactory().getWriteCharacteristicBuilder(
                        service!!, characteristic!!, bytes
                    ).setWriteOptions(writeOptions).setTag(writeEncoding).build()
                )
                // While looping, the same runnable re-posts itself with the configured delay;
                // turning the loop off ends the cycle after the next send.
                if (isLoopEnabled) {
                    handler?.postDelayed(this, delay)
                } else {
                    // The flag is reset on the main thread, matching where write and canWrite are
                    // used.
                    mainHandler.post {
                        writing = false
                        callback?.setWriteEnabled(canWrite())
                    }
                }
            }
        }
    }

    companion object {
        /**
         * Tag shared by changeMtu and LogCell to tell this page's MTU requests apart.
         */
        private const val REQUEST_MTU = "REQUEST_MTU"
    }
}
