/*
 * Drives one device's debug screen on top of EasyBLE. DevPage is the only registered
 * EventObserver: it drops events for any other device and forwards the rest to three cells.
 * ServiceCell turns discovered GATT services into a flat list and restores the stored write target
 * and subscriptions for the device address. WriteCell encodes text and sends it from its own
 * HandlerThread, once or in a timed loop. LogCell records every event in a size-capped, coloured
 * log with traffic counters. Request tags link the parts, so set device before connect and call
 * destroy when done.
 */
package cn.wandersnail.bleutility.ui.standard.dev

import android.content.Context
import android.graphics.Color
import android.os.Handler
import android.os.HandlerThread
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
import cn.wandersnail.bleutility.MyApplication
import cn.wandersnail.bleutility.data.local.DataSourceManager
import cn.wandersnail.bleutility.data.local.Result
import cn.wandersnail.bleutility.data.local.entity.LastIndicateCharacteristic
import cn.wandersnail.bleutility.data.local.entity.LastNotifyCharacteristic
import cn.wandersnail.bleutility.data.local.entity.LastWriteCharacteristic
import cn.wandersnail.bleutility.data.local.entity.WriteHistory2
import cn.wandersnail.bleutility.data.local.source.LastIndicateCharacteristicDataSource
import cn.wandersnail.bleutility.data.local.source.LastNotifyCharacteristicDataSource
import cn.wandersnail.bleutility.data.local.source.LastWriteCharacteristicDataSource
import cn.wandersnail.bleutility.data.local.source.WriteHistory2DataSource
import cn.wandersnail.bleutility.entity.BleDevice
import cn.wandersnail.bleutility.entity.ServiceItem
import cn.wandersnail.bleutility.exception.FormatException
import cn.wandersnail.bleutility.model.BleConnConfigMgr
import cn.wandersnail.bleutility.ui.common.adapter.BleServiceListAdapter
import cn.wandersnail.bleutility.ui.common.adapter.RealtimeLogListAdapter
import cn.wandersnail.commons.base.AppHolder
import cn.wandersnail.commons.poster.RunOn
import cn.wandersnail.commons.poster.ThreadMode
import cn.wandersnail.commons.util.StringUtils
import cn.wandersnail.commons.util.ToastUtils
import com.tencent.mmkv.MMKV
import io.reactivex.android.schedulers.AndroidSchedulers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import top.valvanix.blehelper.R
import java.util.Locale
import java.util.UUID

class DevPage : EventObserver {
    /**
     * Assigning a device, including the reassignment in onConnectionStateChanged, starts an
     * asynchronous reload of that address's stored write, notify and indicate records. The initial
     * null does not pass through the setter, so nothing loads at construction.
     */
    var device: BleDevice? = null
        set(value) {
            field = value
            serviceCell.initialize()
        }
    /**
     * Cleared by pause and set by resume; ServiceCell.onRequestFailed reads it so failure toasts
     * appear only while the page is visible.
     */
    private var isVisible = false
    /**
     * Stays null until connect runs, so the ?.-guarded calls in changeMtu, pause and resume do
     * nothing before then.
     */
    var connection: Connection? = null
        private set
    /**
     * The cells are not registered with EasyBLE themselves; they receive events only through the
     * forwarding handlers of this page.
     */
    val writeCell = WriteCell(this)
    val logCell = LogCell(this)
    val serviceCell = ServiceCell(this)
    val lastWriteDataSource: LastWriteCharacteristicDataSource = DataSourceManager.lastWriteCharacteristicDataSource
    val lastNotifyDataSource: LastNotifyCharacteristicDataSource = DataSourceManager.lastNotifyCharacteristicDataSource
    val lastIndicateDataSource: LastIndicateCharacteristicDataSource = DataSourceManager.lastIndicateCharacteristicDataSource
    var selectedPageItem = 0

    /**
     * Registers before any connection exists, so no event for this page's device is missed;
     * destroy is the matching call that removes it.
     */
    init {
        EasyBLE.getInstance().registerObserver(this)
    }

    /**
     * Prefers the foreground activity so strings and colours resolve against it, and falls back to
     * the application instance when no activity is on top.
     */
    private val context: Context
        get() {
            return AppHolder.getInstance().topActivity ?: MyApplication.instance
        }

    /**
     * Reuses the existing connection while its device reports connected; otherwise asks EasyBLE
     * for a new one with the shared configuration. device must be set first, because device!!
     * throws when it is null.
     */
    fun connect() {
        if (connection == null || !connection!!.device.isConnected) {
            connection = EasyBLE.getInstance().connect(device!!, BleConnConfigMgr.getConnectionConfig(), null)
        }
    }

