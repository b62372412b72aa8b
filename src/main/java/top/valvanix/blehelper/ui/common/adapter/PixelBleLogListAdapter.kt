/*
 * Lists log entries in a list view, each row showing a time stamp and the entry text drawn in the
 * entry's own color.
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
import top.valvanix.blehelper.data.local.entity.Logs

open class PixelBleLogListAdapter(context: Context) : BaseListAdapter<Logs>(context) {
    override fun createViewHolder(viewType: Int): BaseViewHolder<Logs> {
        return object : BaseViewHolder<Logs>() {
            private var tvTime: TextView? = null
            private var tvContent: TextView? = null
            override fun createView(): View {
                val view = View.inflate(context, R.layout.item_log_detail, null)
                tvTime = view.findViewById(R.id.tvTime)
                tvContent = view.findViewById(R.id.tvContent)
                return view
            }

            override fun onBind(item: Logs, position: Int) {
                // The time is formatted to milliseconds with a fixed English locale and followed
                // by ">". For example, a createTime of 14:05:09.123 shows as "14:05:09.123>".
                tvTime?.text = SimpleDateFormat("HH:mm:ss.SSS", Locale.ENGLISH).format(item.createTime) + ">"
                tvContent?.setTextColor(item.color)
                tvContent?.text = item.content
            }

        }
    }
}
