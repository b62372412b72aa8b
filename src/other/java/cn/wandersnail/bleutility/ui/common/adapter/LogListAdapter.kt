/*
 * Adapts Logs entries for a ListView, showing each one as a timestamp plus its content drawn in
 * the entry's own color. Each holder inflates its row once and caches both TextViews for reuse in
 * onBind.
 */
package cn.wandersnail.bleutility.ui.common.adapter

import android.content.Context
import android.view.View
import android.widget.TextView

import cn.wandersnail.bleutility.data.local.entity.Logs
import cn.wandersnail.widget.listview.BaseListAdapter
import cn.wandersnail.widget.listview.BaseViewHolder

import java.text.SimpleDateFormat
import java.util.Locale

import top.valvanix.blehelper.R

open class LogListAdapter(context: Context) : BaseListAdapter<Logs>(context) {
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
                // The time is formatted as hours:minutes:seconds.milliseconds with a fixed locale
                // and followed by ">", for example 14:05:09.032>.
                tvTime?.text = SimpleDateFormat("HH:mm:ss.SSS", Locale.ENGLISH).format(item.createTime) + ">"
                tvContent?.setTextColor(item.color)
                tvContent?.text = item.content
            }
        }
    }
}