    /**
     * Stops the write thread before unregistering; after this WriteCell's handler belongs to a
     * stopped thread, so later writes are not run.
     */
    fun destroy() {
        writeCell.destroy()
        EasyBLE.getInstance().unregisterObserver(this)
    }

    /**
     * LogCell.onMtuChanged and LogCell.onRequestFailed check the REQUEST_MTU tag, so only MTU
     * changes asked for here are logged.
     */
    fun changeMtu(mtu: Int) {
        connection?.execute(RequestBuilderFactory().getChangeMtuBuilder(mtu).setTag("REQUEST_MTU").build())
    }

    /**
     * Turns auto-reconnect off while the page is hidden, so a dropped link is not re-established
     * in the background.
     */
    fun pause() {
        isVisible = false
        connection?.connectionConfiguration?.setAutoReconnect(false)
    }

    /**
     * Restores auto-reconnect from the saved setting rather than forcing it on.
     */
    fun resume() {
        isVisible = true
        connection?.connectionConfiguration?.setAutoReconnect(BleConnConfigMgr.isAutoReconnect)
    }

    /**
     * Every forwarding handler compares the event's device with this page's device and returns
     * early for others, because the observer receives events for all devices. ServiceCell runs
     * first: on SERVICE_DISCOVERED it can restore the write target through WriteCell.onSelect, so
     * the canWrite check WriteCell makes afterwards already sees the selected service and
     * characteristic.
     */
    @RunOn(ThreadMode.MAIN)
    override fun onConnectionStateChanged(device: Device) {
        if (device != this.device) {
            return
        }
        // Reassigning goes through the device setter, so the stored records are reloaded on every
        // state change.
        this.device = device as BleDevice
        serviceCell.onConnectionStateChanged(device)
        when (device.connectionState) {
            ConnectionState.CONNECTED, ConnectionState.SERVICE_DISCOVERED -> {
            }
            else -> {}
        }
        logCell.onConnectionStateChanged(device)
        writeCell.onConnectionStateChanged(device)
    }

    @RunOn(ThreadMode.MAIN)
    override fun onNotificationChanged(request: Request, enabled: Boolean) {
        if (request.device != this.device) {
            return
        }
        serviceCell.onNotificationChanged(request, enabled)
        logCell.onNotificationChanged(request, enabled)
    }

    @RunOn(ThreadMode.MAIN)
    override fun onIndicationChanged(request: Request, enabled: Boolean) {
        if (request.device != this.device) {
            return
        }
        serviceCell.onIndicationChanged(request, enabled)
        logCell.onIndicationChanged(request, enabled)
    }

    /**
     * Carries no main-thread annotation; it only reaches LogCell, whose list changes go through
     * the lock in addLog.
     */
    override fun onCharacteristicWrite(request: Request, value: ByteArray) {
        if (request.device != this.device) {
            return
        }
        logCell.onCharacteristicWrite(request, value)
    }

    /**
     * 此处是添加了MainThread注解的，说明回调已经切换了线程，可以直接更新操作界面
     */
    @RunOn(ThreadMode.MAIN)
    override fun onCharacteristicRead(request: Request, value: ByteArray) {
        if (request.device != this.device) {
            return
        }
        serviceCell.onCharacteristicRead(request, value)
        logCell.onCharacteristicRead(request, value)
    }

    /**
     * Notified data is only logged; ServiceCell keeps read results but not notified values.
     */
    override fun onCharacteristicChanged(device: Device, service: UUID, characteristic: UUID, value: ByteArray) {
        if (device != this.device) {
            return
        }
        logCell.onCharacteristicChanged(device, service, characteristic, value)
    }

    @RunOn(ThreadMode.MAIN)
    override fun onRequestFailed(request: Request, status: Int, data: Any?) {
        if (request.device != this.device) {
            return
        }
        serviceCell.onRequestFailed(request, status, data)
        logCell.onRequestFailed(request, status, data)
    }

    /**
     * Only the log reacts here; WriteCell reads the current MTU from the connection each time it
     * builds a write.
     */
    override fun onMtuChanged(request: Request, mtu: Int) {
        if (request.device != this.device) {
            return
        }
        logCell.onMtuChanged(request, mtu)
    }

    @RunOn(ThreadMode.MAIN)
    override fun onConnectionError(device: Device, error: Int) {
        if (device != this.device) {
            return
        }
        logCell.onConnectionError(device, error)
    }

