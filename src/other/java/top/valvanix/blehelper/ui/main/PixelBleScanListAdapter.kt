/*
 * Backs a list of scanned Bluetooth devices. Batches of BleDevice objects arrive through
 * add(list); each one is checked against the view model's scanFilter and then either appended as a
 * new PixelBleScanItem or, if it is already listed, used to refresh its RSSI at most once every
 * two seconds. New items have their raw advertising record parsed into AdvertiseItem entries and a
 * hex string, cached per address. Each row's view holder stores its position in tvName's tag so
 * the click handlers can find the item and forward it to the Listener. Every notifyDataSetChanged
 * also posts an availableDeviceChangeEvent to the view model.
 */
package top.valvanix.blehelper.ui.main

import android.bluetooth.BluetoothDevice
import android.graphics.Color
import android.os.Build
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.R
import androidx.core.content.ContextCompat

import cn.wandersnail.ble.Device
import cn.wandersnail.commons.util.a0_2
import cn.wandersnail.internal.entity.Event
import cn.wandersnail.internal.entity.EventObserver
import cn.wandersnail.widget.listview.a_2
import cn.wandersnail.widget.listview.b_2

import java.nio.ByteBuffer

import top.valvanix.blehelper.AppResources
import top.valvanix.blehelper.BleApp
import top.valvanix.blehelper.entity.AdvertiseItem
import top.valvanix.blehelper.entity.BleDevice
import top.valvanix.blehelper.util.Utils

