/*
 * Keeps the list of Bluetooth devices found by a scan and shows them in list rows. Each batch goes
 * through add(list), then add(device). That step checks the device against the view model's scan
 * filter and either adds it or updates the RSSI of a row that is already there. New devices also
 * get their advertising data parsed on a background executor, and the result is posted back to the
 * main thread. Row views register in rssiViews so that RSSI changes can be written into the bound
 * TextView without a full refresh. Every refresh through notifyDataSetChanged also raises
 * availableDeviceChangeEvent on the view model.
 */
package cn.wandersnail.bleutility.ui.standard.main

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
import cn.wandersnail.ble.Device
import cn.wandersnail.bleutility.MyApplication
import cn.wandersnail.bleutility.entity.AdvertiseItem
import cn.wandersnail.bleutility.entity.BleDevice
import cn.wandersnail.bleutility.util.Utils
import cn.wandersnail.commons.util.StringUtils
import cn.wandersnail.internal.entity.Event
import cn.wandersnail.internal.entity.EventObserver
import cn.wandersnail.widget.listview.BaseListAdapter
import cn.wandersnail.widget.listview.BaseViewHolder
import com.tencent.mmkv.MMKV
import java.nio.ByteBuffer
import top.valvanix.blehelper.R

class ScanListAdapter(activity: MainActivity, private val viewModel: MainViewModel) : BaseListAdapter<ScanItem>(activity) {
    /**
     * Maps a device address to the RSSI TextView that currently shows it. onBind keeps each
     * recycled view under only one address.
     */
    private val rssiViews = HashMap<String, TextView>()
    /**
     * Holds the time of the last applied update per address, in milliseconds. add uses it to apply
     * at most one RSSI update every 2000 ms for each device.
     */
    private val updateTimeMap = HashMap<String, Long>()
    var listener: Listener? = null

    init {
        // Empties the list, the throttle times and the view map whenever the view model raises the
        // clear event.
        viewModel.clearScannedListEvent.observe(activity, EventObserver { clear() })
    }

    /**
     * Runs the filter checks in order and returns false at the first one that fails.
     * scanFilter.value must be non-null here. The text filter is a case-insensitive substring
     * match on name, address or favorite alias.
     */
    private fun acceptDevice(device: Device): Boolean {
        val favorDevice = viewModel.getFavorDevice(device.address)
        val scanFilter = viewModel.scanFilter.value!!
        var result = if (scanFilter.nameOrAddr.isNotEmpty()) {
            device.name.contains(scanFilter.nameOrAddr, true)
                    || device.address.contains(scanFilter.nameOrAddr, true)
                    || favorDevice?.alias?.contains(scanFilter.nameOrAddr, true) ?: false
        } else {
            true
        }
        if (!result) {
            return false
        }
        // The service UUID filter applies only when the stored scanner_type is 1. The filter text
        // is read as hex, so "180d" becomes 0x180D (6157). toLong(16) throws NumberFormatException
        // for text that is not hex.
        val scannerType = MMKV.defaultMMKV().decodeInt("scanner_type", 0)
        if (scannerType == 1) {
            val uuidFilter = if (scanFilter.uuid.isEmpty()) {
                true
            } else {
                Utils.hasUuid(Utils.generateFromBaseUuid(scanFilter.uuid.toLong(16)), device.scanRecord)
            }
            result = uuidFilter
            if (!result) {
                return false
            }
        }
        result = if (scanFilter.onlyBle) {
            isBle(device)
        } else {
            true
        }
        if (!result) {
            return false
        }
        // The RSSI value is a lower bound. With a filter of -80, a device at -70 passes and one at
        // -90 is rejected.
        result = scanFilter.rssi <= device.rssi
        if (!result) {
            return false
        }
        result = if (scanFilter.onlyNameNonnull) {
            device.name.isNotEmpty()
        } else {
            true
        }
        if (!result) {
            return false
        }
        result = if (scanFilter.onlyFavor) {
            favorDevice != null
        } else {
            true
        }
        return result
    }

