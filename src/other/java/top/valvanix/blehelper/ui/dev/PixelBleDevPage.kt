/*
 * Drives the screen for one device. The outer page implements EventObserver and hands itself to
 * f0_2.F() at construction. It forwards only the events whose device equals its own to three
 * cells, and each cell holds a reference back to the page. ServiceCell builds a flat
 * service/characteristic list after discovery, restores the notify, indicate and write selections
 * saved per device address, and keeps those stores in step. LogCell turns events into a
 * size-capped, coloured log with packet and byte counters, and WriteCell encodes user text and
 * sends it on its own thread, optionally in a loop. Requests are matched back to their results
 * through tags: "REQUEST_MTU", "service-characteristic" strings and the write encoding.
 */
package top.valvanix.blehelper.ui.dev

import android.content.Context
import android.os.Handler
import android.os.HandlerThread
import android.os.Looper
import androidx.collection.ArraySet
import androidx.core.content.ContextCompat
import cn.wandersnail.ble.ConnectionState.*
import cn.wandersnail.ble.Device
import cn.wandersnail.ble.EventObserver
import cn.wandersnail.ble.RequestType.*
import cn.wandersnail.ble.f0_2
import cn.wandersnail.ble.i_2
import cn.wandersnail.ble.n0_2
import cn.wandersnail.ble.p0_2
import cn.wandersnail.ble.t0_2
import cn.wandersnail.commons.base.a_2
import cn.wandersnail.commons.poster.ThreadMode
import cn.wandersnail.commons.poster.h_2
import cn.wandersnail.commons.util.a0_2
import cn.wandersnail.commons.util.q0_2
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
import top.valvanix.blehelper.model.AppConfigHelper
import top.valvanix.blehelper.model.PixelBleBleConnConfigMgr
import top.valvanix.blehelper.ui.common.adapter.PixelBleBleServiceListAdapter
import top.valvanix.blehelper.ui.common.adapter.PixelBleRealtimeLogListAdapter
import java.nio.charset.Charset
import java.util.Locale
import java.util.UUID

class PixelBleDevPage: EventObserver {

    /**
     * Each assignment, including the reassignment in onConnectionStateChanged, starts a fresh
     * asynchronous reload of the saved write, notify and indicate selections for the new address.
     */
    var device: BleDevice? = null
        set(value) {
            field = value
            serviceCell.initialize()
        }
    /**
     * Replaced only by connect(). It is null until the first connect, so every use goes through ?.
     * or a !! that expects connect() to have run.
     */
    var connection: i_2? = null
        private set
    var selectedPageItem = 0
    /**
     * Prefers the context returned by a_2.h().k() and falls back to the application instance when
     * that is null, so string and colour lookups in LogCell still have a context.
     */
    private val context: Context get() = (a_2.h().k() ?: BleApp.instance)
    /**
     * Toggled by pause() and resume(). Only ServiceCell.onRequestFailed reads it, to keep failure
     * messages off a hidden screen.
     */
    private var isVisible = false

    /**
     * The cells read this page's device, connection and data sources; serviceCell is the one the
     * device setter depends on.
     */
    val writeCell = WriteCell(this)
    val logCell = LogCell(this)
    val serviceCell = ServiceCell(this)

    val lastWriteDataSource: LastWriteCharacteristicDataSource =
        DataSourceManager.lastWriteCharacteristicDataSource
    val lastNotifyDataSource: LastNotifyCharacteristicDataSource =
        DataSourceManager.lastNotifyCharacteristicDataSource
    val lastIndicateDataSource: LastIndicateCharacteristicDataSource =
        DataSourceManager.lastIndicateCharacteristicDataSource

    /**
     * Placed after every property initializer, so the cells and data sources already exist when
     * this page is handed to f0_2.F().
     */
    init {
        f0_2.F().X(this)
    }

    fun changeMtu(mtu: Int) {
        // Tags the request "REQUEST_MTU". LogCell logs an MTU change or failure only for that tag,
        // so MTU events with any other tag stay out of the log.
        connection?.k(p0_2().a(mtu).d("REQUEST_MTU").a())
    }

    fun connect() {
        // A connection whose device still reports connected is kept; any other existing connection
        // is replaced. device must be non-null here or the !! below throws.
        if (connection?.device?.isConnected == true) {
            return
        }
        connection = f0_2.F().l(device!!, PixelBleBleConnConfigMgr.connectionConfig, null)
    }

    fun destroy() {
        // WriteCell is the only cell that owns a thread, so it is the only one torn down here.
        writeCell.destroy()
        f0_2.F().l0(this)
    }

