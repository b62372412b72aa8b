/*
 * Adapts write-history records to data-bound rows that a swipe removes and a click selects.
 * Binding stores each record as its row's root view tag. The one click listener, set when the row
 * is created, reads that tag back, so a click reports the record bound to the row at that moment.
 * A swipe captures its record before the base class handles it, then passes it to
 * onItemDeleteCallback. New lists arrive through the writeHistories binding adapter, which calls
 * refresh.
 */
package top.valvanix.blehelper.ui.his

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.databinding.BindingAdapter
import androidx.recyclerview.widget.RecyclerView
import cn.wandersnail.widget.recyclerview.BaseItemTouchAdapter
import top.valvanix.blehelper.data.local.entity.WriteHistory2
import top.valvanix.blehelper.databinding.WriteHistoryItemBinding

class WriteHistoryAdapter : BaseItemTouchAdapter<WriteHistory2, HistoryViewHolder>() {
    var onItemDeleteCallback: ((WriteHistory2) -> Unit)? = null
    var onItemClickCallback: ((WriteHistory2) -> Unit)? = null

    override fun onItemSwiped(position: Int, direction: Int) {
        // The record is read before super is called, so the item at this position is captured
        // before the base class acts on the swipe.
        val history = getItems()[position]
        super.onItemSwiped(position, direction)
        onItemDeleteCallback?.invoke(history)
    }

    override fun onBindViewHolder(holder: HistoryViewHolder, item: WriteHistory2, position: Int) {
        // The tag keeps the click listener from onCreateViewHolder pointing at whichever record
        // this row holds now.
        holder.binding.root.tag = item
        holder.binding.history = item
        holder.binding.executePendingBindings()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): HistoryViewHolder {
        val binding = WriteHistoryItemBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        binding.root.setOnClickListener {
            onItemClickCallback?.invoke(it.tag as WriteHistory2)
        }
        return HistoryViewHolder(binding)
    }

    companion object {
        @BindingAdapter("writeHistories")
        @JvmStatic
        fun updateHistory(recyclerView: RecyclerView, list: List<WriteHistory2>?) {
            // A null list from the binding is ignored, and the rows already shown stay in place.
            if (list == null) return;
            // The RecyclerView's adapter must be a WriteHistoryAdapter, or this cast throws.
            val adapter = recyclerView.adapter as WriteHistoryAdapter
            adapter.refresh(list)
        }
    }
}
