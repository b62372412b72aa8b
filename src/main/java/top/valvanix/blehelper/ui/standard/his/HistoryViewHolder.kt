/*
 * Holds one write-history row's binding for the swipe-enabled list; its swipe, drag and clear
 * hooks do nothing.
 */
package top.valvanix.blehelper.ui.standard.his

import cn.wandersnail.widget.recyclerview.BaseItemTouchViewHolder

import top.valvanix.blehelper.databinding.WriteHistoryItemBinding

class HistoryViewHolder(val binding: WriteHistoryItemBinding) :
    BaseItemTouchViewHolder(binding.root) {
    override fun onSwipe() {
    }

    override fun onDrag() {
    }

    override fun onClear() {
    }
}