    override fun onCharacteristicChanged(
        device: Device,
        service: UUID,
        characteristic: UUID,
        value: ByteArray
    ) {
        // Every handler below compares against this.device and drops events for other devices. The
        // handlers that forward to serviceCell all carry the ThreadMode.MAIN annotation, while
        // most of the log-only ones do not.
        if (device == this.device) {
            logCell.onCharacteristicChanged(device, service, characteristic, value)
        }
    }

    @h_2(ThreadMode.MAIN)
    override fun onCharacteristicRead(request: n0_2, value: ByteArray) {
        if (request.device == device) {
            serviceCell.onCharacteristicRead(request, value)
            logCell.onCharacteristicRead(request, value)
        }
    }

    override fun onCharacteristicWrite(request: n0_2, value: ByteArray) {
        if (request.device == device) {
            logCell.onCharacteristicWrite(request, value)
        }
    }

    override fun onConnectTimeout(device: Device, type: Int) {
        if (device == this.device) {
            logCell.onConnectTimeout(device, type)
        }
    }

    @h_2(ThreadMode.MAIN)
    override fun onConnectionError(device: Device, status: Int) {
        if (device == this.device) {
            logCell.onConnectionError(device, status)
        }
    }

    @h_2(ThreadMode.MAIN)
    override fun onConnectionStateChanged(device: Device) {
        if (device == this.device) {
            // Reassigning runs the setter, which relaunches ServiceCell.initialize(). That reload
            // is dispatched rather than run inline, so listServices in the next line still sees
            // the selections from the previous load.
            this.device = device as BleDevice
            serviceCell.onConnectionStateChanged(device)
            // Only the listed states reach logCell and writeCell; any other state is seen by
            // serviceCell alone.
            when (device.connectionState) {
                DISCONNECTED, CONNECTING, SCANNING_FOR_RECONNECTION, CONNECTED, SERVICE_DISCOVERING, SERVICE_DISCOVERED, RELEASED -> {
                    logCell.onConnectionStateChanged(device)
                    writeCell.onConnectionStateChanged(device)
                }
            }
        }
    }

    @h_2(ThreadMode.MAIN)
    override fun onIndicationChanged(request: n0_2, enabled: Boolean) {
        if (request.device == device) {
            serviceCell.onIndicationChanged(request, enabled)
            logCell.onIndicationChanged(request, enabled)
        }
    }

    override fun onMtuChanged(request: n0_2, mtu: Int) {
        if (request.device == device) {
            logCell.onMtuChanged(request, mtu)
        }
    }

    @h_2(ThreadMode.MAIN)
    override fun onNotificationChanged(request: n0_2, enabled: Boolean) {
        if (request.device == device) {
            serviceCell.onNotificationChanged(request, enabled)
            logCell.onNotificationChanged(request, enabled)
        }
    }

    @h_2(ThreadMode.MAIN)
    override fun onRequestFailed(request: n0_2, type: Int, extra: Any?) {
        if (request.device == device) {
            serviceCell.onRequestFailed(request, type, extra)
            logCell.onRequestFailed(request, type, extra)
        }
    }

    fun pause() {
        // Passes false to connection.a().b while hidden; resume() passes the auto-reconnect
        // setting instead.
        isVisible = false
        connection?.a()?.b(false)
    }

    fun resume() {
        isVisible = true
        connection?.a()?.b(PixelBleBleConnConfigMgr.isAutoReconnect)
    }

    /**
     * Holds the flat list the service adapter renders and reconciles it with the per-address
     * selections stored in the three data sources. Its callbacks tell the UI either to refresh or
     * to jump to the restored write characteristic.
     */
    class ServiceCell(private val page: PixelBleDevPage) : EventObserver {
        val itemList = arrayListOf<ServiceItem>()
        var onDataSetChangeCallback: (() -> Unit)? = null
        var onWriteCharacteristicSelectedCallback: ((uuid: UUID) -> Unit)? = null
        /**
         * Stays true until a discovery yields at least one service, so the list is built once and
         * later discoveries only refresh it.
         */
        private var connectInFirstTime = true
        var lastWriteCharacteristic: LastWriteCharacteristic? = null
            private set
        /**
         * Filled asynchronously by initialize(); listServices uses whatever these lists hold at
         * the moment it runs.
         */
        private val lastNotifyCharas = arrayListOf<LastNotifyCharacteristic>()
        private val lastIndicateCharas = arrayListOf<LastIndicateCharacteristic>()
        val hidUuids = arrayOf(
            UUID.fromString("00002A4A-0000-1000-8000-00805F9B34FB"),//HID information
            UUID.fromString("00002A4B-0000-1000-8000-00805F9B34FB"),//report map
            UUID.fromString("00002A4C-0000-1000-8000-00805F9B34FB"),//HID control point
            UUID.fromString("00002A4D-0000-1000-8000-00805F9B34FB") //report
        )