    override fun onConnectTimeout(device: Device, timeoutType: Int) {
        if (device != this.device) {
            return
        }
        logCell.onConnectTimeout(device, timeoutType)
    }

    /**
     * Holds the chosen write target and send settings. Writes run as WriteRunnable on a private
     * HandlerThread created in init, while the writing flag and the button state change only on
     * the main thread.
     */
    class WriteCell(private val page: DevPage) : EventObserver {
        private val writeHistoryDataSource: WriteHistory2DataSource
        var service: UUID? = null
            private set
        var characteristic: UUID? = null
            private set
        var isLoopEnabled = false
        /**
         * Loop period in milliseconds; it is used only when isLoopEnabled is true at the moment
         * write is called.
         */
        var writeDelay: Long = 0
        /**
         * 0 leaves the library's write type untouched; positive values come from the selected
         * characteristic and are passed into WriteOptions.
         */
        var writeType = 0
        /**
         * Either "hex" or a charset name for charset(); the same string becomes the request tag,
         * so LogCell can decode the written bytes back.
         */
        var writeEncoding = "hex"
        var showWriteSetting = true
        var callback: Callback? = null
        var writeContent = ""
        /**
         * True from the moment a write is posted until a single send finishes, a loop ends or the
         * queue is cleared; canWrite returns false while it is set.
         */
        private var writing = false
        private var handlerThread: HandlerThread?
        private var handler: Handler?
        fun onSelect(service: UUID, characteristic: UUID) {
            this.service = service
            this.characteristic = characteristic
            var writeType = page.connection?.getCharacteristic(service, characteristic)?.writeType ?: 0
            if (writeType > 0) {
                this.writeType = writeType
                callback?.updateWriteType(writeType)
            }
            handler?.removeCallbacksAndMessages(null)
            callback?.disableLoop()
            callback?.onSelectChange()
        }

        /**
         * All four conditions must hold: no write in flight, a connected device, and both UUIDs
         * selected.
         */
        fun canWrite(): Boolean {
            return !writing && page.connection?.device?.isConnected == true && service != null && characteristic != null
        }

        /**
         * Drops runnables that have not run yet and the write requests EasyBLE still has queued.
         * The reset is posted to the same write thread, so it can only run after any WriteRunnable
         * already executing, and it then re-enables the button on the main thread 100 ms later.
         */
        fun clearWriteQueue() {
            handler?.removeCallbacksAndMessages(null)
            page.connection?.clearRequestQueueByType(RequestType.WRITE_CHARACTERISTIC)
            handler?.postDelayed({
                AndroidSchedulers.mainThread().scheduleDirect {
                    writing = false
                    callback?.setWriteEnabled(canWrite())
                }
            }, 100)
        }

        fun destroy() {
            handlerThread?.quit()
            handler?.removeCallbacksAndMessages(null)
            handlerThread = null
        }

        /**
         * Captures the connection, encoding, bytes and options at write time, but reads service
         * and characteristic from WriteCell on every run instead of capturing them.
         */
        private inner class WriteRunnable(
            val connection: Connection,
            val writeEncoding: String,
            val bytes: ByteArray,
            val writeOptions: WriteOptions,
            val delay: Long
        ) :
            Runnable {
            override fun run() {
                if (service == null || characteristic == null) {
                    return
                }
                connection.execute(
                    RequestBuilderFactory()
                        .getWriteCharacteristicBuilder(service!!, characteristic!!, bytes)
                        .setWriteOptions(writeOptions).setTag(writeEncoding).build()
                )
                // In loop mode the same runnable reposts itself after delay, so the same bytes are
                // sent again, for example every 500 ms plus send time, until isLoopEnabled turns
                // false or the handler's callbacks are removed. A single send instead hops to the
                // main thread to clear writing.
                if (isLoopEnabled) {
                    handler?.postDelayed(this, delay)
                } else {
                    AndroidSchedulers.mainThread().scheduleDirect {
                        writing = false
                        callback?.setWriteEnabled(canWrite())
                    }
                }
            }
        }

