/*
 * Shows each Feedback as a row with its time line built from createTime, and nests a second
 * RecyclerView listing that feedback's replies through PixelBleReplyFeedbackAdapter. The list is
 * fixed when the adapter is built, so showing new data needs a new adapter.
 */
package top.valvanix.blehelper.ui.feedback

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import cn.wandersnail.internal.api.entity.resp.Feedback

import java.text.SimpleDateFormat
import java.util.Locale

import top.valvanix.blehelper.databinding.FeedbackItemBinding

class PixelBleFeedbackAdapter(private val list: List<Feedback>) : RecyclerView.Adapter<PixelBleFeedbackAdapter.ViewHolder>() {
    class ViewHolder(val binding: FeedbackItemBinding) : RecyclerView.ViewHolder(binding.root)

    override fun getItemCount(): Int {
        return list.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(FeedbackItemBinding.inflate(LayoutInflater.from(parent.context), parent, false))
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = list[position]
        holder.binding.setItem(item)
        val dateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.ENGLISH)
        // createTime is asserted non-null, so an item without it throws here. The pattern gives
        // minute precision on a 24-hour clock.
        holder.binding.tvTime.text = "反馈时间：" + dateFormat.format(item.createTime!!)
        if (!item.replies.isNullOrEmpty()) {
            holder.binding.rvReplies.layoutManager = LinearLayoutManager(holder.binding.root.context)
            holder.binding.rvReplies.adapter = PixelBleReplyFeedbackAdapter(item.replies!!)
        } else {
            // Holders are recycled, so the adapter must be cleared here. Otherwise a row with no
            // replies would keep showing the replies of the item it last held.
            holder.binding.rvReplies.adapter = null
        }
    }
}
