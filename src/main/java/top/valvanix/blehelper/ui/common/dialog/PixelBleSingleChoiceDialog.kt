package top.valvanix.blehelper.ui.common.dialog

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ListView
import android.widget.TextView

import cn.wandersnail.commons.base.entity.CheckableItem
import cn.wandersnail.commons.base.interfaces.IText
import cn.wandersnail.commons.util.UiUtils
import cn.wandersnail.widget.dialog.BaseDialog

import top.valvanix.blehelper.R
import top.valvanix.blehelper.ui.common.adapter.PixelBleSingleChoiceListAdapter

/**
 * A list of items of which one is checked. A tap checks the row and then goes to the listener,
 * which dismisses the dialog itself.
 */
class PixelBleSingleChoiceDialog<T : IText>(activity: Activity, private val items: List<CheckableItem<T>>) :
    BaseDialog<PixelBleSingleChoiceDialog<T>>(activity, R.layout.single_choice_dialog) {
    private val tvTitle: TextView = view.findViewById(R.id.tvTitle)
    private val adapter = PixelBleSingleChoiceListAdapter(context, items)
    private var listener: AdapterView.OnItemClickListener? = null

    init {
        setSize((UiUtils.getDisplayScreenWidth() * 0.85).toInt(), ViewGroup.LayoutParams.WRAP_CONTENT)
        val lv = view.findViewById<ListView>(R.id.lv)
        lv.adapter = adapter
        lv.setOnItemClickListener { parent, v, position, id ->
            check(position)
            listener?.onItemClick(parent, v, position, id)
        }
    }

    fun setTitle(resId: Int) {
        tvTitle.setText(resId)
        tvTitle.visibility = View.VISIBLE
    }

    /**
     * Checks the row at position and unchecks every other one.
     */
    fun check(position: Int) {
        items.forEachIndexed { i, item -> item.isChecked = i == position }
        adapter.notifyDataSetChanged()
    }

    fun setOnItemClickListener(listener: AdapterView.OnItemClickListener) {
        this.listener = listener
    }

    override fun show(): PixelBleSingleChoiceDialog<T> {
        // Callers may change the checked flags of the items between two shows.
        adapter.notifyDataSetChanged()
        return super.show()
    }
}
