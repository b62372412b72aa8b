/*
 * Adapts checkable string items for a ListView whose selection markers depend on the presenter's
 * manage mode. Each holder inflates its row once and caches its views. On every bind, the marker
 * is shown or hidden according to isManageModeEnabled, and its selected state and tint reflect
 * whether the item is checked. Because the mode is read during binding, the list must be redrawn
 * after that flag changes.
 */
package cn.wandersnail.bleutility.ui.common.adapter

import android.content.Context
import android.graphics.Color
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import cn.wandersnail.bleutility.contract.LogsManageContract
import cn.wandersnail.bleutility.util.Utils
import cn.wandersnail.commons.base.entity.CheckableItem
import cn.wandersnail.widget.listview.BaseListAdapter
import cn.wandersnail.widget.listview.BaseViewHolder

import top.valvanix.blehelper.R

class LogsManageListAdapter(
    context: Context,
    private val presenter: LogsManageContract.Presenter
) : BaseListAdapter<CheckableItem<String>>(context) {
    override fun createViewHolder(viewType: Int): BaseViewHolder<CheckableItem<String>> {
        return object : BaseViewHolder<CheckableItem<String>>() {

            private var tv: TextView? = null
            private var ivSelect: ImageView? = null

            override fun createView(): View {
                val view = View.inflate(context, R.layout.item_log, null)
                tv = view.findViewById(R.id.tv)
                ivSelect = view.findViewById(R.id.ivSelect)
                return view
            }

            override fun onBind(item: CheckableItem<String>, position: Int) {
                tv?.text = item.data
                // INVISIBLE rather than GONE keeps the marker's space, so the text stays in the
                // same place when manage mode is toggled.
                ivSelect?.visibility = if (presenter.isManageModeEnabled) View.VISIBLE else View.INVISIBLE
                ivSelect?.isSelected = item.isChecked
                // Checked items are tinted with the theme's colorPrimary, and unchecked ones use
                // light gray.
                if (item.isChecked) {
                    ivSelect?.setColorFilter(Utils.getColorByAttrId(context, R.attr.colorPrimary))
                } else {
                    ivSelect?.setColorFilter(Color.LTGRAY)
                }
            }
        }
    }
}