        fun initialize() {
            // Each load replaces its field only on Result.Success, so a failed load leaves the
            // previous selection in place.
            MainScope().launch {
                val writeResult = page.lastWriteDataSource.load(page.device!!.address)
                if (writeResult is Result.Success) {
                    lastWriteCharacteristic = writeResult.data
                }

                val notifyResult = page.lastNotifyDataSource.load(page.device!!.address)
                if (notifyResult is Result.Success) {
                    lastNotifyCharas.clear()
                    lastNotifyCharas.addAll(notifyResult.data)
                }

                val indicateResult = page.lastIndicateDataSource.load(page.device!!.address)
                if (indicateResult is Result.Success) {
                    lastIndicateCharas.clear()
                    lastIndicateCharas.addAll(indicateResult.data)
                }
            }
            
        }
        /**
         * Called on each SERVICE_DISCOVERED. newNotifyUuidList collects the UUIDs of services that
         * contain a restored selection, and those services are auto-expanded afterwards.
         */
        private fun listServices(device: Device) {
            val newNotifyUuidList = ArraySet<UUID>()
            val connection = f0_2.F().z(device)
            if (connectInFirstTime) {
                if (connection != null) {
                    // Ids run in one sequence across services and characteristics. Two services
                    // with three and one characteristics give ids 0 (service), 1–3, 4 (service)
                    // and 5, and each characteristic item gets its service's id as its second
                    // argument.
                    connection.h()?.services?.apply {
                        var id = 0
                        forEach { service ->
                            val serviceId = id
                            itemList.add(ServiceItem(id++, 0, 0, false, true, service, null))
                            service.characteristics.forEach { characteristic ->
                                val item =
                                    ServiceItem(id++, serviceId, 1, false, false, service, characteristic)
                                // A match with the saved write characteristic only marks its
                                // service for expanding; the selection itself is applied after the
                                // loop.
                                if (service.uuid == lastWriteCharacteristic?.service &&
                                    characteristic.uuid == lastWriteCharacteristic?.characteristic
                                ) {
                                    newNotifyUuidList.add(service.uuid)
                                }
                                lastNotifyCharas.forEach {
                                    if (service.uuid == it.service && characteristic.uuid == it.characteristic) {
                                        newNotifyUuidList.add(service.uuid)
                                        // Notifications are re-requested only when the
                                        // characteristic still advertises NOTIFY and the running
                                        // mode is not 2. The "service-characteristic" tag is what
                                        // onNotificationChanged uses to find the item.
                                        if (PixelBleBleServiceListAdapter.getPropertiesString(item).contains("NOTIFY") && AppConfigHelper.getRunningMode() != 2) {
                                            connection.k(
                                                p0_2().g(
                                                    item.service!!.uuid,
                                                    item.characteristic!!.uuid,
                                                    true
                                                ).d("${item.service!!.uuid}-${item.characteristic!!.uuid}").a()
                                            )
                                        }

                                    }
                                }

                                lastIndicateCharas.forEach {
                                    if (service.uuid == it.service && characteristic.uuid == it.characteristic) {
                                        newNotifyUuidList.add(service.uuid)
                                        // Same as the notify case, for INDICATE. Enabling one type
                                        // deletes the saved record of the other, so a
                                        // characteristic saved through those handlers sits in at
                                        // most one of the two lists.
                                        if (PixelBleBleServiceListAdapter.getPropertiesString(item).contains("INDICATE") && AppConfigHelper.getRunningMode() != 2) {
                                            connection.k(
                                                p0_2().f(
                                                    item.service!!.uuid,
                                                    item.characteristic!!.uuid,
                                                    true
                                                ).d("${item.service!!.uuid}-${item.characteristic!!.uuid}").a()
                                            )
                                        }

                                    }
                                }

                                itemList.add(item)
                            }
                        }
                    }
                    // An empty result leaves the flag true, so the next SERVICE_DISCOVERED tries a
                    // full build again. With no connection the block is skipped and the flag is
                    // also unchanged.
                    connectInFirstTime = itemList.isEmpty()
                }
            } else {
                // On rediscovery the existing items are reused. Notify and indicate are
                // re-requested for the items that had them, then the flags are cleared and cached
                // read values dropped. A flag is set again only when onNotificationChanged or
                // onIndicationChanged reports the change.
                itemList.forEach {
                    if (it.notification) {
                        if (connection != null) {
                            connection.k(
                                p0_2().g(
                                    it.service!!.uuid,
                                    it.characteristic!!.uuid,
                                    true
                                ).d("${it.service!!.uuid}-${it.characteristic!!.uuid}").a()
                            )
                        }
                    }
                    it.notification = false
                    if (it.indication) {
                        if (connection != null) {
                            connection.k(
                                p0_2().f(
                                    it.service!!.uuid,
                                    it.characteristic!!.uuid,
                                    true
                                ).d("${it.service!!.uuid}-${it.characteristic!!.uuid}").a()
                            )
                        }
                    }
                    it.indication = false
                    it.value = null
                }
            }
            // Services holding a restored selection are expanded. needShowMe is set when a
            // write-capable characteristic matches the saved write characteristic and the running
            // mode is not 2.
            var needShowMe = false
            itemList.forEach {
                if (it.isService) {
                    if (newNotifyUuidList.contains(it.service!!.uuid)) {
                        it.isExpand = true
                    }
                }

                if (!it.isService && PixelBleBleServiceListAdapter.getPropertiesString(it).contains("WRITE") &&
                    lastWriteCharacteristic != null && AppConfigHelper.getRunningMode() != 2
                ) {
                    if (it.service?.uuid == lastWriteCharacteristic!!.service &&
                        it.characteristic?.uuid == lastWriteCharacteristic!!.characteristic) {
                        needShowMe = true
                    }
                }
            }
            // Exactly one of the two callbacks fires: either the restored characteristic is
            // selected in WriteCell and reported, or the list is simply refreshed.
            if (needShowMe && lastWriteCharacteristic != null) {
                page.writeCell.onSelect(
                    lastWriteCharacteristic!!.service,
                    lastWriteCharacteristic!!.characteristic
                )
                onWriteCharacteristicSelectedCallback?.invoke(lastWriteCharacteristic!!.characteristic)
            } else {
                onDataSetChangeCallback?.invoke()
            }
        }

