/*
 * Shows a list of strings as a bottom-anchored dialog that is as wide as the screen, and hands the
 * tapped row to the caller's listener. The init block sizes the window from the item count, sets
 * up the background and wires the click handler. It then attaches an adapter that builds one
 * fixed-height TextView per item. Show and dismiss are reported to MobclickAgent as the start and
 * end of a page.
 */
package top.valvanix.blehelper.ui.common.dialog

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.AbsListView
import android.widget.AdapterView
import android.widget.ListView
import android.widget.TextView

import cn.wandersnail.commons.helper.SolidDrawableBuilder
import cn.wandersnail.commons.util.UiUtils
import cn.wandersnail.widget.dialog.BaseDialog
import cn.wandersnail.widget.listview.BaseListAdapter
import cn.wandersnail.widget.listview.BaseViewHolder

import com.umeng.analytics.MobclickAgent

import top.valvanix.blehelper.R

class PixelBleBottomChoiceDialog(activity: Activity, items: MutableList<String>, listener: AdapterView.OnItemClickListener) :
    BaseDialog<PixelBleBottomChoiceDialog>(activity, R.layout.listview) {

    init {
        // The height is 44dp per row plus one pixel per row. For example, if 44dp converts to
        // 132px, three items give 396 + 3 = 399px. An empty list gives a height of zero.
        setSize(ViewGroup.LayoutParams.MATCH_PARENT, UiUtils.dp2px(44f) * items.size + items.size)
        setAnimation(R.style.DialogAnimFromBottom)
        setGravity(Gravity.BOTTOM)
        // A padding of zero keeps the list flush with the left, right and bottom edges.
        val padding =  UiUtils.dp2px(0f)
        setPadding(padding, 0, padding, padding)
        val lv = view.findViewById<ListView>(R.id.lv)
        // The caller's listener runs before dismiss(), so it sees the dialog while it is still
        // showing.
        lv.setOnItemClickListener { parent, view, position, id ->
            listener.onItemClick(parent, view, position, id)
            dismiss()
        }
        // Only the top corners are rounded
        view.background = with(SolidDrawableBuilder()) {
            normalColor = Color.WHITE
            // round() sets all four corners first, and the two calls after it then zero the bottom
            // pair; calling round() last would round the bottom corners again.
            round(UiUtils.dp2pxF(6f))
            roundRightBottom(0f, 0f)
            roundLeftBottom(0f, 0f)
            build()
        }
        lv.adapter = Adapter(context, items)
    }

    override fun onDismiss() {
        MobclickAgent.onPageEnd("BottomChoiceDialog")
    }

    override fun onShow() {
        MobclickAgent.onPageStart("BottomChoiceDialog")
    }

    private class Adapter(context: Context, list: MutableList<String>): BaseListAdapter<String>(context, list) {

        /**
         * Each holder creates its own TextView and keeps it in tv, so onBind writes to the row it
         * made.
         */
        override fun createViewHolder(position: Int): BaseViewHolder<String> {
            return object : BaseViewHolder<String>() {
                private var tv: TextView? = null

                override fun createView(): View {
                    val view = TextView(context)
                    tv = view
                    view.minHeight = UiUtils.dp2px(44f)
                    // The fixed 44dp row height matches the per-row height used for the window
                    // size.
                    view.layoutParams = AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, UiUtils.dp2px(44f))
                    view.gravity = Gravity.CENTER
                    view.setBackgroundResource(R.drawable.list_item_bg)
                    return view
                }

                override fun onBind(item: String, position: Int) {
                    tv?.text = item
                }

            }
        }

    }
}
