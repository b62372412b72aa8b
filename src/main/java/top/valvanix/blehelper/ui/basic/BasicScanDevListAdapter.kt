/*
 * Keeps the list of scanned Bluetooth devices for a list view and binds each one to an item_scan
 * row. add(list) merges scan reports: a device it has not seen gets a new item, and its
 * advertising data is parsed once per address and cached. A device already in the list only gets
 * its RSSI updated, at most every 2 s, by writing straight into the row's TextView found through
 * rssiViews, with no full rebind. notifyDataSetChanged is overridden so that every add, remove or
 * clear also posts availableDeviceChangeEvent on the view model. clearScannedListEvent from the
 * view model empties the list.
 */
package top.valvanix.blehelper.ui.basic

import android.annotation.SuppressLint
import android.bluetooth.BluetoothDevice
import android.content.Context
import android.graphics.Color
import android.os.Build
import android.text.TextUtils
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.R
import androidx.core.content.ContextCompat
import androidx.lifecycle.LifecycleOwner
import cn.wandersnail.ble.Device
import cn.wandersnail.commons.util.StringUtils
import cn.wandersnail.internal.entity.Event
import cn.wandersnail.internal.entity.EventObserver
import cn.wandersnail.widget.listview.BaseListAdapter
import cn.wandersnail.widget.listview.BaseViewHolder
import java.nio.ByteBuffer
import java.util.ArrayList
import top.valvanix.blehelper.AppResources
import top.valvanix.blehelper.entity.AdvertiseItem
import top.valvanix.blehelper.entity.BleDevice
import top.valvanix.blehelper.ui.standard.main.PixelBleScanItem
import top.valvanix.blehelper.util.Utils

/**
 * 扫描设备列表Adapter
 */