        override fun onCharacteristicRead(request: n0_2, value: ByteArray) {
            // A read request is expected to carry the item's toString() as its tag. With no match
            // the list is unchanged, but a refresh is still triggered.
            val item =
                itemList.find { request.tag == it.toString() }
            item?.value = value
            onDataSetChangeCallback?.invoke()
        }

        override fun onConnectionStateChanged(device: Device) {
            if (device.connectionState == SERVICE_DISCOVERED) {
                listServices(device)
            }
        }

        override fun onIndicationChanged(request: n0_2, enabled: Boolean) {
            val item = itemList.find {
                // Tags may carry a "lite_mode_trial" prefix; removing it leaves the
                // "service-characteristic" form built in listServices.
                request.tag?.replace("lite_mode_trial", "") == "${it.service?.uuid}-${it.characteristic?.uuid}"
            }
            item?.indication = enabled
            onDataSetChangeCallback?.invoke()
            // Enabling indication clears the item's notify flag and moves the saved record from
            // the notify store to the indicate store, which keeps the two apart. Disabling only
            // deletes the indicate record.
            if (enabled) {
                item?.notification = false
                val characteristic = LastIndicateCharacteristic(request.device.address).apply {
                    service = request.service!!
                    this.characteristic = request.characteristic!!
                }
                MainScope().launch {
                    page.lastIndicateDataSource.insert(characteristic)
                    page.lastNotifyDataSource.deleteItem(request.device.address, request.service!!, request.characteristic!!)
                }
            } else {
                MainScope().launch {
                    page.lastIndicateDataSource.deleteItem(request.device.address, request.service!!, request.characteristic!!)
                }
            }
        }

        override fun onNotificationChanged(request: n0_2, enabled: Boolean) {
            val item = itemList.find {
                request.tag?.replace("lite_mode_trial", "") == "${it.service?.uuid}-${it.characteristic?.uuid}"
            }
            item?.notification = enabled
            onDataSetChangeCallback?.invoke()
            // Mirror of onIndicationChanged, with the notify and indicate stores swapped.
            if (enabled) {
                item?.indication = false
                val characteristic = LastNotifyCharacteristic(request.device.address).apply {
                    service = request.service!!
                    this.characteristic = request.characteristic!!
                }
                MainScope().launch {
                    page.lastNotifyDataSource.insert(characteristic)
                    page.lastIndicateDataSource.deleteItem(request.device.address, request.service!!, request.characteristic!!)
                }

            } else {
                MainScope().launch {
                    page.lastNotifyDataSource.deleteItem(request.device.address, request.service!!, request.characteristic!!)
                }
            }
        }

        /**
         * Only four request types produce a message here, and only while the page is visible;
         * LogCell logs failures whether or not the page is visible.
         */
        override fun onRequestFailed(request: n0_2, type: Int, extra: Any?) {
            if (page.isVisible) {//仅在页面可见时提示
                when (request.type) {
                    SET_NOTIFICATION -> q0_2.x(R.string.notification_oper_failed)
                    SET_INDICATION -> q0_2.x(R.string.indication_oper_failed)
                    READ_CHARACTERISTIC -> q0_2.x(R.string.characteristic_read_failed)
                    READ_DESCRIPTOR -> q0_2.x(R.string.descriptor_read_failed)
                    else -> {}
                }
            }
        }

