/*
 * Binds saved favourite BLE device records into swipeable RecyclerView rows, and sends deletes and
 * edits to the presenter. Each row keeps its bound FavorDevice in the alias TextView's tag. The
 * click listener is set once when the holder is built, so it reads the tag to reach whichever
 * record is currently bound. A swipe asks the presenter to delete the device by address, then lets
 * the base adapter handle the swipe.
 */
package top.valvanix.blehelper.ui.common.adapter

import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import cn.wandersnail.commons.helper.SolidDrawableBuilder
import cn.wandersnail.commons.util.UiUtils
import cn.wandersnail.widget.recyclerview.BaseItemTouchAdapter
import cn.wandersnail.widget.recyclerview.BaseItemTouchViewHolder

import top.valvanix.blehelper.BleApp
import top.valvanix.blehelper.R
import top.valvanix.blehelper.contract.MyFavorContract
import top.valvanix.blehelper.data.local.entity.FavorDevice

class PixelBleMyFavorDeviceRecyclerAdapter(private val presenter: MyFavorContract.Presenter) :
    BaseItemTouchAdapter<FavorDevice, PixelBleMyFavorDeviceRecyclerAdapter.ItemViewHolder>() {

    override fun onBindViewHolder(holder: ItemViewHolder, item: FavorDevice, position: Int) {
        // The tag must be reset on every bind because holders are recycled, and the click listener
        // in init reads the record from here instead of capturing it.
        holder.tvAlias.tag = item
        holder.tvAlias.text = item.alias
        holder.tvName.text = item.name
        holder.tvAddr.text = item.addr
        // The auto-connect badge shows only when the record has autoConnect set and the
        // "is_current_lite" MMKV flag is false; otherwise the row collapses it with GONE.
        holder.tvAutoConnect.visibility = if (item.autoConnect && !BleApp.mmkv().decodeBool("is_current_lite")) View.VISIBLE else View.GONE
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ItemViewHolder {
        return ItemViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.item_favor_device, parent, false))
    }

    override fun onItemSwiped(position: Int, direction: Int) {
        // The address is read from items before super is called, while the swiped item is still at
        // this position.
        presenter.delete(items[position].addr)
        super.onItemSwiped(position, direction)
    }

    inner class ItemViewHolder(itemView: View) : BaseItemTouchViewHolder(itemView) {
        val tvAutoConnect: TextView = itemView.findViewById(R.id.tvAutoConnect)
        val tvAlias: TextView = itemView.findViewById(R.id.tvAlias)
        val tvName: TextView = itemView.findViewById(R.id.tvName)
        val tvAddr: TextView = itemView.findViewById(R.id.tvAddr)
        private val layoutContent: View = itemView.findViewById(R.id.layoutContent)

        init {
            layoutContent.background = SolidDrawableBuilder().apply {
                setNormalColor(Color.WHITE)
                round(UiUtils.dp2pxF(4f))
            }.build()
            layoutContent.setOnClickListener {
                // If the presenter has no attached view, the click does nothing.
                presenter.view?.showModifyFavorDialog(tvAlias.tag as FavorDevice)
            }
        }

        /**
         * The swipe, drag and clear hooks are left empty, so rows get no visual feedback from
         * these callbacks.
         */
        override fun onSwipe() {
        }

        override fun onDrag() {
        }

        override fun onClear() {
        }
    }
}