class BasicScanDevListAdapter(context: Context, owner: LifecycleOwner, private val viewModel: BasicScanDevViewModel) : 
    BaseListAdapter<PixelBleScanItem>(context) {
    // 每个设备RSSI显示控件，用于更新RSSI
    private val rssiViews: MutableMap<String, TextView> = HashMap()
    /**
     * Parsed advertising fields and hex text, keyed by address. clear() leaves this map alone, so
     * a device that shows up again after a clear reuses its first parse.
     */
    private val advDataCache = HashMap<String, AdvData>()
    /**
     * The time in milliseconds when an RSSI report was last accepted for each address. add() uses
     * it to throttle updates.
     */
    private val updateTimeMap: MutableMap<String, Long> = HashMap()
    /**
     * Removes the first item whose device equals the argument, then refreshes the list. If nothing
     * matches, nothing happens and no event is sent.
     */
    fun removeDevice(device: Device) {
        val index = items.indexOfFirst {
            it.device == device
        }
        if (index >= 0) {
            items.removeAt(index)
            notifyDataSetChanged()
        }
    }

    /**
     * Because every list change goes through here, observers of availableDeviceChangeEvent get a
     * new Event for adds, removes and clears alike.
     */
    override fun notifyDataSetChanged() {
        super.notifyDataSetChanged()
        viewModel.availableDeviceChangeEvent.value = Event(Unit)
    }

    init {
        viewModel.clearScannedListEvent.observe(owner, EventObserver{
            clear()
        })
    }

    /**
     * Resets the list, the throttle times and the RSSI view map, but keeps advDataCache.
     */
    private fun clear() {
        items.clear()
        updateTimeMap.clear()
        rssiViews.clear()
        notifyDataSetChanged()
    }

    /**
     * LE and dual-mode devices count as BLE. Classic or unknown types return false, and onBind
     * then hides the connect button for them.
     */
    @SuppressLint("MissingPermission")
    private fun isBle(device: Device): Boolean {
        return device.originDevice.type == BluetoothDevice.DEVICE_TYPE_LE || device.originDevice.type == BluetoothDevice.DEVICE_TYPE_DUAL
    }

    /**
     * On a cache hit this only copies the stored fields. Otherwise it reads the record from
     * scanResult, falls back to device.scanRecord, and returns if neither is present. If any
     * exception is thrown, nothing is cached, so the next call parses the record again.
     */
    private fun parseAdvData(item: PixelBleScanItem) {
        if (advDataCache.containsKey(item.device.address)) {
            val adv = advDataCache[item.device.address]!!
            item.advItems = adv.advItems
            item.advRawData = adv.advRawData
            return
        }
        val data = item.device.scanResult?.scanRecord?.bytes ?: item.device.scanRecord ?: return
        val bytes = mutableListOf<Byte>()
        val buf = ByteBuffer.wrap(data)
        val advItems = ArrayList<AdvertiseItem>()
        var completeLocalName = ""
        var shortLocalName = ""
        try {
            // 按 长度-类型-数据 逐个解析广播字段
            while (buf.remaining() != 0) {
                // Each AD structure is a length byte L, then a type byte and L-1 data bytes. For
                // example, 02 01 06 gives fldLen 2, type 0x01 and value [06].
                val fldLen = buf.get().toInt() and 0xFF
                if (buf.remaining() == 0) break
                val type = buf.get()
                // A zero length byte, which is the padding that fills the end of a record, ends
                // the loop. Fields parsed before it are kept.
                if (fldLen < 2) break
                // A field that claims more bytes than remain is treated as truncated, and parsing
                // stops.
                if (buf.remaining() < fldLen - 1) break
                val valueBuf = ByteArray(fldLen - 1)
                buf.get(valueBuf)
                // The raw bytes are rebuilt only from accepted fields, so trailing padding does
                // not appear in advRawData. For example, 02 01 06 00 00 becomes "0x020106".
                bytes.addAll(listOf(fldLen.toByte(), type))
                bytes.addAll(valueBuf.toList())
                advItems.add(AdvertiseItem(fldLen, type, valueBuf))
                // 0x09 is the Complete Local Name AD type and 0x08 is the Shortened Local Name.
                if (type.toInt() == 0x09) {
                    completeLocalName = String(valueBuf)
                } else if (type.toInt() == 0x08) {
                    shortLocalName = String(valueBuf)
                }
            }
            // A name from the advertisement fills in only a blank device name, and the complete
            // name wins over the shortened one.
            if (item.device.name.isBlank()) {
                if (completeLocalName.isNotBlank()) {
                    item.device.name = completeLocalName
                } else if (shortLocalName.isNotBlank()) {
                    item.device.name = shortLocalName
                }
            }
            val rawData = "0x" + StringUtils.toHex(bytes.toByteArray(), "")
            item.advItems = advItems
            item.advRawData = rawData
            advDataCache[item.device.address] = AdvData(advItems, rawData)
        } catch (e: Exception) {
        }
    }

    /**
     * Returns true only when it appends a new item. For a known device, a report is accepted only
     * if more than 2000 ms have passed since the last accepted one. With accepts at t=0, a report
     * at 1500 is ignored and one at 2100 is taken. The timestamp is reset even when the RSSI has
     * not changed.
     */
    private fun add(device: top.valvanix.blehelper.entity.BleDevice): Boolean {
        for (item in items) {
            // 如果已经有了，更新数据
            if (item.device == device) {
                val ts = updateTimeMap[device.address]
                if (ts == null || System.currentTimeMillis() - ts > 2000) {
                    updateTimeMap[device.address] = System.currentTimeMillis()
                    if (item.device.rssi != device.rssi) {
                        item.device.rssi = device.rssi
                        val rssiView = rssiViews[device.address]
                        rssiView?.text = device.rssi.toString() + " dBm"
                        // RSSI变化时短暂变色
                        rssiView?.setTextColor(Color.BLACK)
                        rssiView?.postDelayed({
                            rssiView.setTextColor(
                                ContextCompat.getColor(
                                    context,
                                    AppResources.ColorRes.hintTextColor
                                )
                            )
                        }, 800)
                    }
                }
                // Known devices return false, so add(list) does not rebind rows for RSSI-only
                // changes.
                return false
            }
        }
        val item = PixelBleScanItem(isBle(device), device)
        parseAdvData(item)
        // Stamping the time here means reports for the new device in the next 2 s are ignored.
        updateTimeMap[device.address] = System.currentTimeMillis()
        items.add(item)
        return true
    }

    /**
     * Refreshes once per batch, and only if at least one new device was appended.
     */
    fun add(list: List<top.valvanix.blehelper.entity.BleDevice>) {
        var flag = false
        for (info in list) {
            if (add(info)) {
                flag = true
            }
        }
        if (flag) {
            notifyDataSetChanged()
        }
    }

    override fun createViewHolder(viewType: Int): BaseViewHolder<PixelBleScanItem> {
        return object: BaseViewHolder<PixelBleScanItem>() {
            var tvName: TextView? = null
            var tvAddr: TextView? = null
            var tvRssi: TextView? = null
            var ivBluetooth: ImageView? = null
            var ivFavor: ImageView? = null
            var tvFavor: TextView? = null
            var tvDfu: TextView? = null
            var tvBondState: TextView? = null
            var btnConnect: View? = null
            var tvConnectable: TextView? = null
            var tvLe: TextView? = null
            var layoutIcon: View? = null
            override fun createView(): View {
                val view = View.inflate(context, AppResources.LayoutRes.item_scan, null)
                tvName = view.findViewById(AppResources.IdRes.tvName)
                tvAddr = view.findViewById(AppResources.IdRes.tvAddr)
                tvRssi = view.findViewById(AppResources.IdRes.tvRssi)
                ivBluetooth = view.findViewById(AppResources.IdRes.ivBluetooth)
                ivFavor = view.findViewById(AppResources.IdRes.ivFavor)
                tvFavor = view.findViewById(AppResources.IdRes.tvFavor)
                tvBondState = view.findViewById(AppResources.IdRes.tvBondState)
                btnConnect = view.findViewById(AppResources.IdRes.btnConnect)
                tvConnectable = view.findViewById(AppResources.IdRes.tvConnectable)
                tvLe = view.findViewById(AppResources.IdRes.tvLe)
                tvDfu = view.findViewById(AppResources.IdRes.tvDfu)
                layoutIcon = view.findViewById(AppResources.IdRes.layoutIcon)
                // The position stored in tvName's tag by onBind points back to the item. The
                // bounds check covers a list that shrank after this row was bound.
                btnConnect!!.setOnClickListener{
                    val pos = tvName?.tag.toString().toInt()
                     if (pos < items.size && items.isNotEmpty()) {
                         val item = items[pos]
                         listener?.onConnectClick(item.device)
                     }
                 }
                view.findViewById<View>(AppResources.IdRes.layoutInfo).setOnClickListener {
                    val pos = tvName?.tag.toString().toInt()
                    if (pos < items.size) {
                        listener?.onAdvertiseDataSelect(items[pos])
                    }
                }
                return view
            }

            @SuppressLint("MissingPermission")
            override fun onBind(item: PixelBleScanItem, position: Int) {
                // The connect button is visible for BLE or dual devices unless isConnectable is
                // explicitly false. A null value counts as connectable.
                if (btnConnect != null) {
                    if (item.isBle) {
                        btnConnect!!.visibility =
                            if (item.device.isConnectable == false) {
                                View.INVISIBLE
                            } else {
                                View.VISIBLE
                            }
                    } else {
                        btnConnect!!.visibility = View.INVISIBLE
                    }
                }
                // A recycled holder's tvRssi may still be mapped under the device it showed
                // before. Removing it by identity keeps each TextView keyed only to the device it
                // now shows, so add() never writes RSSI into a row for another device.
                rssiViews.entries.removeAll { it.value === tvRssi }
                rssiViews[item.device.address] = tvRssi!!
                // Saved so the click listeners in createView can find this row's item.
                tvName?.tag = position
                tvName?.text = if (TextUtils.isEmpty(item.device.name)) "N/A" else item.device.name
                tvAddr?.text = item.device.address
                tvRssi?.text = item.device.rssi.toString() + " dBm"
                tvBondState?.text = context.getString(
                    if (item.device.originDevice.bondState == BluetoothDevice.BOND_BONDED) AppResources.StringRes.paired else AppResources.StringRes.unpaired
                )
                // tvLe visibility is set only in the non-DFU branch.
                if (tvDfu != null) {
                    if (item.device.isDfuMode) {
                        tvDfu!!.visibility = View.VISIBLE
                    } else {
                        tvDfu!!.visibility = View.INVISIBLE
                        tvLe?.visibility = if (item.isBle) View.VISIBLE else View.INVISIBLE
                    }
                }
                ivBluetooth?.setColorFilter(Utils.getColorByAttrId(context, R.attr.colorPrimary))
                // The connectable label is shown only on API 26 (Android O) and above.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    tvConnectable?.visibility = View.VISIBLE
                } else {
                    tvConnectable?.visibility = View.INVISIBLE
                }
                // An unknown connectability leaves the label empty.
                tvConnectable?.text = when (item.device.isConnectable) {
                    false -> {
                        context.getString(AppResources.StringRes.non_connectable)
                    }
                    true -> {
                        context.getString(AppResources.StringRes.connectable)
                    }

                    null -> {
                        ""
                    }
                }
                // Favorite controls are always hidden by this adapter.
                tvFavor?.visibility = View.GONE
                ivFavor?.visibility = View.GONE
            }
        }
    }

    /**
     * Of these callbacks, this adapter calls only onConnectClick and onAdvertiseDataSelect.
     */
    interface Listener {
        fun onPreAddToFavor(info: top.valvanix.blehelper.entity.BleDevice)
        fun onPreDeleteFavor(addr: String)
        fun onConnectClick(info: top.valvanix.blehelper.entity.BleDevice)
        fun onAdvertiseDataSelect(info: PixelBleScanItem)
    }

    /**
     * Value type for advDataCache: the parsed fields and their "0x" hex text.
     */
    private data class AdvData(var advItems: ArrayList<AdvertiseItem>, var advRawData: String)

    /**
     * 点击收藏和连接及广播显示按钮的监听器
     */
    var listener: Listener? = null
}
