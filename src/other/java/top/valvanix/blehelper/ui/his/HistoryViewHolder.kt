/*
 * Holds a write-history row's data binding; its drag, swipe and clear hooks are left empty.
 */
package top.valvanix.blehelper.ui.his

import cn.wandersnail.widget.recyclerview.BaseItemTouchViewHolder
import top.valvanix.blehelper.databinding.WriteHistoryItemBinding

class HistoryViewHolder(val binding: WriteHistoryItemBinding) :
    BaseItemTouchViewHolder(binding.root) {
    override fun onDrag() {

    }

    override fun onSwipe() {

    }

    override fun onClear() {

    }
}