        /**
         * The selection takes effect in WriteCell at once, but lastWriteCharacteristic changes
         * only after the insert completes inside the coroutine.
         */
        fun onWriteCharacteristicSelected(service: UUID, characteristic: UUID) {
            page.writeCell.onSelect(service, characteristic)
            MainScope().launch {
                val lastWrite =
                    LastWriteCharacteristic(page.device!!.address).apply {
                        this.service = service
                        this.characteristic = characteristic
                    }
                page.lastWriteDataSource.insert(lastWrite)
                lastWriteCharacteristic = lastWrite
            }
        }
    }

    /**
     * Turns forwarded events into log entries and keeps the send and receive counters. Encoding,
     * keyword and hideSrcAndDest are applied when an entry is created, so changing them does not
     * rewrite earlier entries.
     */
    class LogCell(private val page: PixelBleDevPage) : EventObserver {
        val logs = arrayListOf<PixelBleRealtimeLogListAdapter.Item>()

        /**
         * Running character count of the log contents, updated under the lock in addLog and reset
         * in clear().
         */
        private var logLength = 0
        var receivePackageCount = 0
        var receiveByteCount = 0
        var successPackageCount = 0
        var successByteCount = 0
        var failPackageCount = 0
        var failByteCount = 0

        var pause = false
        var showEncoding = "hex"    // 仅用于在界面上显示
        var showWrite = true
        var autoScroll = true
        var showReceiveSetting = true
        var keyword: String = ""
        var hideSrcAndDest = false


        private fun addLog(log: String?, color: Int, send: Boolean? = null) {
            // 日志总长度超过上限时移除最早的日志
            log ?: return
            // The lock guards logs and logLength together; clear() takes the same lock.
            synchronized(this) {
                // Once the total passes 5 * 1024 * 1024 characters, entries are removed from the
                // front until the removed content exceeds 2.5 * 1024 * 1024 characters. The entry
                // that crosses that mark is removed as well.
                if (logLength > 5 * 1024 * 1024) {
                    var newLength = 0
                    val it = logs.iterator()
                    while (it.hasNext()) {
                        val item = it.next()
                        newLength += item.content.length
                        it.remove()
                        if (newLength > 2.5 * 1024 * 1024) {
                            break
                        }
                    }
                    logLength = newLength
                }
                logLength += log.length
                logs.add(PixelBleRealtimeLogListAdapter.Item(System.currentTimeMillis(), log, color).apply {
                    this.send = send
                })
            }
        }

        private fun getString(resId: Int): String {
            return page.context.getString(resId)
        }

        private fun substringUuid(uuid: UUID?): String {
            // Keeps the first 8 characters, so "0000ffe1-0000-1000-8000-00805f9b34fb" becomes
            // "0000ffe1"; a null UUID prints "null".
            return uuid?.toString()?.substring(0, 8) ?: "null"
        }

        fun clear() {
            synchronized(this) {
                logLength = 0
                logs.clear()
            }
        }

        /**
         * Only the counters are reset; the log entries are kept.
         */
        fun clearCount() {
            receivePackageCount = 0
            receiveByteCount = 0
            successPackageCount = 0
            successByteCount = 0
            failPackageCount = 0
            failByteCount = 0
        }

        override fun onCharacteristicChanged(
            device: Device,
            serviceUuid: UUID,
            characteristicUuid: UUID,
            value: ByteArray
        ) {
            // The counters rise before the keyword filter, so notifications hidden by the filter
            // are still counted.
            receivePackageCount++
            receiveByteCount += value.size
            // Any value other than "hex" goes to Charset.forName, so showEncoding must name a
            // charset the platform supports.
            val valueStr = if (showEncoding == "hex") {
                a0_2.m(value)
            } else {
                String(value, Charset.forName(showEncoding))
            }
            // Case-insensitive match on the decoded text; an empty keyword shows everything.
            if (keyword.isNotEmpty() && !valueStr.contains(keyword, true)) {
                return
            }
            // With hideSrcAndDest the bare value is logged and marked as received with send =
            // false; otherwise the entry gets a label and send stays null.
            if (hideSrcAndDest) {
                addLog(valueStr, 0xFF088C32.toInt(), send = false)
            } else {
                addLog("[${substringUuid(characteristicUuid)}] Notify: \"$valueStr\"", 0xFF088C32.toInt())
            }

        }

