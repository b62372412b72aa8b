/*
 * Shows a list of Feedback entries as RecyclerView rows, each with the entry bound through data
 * binding, a formatted creation time and a nested list of its replies. onCreateViewHolder inflates
 * one FeedbackItemBinding per holder, and onBindViewHolder refills it whenever a row is bound. The
 * adapter only reads the list it is given.
 */
package cn.wandersnail.bleutility.ui.feedback

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.wandersnail.bleutility.databinding.FeedbackItemBinding
import cn.wandersnail.internal.api.entity.resp.Feedback
import java.text.SimpleDateFormat
import java.util.Locale

class FeedbackAdapter(private val list: List<Feedback>) : RecyclerView.Adapter<FeedbackAdapter.ViewHolder>() {

    override fun getItemCount(): Int {
        return list.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val feedback = list[position]
        holder.binding.item = feedback
        // Locale.ENGLISH keeps the digits ASCII whatever the device locale.
        val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.ENGLISH)
        // createTime must be non-null or binding throws.
        holder.binding.tvCreateTime.text = "反馈时间：${sdf.format(feedback.createTime!!)}"
        // Clearing the nested adapter first stops a recycled row from still showing the replies of
        // the entry it held before.
        holder.binding.rvReplies.adapter = null
        feedback.replies?.apply {
            // The nested list gets an adapter only when there is at least one reply.
            if (isNotEmpty()) {
                // Each bind that has replies sets a new layout manager and a new reply adapter for
                // that entry.
                holder.binding.rvReplies.layoutManager = LinearLayoutManager(holder.binding.root.context)
                holder.binding.rvReplies.adapter = ReplyFeedbackAdapter(feedback.replies!!)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val binding = FeedbackItemBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return ViewHolder(binding)
    }

    class ViewHolder(val binding: FeedbackItemBinding) : RecyclerView.ViewHolder(binding.root)
}
