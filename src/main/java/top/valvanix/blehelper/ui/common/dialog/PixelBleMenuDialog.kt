/*
 * Shows a popup list of icon-and-text menu entries at the top end of the activity window, just
 * below the action bar. The constructor builds a bare ListView and sets its height from the entry
 * count. After the first layout pass it widens the list to fit its content or 40% of the screen,
 * whichever is larger. Each Item gives one row's drawable and string resource, and
 * setOnItemClickListener attaches the caller's handler and returns the dialog for chaining.
 */
package top.valvanix.blehelper.ui.common.dialog

import android.app.Activity
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.AdapterView
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.core.content.ContextCompat

import cn.wandersnail.commons.util.UiUtils
import cn.wandersnail.widget.dialog.BaseDialog
import cn.wandersnail.widget.listview.BaseListAdapter
import cn.wandersnail.widget.listview.BaseViewHolder

import kotlin.math.max

import top.valvanix.blehelper.R

class PixelBleMenuDialog(
    activity: Activity,
    private val items: List<Item>
): BaseDialog<PixelBleMenuDialog>(activity, createView(activity)) {
    companion object {
        /**
         * Runs before any instance exists because its result goes to the BaseDialog constructor;
         * the transparent divider and selector, with zero divider height, draw nothing between or
         * behind rows.
         */
        private fun createView(activity: Activity): View {
            return ListView(activity).also {
                it.setBackgroundResource(R.drawable.popmenu_shadow_bg)
                it.divider = ColorDrawable(Color.TRANSPARENT)
                it.dividerHeight = 0
                it.selector = ColorDrawable(Color.TRANSPARENT)
                it.overScrollMode = View.OVER_SCROLL_NEVER
                it.isVerticalScrollBarEnabled = false
                it.isHorizontalScrollBarEnabled = false
            }
        }
    }

    init {
        val listView = view as ListView
        val params = listView.layoutParams
        val roundRadius = UiUtils.dp2px(10f)
        val paddingTopBottom = UiUtils.dp2px(6f)
        val itemHeight = UiUtils.dp2px(50f)
        // Height is computed from the row count, not measured: with three items it is 6 + 3 × 50 +
        // 10 = 166 dp, which covers the 10 dp top padding, the 6 dp bottom padding set below, and
        // 50 dp per row.
        params.height = paddingTopBottom + items.size * itemHeight + roundRadius
        params.width = ViewGroup.LayoutParams.MATCH_PARENT
        listView.layoutParams = params
        listView.setPadding(0, roundRadius, 0, paddingTopBottom)

        listView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED)
        listView.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                // Removing the listener first makes the resize run only on the first layout pass;
                // later layouts keep the size set here.
                listView.viewTreeObserver.removeOnGlobalLayoutListener(this)
                val minWidth = (UiUtils.getDisplayScreenWidth() * 0.4).toInt()
                // 这里重新测量一次
                listView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED)
                val width = listView.measuredWidth

                val decoration = UiUtils.dp2px(14f)
                // Example: on a 1080 px wide screen the minimum is 432 px, so content measuring
                // 300 px plus 42 px of decoration at 3x density still gets 432 px.
                setSize(max(minWidth, width + decoration), ViewGroup.LayoutParams.WRAP_CONTENT)
            }
        })

        setGravity(Gravity.END or Gravity.TOP)
        // Shifted 6 dp in from the end edge and down by the action bar height, so the menu opens
        // just under the toolbar.
        setOffset(UiUtils.dp2px(6f), UiUtils.getActionBarSize(activity).toInt())
        listView.adapter = object : BaseListAdapter<Item>(activity, items) {
            override fun createViewHolder(viewType: Int): BaseViewHolder<Item> {
                return object : BaseViewHolder<Item>() {
                    private lateinit var iv: ImageView
                    private lateinit var tv: TextView

                    override fun createView(): View {
                        val view = View.inflate(context, R.layout.menu_item_view, null)
                        iv = view.findViewById(R.id.iv)
                        tv = view.findViewById(R.id.tv)
                        iv.setColorFilter(ContextCompat.getColor(context, R.color.textColor))
                        return view
                    }

                    override fun onBind(data: Item, position: Int) {
                        // An icon id of 0 hides the image, so the row shows its text alone.
                        if (data.iconResId == 0) {
                            iv.visibility = View.GONE
                        } else {
                            iv.visibility = View.VISIBLE
                            iv.setImageResource(data.iconResId)
                        }
                        tv.setText(data.textResId)
                    }
                }
            }
        }
    }

    fun setOnItemClickListener(listener: AdapterView.OnItemClickListener): PixelBleMenuDialog {
        (view as ListView).onItemClickListener = listener
        return this
    }

    data class Item(@DrawableRes val iconResId: Int, @StringRes val textResId: Int)
}