        /**
         * Turns the input into bytes, records it in history, appends an optional line ending and
         * hands the bytes to the write thread. Any exception, such as a non-hex digit or an
         * unknown charset name, reaches the callback as a FormatException, and nothing is sent.
         */
        fun write(data: String) {
            writeContent = data
            try {
                var text = data
                var bytes = byteArrayOf()
                // Spaces are stripped and an odd length gets a leading zero, which is echoed back
                // to the input: "A 1 2" becomes "A12", then "0A12", giving the bytes 0x0A and
                // 0x12.
                if (writeEncoding == "hex") {
                    text = text.replace(" ", "")
                    if (text.length % 2 != 0) {
                        text = "0$text"
                        callback?.setToBeSendText(text)
                    }
                    bytes = ByteArray(text.length / 2)
                    var i = 0
                    for (j in bytes.indices) {
                        // Each pair of characters is parsed as base 16; a pair such as "G1" throws
                        // and ends in onError.
                        bytes[j] = text.substring(i, i + 2).toInt(16).toByte()
                        i += 2
                    }
                    text = text.uppercase(Locale.ENGLISH)
                } else {
                    bytes = text.toByteArray(charset(writeEncoding))
                }
                // Input that is empty, after spaces are stripped in hex mode, is rejected through
                // the same error path.
                if (text.isEmpty()) {
                    throw Exception()
                }
                // History stores either the StringUtils.toHex form or the raw text, and it is
                // saved before the line ending is appended, so the line break is never part of a
                // history entry.
                val finalText = text
                MainScope().launch {
                    val content = if (writeEncoding == "hex") {
                        StringUtils.toHex(bytes)
                    } else {
                        finalText
                    }
                    writeHistoryDataSource.insert(WriteHistory2(writeEncoding, content, System.currentTimeMillis()))
                }
                // 1: CR LF, 2: LF
                val lineBreak = MMKV.defaultMMKV().decodeInt("line_break", 0)
                // copyOf pads with zeros and the last slots are then overwritten: 3 bytes become 5
                // with CR LF, or 4 with LF alone. Any other stored value sends the bytes
                // unchanged.
                if (lineBreak == 1) {
                    bytes = bytes.copyOf(bytes.size + 2)
                    bytes[bytes.size - 2] = 0x0D
                    bytes[bytes.size - 1] = 0x0A
                } else if (lineBreak == 2) {
                    bytes = bytes.copyOf(bytes.size + 1)
                    bytes[bytes.size - 1] = 0x0A
                }
                val builder = WriteOptions.Builder()
                // Splits the data into packets of MTU minus 3 bytes; at the BLE default MTU of 23
                // each packet carries 20 bytes.
                builder.setPackageSize(page.connection!!.mtu - 3)
                if (writeType > 0) {
                    builder.setWriteType(writeType)
                }
                // Set before posting so the button is disabled at once; WriteRunnable or
                // clearWriteQueue clears it later.
                writing = true
                callback?.setWriteEnabled(canWrite())
                // The loop delay is captured here, so changing writeDelay during a loop has no
                // effect until the next call to write.
                handler?.post(WriteRunnable(page.connection!!, writeEncoding, bytes, builder.build(), if (isLoopEnabled) writeDelay else 0))
            } catch (e: Throwable) {
                callback?.onError(FormatException(e))
            }
        }

        interface Callback {
            fun onError(error: Throwable)
            fun setToBeSendText(text: String)
            fun onNotMetMinDelayCondition()
            fun setWriteEnabled(enabled: Boolean)
            fun updateWriteType(writeType: Int)
            fun disableLoop()
            fun onSelectChange()
        }

        /**
         * Only SERVICE_DISCOVERED leaves a running loop alone; after rediscovery it refreshes
         * writeType from the selected characteristic. Every other state, CONNECTED included,
         * cancels pending writes, clears writing and switches the loop off.
         */
        override fun onConnectionStateChanged(device: Device) {
            callback?.setWriteEnabled(canWrite())
            when (device.connectionState) {
                ConnectionState.SERVICE_DISCOVERED -> {
                    if (service != null && characteristic != null) {
                        var writeType = EasyBLE.getInstance().getConnection(device)?.getCharacteristic(service!!, characteristic!!)?.writeType ?: 0
                        if (writeType > 0) {
                            this.writeType = writeType
                            callback?.updateWriteType(writeType)
                        }
                    }
                }
                else -> {
                    handler?.removeCallbacksAndMessages(null)
                    writing = false
                    isLoopEnabled = false
                    callback?.disableLoop()
                }
            }
        }

        /**
         * The write thread starts here and runs until destroy; the handler is bound to its looper,
         * so WriteRunnable never runs on the main thread.
         */
        init {
            writeHistoryDataSource = DataSourceManager.writeHistory2DataSource
            handlerThread = HandlerThread("write_thread")
            handlerThread!!.start()
            handler = Handler(handlerThread!!.looper)
        }
    }

