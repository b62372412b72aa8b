/*
 * Lists write-history entries in a RecyclerView through data binding and reports taps and
 * swipe-deletions through two optional callbacks. Each row's root view carries its entry as a tag.
 * The click listener is set once, when the row is created, and reads the current entry from that
 * tag, so it never holds a stale position. A static binding adapter passes any non-null list from
 * the `writeHistories` layout attribute to `refresh`. It assumes the RecyclerView's adapter is
 * this class.
 */
package cn.wandersnail.bleutility.ui.standard.his

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.databinding.BindingAdapter
import androidx.recyclerview.widget.RecyclerView
import cn.wandersnail.bleutility.data.local.entity.WriteHistory2
import cn.wandersnail.bleutility.databinding.WriteHistoryItemBinding
import cn.wandersnail.widget.recyclerview.BaseItemTouchAdapter

class WriteHistoryAdapter: BaseItemTouchAdapter<WriteHistory2, HistoryViewHolder>() {
    var onItemClickCallback: ((WriteHistory2)->Unit)? = null
    var onItemDeleteCallback: ((WriteHistory2)->Unit)? = null

    override fun onBindViewHolder(holder: HistoryViewHolder, item: WriteHistory2, position: Int) {
        // Set on every bind, because the click listener from onCreateViewHolder reads the entry
        // from this tag.
        holder.binding.root.tag = item
        holder.binding.history = item
        // Applies the new entry at once, so a recycled row never briefly shows the previous entry.
        holder.binding.executePendingBindings()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): HistoryViewHolder {
        val binding = WriteHistoryItemBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        binding.root.setOnClickListener {
            onItemClickCallback?.invoke(it.tag as WriteHistory2)
        }
        return HistoryViewHolder(binding)
    }

    override fun onItemSwiped(position: Int, direction: Int) {
        // The entry is read before the base swipe handler runs, so the delete callback gets the
        // entry that was at this position when it was swiped.
        val item = items[position]
        super.onItemSwiped(position, direction)
        onItemDeleteCallback?.invoke(item)
    }

    companion object {
        @JvmStatic
        @BindingAdapter("writeHistories")
        fun updateHistory(recyclerView: RecyclerView, list: List<WriteHistory2>?) {
            // A null list is ignored and the current rows stay.
            if (list != null) {
                (recyclerView.adapter as WriteHistoryAdapter).refresh(list)
            }
        }
    }
}
