/*
 * Binds write-history entries to list rows and reports taps and swipes through two optional
 * callbacks. Each row view stores its current entry as its tag, so the single click listener set
 * when the row is created still finds the right entry after the row is rebound.
 */
package top.valvanix.blehelper.ui.standard.his

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.databinding.BindingAdapter
import androidx.recyclerview.widget.RecyclerView

import cn.wandersnail.widget.recyclerview.BaseItemTouchAdapter

import kotlin.jvm.JvmStatic

import top.valvanix.blehelper.data.local.entity.WriteHistory2
import top.valvanix.blehelper.databinding.WriteHistoryItemBinding

class WriteHistoryAdapter : BaseItemTouchAdapter<WriteHistory2, HistoryViewHolder>() {

    companion object {

        /**
         * Data binding calls this for the writeHistories attribute. A null list is ignored, and
         * the RecyclerView must already hold a WriteHistoryAdapter or the cast throws.
         */
        @BindingAdapter("writeHistories")
        @JvmStatic
        fun updateHistory(recyclerView: RecyclerView, histories: List<WriteHistory2>?) {
            histories?.let {
                val adapter = recyclerView.adapter as WriteHistoryAdapter
                adapter.refresh(it)
            }
        }
    }

    var onItemClickCallback: ((WriteHistory2) -> Unit)? = null
    var onItemDeleteCallback: ((WriteHistory2) -> Unit)? = null

    override fun onBindViewHolder(holder: HistoryViewHolder, model: WriteHistory2, position: Int) {
        holder.binding.apply {
            root.tag = model
            history = model
            executePendingBindings()
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): HistoryViewHolder {
        val binding =
            WriteHistoryItemBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        binding.root.setOnClickListener {
            onItemClickCallback?.invoke(it.tag as WriteHistory2)
        }
        return HistoryViewHolder(binding)
    }

    override fun onItemSwiped(position: Int, direction: Int) {
        // The entry is read before super removes it, because after removal the position points to
        // a different entry.
        val delItem = items[position]
        super.onItemSwiped(position, direction)
        onItemDeleteCallback?.invoke(delItem)
    }
}
