/*
 * Shows stored fast-send commands in a RecyclerView with three modes: normal, manage and sort. In
 * normal mode rows can be edited, copied into the write input or sent. In manage mode rows are
 * checked for deletion, and in sort mode they are dragged to reorder. The isMgrMode and isSortMode
 * flags decide which row controls are visible and which clicks do anything, and selectedCount
 * tracks how many rows are checked. Deletes, sends and saving the order all go to the presenter,
 * and the presenter's view is told about selection changes.
 */
package top.valvanix.blehelper.ui.common.adapter

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView

import androidx.core.view.isVisible
import androidx.recyclerview.widget.ItemTouchHelper

import cn.wandersnail.commons.base.entity.CheckableItem
import cn.wandersnail.commons.util.ToastUtils
import cn.wandersnail.commons.util.UiUtils
import cn.wandersnail.widget.recyclerview.BaseItemTouchAdapter
import cn.wandersnail.widget.recyclerview.BaseItemTouchViewHolder

import top.valvanix.blehelper.R
import top.valvanix.blehelper.contract.FastSendCmdContract
import top.valvanix.blehelper.data.local.entity.FastSendCmd2
import top.valvanix.blehelper.util.Utils

class PixelBleFastSendCmdRecyclerAdapter(
    private val presenter: FastSendCmdContract.Presenter,
    list: List<CheckableItem<FastSendCmd2>>,
) : BaseItemTouchAdapter<CheckableItem<FastSendCmd2>, PixelBleFastSendCmdRecyclerAdapter.ViewHolder>(list) {
    /**
     * Turning manage mode on redraws every row so each Send button hides. Turning it off, even
     * when it was already off, unchecks every item and hides the manage view.
     */
    var isMgrMode: Boolean = false
        set(value) {
            if (value && field != value) {
                notifyDataSetChanged()
            }
            field = value
            if (!field) {
                selectAllOrNot(false)
                presenter.view?.toggleManageView(false)
            }
        }

    /**
     * Only turning sort mode on forces a redraw. Turning it off leaves rows as drawn until
     * something else rebinds them.
     */
    var isSortMode: Boolean = false
        set(value) {
            if (value && field != value) {
                notifyDataSetChanged()
            }
            field = value
        }
    /**
     * Has to be attached by the owner, or the sort handle does nothing.
     */
    var itemTouchHelper: ItemTouchHelper? = null
    /**
     * Stays accurate only if every change to isChecked goes through selectAllOrNot or
     * updateSelectedCount.
     */
    private var selectedCount = 0

    /**
     * The flag passed to the view is true when the items are now all unchecked, so the view can
     * offer "select all" next.
     */
    @SuppressLint("NotifyDataSetChanged")
    private fun selectAllOrNot(selectAll: Boolean) {
        for (item in getItems()) {
            item.isChecked = selectAll
        }
        selectedCount = if (selectAll) {
            getItems().size
        } else {
            0
        }
        notifyDataSetChanged()
        presenter.view?.onSelectStateChange(!selectAll)
    }

    /**
     * Recounts from scratch. For example, with 3 items and 2 checked the count is 2, and the view
     * gets true because not all are checked.
     */
    private fun updateSelectedCount() {
        selectedCount = 0
        for (item in getItems()) {
            if (item.isChecked) {
                selectedCount++
            }
        }
        presenter.view?.onSelectStateChange(selectedCount != getItems().size)
    }

    @SuppressLint("NotifyDataSetChanged")
    fun decidedSelectedItems() {
        val iterator = getItems().iterator()
        while (iterator.hasNext()) {
            val item = iterator.next()
            if (item.isChecked) {
                presenter.delete(item.data.id)
                iterator.remove()
            }
        }
        presenter.view?.toggleManageView(false)
        if (getItems().isEmpty()) {
            presenter.view?.showNoRecord()
        }
        selectAllOrNot(false)
        notifyDataSetChanged()
    }

    /**
     * Asks for confirmation only when something is checked, and otherwise shows a toast.
     */
    fun deleteSelectedItems() {
        if (selectedCount > 0) {
            presenter.view?.showDeleteConfirmationPrompt()
        } else {
            ToastUtils.showShort(R.string.no_item_selected)
        }
    }

    override fun onBindViewHolder(holder: ViewHolder, item: CheckableItem<FastSendCmd2>, position: Int) {
        // The row's position is saved in its tag, and the click, checkbox and send listeners use
        // it to find their item.
        holder.itemView.tag = position
        holder.tvName.text = item.data.name
        holder.tvEncoding.text = item.data.encoding
        holder.tvValue.text = holder.tvValue.context.getString(R.string.data) + "：" + item.data.cmd
        // Send appears only in normal mode, and checkboxes are locked while sorting.
        holder.tvSend.isVisible = !isSortMode && !isMgrMode
        holder.ivSort.isVisible = isSortMode
        holder.chk.isChecked = item.isChecked
        holder.chk.isEnabled = !isSortMode
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.item_fast_send_cmd, parent, false)
        // A tap opens the editor and a long press fills the write input, but only in normal mode.
        // The long press always returns true, so it is consumed in every mode.
        view.setOnClickListener {
            if (!isMgrMode && !isSortMode) {
                presenter.view?.showEditItemView(getItems()[it.tag as Int].data)
            }
        }
        view.setOnLongClickListener {
            if (!isMgrMode && !isSortMode) {
                presenter.view?.fillDataToWriteInput(getItems()[it.tag as Int].data)
            }
            true
        }
        // Checking a box in normal mode switches to manage mode. Binding sets isChecked after the
        // tag, so a rebind writes the item's own value back and recounts.
        view.findViewById<CheckBox>(R.id.chk).setOnCheckedChangeListener { _, isChecked ->
            getItems()[view.tag as Int].isChecked = isChecked
            updateSelectedCount()
            if (isChecked && !isMgrMode) {
                isMgrMode = true
                presenter.view?.toggleManageView(true)
            }
        }
        return ViewHolder(view)
    }

    /**
     * Unchecks everything when all items are checked, which includes the empty list (0 == 0), and
     * otherwise checks all of them.
     */
    fun selectAllOrNot() {
        selectAllOrNot(selectedCount != getItems().size)
    }

    @SuppressLint("ClickableViewAccessibility")
    inner class ViewHolder(itemView: View) : BaseItemTouchViewHolder(itemView) {
        val tvName: TextView
        val tvEncoding: TextView
        val tvValue: TextView
        val tvSend: TextView
        val chk: CheckBox
        val ivSort: ImageView

        init {
            tvName = itemView.findViewById(R.id.tvName)
            tvEncoding = itemView.findViewById(R.id.tvEncoding)
            tvValue = itemView.findViewById(R.id.tvValue)
            tvSend = itemView.findViewById(R.id.tvSend)
            chk = itemView.findViewById(R.id.chk)
            ivSort = itemView.findViewById(R.id.ivSort)
            // The send happens only after the network check in Utils lets the callback run, and
            // only if the context resolves to an Activity.
            tvSend.setOnClickListener {
                val act = UiUtils.getActivityByContext(it.context)
                if (act != null) {
                    Utils.checkNetAndWarn(act){
                        presenter.send(getItems()[itemView.tag as Int].data)
                    }
                }
            }
            // Pressing the handle starts the drag right away, and the touch is always consumed.
            ivSort.setOnTouchListener { _, event ->
                if (event.action == MotionEvent.ACTION_DOWN) {
                    itemTouchHelper?.startDrag(this)
                }
                true
            }
        }

        /**
         * Saves the order through the presenter when the item-touch interaction clears this
         * holder.
         */
        override fun onClear() {
            presenter.saveSort()
        }

        override fun onDrag() {
        }

        override fun onSwipe() {
        }
    }
}
