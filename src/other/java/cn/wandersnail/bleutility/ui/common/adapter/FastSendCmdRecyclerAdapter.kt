/*
 * Adapts a list of checkable saved commands (FastSendCmd2) for a RecyclerView with three display
 * states: normal, manage and sort. In normal state, tapping a row opens its editor, long-pressing
 * fills the write input, and the send button forwards the command to the presenter. Ticking any
 * checkbox switches to manage mode, in which selectedCount tracks the ticked rows so select-all
 * and delete can act on them. In sort mode, touching the handle starts a drag through the external
 * itemTouchHelper, and the new order is saved when the drag clears. Every row reads its list index
 * from itemView.tag, which onBindViewHolder sets.
 */
package cn.wandersnail.bleutility.ui.common.adapter

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.ItemTouchHelper

import cn.wandersnail.bleutility.contract.FastSendCmdContract
import cn.wandersnail.bleutility.data.local.entity.FastSendCmd2
import cn.wandersnail.bleutility.util.Utils
import cn.wandersnail.commons.base.entity.CheckableItem
import cn.wandersnail.commons.util.ToastUtils
import cn.wandersnail.commons.util.UiUtils
import cn.wandersnail.widget.recyclerview.BaseItemTouchAdapter
import cn.wandersnail.widget.recyclerview.BaseItemTouchViewHolder

import top.valvanix.blehelper.R

