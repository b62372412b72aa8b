/*
 * List adapter for active BLE devices. Each row sends taps on the row and on its destroy view to
 * an optional Listener. Each view holder inflates its binding once in createView. onBind then
 * stores the device as the itemLayout tag, and both click handlers read that tag, so they act on
 * whichever device was bound last. Rows for disconnected devices are drawn faded.
 */
package cn.wandersnail.bleutility.ui.standard.main

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import cn.wandersnail.bleutility.databinding.ActiveDeviceItemBinding
import cn.wandersnail.bleutility.entity.BleDevice
import cn.wandersnail.widget.listview.BaseListAdapter
import cn.wandersnail.widget.listview.BaseViewHolder

/**
 * 活动设备列表适配器
 */
class ActiveDeviceListAdapter(context: Context) : BaseListAdapter<BleDevice>(context) {
    var listener: Listener? = null

    override fun createViewHolder(viewType: Int): BaseViewHolder<BleDevice> {
        return object : BaseViewHolder<BleDevice>() {
            private var binding: ActiveDeviceItemBinding? = null

            override fun createView(): View {
                binding = ActiveDeviceItemBinding.inflate(LayoutInflater.from(context))
                binding?.itemLayout?.setOnClickListener {
                    // Uses the tag set in onBind rather than a captured item, because this
                    // listener outlives any single bind.
                    listener?.onItemClick(binding!!.itemLayout.tag as BleDevice)
                }
                binding?.destroyView?.setOnClickListener {
                    listener?.onDestroyClick(binding!!.itemLayout.tag as BleDevice)
                }
                // The binding is only assigned here, so onBind relies on createView having run
                // first.
                return binding?.root!!
            }

            override fun onBind(item: BleDevice, position: Int) {
                binding?.device = item
                binding?.itemLayout?.tag = item
                // Name, state and signal views use alpha 1.0 when connected and 0.5 otherwise.
                binding?.nameView?.alpha = if (item.isConnected) 1.0f else 0.5F
                binding?.stateView?.alpha = if (item.isConnected) 1.0f else 0.5F
                binding?.signalView?.alpha = if (item.isConnected) 1.0f else 0.5F
            }
        }
    }

    /**
     * Callbacks for a row tap and for a tap on the row's destroy view, each given the bound
     * device.
     */
    interface Listener {
        fun onItemClick(device: BleDevice)

        fun onDestroyClick(device: BleDevice)
    }
}
