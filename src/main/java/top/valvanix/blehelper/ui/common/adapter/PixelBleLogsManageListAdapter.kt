/*
 * Lists log names as checkable rows for a logs manager screen. Whether the selection icon shows
 * depends on the presenter's isManageModeEnabled, read each time a row is bound. So a mode change
 * appears only after the list is redrawn.
 */
package top.valvanix.blehelper.ui.common.adapter

import android.content.Context
import android.graphics.Color
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import cn.wandersnail.commons.base.entity.CheckableItem
import cn.wandersnail.widget.listview.BaseListAdapter
import cn.wandersnail.widget.listview.BaseViewHolder

import top.valvanix.blehelper.R
import top.valvanix.blehelper.contract.LogsManageContract
import top.valvanix.blehelper.util.Utils

class PixelBleLogsManageListAdapter(context: Context, private val presenter: LogsManageContract.Presenter) : BaseListAdapter<CheckableItem<String>>(context) {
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
                // INVISIBLE rather than GONE keeps the icon's space, so the text does not shift
                // when manage mode changes.
                ivSelect?.visibility = if (presenter.isManageModeEnabled) View.VISIBLE else View.INVISIBLE
                ivSelect?.isSelected = item.isChecked
                // A checked row's icon is tinted with the theme's colorPrimary, taken from the
                // adapter's context, and an unchecked one is tinted light gray. Both branches set
                // a tint, so a recycled view never keeps the previous row's color.
                ivSelect?.apply {
                    if (item.isChecked) {
                        setColorFilter(Utils.getColorByAttrId(this@PixelBleLogsManageListAdapter.context, R.attr.colorPrimary))
                    } else {
                        setColorFilter(Color.LTGRAY)
                    }

                }
            }

        }
    }
}