        /**
         * Reads change no counter and ignore the keyword filter.
         */
        override fun onCharacteristicRead(request: n0_2, value: ByteArray) {
            val valueStr = if (showEncoding == "hex") {
                a0_2.m(value)
            } else {
                String(value, Charset.forName(showEncoding))
            }
            if (hideSrcAndDest) {
                addLog(valueStr, 0xFFFF7D10.toInt(), send = false)
            } else {
                addLog("[${substringUuid(request.characteristic)}] ${getString(R.string.read_success)}: \"$valueStr\"", 0xFF00D644.toInt())
            }
        }

        override fun onCharacteristicWrite(request: n0_2, value: ByteArray) {
            successPackageCount++
            successByteCount += value.size
            if (showWrite) {
                // The tag is the encoding that WriteRunnable attached to the request, so the value
                // is shown in the encoding it was written with, not in showEncoding.
                val valueStr = if (request.tag == "hex") {
                    a0_2.m(value)
                } else {
                    String(value, Charset.forName(request.tag!!))
                }
                if (hideSrcAndDest) {
                    addLog(valueStr, 0xFF2D78E7.toInt(), send = true)
                } else {
                    addLog("[${substringUuid(request.characteristic)}] ${getString(R.string.success_write)}: \"$valueStr\"", 0xFF2D78E7.toInt())
                }
            }
        }

        override fun onConnectTimeout(device: Device, type: Int) {
            // Types 0, 1 and 2 each have their own message; any other type gets the unknown-error
            // text.
            addLog(when (type) {
                0 -> getString(R.string.connect_timeout_cannot_discover_device)
                1 -> getString(R.string.connect_timeout_cannot_connect)
                2 -> getString(R.string.connect_timeout_discover_services)
                else -> getString(R.string.connect_timeout_unknown_error)
            }, ContextCompat.getColor(page.context, R.color.errorColor))
        }

        override fun onConnectionError(device: Device, status: Int) {
            addLog("连接错误，状态码：$status", ContextCompat.getColor(page.context, R.color.errorColor))
        }

        override fun onConnectionStateChanged(device: Device) {
            // States not listed fall into the else branch and are logged with the released text.
            addLog(when (device.connectionState) {
                    CONNECTED -> getString(R.string.connected_not_discover)
                    CONNECTING -> getString(R.string.connecting)
                    DISCONNECTED -> getString(R.string.disconnected)
                    SCANNING_FOR_RECONNECTION -> getString(R.string.scanning)
                    SERVICE_DISCOVERING -> getString(R.string.connected_discovering)
                    SERVICE_DISCOVERED -> getString(R.string.connected_discovered)
                    else -> getString(R.string.connection_released)
            },0xFF000000.toInt())
        }

        override fun onIndicationChanged(request: n0_2, enabled: Boolean) {
            val item = if (enabled) getString(R.string.indication_enabled) else {
                // Only a disable whose tag starts with "lite_mode_trial" gets the longer message,
                // built from inline text around the string resource.
                if (request.tag?.startsWith("lite_mode_trial") == true) {
                    "试用结束，" + getString(R.string.indication_disabled) + "，如需继续请切换到完整模式。"
                } else {
                    getString(R.string.indication_disabled)
                }
            }
            if (hideSrcAndDest) {
                addLog(item, 0xFFFF7D10.toInt())
            } else {
                addLog("[${substringUuid(request.characteristic)}] $item", 0xFFFF7D10.toInt())
            }
        }

        override fun onMtuChanged(request: n0_2, mtu: Int) {
            // Only requests made through changeMtu carry this tag.
            if (request.tag == "REQUEST_MTU") {
                addLog(page.context.getString(R.string.mtu_change_success_pattern, mtu),0xFFFF7D10.toInt())
            }
        }

        override fun onNotificationChanged(request: n0_2, enabled: Boolean) {
            val item = if (enabled) getString(R.string.notification_enable) else {
                if (request.tag?.startsWith("lite_mode_trial") == true) {
                    "试用结束，" + getString(R.string.notification_disable) + "，如需继续请切换到完整模式。"
                } else {
                    getString(R.string.notification_disable)
                }
            }
            if (hideSrcAndDest) {
                addLog(item, 0xFFFF7D10.toInt())
            } else {
                addLog("[${substringUuid(request.characteristic)}] $item", 0xFFFF7D10.toInt())
            }
        }