    /**
     * 添加设备
     */
    private fun add(device: BleDevice): Boolean {
        // Looks up an existing row by the device's equals.
        val item = items.find { (it as ScanItem).device == device }
        if (item != null) {
            if (acceptDevice(device)) {
                val lastUpdateTime = updateTimeMap[device.address]
                // Throttle example: if the last update was at 10000 ms, a new scan at 11500 ms is
                // ignored (the gap is 1500, not over 2000) and one at 12100 ms is applied. This
                // branch always returns false, so it never triggers a full list refresh.
                if (lastUpdateTime == null || System.currentTimeMillis() - lastUpdateTime > 2000L) {
                    updateTimeMap[device.address] = System.currentTimeMillis()
                    if (item.device.rssi != device.rssi) {
                        item.device.rssi = device.rssi
                        val rssiView = rssiViews[device.address]
                        rssiView?.text = "${device.rssi} dBm"
                        // Flashes the new RSSI in black, then switches back to the hint colour 800
                        // ms later.
                        rssiView?.setTextColor(Color.BLACK)
                        rssiView?.postDelayed({
                            rssiView.setTextColor(ContextCompat.getColor(context, R.color.hintTextColor))
                        }, 800L)
                    }
                }
            }
        } else {
            if (acceptDevice(device)) {
                updateTimeMap[device.address] = System.currentTimeMillis()
                val scanItem = ScanItem(isBle(device), device)
                val favorDevice = viewModel.getFavorDevice(device.address)
                scanItem.favorDevice = favorDevice
                if (favorDevice != null) {
                    device.alias = favorDevice.alias
                    //优先触发自动检查是否需要连接
                    if (favorDevice.autoConnect) {
                        val connect = viewModel.onFavorDeviceIsScanned(device)
                        if (connect) {
                            return true
                        }
                    }
                }
                items.add(scanItem)
                // The parse runs asynchronously, so its results are attached to the list item
                // later, after it is added.
                parseAdvData(device)
                return true
            }
        }
        return false
    }

    private fun clear() {
        items.clear()
        updateTimeMap.clear()
        rssiViews.clear()
        notifyDataSetChanged()
    }

    /**
     * Dual-mode devices count as BLE. Classic and unknown types do not.
     */
    private fun isBle(device: Device): Boolean {
        return if (device.originDevice.type == BluetoothDevice.DEVICE_TYPE_LE
            || device.originDevice.type == BluetoothDevice.DEVICE_TYPE_DUAL
        ) {
            true
        } else {
            false
        }
    }

    /**
     * Prefers the bytes of the platform scan record and falls back to device.scanRecord. The
     * parsing runs off the main thread.
     */
    private fun parseAdvData(device: BleDevice) {
        MyApplication.getInstance().executorService.execute {
            val scanResult = device.scanResult?.scanRecord
            val scanRecord = device.scanRecord
            if (scanResult != null || scanRecord != null) {
                val bytes = scanResult?.bytes ?: scanRecord
                if (bytes != null) {
                    //解析
                    val list = ArrayList<Byte>()
                    val buffer = ByteBuffer.wrap(bytes)
                    val items = ArrayList<AdvertiseItem>()
                    // Reads length-type-value structures: a length byte, a type byte, then len-1
                    // data bytes. Example: 02 01 06 gives len 2, type 0x01 and data [06]. A zero
                    // length byte, as in trailing padding, stops the loop because len < 2.
                    while (buffer.remaining() != 0) {
                        //获取长度(ChareA)，再根据长度获取后面各字段
                        val len = buffer.get().toInt() and 0xFF
                        if (buffer.remaining() == 0) {
                            break
                        }
                        val type = buffer.get()
                        if (buffer.remaining() == 0) {
                            break
                        }
                        //长度最小2，总共有len+1个字节
                        if (len < 2 || buffer.remaining() < len - 1) {
                            break
                        }
                        val dataBytes = ByteArray(len - 1)
                        buffer[dataBytes]
                        list.add(len.toByte())
                        list.add(type)
                        list.addAll(dataBytes.asIterable())
                        items.add(AdvertiseItem(len, type, dataBytes))
                    }
                    // The raw string is rebuilt only from the structures that were accepted, as
                    // "0x" followed by hex with no separator. Bytes after a break are left out.
                    val advRawData = "0x" + StringUtils.toHex(list.toByteArray(), "")
                    // Results are attached on the main thread, where items is changed. If the row
                    // was removed or cleared in the meantime, nothing is stored.
                    Handler(Looper.getMainLooper()).post {
                        val item =
                            ArrayList(this@ScanListAdapter.items).find { it.device == device } //避免ConcurrentModificationException
                        item?.advItems = items
                        if (item == null) {
                            return@post
                        }
                        item.advRawData = advRawData
                    }
                }
            }
        }
    }

    /**
     * Refreshes at most once per batch, and only if some device was newly added or auto-connected.
     * RSSI-only updates rely on the direct view writes instead.
     */
    fun add(list: List<BleDevice>) {
        var modified = false
        list.forEach {
            if (add(it)) {
                modified = true
            }
        }
        if (modified) {
            notifyDataSetChanged()
        }
    }

