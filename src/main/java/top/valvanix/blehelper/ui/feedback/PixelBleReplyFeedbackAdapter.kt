/*
 * Shows a fixed list of reply feedback entries in a RecyclerView. Each row inflates a data-bound
 * item layout, hands the entry to its binding, and fills the reply time label separately from the
 * entry's creation time.
 */
package top.valvanix.blehelper.ui.feedback

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.RecyclerView

import cn.wandersnail.internal.api.entity.resp.ReplyFeedback

import java.text.SimpleDateFormat
import java.util.Locale

import top.valvanix.blehelper.databinding.ReplyFeedbackItemBinding

class PixelBleReplyFeedbackAdapter(
    private val list: List<ReplyFeedback>,
) : RecyclerView.Adapter<PixelBleReplyFeedbackAdapter.ViewHolder>() {
    override fun getItemCount() = list.size

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val feedback = list[position]
        holder.binding.item = feedback
        val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.ENGLISH)
        // The time is formatted as year-month-day hour:minute, and the !! throws if an entry has
        // no createTime.
        holder.binding.tvReplyTime.text = "回复时间：${sdf.format(feedback.createTime!!)}"

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) = ViewHolder(
        ReplyFeedbackItemBinding.inflate(LayoutInflater.from(parent.context), parent, false)
    )

    class ViewHolder(val binding: ReplyFeedbackItemBinding) :
        RecyclerView.ViewHolder(binding.root)

}