        override fun onRequestFailed(request: n0_2, type: Int, extra: Any?) {
            when (request.type) {
                SET_NOTIFICATION -> addLog(getString(R.string.notification_oper_failed), ContextCompat.getColor(page.context, R.color.errorColor))
                SET_INDICATION -> addLog(getString(R.string.indication_oper_failed), ContextCompat.getColor(page.context, R.color.errorColor))
                WRITE_CHARACTERISTIC -> {
                    // The failure counts rise even when extra is not a ByteArray, adding 0 bytes
                    // in that case, but only a ByteArray payload produces a log line.
                    failPackageCount++
                    failByteCount += if (extra is ByteArray) extra.size else 0
                    if (extra is ByteArray) {
                        val valueStr = if (request.tag == "hex") {
                            a0_2.m(extra)
                        } else {
                            String(extra, Charset.forName(request.tag!!))
                        }
                        addLog("[${substringUuid(request.characteristic)}] ${getString(R.string.write_failed)}: \"$valueStr\"", ContextCompat.getColor(page.context, R.color.errorColor))
                    }
                }

                CHANGE_MTU -> {
                    // Only MTU requests from changeMtu show q0_2.x and log a line; any other
                    // failed MTU request is ignored.
                    if (request.tag == "REQUEST_MTU") {
                        q0_2.x(R.string.mtu_request_failed)
                        addLog(getString(R.string.mtu_request_failed), ContextCompat.getColor(page.context, R.color.errorColor))
                    }

                }

                READ_CHARACTERISTIC -> {
                    addLog(getString(R.string.characteristic_read_failed), ContextCompat.getColor(page.context, R.color.errorColor))
                }

                else -> {}
            }
        }
    }

    /**
     * Encodes text into bytes and sends it on a dedicated HandlerThread. The writing flag blocks
     * new sends until the current send or loop ends, and every UI update returns to the main
     * thread through mainHandler before reaching the Callback.
     */
    class WriteCell(private val page: PixelBleDevPage) : EventObserver {
        var characteristic: UUID? = null
            private set
        var service: UUID? = null
            private set
        var callback: Callback? = null
        var isLoopEnabled = false
        /**
         * 0 means no write type has been chosen; positive values come from the characteristic and
         * are set on the write options.
         */
        var writeType = 0
        var writeContent: String = ""
        var writeEncoding = "hex"
        var writeDelay = 0L
        var showWriteSetting = true
        /**
         * True from the moment write() queues a send until the main thread clears it, and
         * canWrite() returns false meanwhile. onSelect, clearWriteQueue and any state other than
         * SERVICE_DISCOVERED also clear it.
         */
        private var writing = false
        private val mainHandler = Handler(Looper.getMainLooper())
        private var handlerThread: HandlerThread? = null
        private var handler: Handler? = null
        private val writeHistoryDataSource = DataSourceManager.writeHistory2DataSource

        /**
         * The thread starts when the cell is built and lives until destroy().
         */
        init {
            handlerThread = HandlerThread("write_thread")
            handlerThread!!.start()
            handler = Handler(handlerThread!!.looper)
        }

        fun canWrite(): Boolean {
            return !writing && page.connection?.device?.isConnected == true
                    && service != null && characteristic != null
        }

        /**
         * Drops queued runnables, including a pending loop iteration, and calls c on the
         * connection with WRITE_CHARACTERISTIC. It re-enables writing 100 ms later: the write
         * thread posts the reset to the main handler.
         */
        fun clearWriteQueue() {
            handler?.removeCallbacksAndMessages(null)
            page.connection?.c(WRITE_CHARACTERISTIC)
            handler?.postDelayed({
                mainHandler.post {
                    writing = false
                    callback?.setWriteEnabled(canWrite())
                }
            }, 100)
        }

        fun destroy() {
            // After the looper quits, later posts to handler are not run, so the cell cannot send
            // again.
            handlerThread?.quit()
            handler?.removeCallbacksAndMessages(null)
            handlerThread = null
        }

        override fun onConnectionStateChanged(device: Device) {
            callback?.setWriteEnabled(canWrite())
            // On SERVICE_DISCOVERED with a selection, a positive write type from the
            // characteristic replaces writeType. Any other state stops pending and looping sends
            // and disables the loop in the UI.
            if (device.connectionState == SERVICE_DISCOVERED) {
                if (service != null && characteristic != null) {
                    var newType = 0
                    val connection = f0_2.F().z(device)
                    if (connection != null) {
                        val char = connection.s(service!!, characteristic!!)
                        if (char != null) {
                            newType = char.writeType
                        }
                    }
                    if (newType > 0) {
                        writeType = newType
                        callback?.updateWriteType(writeType)
                    }
                }
            } else {
                handler?.removeCallbacksAndMessages(null)
                isLoopEnabled = false
                writing = false
                callback?.setWriteEnabled(canWrite())
                callback?.disableLoop()
            }
        }