class PixelBleScanListAdapter(activity: MainActivity, private val viewModel: PixelBleMainViewModel):
    a_2<PixelBleScanItem>(activity) {

    /**
     * Callbacks for row actions. The adapter decides which favorite callback fires by looking the
     * address up through viewModel.getFavorDevice.
     */
    interface Listener {
        fun onConnectClick(device: BleDevice)
        fun onAdvertiseDataSelect(item: PixelBleScanItem)
        fun onPreDeleteFavor(address: String)
        fun onPreAddToFavor(device: BleDevice)
    }

    private var listener: Listener? = null

    fun getListener(): Listener? {
        return listener
    }

    fun setListener(listener: Listener?) {
        this.listener = listener
    }

    /**
     * Maps a device address to the RSSI TextView of the row currently bound to it, so add() can
     * update the text in place without rebinding the whole list.
     */
    private val rssiViews =  HashMap<String, TextView>()
    /**
     * Parsed advertising data keyed by device address. clear() does not empty it, so a device seen
     * again reuses its earlier parse.
     */
    private val advDataCache: HashMap<String, AdvData>  = HashMap()
    private data class AdvData(var advItems: ArrayList<AdvertiseItem>, var advRawData: String)

    /**
     * Whenever the view model raises clearScannedListEvent, the items, throttle times and RSSI
     * view map are emptied. The observation follows the activity's lifecycle.
     */
    init {
        viewModel.clearScannedListEvent.observe(activity, EventObserver {
            clear()
        })
    }

    override fun createViewHolder(i: Int): b_2<PixelBleScanItem> {
        return object : b_2<PixelBleScanItem>() {
            var tvName: TextView? = null
            var tvAddr: TextView? = null
            var tvRssi: TextView? = null
            var ivFavor: ImageView? = null
            var tvFavor: TextView? = null
            var ivBluetooth: ImageView? = null
            var tvConnectable: TextView? = null
            var tvDfu: TextView? = null
            var tvBondState: TextView? = null
            var tvLe: TextView? = null
            var btnConnect: View? = null
            var layoutIcon: View? = null

            override fun createView(): View {
                val item = View.inflate(context, AppResources.layout.item_scan, null)
                tvName = item.findViewById(AppResources.id.tvName)
                tvAddr = item.findViewById(AppResources.id.tvAddr)
                tvRssi = item.findViewById(AppResources.id.tvRssi)
                ivBluetooth = item.findViewById(AppResources.id.ivBluetooth)
                ivFavor = item.findViewById(AppResources.id.ivFavor)
                tvFavor = item.findViewById(AppResources.id.tvFavor)
                tvBondState = item.findViewById(AppResources.id.tvBondState)
                btnConnect = item.findViewById(AppResources.id.btnConnect)
                tvConnectable = item.findViewById(AppResources.id.tvConnectable)
                tvLe = item.findViewById(AppResources.id.tvLe)
                tvDfu = item.findViewById(AppResources.id.tvDfu)
                layoutIcon = item.findViewById(AppResources.id.layoutIcon)
                btnConnect!!.setOnClickListener {
                    // onBind stored the row index in tvName's tag, so a tag of 3 gives "3".toInt()
                    // = 3 here. The bounds check guards against a list that shrank after binding.
                    val position: Int = "${tvName?.tag}".toInt()
                    if (position < items.size && items.size > 0) {
                        val device = items[position].device
                        val favorDevice = viewModel.getFavorDevice(device.address)
                        // Copies the current favorite alias onto the device before connecting. It
                        // becomes null if the device is no longer a favorite.
                        device.alias = favorDevice?.alias // 刷新别名
                        listener?.onConnectClick(device)
                    }
                }

                item.findViewById<View>(AppResources.id.layoutInfo).setOnClickListener {
                    val pos: Int = "${tvName?.tag}".toInt()
                    if (pos < items.size) {
                        listener?.onAdvertiseDataSelect(items[pos])
                    }
                }

                // Tapping the icon asks to add the device to favorites when no favorite exists for
                // its address, and asks to delete it otherwise.
                layoutIcon?.setOnClickListener {
                    val tag: Int = "${tvName?.tag}".toInt()
                    if (tag < items.size && items.size > 0) {
                        val scanItem = items[tag]
                        val favor = viewModel.getFavorDevice(scanItem.device.address)
                        if (favor == null) {
                            listener?.onPreAddToFavor(scanItem.device)
                        } else {
                            listener?.onPreDeleteFavor(scanItem.device.address)
                        }
                    }
                }
                return item
            }

            override fun onBind(item: PixelBleScanItem, i: Int) {
                // Non-BLE rows hide the connect button. A BLE row hides it only when isConnectable
                // is explicitly false; an unknown (null) value keeps it visible.
                btnConnect?.visibility = if (item.isBle) {
                    if (item.device.isConnectable != null) {
                        (if (item.device.isConnectable!!) {
                            View.VISIBLE
                        } else {
                            View.INVISIBLE
                        })
                    } else {
                        View.VISIBLE
                    }
                } else {
                    View.INVISIBLE
                }
                // Rows are recycled, so this TextView may still be mapped to the previous device's
                // address. Unmapping it keeps RSSI updates for that device from writing into a row
                // that now shows a different device.
                rssiViews.entries.removeAll { it.value === tvRssi }
                rssiViews[item.device.address] = tvRssi!!
                tvName?.tag = i
                tvName?.text = if (TextUtils.isEmpty(item.device.name)) "N/A" else item.device.name
                tvAddr?.text = item.device.address
                tvRssi?.text = "${item.device.rssi} dBm"
                tvBondState?.text =
                    if (item.device.originDevice.bondState == BluetoothDevice.BOND_BONDED) {
                        context.getString(AppResources.string.paired)
                    } else {
                        context.getString(AppResources.string.unpaired)
                    }
                // tvLe's visibility is only assigned when the device is not in DFU mode.
                tvDfu?.visibility = if (item.device.isDfuMode) {
                    View.VISIBLE
                } else {
                    tvLe?.visibility = if (item.isBle) View.VISIBLE else View.INVISIBLE
                    View.INVISIBLE
                }

                ivBluetooth?.setColorFilter(Utils.getColorByAttrId(context, R.attr.colorPrimary))
                // Shown only on API 26 and above; a null isConnectable shows an empty string.
                tvConnectable?.visibility = if (Build.VERSION.SDK_INT >= 26) View.VISIBLE else View.INVISIBLE
                tvConnectable?.text = when (item.device.isConnectable) {
                    true -> {
                        context.getString(AppResources.string.connectable)
                    }
                    false -> {
                        context.getString(AppResources.string.non_connectable)
                    }
                    else -> {
                        ""
                    }
                }

                //检查是否已经收藏
                val favorDevice = viewModel.getFavorDevice(item.device.address)
                if (favorDevice != null) {
                    tvFavor?.visibility = View.VISIBLE
                    ivFavor?.visibility = View.VISIBLE
                    // A non-empty favorite alias replaces the scanned name shown in the row.
                    if (favorDevice.alias!!.isNotEmpty()) {
                        tvName?.text = favorDevice.alias
                    }
                } else {
                    tvFavor?.visibility = View.GONE
                    ivFavor?.visibility = View.GONE
                }
            }
        }
    }

    override fun notifyDataSetChanged() {
        super.notifyDataSetChanged()
        // Every list refresh, including those from clear() and removeDevice(), notifies observers
        // of availableDeviceChangeEvent.
        viewModel.availableDeviceChangeEvent.value = Event(Unit)
    }

    /**
     * Removes only the first item whose device equals the given one, and refreshes only when a
     * match was found.
     */
    fun removeDevice(device: Device) {
        var index = -1
        run out@{
            items.forEachIndexed { i, it ->
                if (it.device == device) {
                    index = i
                    return@out
                }
            }
        }
        if (index >= 0) {
            items.removeAt(index)
            notifyDataSetChanged()
        }
    }

    /**
     * Last time, in milliseconds, at which each address was accepted or had its RSSI refreshed;
     * add() uses it to throttle updates.
     */
    private val updateTimeMap = HashMap<String, Long>()
    /**
     * Returns true for every new device that passes the filter, even an auto-connect favorite that
     * the view model consumes without it being appended. Already-listed devices always return
     * false, so they never trigger a list refresh.
     */
    private fun add(device: BleDevice): Boolean {
        //查找到列表中旧的对应item
        val oldItem: PixelBleScanItem? = items.firstOrNull { it.device == device }
        if (oldItem != null) {
            if (acceptDevice(device)) {
                val lastUpdateTime = updateTimeMap[device.address]
                // Throttles per address. For example, if the last update was at t=1000, a scan at
                // t=2500 is ignored (1500 ≤ 2000), while one at t=3100 updates the RSSI and stores
                // 3100.
                if (lastUpdateTime == null || System.currentTimeMillis() - lastUpdateTime > 2000) {
                    updateTimeMap[device.address] = System.currentTimeMillis()
                    if (oldItem.device.rssi != device.rssi) {
                        oldItem.device.rssi = device.rssi
                        rssiViews[device.address]?.let {
                            it.text = "${device.rssi} dBm"
                            // Flashes the changed RSSI in black for 800 ms, then restores the hint
                            // colour.
                            it.setTextColor(Color.BLACK)
                            it.postDelayed({
                                it.setTextColor(ContextCompat.getColor(context, AppResources.color.hintTextColor))
                            }, 800)
                        }
                    }
                }
            }
            return false
        }
        val item = PixelBleScanItem(isBle(device), device)

        //解析广播数据
        parseAdvData(item)
        if (acceptDevice(device)) {
            updateTimeMap[item.device.address] = System.currentTimeMillis()
            val favDevice = viewModel.getFavorDevice(item.device.address)
            item.favorDevice = favDevice
            if (favDevice != null) {
                device.alias = favDevice.alias
                if (favDevice.autoConnect) {
                    // When onFavorDeviceIsScanned returns true for an auto-connect favorite, the
                    // device is not added to the list.
                    if (!viewModel.onFavorDeviceIsScanned(item.device)) items.add(item)
                } else {
                    items.add(item)
                }
            } else {
                items.add(item)
            }
            return true
        }
        return false
    }

    /**
     * Scanned device matches filter conditions.
     */
    private fun acceptDevice(device: Device): Boolean {
        // Rejects the device at the first failing condition, in order: name/address/alias text,
        // service UUID, BLE-only, minimum RSSI, non-empty name, then favorites-only.
        val filter = viewModel.scanFilter.value!!
        return try {
            val favorDevice = viewModel.getFavorDevice(device.address)
            filter.run {
                if (nameOrAddr.isNotEmpty()
                    && !device.name.contains(nameOrAddr, true)
                    && !device.address.contains(nameOrAddr, true)
                ) {
                    if (favorDevice != null) {
                        // When the text matches neither the name nor the address, a favorite whose
                        // alias contains it still passes.
                        if (favorDevice.alias?.contains(nameOrAddr, true) == true) {
                            //do nothing
                        } else {
                            return false
                        }
                    } else {
                        return false
                    }
                }

                // The UUID condition applies only when the stored "scanner_type" value is 1 and a
                // UUID is set.
                if (BleApp.mmkv().decodeInt("scanner_type", 0) == 1
                    && this.uuid.isNotEmpty()
                ) {
                    // The filter UUID is parsed as hexadecimal; for example "180D" becomes 6157
                    // before being passed to Utils.generateFromBaseUuid.
                    val targetUuid = Utils.generateFromBaseUuid(uuid.toLong(16))
                    //追加对uuid的过滤
                    if (!Utils.hasUuid(targetUuid, device.scanRecord)) {
                        return false
                    }
                }

                if (onlyBle && !isBle(device)) {
                    return false
                }

                // The filter's rssi is a minimum. With a filter of -80, a device at -85 dBm is
                // rejected and one at -70 dBm passes.
                if (rssi > device.rssi) {
                    return false
                }

                if (onlyNameNonnull && device.name.isEmpty()) {
                    return false
                }
            }
            if (filter.onlyFavor) {
                return favorDevice != null
            }

            true
        } catch (e: Exception) {
            // A null name surfaces as a NullPointerException carrying this message. The name is
            // then set to "" and the device is accepted unless only named devices are wanted; any
            // other exception rejects it.
            if (e is NullPointerException) {
                if (e.message?.contains("device.name must not be null") == true) {
                    device.name = ""
                    if (filter.onlyNameNonnull) {
                        false
                    } else {
                        true
                    }
                } else {
                    false
                }
            } else {
                false
            }
        }
    }

    /**
     * The specified device is a bluetooth 4.0 device.
     */
    private fun isBle(device: Device): Boolean {
        // Android reports type 2 for LE-only devices and 3 for dual-mode devices.
        return device.originDevice.type == 2 || device.originDevice.type == 3
    }

    private fun clear() {
        items.clear()
        updateTimeMap.clear()
        rssiViews.clear()
        notifyDataSetChanged()
    }

    fun add(list: List<BleDevice>) {
        var update = false
        list.forEach { j ->
            if (add(j)) {
                update = true
            }
        }
        if (update) notifyDataSetChanged()
    }

    /**
     * The record is a sequence of length-type-data structures in which the length counts the type
     * byte. For example, the bytes 02 01 06 give dataLen 2, type 0x01 and one data byte 06.
     */
    private fun parseAdvData(item: PixelBleScanItem) {
        val data = advDataCache[item.device.address]
        if (data != null) {
            item.advItems = data.advItems
            item.advRawData = data.advRawData
            return
        }

        // The record is taken from the ScanResult when there is one, falling back to the device's
        // scanRecord. With neither, the item keeps no advertising data.
        var bytes: ByteArray? = item.device.scanResult?.scanRecord?.bytes
        if (bytes == null) {
            bytes = item.device.scanRecord
            if (bytes == null) {
                return
            }
        }

        val dataList = mutableListOf<Byte>()
        val byteBuffer = ByteBuffer.wrap(bytes)
        val advItems = ArrayList<AdvertiseItem>()
        var shortName = ""
        var completelyName = ""
        try {
            while (byteBuffer.remaining() != 0) {
                val length: Byte = byteBuffer.get()
                val dataLen = length.toInt() and 0xff
                if (byteBuffer.remaining() == 0) {
                    break
                }
                val type: Byte = byteBuffer.get()
                // A length of 0 (such as trailing zero padding) or 1 ends parsing, as does a
                // structure whose declared data runs past the buffer.
                if (dataLen < 2) {
                    break
                }
                if (byteBuffer.remaining() < dataLen - 1) {
                    break
                }

                val arrTemp = ByteArray(dataLen - 1)
                byteBuffer[arrTemp]
                // Type 0x09 is the complete local name and 0x08 the shortened one.
                if (type == 0x09.toByte()) { //全称
                    completelyName = String(arrTemp)
                } else if (type == 0x08.toByte()) { //简称
                    shortName = String(arrTemp)
                }
                // Only well-formed structures are collected, so the raw hex string omits any
                // padding after the last one.
                dataList.add(length)
                dataList.add(type)
                dataList.addAll(arrTemp.asIterable())
                val advItem = AdvertiseItem(dataLen, type, arrTemp)
                advItems.add(advItem)
            }
            // The complete name is preferred over the short one, and either is used only when the
            // device reported no name of its own.
            if (item.device.name.isBlank()) {
                //有的设备没有携带device name，只有在广播数据中携带，这里会解析并挂载到item中
                if (completelyName.isNotBlank()) {
                    item.device.name = completelyName
                } else if (shortName.isNotBlank()) {
                    item.device.name = shortName
                }
            }
            val advRawData = "0x${a0_2.n(dataList.toByteArray(), "")}"
            item.advItems = advItems
            item.advRawData = advRawData
            advDataCache[item.device.address] = AdvData(advItems, advRawData)
        } catch (e: Exception) {
            // malformed advertising data is ignored
        }
    }
}
