/*
 * Filters and deduplicates batches of scanned devices, then binds each one as a row showing its
 * name, address, signal, bond state, connectable state and favorite state. Each incoming device is
 * checked against the view model's scan filter. A device already in the list only has its RSSI
 * refreshed, at most once every 2 seconds. A new device is appended, and its raw advertising bytes
 * are parsed on the app executor. The parsed structures are posted back to the main thread and
 * attached to the matching item. rssiMap links each address to the RSSI view it is currently bound
 * to, so a signal change can repaint that row without a full refresh. Row clicks find their item
 * through the position stored in tvName's tag and forward it to the Listener.
 */
package top.valvanix.blehelper.ui.standard.main

import android.annotation.SuppressLint
import android.bluetooth.BluetoothDevice
import android.graphics.Color
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat

import cn.wandersnail.commons.util.StringUtils
import cn.wandersnail.internal.entity.Event
import cn.wandersnail.internal.entity.EventObserver
import cn.wandersnail.widget.listview.BaseListAdapter
import cn.wandersnail.widget.listview.BaseViewHolder

import java.nio.ByteBuffer

import top.valvanix.blehelper.BleApp
import top.valvanix.blehelper.R
import top.valvanix.blehelper.entity.AdvertiseItem
import top.valvanix.blehelper.entity.BleDevice
import top.valvanix.blehelper.util.Utils

