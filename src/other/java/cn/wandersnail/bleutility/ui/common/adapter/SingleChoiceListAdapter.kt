/*
 * Shows a single-choice list in which each row shows the text of a CheckableItem's data next to a
 * radio button. The button reflects isChecked on each bind, and a divider appears under every row
 * except the last.
 */
package cn.wandersnail.bleutility.ui.common.adapter

import android.content.Context
import android.view.View
import android.widget.RadioButton
import android.widget.TextView

import cn.wandersnail.commons.base.entity.CheckableItem
import cn.wandersnail.commons.base.interfaces.IText
import cn.wandersnail.widget.listview.BaseListAdapter
import cn.wandersnail.widget.listview.BaseViewHolder

import top.valvanix.blehelper.R

class SingleChoiceListAdapter<T : IText>(context: Context, list: MutableList<CheckableItem<T>>) :
    BaseListAdapter<CheckableItem<T>>(context, list) {
    override fun createViewHolder(position: Int): BaseViewHolder<CheckableItem<T>> {
        return object: BaseViewHolder<CheckableItem<T>>(){
            private var tvValue: TextView? = null
            private var rbSelect: RadioButton? = null
            private var divider: View? = null

            override fun createView(): View {
                val view = View.inflate(context, R.layout.item_choice, null)
                tvValue = view.findViewById(R.id.tvValue)
                rbSelect = view.findViewById(R.id.rbSelect)
                divider = view.findViewById(R.id.divider)
                return view
            }

            override fun onBind(item: CheckableItem<T>, position: Int) {
                // A null data value leaves the row's text set to null.
                tvValue?.text = item.data?.getText()
                // Checked state is only read here; changing the selection means updating the items
                // and rebinding.
                rbSelect?.isChecked = item.isChecked
                // The divider is hidden but keeps its space on the last row (position count - 1),
                // so all rows keep the same height.
                divider?.visibility = if (position == count - 1) View.INVISIBLE else View.VISIBLE
            }
        }
    }

}
