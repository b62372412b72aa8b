/*
 * Shows a drop-down menu of icon-and-text rows pinned to the top end of the window, below the
 * action bar. The ListView is built in the companion before the base dialog exists. The init block
 * then fixes its height from the item count and, after the first layout pass, sets its width to
 * fit the content. An anonymous BaseListAdapter binds each Item to an inflated row. Showing and
 * dismissing report page start and end to the analytics agent, and callers attach click handling
 * through setOnItemClickListener, which returns the dialog for chaining.
 */
package cn.wandersnail.bleutility.ui.common.dialog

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

import com.umeng.analytics.MobclickAgent

import top.valvanix.blehelper.R

class MenuDialog(activity: Activity, private val items: List<Item>) : BaseDialog<MenuDialog>(activity, createView(activity)) {
    /**
     * An iconResId of 0 hides the row icon, while textResId is always passed to setText, so it
     * must name a real string resource.
     */
    data class Item(@DrawableRes val iconResId: Int, @StringRes val textResId: Int)

    companion object {
        /**
         * Lives in the companion because the view is passed to the BaseDialog constructor. The
         * transparent divider and selector leave rows without lines or a press highlight, and the
         * background drawable supplies the shadowed frame.
         */
        private fun createView(activity: Activity): View {
            return ListView(activity).apply {
                setBackgroundResource(R.drawable.popmenu_shadow_bg)
                divider = ColorDrawable(Color.TRANSPARENT)
                dividerHeight = 0
                selector = ColorDrawable(Color.TRANSPARENT)
                overScrollMode = View.OVER_SCROLL_NEVER
                isVerticalScrollBarEnabled = false
                isHorizontalScrollBarEnabled = false
            }
        }
    }

    init {
        with(view as ListView) {
            val layoutParams = layoutParams
            val padding = UiUtils.dp2px(10f)
            val bottomPadding = UiUtils.dp2px(6f)
            val itemHeight = UiUtils.dp2px(50f)
            // The height is exact rather than wrapped. For example, 3 items give 3 × 50dp + 10dp +
            // 6dp = 166dp, with each part converted to pixels separately.
            layoutParams.height = items.size * itemHeight + padding + bottomPadding
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
            this.layoutParams = layoutParams
            setPadding(0, padding, 0, bottomPadding)
            // measure(0, 0) passes UNSPECIFIED specs, so the list reports its natural content
            // size.
            measure(0, 0)
            viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                override fun onGlobalLayout() {
                    // The listener removes itself first, so the setSize call, which causes another
                    // layout, does not run this again.
                    viewTreeObserver.removeOnGlobalLayoutListener(this)
                    val maxWidth = (UiUtils.getDisplayScreenWidth() * 0.4).toInt()
                    measure(0, 0)
                    // The width is 40% of the screen width, or the measured content plus 14dp if
                    // that is larger. For example, on a 1080px-wide screen the menu is 432px
                    // unless the content is wider.
                    setSize(maxWidth.coerceAtLeast(measuredWidth + UiUtils.dp2px(14f)), ViewGroup.LayoutParams.WRAP_CONTENT)
                }
            })
        }
        setGravity(Gravity.END or Gravity.TOP)
        // Shifts the menu 6dp in from the end edge and down by the action bar height.
        setOffset(UiUtils.dp2px(6f), UiUtils.getActionBarSize(activity).toInt())
        (view as ListView).adapter = object : BaseListAdapter<Item>(activity, items) {
            override fun createViewHolder(viewType: Int): BaseViewHolder<Item> {
                return object : BaseViewHolder<Item>() {
                    /**
                     * These are lateinit, so onBind depends on createView having assigned them for
                     * the same holder.
                     */
                    private lateinit var iv: ImageView
                    private lateinit var tv: TextView

                    override fun createView(): View {
                        return View.inflate(context, R.layout.menu_item_view, null).apply {
                            iv = findViewById(R.id.iv)
                            tv = findViewById(R.id.tv)
                            // Tints every icon with the text color so icons match their labels.
                            iv.setColorFilter(ContextCompat.getColor(context, R.color.textColor))
                        }
                    }

                    override fun onBind(item: Item, position: Int) {
                        // Both branches set visibility so that, if a row view is bound again, an
                        // earlier icon-less item does not leave the icon hidden.
                        if (item.iconResId == 0) {
                            iv.visibility = View.GONE
                        } else {
                            iv.visibility = View.VISIBLE
                            iv.setImageResource(item.iconResId)
                        }
                        tv.setText(item.textResId)
                    }
                }
            }
        }
    }

    override fun onDismiss() {
        // The page name must match the one in onShow so the start and end events pair up.
        MobclickAgent.onPageEnd("MenuDialog")
    }

    override fun onShow() {
        MobclickAgent.onPageStart("MenuDialog")
    }

    /**
     * Replaces any earlier listener; the position passed to it indexes into items.
     */
    fun setOnItemClickListener(listener: AdapterView.OnItemClickListener): MenuDialog {
        (view as ListView).onItemClickListener = listener
        return this
    }
}
