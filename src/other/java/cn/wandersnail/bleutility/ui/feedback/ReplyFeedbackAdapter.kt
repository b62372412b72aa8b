/*
 * Shows a fixed list of feedback replies, binding each reply to its item layout and formatting its
 * creation time into a label.
 */
package cn.wandersnail.bleutility.ui.feedback

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import cn.wandersnail.bleutility.databinding.ReplyFeedbackItemBinding
import cn.wandersnail.internal.api.entity.resp.ReplyFeedback
import java.text.SimpleDateFormat
import java.util.Locale

class ReplyFeedbackAdapter(private val list: List<ReplyFeedback>) : RecyclerView.Adapter<ReplyFeedbackAdapter.ViewHolder>() {

    override fun getItemCount(): Int {
        return list.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // The list is fixed at construction, so positions always index into the same items.
        val feedback = list[position]
        holder.binding.item = feedback
        // A formatter is built on every bind. Locale.ENGLISH keeps the numbers in the 24-hour,
        // minute-precision pattern in ASCII digits whatever the device locale.
        val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.ENGLISH)
        // createTime must be non-null for every reply, or binding that row throws.
        holder.binding.tvCreateTime.text = "回复时间：${sdf.format(feedback.createTime!!)}"
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val binding = ReplyFeedbackItemBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return ViewHolder(binding)
    }

    /**
     * The holder keeps the generated binding, so onBindViewHolder reaches the item views without
     * looking them up.
     */
    class ViewHolder(val binding: ReplyFeedbackItemBinding) : RecyclerView.ViewHolder(binding.root)
}