    /**
     * Builds the event log and traffic counters shown by the page. Entries are added only through
     * addLog, which holds this cell's lock while it trims and appends.
     */
    class LogCell(private val page: DevPage) : EventObserver {
        var pause = false
        var showWrite = true
        /**
         * When true, entries show just the data and carry a send flag; when false, they are
         * prefixed with the first 8 characters of the characteristic UUID and a label.
         */
        var hideSrcAndDest = false
        /**
         * Running total of characters in logs, kept in step with additions and trims, so the size
         * check does not have to walk the list.
         */
        private var logLength = 0
        var receivePackageCount = 0
        var receiveByteCount = 0
        var successPackageCount = 0
        var successByteCount = 0
        var failPackageCount = 0
        var failByteCount = 0
        val logs = ArrayList<RealtimeLogListAdapter.Item>()
        var showEncoding = "hex"
        var autoScroll = true
        var showReceiveSetting = true
        /**
         * Case-insensitive filter applied only to notified data, after that data has been counted.
         */
        var keyword = ""

        /**
         * A null log is ignored. Once the total passes 1,000,000 characters, the oldest entries
         * are removed until just over 500,000 characters are gone. For example, at 1,000,200
         * characters in 1,000-character entries, 501 entries (501,000 characters) are dropped,
         * leaving 499,200 before the new entry is added.
         */
        private fun addLog(log: String?, color: Int, send: Boolean? = null) {
            if (log == null) {
                return
            }
            synchronized(this) {
                if (logLength > 1000000) {
                    var length = 0
                    val iterator = logs.iterator()
                    while (iterator.hasNext()) {
                        val item = iterator.next()
                        length += item.content.length
                        iterator.remove()
                        if (length > 500000) {
                            break
                        }
                    }
                    logLength -= length
                }
                logLength += log.length
                val item = RealtimeLogListAdapter.Item(System.currentTimeMillis(), log, color)
                // true marks the page's own writes and false marks received or read data in
                // compact mode; other entries leave it null.
                item.send = send
                logs.add(item)
            }
        }

        private fun getString(id: Int): String {
            return page.context.getString(id)
        }

        /**
         * Resets the length total together with the list, so the trim threshold counts from zero
         * again; the traffic counters are reset separately by clearCount.
         */
        fun clear() {
            synchronized(this) {
                logLength = 0
                logs.clear()
            }
        }

        fun clearCount() {
            receivePackageCount = 0
            receiveByteCount = 0
            successPackageCount = 0
            successByteCount = 0
            failPackageCount = 0
            failByteCount = 0
        }

        /**
         * Each listed state maps to one text; any other state falls through to
         * connection_released.
         */
        override fun onConnectionStateChanged(device: Device) {
            var id = 0
            when (device.connectionState) {
                ConnectionState.SERVICE_DISCOVERING -> id = R.string.connected_discovering
                ConnectionState.SERVICE_DISCOVERED -> id = R.string.connected_discovered
                ConnectionState.CONNECTED -> id = R.string.connected_not_discover
                ConnectionState.CONNECTING -> id = R.string.connecting
                ConnectionState.SCANNING_FOR_RECONNECTION -> id = R.string.scanning
                ConnectionState.DISCONNECTED -> id = R.string.disconnected
                else -> id = R.string.connection_released
            }
            addLog(getString(id), Color.BLACK)
        }

        /**
         * Shortens a UUID to its first 8 characters: "0000ffe1-0000-1000-8000-00805f9b34fb" gives
         * "0000ffe1", and null gives "null".
         */
        private fun substringUuid(uuid: UUID?): String {
            return uuid?.toString()?.substring(0, 8) ?: "null"
        }

        override fun onNotificationChanged(request: Request, enabled: Boolean) {
            val log = getString(if (enabled) R.string.notification_enable else R.string.notification_disable)
            if (hideSrcAndDest) {
                addLog(log, Color.argb(255, 255, 125, 16))
            } else {
                addLog("[${substringUuid(request.characteristic)}] $log", Color.argb(255, 255, 125, 16))
            }
        }

        override fun onIndicationChanged(request: Request, enabled: Boolean) {
            val log = getString(if (enabled) R.string.indication_enabled else R.string.indication_disabled)
            if (hideSrcAndDest) {
                addLog(log, Color.argb(255, 255, 125, 16))
            } else {
                addLog("[${substringUuid(request.characteristic)}] $log", Color.argb(255, 255, 125, 16))
            }
        }