        fun onSelect(service: UUID, characteristic: UUID) {
            this.service = service
            this.characteristic = characteristic
            // If the characteristic is not found or its type is not positive, the previous
            // writeType is kept.
            val writeType = page.connection?.s(service, characteristic)?.writeType ?: 0
            if (writeType > 0) {
                this.writeType = writeType
                callback?.updateWriteType(writeType)
            }
            // Changing the target cancels anything queued for the old one and resets the loop.
            handler?.removeCallbacksAndMessages(null)
            writing = false
            callback?.setWriteEnabled(canWrite())
            callback?.disableLoop()
            callback?.onSelectChange()
        }

        fun write(data: String) {
            writeContent = data
            try {
                var bytes: ByteArray
                var realData: String
                if (writeEncoding == "hex") {
                    // Spaces are stripped, and an odd length gets a leading zero that is echoed
                    // back to the UI. "ab c" becomes "0abc", giving bytes 0x0A, 0xBC and realData
                    // "0ABC". Any non-hex pair makes toInt(16) throw, which ends in onError.
                    realData = data.replace(" ", "")
                    if (realData.length % 2 != 0) {
                        realData = "0$realData"
                        callback?.setToBeSendText(realData)
                    }
                    bytes = ByteArray(realData.length / 2)
                    for (i in bytes.indices) {
                        bytes[i] = realData.substring(i * 2, i * 2 + 2).toInt(16).toByte()
                    }
                    realData = realData.uppercase(Locale.ENGLISH)
                } else {
                    realData = data
                    bytes = realData.toByteArray(Charset.forName(writeEncoding))
                }

                // Empty input arrives here with zero bytes and is rejected; the catch below
                // reports it to onError wrapped in PixelBleFormatException.
                if (realData.isEmpty()) {
                    throw Exception()
                }

                MainScope().launch {
                    // For hex, the history stores text re-rendered from the bytes, so it keeps the
                    // leading zero added above but not the line break added below.
                    writeHistoryDataSource.insert(WriteHistory2(writeEncoding, if (writeEncoding == "hex") a0_2.m(bytes) else realData, System.currentTimeMillis()))
                }
                // With the stored setting at 1, CR LF is appended and two bytes become four. At 2,
                // LF is appended and two bytes become three. Any other value sends the bytes as
                // encoded.
                val lineBreak = BleApp.mmkv().decodeInt("line_break", 0)
                if (lineBreak == 1) {
                    bytes = bytes.copyOf(bytes.size + 2)
                    bytes[bytes.size - 2] = '\r'.code.toByte()
                    bytes[bytes.size - 1] = '\n'.code.toByte()
                } else if (lineBreak == 2) {
                    bytes = bytes.copyOf(bytes.size + 1)
                    bytes[bytes.size - 1] = '\n'.code.toByte()
                }
                // Built from connection d() minus 3 and, when set, the chosen write type.
                // page.connection must exist, or the !! throws and ends in onError.
                val options = t0_2.b_2().apply { i(page.connection!!.d() - 3) }
                if (writeType > 0) {
                    options.m(writeType)
                }
                writing = true
                callback?.setWriteEnabled(canWrite())
                // Only a looping send carries writeDelay; a single send gets 0.
                handler?.post(
                    WriteRunnable(
                        page.connection!!, writeEncoding, bytes,
                        options.g(), if (isLoopEnabled) writeDelay else 0
                    )
                )
            } catch (th: Throwable) {
                callback?.onError(PixelBleFormatException(th))
            }
        }

        interface Callback {
            fun onError(throwable: Throwable)
            fun onSelectChange()
            fun setToBeSendText(text: String)
            fun updateWriteType(type: Int)
            fun setWriteEnabled(enable: Boolean)
            fun onNotMetMinDelayCondition()
            fun disableLoop()
        }

        /**
         * Reads service, characteristic and isLoopEnabled from the outer cell on each run, so a
         * change made between iterations applies to the next one. The request tag is the encoding,
         * which LogCell uses to decode the result.
         */
        private inner class WriteRunnable(
            val connection: i_2,
            val writeEncoding: String,
            val bytes: ByteArray,
            val writeOptions: t0_2,
            val delay: Long
        ) : Runnable {
            override fun run() {
                if (service != null && characteristic != null) {
                    connection.k(
                        p0_2().i(
                            service!!, characteristic!!, bytes
                        ).h(writeOptions).d(
                            writeEncoding
                        ).a()
                    )
                    // A looping send reposts itself until isLoopEnabled turns false or the queue
                    // is cleared; the final run hands writing = false back to the main thread.
                    if (isLoopEnabled) {
                        handler?.postDelayed(this, delay)
                    } else {
                        mainHandler.post {
                            writing = false
                            callback?.setWriteEnabled(canWrite())
                        }
                    }
                }
            }
        }
    }

}
