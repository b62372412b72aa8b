/*
 * Shows timestamped, coloured log lines in a list adapter, and each change to items is guarded by
 * the adapter's own monitor. add does not notify, so callers adding single lines must call
 * notifyDataSetChanged themselves. addAll always notifies, and clear notifies only when asked.
 */
package top.valvanix.blehelper.ui.common.adapter

import android.content.Context
import android.view.View
import android.widget.TextView

import cn.wandersnail.widget.listview.BaseListAdapter
import cn.wandersnail.widget.listview.BaseViewHolder

import java.text.SimpleDateFormat
import java.util.Locale

import top.valvanix.blehelper.R

class PixelBleRealtimeLogListAdapter(context: Context) : BaseListAdapter<PixelBleRealtimeLogListAdapter.Item>(context) {
    fun add(item: Item) {
        synchronized(this) {
            items.add(item)
        }
    }

    fun addAll(list: Collection<Item>) {
        synchronized(this) {
            items.addAll(list)
        }
        notifyDataSetChanged()
    }

    fun clear(notifyChange: Boolean) {
        synchronized(this) {
            items.clear()
        }
        if (notifyChange) {
            notifyDataSetChanged()
        }
    }

    override fun createViewHolder(viewType: Int): BaseViewHolder<Item> {
        return object : BaseViewHolder<Item>() {
            private var tvTime: TextView? = null
            private var tvContent: TextView? = null

            override fun createView(): View {
                val view = View.inflate(context, R.layout.item_log_detail, null)
                tvTime = view.findViewById(R.id.tvTime)
                tvContent = view.findViewById(R.id.tvContent)
                return view
            }

            override fun onBind(data: Item, position: Int) {
                // Formats epoch milliseconds as wall-clock time with milliseconds, for example
                // "13:05:07.042>". A new formatter is built on every bind.
                tvTime?.text = "${SimpleDateFormat("HH:mm:ss.SSS", Locale.ENGLISH).format(data.time)}>"
                tvContent?.setTextColor(data.color)
                tvContent?.text = data.content
            }
        }
    }

    data class Item(val time: Long, val content: String, val color: Int) {
        /**
         * Declared outside the constructor, so equals, hashCode and copy ignore it.
         */
        var send: Boolean? = null
    }
}