        /**
         * Counts every reported write, even when showWrite hides it. The tag set by
         * WriteCell.write tells how to turn the bytes back into text: hex through
         * StringUtils.toHex, otherwise the charset of that name.
         */
        override fun onCharacteristicWrite(request: Request, value: ByteArray) {
            ++successPackageCount
            successByteCount += value.size
            if (showWrite) {
                val content = if (request.tag == "hex") {
                    StringUtils.toHex(value)
                } else {
                    String(value, charset(request.tag!!))
                }
                if (hideSrcAndDest) {
                    addLog(content, Color.argb(255, 45, 120, 231), true)
                } else {
                    addLog("[${substringUuid(request.characteristic)}] ${getString(R.string.success_write)}: \"$content\"", Color.argb(255, 45, 120, 231))
                }
            }
        }

        /**
         * Reads are decoded with the display encoding, not with the write encoding, and they are
         * not counted.
         */
        override fun onCharacteristicRead(request: Request, value: ByteArray) {
            val content = if (showEncoding == "hex") {
                StringUtils.toHex(value)
            } else {
                String(value, charset(showEncoding))
            }
            if (hideSrcAndDest) {
                addLog(content, Color.argb(255, 255, 125, 16), false)
            } else {
                addLog(
                    "[${substringUuid(request.characteristic)}] ${getString(R.string.read_success)}: \"$content\"",
                    Color.argb(255, 0, 214, 68)
                )
            }
        }

        /**
         * Counters are updated before the keyword filter, so packets hidden by the filter still
         * appear in the totals.
         */
        override fun onCharacteristicChanged(device: Device, serviceUuid: UUID, characteristicUuid: UUID, value: ByteArray) {
            ++receivePackageCount
            receiveByteCount += value.size
            val content = if (showEncoding == "hex") {
                StringUtils.toHex(value)
            } else {
                String(value, charset(showEncoding))
            }
            if (keyword.isNotEmpty() && !content.contains(keyword, ignoreCase = true)) {
                return
            }
            if (hideSrcAndDest) {
                addLog(content, Color.argb(255, 8, 140, 50), false)
            } else {
                addLog("[${substringUuid(characteristicUuid)}] Notify: \"$content\"", Color.argb(255, 8, 140, 50))
            }
        }

        /**
         * A write failure is counted first; if its data is not a ByteArray it adds 0 bytes and
         * returns without a log entry. Other request types produce a fixed message, and the MTU
         * case also shows a toast only when the request came from changeMtu. Request types not
         * listed here are not logged.
         */
        override fun onRequestFailed(request: Request, status: Int, value: Any?) {
            var log: String? = null
            if (request.type == RequestType.WRITE_CHARACTERISTIC) {
                ++failPackageCount
                failByteCount += (value as? ByteArray)?.size ?: 0
                if (value !is ByteArray) {
                    return
                }
                val content = if (request.tag == "hex") {
                    StringUtils.toHex(value)
                } else {
                    String(value, charset(request.tag!!))
                }
                log =
                    "[${substringUuid(request.characteristic)}] ${getString(R.string.write_failed)}: \"$content\""
            } else if (request.tag == "REQUEST_MTU" && request.type == RequestType.CHANGE_MTU) {
                log = getString(R.string.mtu_request_failed)
                ToastUtils.showShort(R.string.mtu_request_failed)
            } else if (request.type == RequestType.READ_CHARACTERISTIC) {
                log = getString(R.string.characteristic_read_failed)
            } else if (request.type == RequestType.SET_NOTIFICATION) {
                log = getString(R.string.notification_oper_failed)
            } else if (request.type == RequestType.SET_INDICATION) {
                log = getString(R.string.indication_oper_failed)
            }
            if (log != null) {
                addLog(log, ContextCompat.getColor(page.context, R.color.errorColor))
            }
        }

        override fun onMtuChanged(request: Request, mtu: Int) {
            if (request.tag == "REQUEST_MTU") {
                val log = page.context.getString(R.string.mtu_change_success_pattern, mtu)
                addLog(log, Color.argb(255, 255, 125, 16))
            }
        }

        /**
         * Timeout codes 0, 1 and 2 map to specific messages; any other code uses the generic one.
         */
        override fun onConnectTimeout(device: Device, timeoutType: Int) {
            val resId = when (timeoutType) {
                0 -> R.string.connect_timeout_cannot_discover_device
                1 -> R.string.connect_timeout_cannot_connect
                2 -> R.string.connect_timeout_discover_services
                else -> R.string.connect_timeout_unknown_error
            }
            addLog(getString(resId), ContextCompat.getColor(page.context, R.color.errorColor))
        }

