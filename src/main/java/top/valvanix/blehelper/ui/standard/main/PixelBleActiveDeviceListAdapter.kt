/*
 * Adapts BleDevice items to list rows whose click events go to an optional listener. Each view
 * holder inflates its binding once in createView, and onBind rebinds it to the current item.
 * onBind also stores that device in llItem's tag, so both click handlers report the device the
 * reused row now shows. Rows for disconnected devices are drawn at half opacity.
 */
package top.valvanix.blehelper.ui.standard.main

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import cn.wandersnail.widget.listview.BaseListAdapter
import cn.wandersnail.widget.listview.BaseViewHolder
import top.valvanix.blehelper.databinding.ActiveDeviceItemBinding
import top.valvanix.blehelper.entity.BleDevice

class PixelBleActiveDeviceListAdapter(context: Context) : BaseListAdapter<BleDevice>(context) {
    var listener: Listener? = null

    override fun createViewHolder(position: Int): BaseViewHolder<BleDevice> {
        return object : BaseViewHolder<BleDevice>() {
            private var binding: ActiveDeviceItemBinding? = null

            public override fun createView(): View {
                binding = ActiveDeviceItemBinding.inflate(LayoutInflater.from(context))
                binding!!.llItem.setOnClickListener {
                    // The device is read from the tag at click time, not captured, because onBind
                    // swaps the tag whenever the row is reused.
                    listener?.onItemClick(binding!!.llItem.tag as BleDevice)
                }
                binding!!.tvDestroy.setOnClickListener {
                    listener?.onDestroyClick(binding!!.llItem.tag as BleDevice)
                }
                return binding!!.root
            }

            public override fun onBind(item: BleDevice, position: Int) {
                binding?.device = item
                binding?.llItem?.tag = item
                // Name, MAC and RSSI views show at full opacity only while isConnected is true,
                // and at 0.5 otherwise.
                binding?.tvName?.alpha = if (item.isConnected) 1.0f else 0.5f
                binding?.tvMac?.alpha = if (item.isConnected) 1.0f else 0.5f
                binding?.rssiProgressView?.alpha = if (item.isConnected) 1.0f else 0.5f
            }
        }
    }

    /**
     * Receives row taps through onItemClick and taps on tvDestroy through onDestroyClick, each
     * with the row's device.
     */
    interface Listener {
        fun onDestroyClick(device: BleDevice)

        fun onItemClick(device: BleDevice)
    }
}