class PixelBleScanListAdapter(activity: MainActivity, private val viewModel: PixelBleMainViewModel) :
    BaseListAdapter<PixelBleScanItem>(activity) {
    /**
     * Maps a device address to the RSSI TextView currently bound to it; add(device) writes through
     * this map to repaint a single row.
     */
    private val rssiMap = HashMap<String, TextView>()
    var listener: Listener? = null
    /**
     * Maps a device address to the time in milliseconds of the last accepted RSSI update.
     */
    private val updateTimeMap = HashMap<String, Long>()

    /**
     * The view model's clear event, observed with the activity as lifecycle owner, empties the
     * list and both maps.
     */
    init {
        viewModel.clearScannedListEvent.observe(activity, EventObserver {
            clear()
        })
    }

    /**
     * A device passes only if it meets every enabled filter, checked in order: text, service UUID,
     * BLE only, minimum RSSI, named only, favorites only. scanFilter.value is asserted non-null,
     * so it must be set before results arrive.
     */
    private fun acceptDevice(device: cn.wandersnail.ble.Device): Boolean {
        val favorDevice = viewModel.getFavorDevice(device.address)
        val scanFilter = viewModel.scanFilter.value
        val filterText = scanFilter!!.nameOrAddr
        // An empty filter text skips this check; otherwise a case-insensitive match on the name,
        // the address or the favorite alias is enough.
        if (filterText.isNotEmpty()) {
            if (!device.name.contains(filterText, true) &&
                !device.address.contains(filterText, true) &&
                favorDevice?.alias?.contains(filterText, true) != true
            ) {
                return false
            }
        }
        // The service filter applies only when the stored scanner_type is 1; the default is 0.
        if (BleApp.mmkv().decodeInt("scanner_type", 0) == 1) {
            //服务过滤
            val uuid = scanFilter.uuid
            // The filter text is parsed as hex, for example "180D" becomes 6157, and is then
            // placed into a full UUID by Utils.
            if (uuid.isNotEmpty()) {
                //Parent UUID form is 0x0000xxxx-****-****-****-************, xxxx means service ID.
                val uuidFilter = Utils.generateFromBaseUuid(uuid.toLong(16))
                //判断所有服务是否包含特定服务
                if (!Utils.hasUuid(uuidFilter, device.scanRecord)) {
                    //不包含该服务
                    return false
                }
            }
        }
        //BLE过滤
        if (scanFilter.onlyBle) {
            if (!isBle(device)) {
                return false
            }
        }
        //信号强度过滤
        if (scanFilter.rssi > device.rssi) {
            return false
        }
        if (scanFilter.onlyNameNonnull) {
            if (device.name.isEmpty()) {
                return false
            }
        }
        //收藏过滤
        if (scanFilter.onlyFavor) {
            if (favorDevice == null) {
                return false
            }
        }
        return true
    }

    /**
     * Returns true only when a new item is inserted, or when a favorite marked autoConnect is
     * taken by onFavorDeviceIsScanned and left out of the list. A known device always returns
     * false, so its RSSI changes never trigger a full list refresh.
     */
    private fun add(device: BleDevice): Boolean {
        val find = items.firstOrNull {
            it.device == device
        }
        var updated = false
        if (find != null) {
            // A known device that no longer passes the filters returns here but stays in the list.
            if (!acceptDevice(device)) {
                return false
            }
            // Throttles updates per address. For example, with the last update at t=10000, an
            // update at 11500 is skipped, while one at 12100 is applied and becomes the new
            // timestamp, even if the RSSI is unchanged.
            if (updateTimeMap[device.address] == null || (System.currentTimeMillis() - updateTimeMap[device.address]!!) > 2000) {
                updateTimeMap[device.address] = System.currentTimeMillis()
                if (find.device.rssi != device.rssi) {
                    find.device.rssi = device.rssi
                    // Only a row currently bound to this address is repainted: black text for 800
                    // ms, then back to the hint color.
                    val rssiView = rssiMap[device.address]
                    rssiView?.text = "${device.rssi} dBm"
                    rssiView?.setTextColor(Color.BLACK)
                    if (rssiView != null) {
                        rssiView.postDelayed({
                            rssiView.setTextColor(ContextCompat.getColor(context, R.color.hintTextColor))
                        }, 800)
                    }
                }
            }
        } else {
            if (!acceptDevice(device)) {
                return false
            }
            // Seeding the timestamp holds back the first RSSI change for 2 seconds after a device
            // appears.
            updateTimeMap[device.address] = System.currentTimeMillis()
            val item = PixelBleScanItem(isBle(device), device)
            //处理收藏的设备，没有收藏的获取为null
            item.favorDevice = viewModel.getFavorDevice(device.address)
            //同步更新名称
            item.favorDevice?.let {
                // Copies the favorite alias onto the device so that later uses of the device carry
                // it.
                device.alias = it.alias
                //获得想要连接的设备
                if (it.autoConnect && viewModel.onFavorDeviceIsScanned(device)) {
                    //不加入item
                    return true
                }
            }
            items.add(item)
            // Parsed after the item is in the list, where the parser attaches its result.
            parseAdvData(device)
            updated = true
        }
        return updated
    }

    /**
     * Child views are looked up once per view. The click handlers are also set once, so they read
     * the row position from tvName's tag, which onBind sets, because the view may later be bound
     * to another position.
     */
    override fun createViewHolder(position: Int): BaseViewHolder<PixelBleScanItem> {
        return object : BaseViewHolder<PixelBleScanItem>() {
            var tvName: TextView? = null
            var tvAddr: TextView? = null
            var tvRssi: TextView? = null
            var tvBondState: TextView? = null
            var btnConnect: View? = null
            var tvConnectable: TextView? = null
            var tvLe: TextView? = null
            var tvDfu: TextView? = null
            var ivBluetooth: ImageView? = null
            var tvFavor: TextView? = null
            var ivFavor: ImageView? = null
            var layoutIcon: View? = null

            override fun createView(): View {
                val view = View.inflate(context, R.layout.item_scan, null)
                tvName = view.findViewById(R.id.tvName)
                tvAddr = view.findViewById(R.id.tvAddr)
                tvRssi = view.findViewById(R.id.tvRssi)
                ivBluetooth = view.findViewById(R.id.ivBluetooth)
                ivFavor = view.findViewById(R.id.ivFavor)
                tvFavor = view.findViewById(R.id.tvFavor)
                tvBondState = view.findViewById(R.id.tvBondState)
                btnConnect = view.findViewById(R.id.btnConnect)
                tvConnectable = view.findViewById(R.id.tvConnectable)
                tvLe = view.findViewById(R.id.tvLe)
                tvDfu = view.findViewById(R.id.tvDfu)
                layoutIcon = view.findViewById(R.id.layoutIcon)
                btnConnect!!.setOnClickListener { v ->
                    val i = tvName?.tag.toString().toInt()
                    // Guards against a stale position left after the list shrank.
                    if (i < items.size && items.isNotEmpty()) {
                        val device = items[i].device
                        //同步更新别名
                        val favorDevice = viewModel.getFavorDevice(device.address)
                        // The alias is reread from favorites at click time, so it becomes null if
                        // the device is no longer a favorite.
                        device.alias = favorDevice?.alias
                        listener?.onConnectClick(device)
                    }
                }
                val viewInfo = view.findViewById<View>(R.id.layoutInfo)
                viewInfo.setOnClickListener { v ->
                    val i = tvName?.tag.toString().toInt()
                    if (i < items.size) {
                        listener?.onAdvertiseDataSelect(items[i])
                    }
                }
                layoutIcon?.setOnClickListener { v ->
                    val i = tvName?.tag.toString().toInt()
                    if (i < items.size && items.isNotEmpty()) {
                        //添加到收藏或者取消收藏，同步状态
                        val pixelBleScanItem = items[i]
                        val favorDevice = viewModel.getFavorDevice(pixelBleScanItem.device.address)
                        // Favorite state is checked in the view model at click time rather than
                        // taken from item.favorDevice, which was captured when the item was added.
                        if (favorDevice == null) {
                            //加入收藏
                            listener?.onPreAddToFavor(pixelBleScanItem.device)
                        } else {
                            //取消收藏
                            listener?.onPreDeleteFavor(pixelBleScanItem.device.address)
                        }
                    }
                }
                return view
            }

            override fun onBind(item: PixelBleScanItem, position: Int) {
                if (btnConnect != null) {
                    // The button is shown only for BLE devices whose connectable flag is true or
                    // unknown (null). INVISIBLE keeps the button's layout space.
                    btnConnect!!.visibility = if (item.isBle) {
                        if (item.device.isConnectable != false) View.VISIBLE else View.INVISIBLE
                    } else {
                        View.INVISIBLE
                    }
                }
                // Drops the recycled view's old entry so it stops receiving RSSI repaints for the
                // device it showed before.
                rssiMap.values.remove(tvRssi!!)
                rssiMap[item.device.address] = tvRssi!!
                // The click handlers read this position to find the item.
                tvName?.tag = position
                tvName?.text = if (TextUtils.isEmpty(item.device.name)) "N/A" else item.device.name
                tvAddr?.text = item.device.address
                tvRssi!!.text = "${item.device.rssi} dBm"
                if (tvBondState != null) {
                    tvBondState!!.text = if (item.device.originDevice.bondState == BluetoothDevice.BOND_BONDED) context.getString(R.string.paired) else context.getString(R.string.unpaired)
                }
                if (tvDfu != null) {
                    // The DFU badge takes precedence; the LE badge is set only in the else branch.
                    if (item.device.isDfuMode) {
                        tvDfu!!.visibility = View.VISIBLE
                    } else {
                        tvLe?.visibility = if (item.isBle) View.VISIBLE else View.INVISIBLE
                        tvDfu!!.visibility = View.INVISIBLE
                    }
                }
                ivBluetooth?.setColorFilter(
                    Utils.getColorByAttrId(context, R.attr.colorPrimary))
                // The connectable label is shown only on API 26 and above.
                tvConnectable?.visibility = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) View.VISIBLE else View.INVISIBLE
                // An unknown (null) connectable flag shows an empty label.
                tvConnectable?.text = when (item.device.isConnectable) {
                    true -> {
                        context.getString(R.string.connectable)
                    }

                    false -> {
                        context.getString(R.string.non_connectable)
                    }

                    else -> {
                        ""
                    }
                }
                val favorDevice = viewModel.getFavorDevice(item.device.address)
                if (favorDevice != null) {
                    tvFavor?.visibility = View.VISIBLE
                    ivFavor?.visibility = View.VISIBLE
                    // A non-empty favorite alias replaces the name set above.
                    if (favorDevice.alias.isNotEmpty()) {
                        tvName?.text = favorDevice.alias
                    }
                } else {
                    tvFavor?.visibility = View.GONE
                    ivFavor?.visibility = View.GONE
                }
            }
        }
    }

    /**
     * Each refresh also posts availableDeviceChangeEvent so that observers of the view model see
     * that the list changed.
     */
    override fun notifyDataSetChanged() {
        super.notifyDataSetChanged()
        viewModel.availableDeviceChangeEvent.value = Event(Unit)
    }

    /**
     * Removes only the first matching item. Its entries in updateTimeMap and rssiMap are kept.
     */
    fun removeDevice(device: cn.wandersnail.ble.Device) {
        val index = items.indexOfFirst {
            it.device == device
        }
        if (index >= 0) {
            items.removeAt(index)
            notifyDataSetChanged()
        }
    }

    /**
     * Resetting the timestamps lets re-scanned devices show their first RSSI change without
     * waiting out the throttle.
     */
    private fun clear() {
        items.clear()
        updateTimeMap.clear()
        rssiMap.clear()
        notifyDataSetChanged()
    }

    private fun isBle(device: cn.wandersnail.ble.Device): Boolean {
        // Dual-mode devices count as BLE.
        return device.originDevice.type == BluetoothDevice.DEVICE_TYPE_LE || device.originDevice.type == BluetoothDevice.DEVICE_TYPE_DUAL
    }

    /**
     * Refreshes once per batch, and only if at least one add(device) call returned true.
     */
    @SuppressLint("NotifyDataSetChanged")
    fun add(list: List<BleDevice>) {
        var updated = false
        for (device in list) {
            //有更新就通知适配器刷新
            updated = add(device) || updated
        }
        if (updated) {
            notifyDataSetChanged()
        }
    }

    /**
     * Prefers the scan result's record bytes and falls back to device.scanRecord. It walks the
     * advertising structures, each made of a length byte, a type byte and length-1 data bytes.
     */
    private fun parseAdvData(device: BleDevice) {
        BleApp.instance.executor.execute {
            val scanResult = device.scanResult
            val scanRecord = scanResult?.scanRecord
            if (scanRecord == null && device.scanRecord == null) {
                return@execute
            }
            val rawBytes = scanRecord?.bytes ?: device.scanRecord ?: return@execute
            val advData = ArrayList<Byte>()
            val byteBuffer = ByteBuffer.wrap(rawBytes)
            val advItems = ArrayList<AdvertiseItem>()
            while (byteBuffer.remaining() != 0) {
                // The length is read unsigned. For example, the bytes 02 01 06 give length 2, type
                // 0x01 and the single data byte 0x06.
                val length = byteBuffer.get().toInt() and 0xff
                if (byteBuffer.remaining() == 0) {
                    //可能rawBytes中部分数据为0x00(结束) +随机数据，保护代码
                    break
                }
                val type = byteBuffer.get()
                // A length below 2, such as zero padding, or a type byte with nothing after it
                // ends the parse.
                if (byteBuffer.remaining() == 0 || length < 2) {
                    break
                }
                // A structure cut short stops the parse; the structures already read are kept.
                val data = if (byteBuffer.remaining() >= (length - 1)) {
                    ByteArray(length - 1)
                } else {
                    break
                }
                byteBuffer.get(data)
                // advData rebuilds only complete structures, so advRawData leaves out trailing
                // padding, for example "0x020106".
                advData.add(length.toByte())
                advData.add(type)
                advData.addAll(data.asIterable())
                advItems.add(AdvertiseItem(length, type, data))
            }
            val advRawData = "0x${StringUtils.toHex(advData.toByteArray(), "")}"
            // Posted to the main thread, where the adapter's list is changed.
            Handler(Looper.getMainLooper()).post {
                // If the item was removed or the list was cleared before this runs, the parse
                // result is dropped.
                val find = items.firstOrNull {
                    it.device == device
                }
                if (find != null) {
                    find.advItems = advItems
                    find.advRawData = advRawData
                }
            }
        }

    }

    /**
     * Receives row actions; the adapter's listener field may be null, in which case clicks do
     * nothing.
     */
    interface Listener {
        fun onAdvertiseDataSelect(item: PixelBleScanItem)
        fun onPreAddToFavor(device: BleDevice)
        fun onPreDeleteFavor(addr: String)
        fun onConnectClick(device: BleDevice)
    }
}