        override fun onConnectionError(device: Device, error: Int) {
            addLog("${"连接错误，状态码："}$error", ContextCompat.getColor(page.context, R.color.errorColor))
        }
    }

    /**
     * Keeps the flat list of services and characteristics shown by the page, with per-item
     * notification, indication, value and expanded state. It stores the user's choices per device
     * address through the page's data sources.
     */
    class ServiceCell(private val page: DevPage) : EventObserver {
        val hidUuids = arrayOf(
            UUID.fromString("00002A4A-0000-1000-8000-00805F9B34FB"), UUID.fromString("00002A4B-0000-1000-8000-00805F9B34FB"),
            UUID.fromString("00002A4C-0000-1000-8000-00805F9B34FB"), UUID.fromString("00002A4D-0000-1000-8000-00805F9B34FB")
        )
        var onDataSetChangeCallback: (() -> Unit)? = null
        var onWriteCharacteristicSelectedCallback: ((characteristic: UUID) -> Unit)? = null
        /**
         * Stays true until a discovery yields at least one item. While it is true, each discovery
         * builds the list from the GATT services; after that, rediscoveries only resubscribe
         * existing items.
         */
        private var connectInFirstTime = true
        var lastWriteCharacteristic: LastWriteCharacteristic? = null
            private set
        private val lastNotifyCharas = ArrayList<LastNotifyCharacteristic>()
        private val lastIndicateCharas = ArrayList<LastIndicateCharacteristic>()
        val itemList = ArrayList<ServiceItem>()

        /**
         * Runs on each SERVICE_DISCOVERED. Items share one numbering: a service takes the next
         * index and each of its characteristics the following ones, pointing back to the service
         * index. A service with two characteristics gets 0, then 1 and 2, and the next service
         * starts at 3. On the first build, characteristics matching stored notify or indicate
         * records are resubscribed when their properties allow it. Their services, and the service
         * holding the stored write target, are marked for expansion.
         */
        private fun listServices(device: Device) {
            val expandServiceUuids = ArraySet<UUID>()
            var selectWriteCharas = false
            val connection = EasyBLE.getInstance().getConnection(device)
            if (connectInFirstTime) {
                if (connection != null) {
                    val services = connection.gatt?.services
                    if (services != null) {
                        var index = 0
                        services.forEach { service ->
                            val serviceIndex = index
                            itemList.add(ServiceItem(serviceIndex, 0, 0, false, true, service, null))
                            ++index
                            service.characteristics.forEach { characteristic ->
                                val item = ServiceItem(index, serviceIndex, 1, false, false, service, characteristic)
                                if (service.uuid == lastWriteCharacteristic?.service && characteristic.uuid == lastWriteCharacteristic?.characteristic) {
                                    expandServiceUuids.add(service.uuid)
                                }
                                lastNotifyCharas.forEach {
                                    if (service.uuid == it.service && characteristic.uuid == it.characteristic) {
                                        expandServiceUuids.add(service.uuid)
                                        if (BleServiceListAdapter.getPropertiesString(item).contains("NOTIFY") ) {
                                            connection.execute(
                                                RequestBuilderFactory().getSetNotificationBuilder(
                                                    item.service!!.uuid, item.characteristic!!.uuid, true
                                                ).setTag("${item.service!!.uuid}-${item.characteristic!!.uuid}").build()
                                            )
                                        }
                                    }
                                }
                                lastIndicateCharas.forEach {
                                    if (service.uuid == it.service && characteristic.uuid == it.characteristic) {
                                        expandServiceUuids.add(service.uuid)
                                        if (BleServiceListAdapter.getPropertiesString(item).contains("INDICATE")) {
                                            connection.execute(
                                                RequestBuilderFactory().getSetIndicationBuilder(
                                                    item.service!!.uuid, item.characteristic!!.uuid, true
                                                ).setTag("${item.service!!.uuid}-${item.characteristic!!.uuid}").build()
                                            )
                                        }
                                    }
                                }
                                itemList.add(item)
                                ++index
                            }
                        }
                    }
                    // Left true when there was no GATT or no service, so the next discovery tries
                    // the full build again.
                    connectInFirstTime = itemList.isEmpty()
                }
            } else {
                //连接第二次才恢复通知等状态
                itemList.forEach {
                    // On later connections the flags from the previous link drive the
                    // resubscription and are then reset. They become true again only when
                    // onNotificationChanged or onIndicationChanged reports the change with the
                    // same tag. Stored read values are dropped as well.
                    if (it.notification) {
                        connection?.execute(
                            RequestBuilderFactory().getSetNotificationBuilder(
                                it.service!!.uuid, it.characteristic!!.uuid, true
                            ).setTag("${it.service!!.uuid}-${it.characteristic!!.uuid}").build()
                        )
                    }
                    it.notification = false
                    if (it.indication) {
                        connection?.execute(
                            RequestBuilderFactory().getSetIndicationBuilder(
                                it.service!!.uuid, it.characteristic!!.uuid, true
                            ).setTag("${it.service!!.uuid}-${it.characteristic!!.uuid}").build()
                        )
                    }
                    it.indication = false
                    it.value = null
                }
            }
            // The stored write target is restored only if it is still in the list and reports a
            // WRITE property. In that case onSelect and the selection callback run instead of the
            // plain data-set callback.
            itemList.forEach {
                if (it.isService && expandServiceUuids.contains(it.service!!.uuid)) {
                    it.isExpand = true
                }
                if (!it.isService && BleServiceListAdapter.getPropertiesString(it).contains("WRITE") && lastWriteCharacteristic != null &&
                    it.service?.uuid == lastWriteCharacteristic!!.service && it.characteristic?.uuid == lastWriteCharacteristic?.characteristic
                ) {
                    selectWriteCharas = true
                }
            }
            if (selectWriteCharas && lastWriteCharacteristic != null) {
                page.writeCell.onSelect(lastWriteCharacteristic!!.service, lastWriteCharacteristic!!.characteristic)
                onWriteCharacteristicSelectedCallback?.invoke(lastWriteCharacteristic!!.characteristic)
            } else {
                onDataSetChangeCallback?.invoke()
            }
        }