    override fun createViewHolder(i: Int): BaseViewHolder<ScanItem> {
        return object : BaseViewHolder<ScanItem>() {
            var tvName: TextView? = null
            var tvAddr: TextView? = null
            var tvRssi: TextView? = null
            var ivBluetooth: ImageView? = null
            var tvBondState: TextView? = null
            var tvFavor: TextView? = null
            var layoutIcon: View? = null  //图标，点击切换收藏状态
            var ivFavor: ImageView? = null
            var btnConnect: View? = null
            var tvConnectable: TextView? = null
            var tvLe: TextView? = null
            var tvDfu: TextView? = null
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
                btnConnect!!.setOnClickListener {
                    // The row's position comes from the tag that onBind puts on tvName.
                    val position = tvName?.tag.toString().toInt()
                    if (position < items.size && items.isNotEmpty()) {
                        val device = items[position].device
                        //确保从收藏列表连接时别名一致
                        val favorDevice = viewModel.getFavorDevice(device.address)
                        // The alias is set from the favorite record, or cleared to null when the
                        // device is not a favorite.
                        device.alias = favorDevice?.alias
                        listener?.onConnectClick(device)
                    }
                }
                val layoutInfo = view.findViewById<View>(R.id.layoutInfo)
                layoutInfo.setOnClickListener {
                    val position = tvName?.tag.toString().toInt()
                    if (position < items.size) {
                        listener?.onAdvertiseDataSelect(items[position])
                    }
                }
                // Only forwards the request: devices that are not favorites go to onPreAddToFavor
                // and existing favorites to onPreDeleteFavor. The adapter does not change
                // favorites itself.
                layoutIcon?.setOnClickListener {
                    val position = tvName?.tag.toString().toInt()
                    if (position < items.size && items.isNotEmpty()) {
                        val item = items[position]
                        val favorDevice = viewModel.getFavorDevice(item.device.address)
                        if (favorDevice == null) {
                            listener?.onPreAddToFavor(item.device)
                        } else {
                            listener?.onPreDeleteFavor(item.device.address)
                        }
                    }
                }
                return view
            }

            override fun onBind(item: ScanItem, i: Int) {
                // The connect button is shown only for BLE rows whose isConnectable is not false.
                // A null value counts as connectable.
                btnConnect?.visibility = if (item.isBle) {
                    if (item.device.isConnectable == false) {
                        View.INVISIBLE
                    } else {
                        View.VISIBLE
                    }
                } else {
                    View.INVISIBLE
                }
                // Removes any other address still mapped to this recycled view first. Otherwise
                // RSSI updates for a device that scrolled away would overwrite the row now showing
                // this one.
                rssiViews.values.removeAll { it === tvRssi }
                rssiViews[item.device.address] = tvRssi!!
                tvName?.tag = i
                tvName?.text = if (TextUtils.isEmpty(item.device.name)) {
                    "N/A"
                } else {
                    item.device.name
                }
                tvAddr?.text = item.device.address
                tvRssi?.text = "${item.device.rssi} dBm"
                tvBondState?.text = if (item.device.originDevice.bondState ==
                    BluetoothDevice.BOND_BONDED
                ) context.getString(R.string.paired) else context.getString(R.string.unpaired)
                // tvLe visibility is set only in the non-DFU branch.
                tvDfu?.visibility = if (item.device.isDfuMode) {
                    View.VISIBLE
                } else {
                    tvLe?.visibility = if (item.isBle) View.VISIBLE else View.INVISIBLE
                    View.INVISIBLE
                }
                ivBluetooth?.setColorFilter(
                    Utils.getColorByAttrId(
                        context,
                        com.kwad.sdk.R.attr.colorPrimary
                    )
                )
                // The connectable label is shown from API 26 on. A null isConnectable gives empty
                // text.
                tvConnectable?.visibility =
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) View.VISIBLE
                    else View.INVISIBLE
                tvConnectable?.text = if (item.device.isConnectable == true) {
                    context.getString(R.string.connectable)
                } else if (item.device.isConnectable == false) {
                    context.getString(R.string.non_connectable)
                } else {
                    ""
                }
                // A non-empty favorite alias replaces the name shown, including the "N/A"
                // fallback.
                val favorDevice = viewModel.getFavorDevice(item.device.address)
                if (favorDevice != null) {
                    tvFavor?.visibility = View.VISIBLE
                    ivFavor?.visibility = View.VISIBLE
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
     * Because of this override, clear, removeDevice and batch adds all notify view model observers
     * as well as the list.
     */
    override fun notifyDataSetChanged() {
        super.notifyDataSetChanged()
        viewModel.availableDeviceChangeEvent.value = Event(Unit)
    }

    /**
     * 移除设备
     */
    fun removeDevice(device: Device) {
        // Removes only the first row whose device equals the given one, and refreshes only if a
        // row was found.
        val index = items.indexOfFirst { (it as ScanItem).device == device }
        if (index >= 0) {
            items.removeAt(index)
            notifyDataSetChanged()
        }
    }

    /**
     * Callbacks raised from row clicks. The adapter passes the clicked item or device and leaves
     * the action to the implementer.
     */
    interface Listener {
        fun onConnectClick(device: BleDevice)
        fun onAdvertiseDataSelect(item: ScanItem)
        fun onPreAddToFavor(device: BleDevice)
        fun onPreDeleteFavor(address: String)
    }
}