class FastSendCmdRecyclerAdapter(private val presenter: FastSendCmdContract.Presenter, list: List<CheckableItem<FastSendCmd2>>) :
    BaseItemTouchAdapter<CheckableItem<FastSendCmd2>, FastSendCmdRecyclerAdapter.ViewHolder>(list) {
    /**
     * Number of checked items, kept in step with items by selectAllOrNot and updateSelectedCount.
     */
    private var selectedCount = 0
    var isMgrMode = false
        set(mgrMode) {
            // Only entering manage mode redraws here, because leaving it calls
            // selectAllOrNot(false), which redraws anyway.
            if (mgrMode && field != mgrMode) {
                notifyDataSetChanged()
            }
            field = mgrMode
            if (!mgrMode) {
                selectAllOrNot(false)
                presenter.view?.toggleManageView(false)
            }
        }
    /**
     * Sort mode hides the send button, shows the drag handle and disables the checkboxes.
     */
    var isSortMode = false
        set(enabled) {
            if (enabled && field != enabled) {
                notifyDataSetChanged()
            }
            field = enabled
        }
    /**
     * Must be assigned by the owner before handles can start drags; while it is null, touching a
     * handle does nothing.
     */
    var itemTouchHelper: ItemTouchHelper? = null

    @SuppressLint("NotifyDataSetChanged")
    private fun selectAllOrNot(select: Boolean) {
        for (item in items) {
            item.isChecked = select
        }
        selectedCount = if (select) items.size else 0
        notifyDataSetChanged()
        // The flag tells the view whether not every item is selected, so it is the inverse of
        // select.
        presenter.view?.onSelectStateChange(!select)
    }

    @SuppressLint("ClickableViewAccessibility")
    inner class ViewHolder(itemView: View) : BaseItemTouchViewHolder(itemView) {
        val tvName = itemView.findViewById<TextView>(R.id.tvName)
        val tvEncoding = itemView.findViewById<TextView>(R.id.tvEncoding)
        val tvValue = itemView.findViewById<TextView>(R.id.tvValue)
        val tvSend = itemView.findViewById<TextView>(R.id.tvSend).apply {
            setOnClickListener {
                val activity = UiUtils.getActivityByContext(it.context)
                if (activity != null) {
                    Utils.checkNetAndWarn(activity){
                        // The tag holds the adapter position written in onBindViewHolder, and it
                        // picks the command to send after the network check passes.
                        presenter.send(items[itemView.tag as Int].data)
                    }
                }
            }
        }
        val chk = itemView.findViewById<CheckBox>(R.id.chk)
        val ivSort = itemView.findViewById<ImageView>(R.id.ivSort).apply {
            setOnTouchListener { _, event ->
                if (event.action == MotionEvent.ACTION_DOWN) {
                    itemTouchHelper?.startDrag(this@ViewHolder)
                }
                // Returning true consumes every touch on the handle, so only the ItemTouchHelper
                // reacts to it.
                true
            }
        }

        override fun onDrag() {
        }

        override fun onSwipe() {
        }

        override fun onClear() {
            // Called when a drag or swipe ends, so the reordered list is saved once per gesture.
            presenter.saveSort()
        }
    }

    /**
     * Recounts the checked items from scratch and tells the view whether some remain unchecked.
     */
    private fun updateSelectedCount() {
        selectedCount = 0
        for (item in items) {
            if (item.isChecked) {
                selectedCount++
            }
        }
        presenter.view?.onSelectStateChange(selectedCount != items.size)
    }

    @SuppressLint("NotifyDataSetChanged")
    fun decidedSelectedItems() {
        val iterator = items.iterator()
        while (iterator.hasNext()) {
            val item = iterator.next()
            if (item.isChecked) {
                presenter.delete(item.data.id)
                iterator.remove()
            }
        }
        presenter.view?.toggleManageView(false)
        if (items.isEmpty()) {
            presenter.view?.showNoRecord()
        }
        // Clears any checks that remain and resets selectedCount to zero.
        selectAllOrNot(false)
        notifyDataSetChanged()
    }

    /**
     * Only prompts for confirmation; decidedSelectedItems performs the actual removal.
     */
    fun deleteSelectedItems() {
        if (selectedCount > 0) {
            presenter.view?.showDeleteConfirmationPrompt()
        } else {
            ToastUtils.showShort(R.string.no_item_selected)
        }
    }

    override fun onBindViewHolder(holder: ViewHolder, item: CheckableItem<FastSendCmd2>, position: Int) {
        // Every click and checkbox listener reads the position from this tag.
        holder.itemView.tag = position
        holder.tvName.text = item.data.name
        holder.tvEncoding.text = item.data.encoding
        holder.tvValue.text = "${holder.tvValue.context.getString(R.string.data)}：${item.data.cmd}"
        holder.tvSend.visibility = if (isSortMode || isMgrMode) View.GONE else View.VISIBLE
        holder.ivSort.visibility = if (isSortMode) View.VISIBLE else View.GONE
        holder.chk.isChecked = item.isChecked
        holder.chk.isEnabled = !isSortMode
    }

    fun selectAllOrNot() {
        // Acts as a toggle: with 3 items and 2 checked, all become checked; with 3 of 3 checked,
        // all become unchecked.
        selectAllOrNot(selectedCount != items.size)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val itemView =
            LayoutInflater.from(parent.context).inflate(R.layout.item_fast_send_cmd, parent, false).apply {
                setOnClickListener {
                    if (!isMgrMode && !isSortMode) {
                        presenter.view?.showEditItemView(items[it.tag as Int].data)
                    }
                }
                setOnLongClickListener {
                    if (!isMgrMode && !isSortMode) {
                        presenter.view?.fillDataToWriteInput(items[it.tag as Int].data)
                    }
                    true
                }
                // Here tag is the row view's tag (inside apply), so the change updates the
                // matching item and then recounts.
                findViewById<CheckBox>(R.id.chk).setOnCheckedChangeListener { _, isChecked ->
                    items[tag as Int].isChecked = isChecked
                    updateSelectedCount()
                    // Checking the first box while in normal state switches to manage mode and
                    // shows the manage view.
                    if (isChecked && !isMgrMode) {
                        isMgrMode = true
                        presenter.view?.toggleManageView(true)
                    }
                }
            }
        return ViewHolder(itemView)
    }
}
