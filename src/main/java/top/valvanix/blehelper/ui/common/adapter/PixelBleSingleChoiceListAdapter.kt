/*
 * Shows a single-choice list of CheckableItem entries, each row pairing a radio button with the
 * text of the wrapped IText data. The holder inflates item_choice once, and onBind copies the text
 * and checked flag from the item. A change of selection therefore shows only after the items
 * change and the rows are bound again.
 */
package top.valvanix.blehelper.ui.common.adapter

import android.content.Context
import android.view.View
import android.widget.RadioButton
import android.widget.TextView

import cn.wandersnail.commons.base.entity.CheckableItem
import cn.wandersnail.commons.base.interfaces.IText
import cn.wandersnail.widget.listview.BaseListAdapter
import cn.wandersnail.widget.listview.BaseViewHolder

import top.valvanix.blehelper.R

class PixelBleSingleChoiceListAdapter<T : IText>(context: Context, list: List<CheckableItem<T>>) :
    BaseListAdapter<CheckableItem<T>>(context, list) {
    override fun createViewHolder(position: Int): BaseViewHolder<CheckableItem<T>> {
        return object : BaseViewHolder<CheckableItem<T>>() {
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

            override fun onBind(t: CheckableItem<T>, position: Int) {
                // When data is null, the text is set to null and the row shows empty.
                tvValue?.text = t.data?.text
                // The radio state comes only from the item, and this holder sets no click listener
                // on the button.
                rbSelect?.isChecked = t.isChecked
                // No divider below the last row
                divider?.visibility = if (position == count - 1) View.INVISIBLE else View.VISIBLE
            }
        }
    }
}