        /**
         * Loads the three stored records for the current address in a main-thread coroutine, so
         * they arrive some time after this returns. A failed load keeps the previous values, and
         * device must not be null.
         */
        fun initialize() {
            MainScope().launch {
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
         * The selection takes effect at once, while the new record is saved in the background and
         * becomes lastWriteCharacteristic only after the insert completes.
         */
        fun onWriteCharacteristicSelected(service: UUID, characteristic: UUID) {
            page.writeCell.onSelect(service, characteristic)
            MainScope().launch {
                val lastWrite = LastWriteCharacteristic(page.device!!.address)
                lastWrite.service = service
                lastWrite.characteristic = characteristic
                page.lastWriteDataSource.insert(lastWrite)
                lastWriteCharacteristic = lastWrite
            }
        }

        override fun onConnectionStateChanged(device: Device) {
            when (device.connectionState) {
                ConnectionState.SERVICE_DISCOVERED -> listServices(device)
                else -> {}
            }
        }

        /**
         * Finds the item by the "service-characteristic" tag that every subscription request in
         * this cell is built with. Enabling notify clears the item's indication flag and deletes
         * any stored indicate record, and onIndicationChanged does the reverse, so at most one
         * stored mode per characteristic remains. Disabling deletes the stored notify record.
         */
        override fun onNotificationChanged(request: Request, enabled: Boolean) {
            val item = itemList.firstOrNull { it.service?.uuid.toString() + "-" + it.characteristic?.uuid == request.tag }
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

        override fun onIndicationChanged(request: Request, enabled: Boolean) {
            val item = itemList.firstOrNull { it.service?.uuid.toString() + "-" + it.characteristic?.uuid == request.tag }
            item?.indication = enabled
            onDataSetChangeCallback?.invoke()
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
         * A request whose tag matches no item's string form changes nothing, but the list is still
         * refreshed.
         */
        override fun onCharacteristicRead(request: Request, value: ByteArray) {
            itemList.firstOrNull { it.toString() == request.tag }?.value = value
            onDataSetChangeCallback?.invoke()
        }

        /**
         * Failures show a toast only while the page is visible; LogCell logs them either way.
         */
        override fun onRequestFailed(request: Request, status: Int, value: Any?) {
            if (!page.isVisible) {
                return
            }
            if (request.type == RequestType.SET_NOTIFICATION) {
                ToastUtils.showShort(R.string.notification_oper_failed)
            } else if (request.type == RequestType.SET_INDICATION) {
                ToastUtils.showShort(R.string.indication_oper_failed)
            } else if (request.type == RequestType.READ_CHARACTERISTIC) {
                ToastUtils.showShort(R.string.characteristic_read_failed)
            } else if (request.type == RequestType.READ_DESCRIPTOR) {
                ToastUtils.showShort(R.string.descriptor_read_failed)
            }
        }
    }
}
