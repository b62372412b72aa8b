/*
 * Shows a list of BLE devices, dimming those that are not connected and passing row taps and
 * destroy-button taps to an optional Listener. Each view holder inflates its binding once in
 * createView and attaches both click handlers there. Views are reused, so onBind stores the
 * current device in the item layout's tag, and the handlers read that tag to report whichever
 * device is bound at click time.
 */
package top.valvanix.blehelper.ui.main

import android.content.Context
import android.view.LayoutInflater
import android.view.View

import cn.wandersnail.widget.listview.a_2
import cn.wandersnail.widget.listview.b_2

import top.valvanix.blehelper.databinding.ActiveDeviceItemBinding
import top.valvanix.blehelper.entity.BleDevice

class PixelBleActiveDeviceListAdapter(context: Context) :a_2<BleDevice>(context) {

    interface Listener{
        fun onItemClick(device: BleDevice)
        fun onDestroyClick(device: BleDevice)

    }

    /**
     * When null, taps on a row or its destroy button are ignored.
     */
    var listener: Listener? = null


    override fun createViewHolder(viewType: Int): b_2<BleDevice> {
        return object :b_2<BleDevice>(){
            private var binding: ActiveDeviceItemBinding? = null
            override fun createView(): View {
                val itemBinding = ActiveDeviceItemBinding.inflate(LayoutInflater.from(context))
                binding = itemBinding
                itemBinding.itemLayout.setOnClickListener {
                    listener?.onItemClick(binding!!.itemLayout.tag as BleDevice)
                }
                itemBinding.btnDestroy.setOnClickListener {
                    listener?.onDestroyClick(binding!!.itemLayout.tag as BleDevice)
                }
                return itemBinding.root
            }

            override fun onBind(item: BleDevice, position: Int) {
                binding?.device = item
                binding?.itemLayout?.tag = item
                // Dim the item's views while the device is not connected
                binding?.ivIcon?.alpha = if (item.isConnected) 1f else 0.5f
                binding?.tvAddress?.alpha = if (item.isConnected) 1f else 0.5f
                binding?.tvName?.alpha = if (item.isConnected) 1f else 0.5f
            }

        }
    }
}
