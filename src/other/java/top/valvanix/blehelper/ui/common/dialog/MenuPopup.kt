/*
 * Shows a dropdown PopupWindow that lists MenuItems in a ListView. Its height is computed once,
 * from the item count given at construction. Tapping a row passes that item to listener, if one is
 * set, and then dismisses the popup. The caller sets listener and then calls show with an anchor
 * view.
 */
package top.valvanix.blehelper.ui.common.dialog

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ListView
import android.widget.PopupWindow
import cn.wandersnail.commons.helper.s_2
import cn.wandersnail.commons.util.t0_2
import cn.wandersnail.widget.listview.a_2
import cn.wandersnail.widget.listview.b_2
import top.valvanix.blehelper.databinding.MenuPopupItemBinding

/**
 * The same list object backs the adapter and the click lookup by position.
 */
class MenuPopup(private val context: Context, width: Int, list: MutableList<MenuItem>) {
    private val popup: PopupWindow
    var listener: OnItemSelectListener? = null

    init {
        val listView = ListView(context)
        listView.dividerHeight = 0
        listView.divider = ColorDrawable(Color.TRANSPARENT)
        listView.overScrollMode = View.OVER_SCROLL_NEVER
        val itemHeight = t0_2.a(44f)
        val maxHeight = (t0_2.f() * 0.6).toInt()
        val totalHeight = itemHeight * list.size
        // Height grows with the item count but stops at maxHeight. For example, if itemHeight were
        // 100 and maxHeight 1200, 3 items give 300, 20 items give 1200, and an empty list gives 0.
        val height = if (totalHeight > maxHeight) maxHeight else totalHeight
        val container = FrameLayout(context)
        val padding = t0_2.a(5f)
        container.setPadding(0, padding, 0, padding)
        container.addView(listView)
        // The extra t0_2.a(10f) leaves room for the container's top and bottom padding of
        // t0_2.a(5f) each, so the list keeps its computed height.
        popup = PopupWindow(container, width, height + t0_2.a(10f))
        val builder = s_2()
        builder.s(Color.WHITE)
        builder.b(t0_2.b(4f))
        popup.setBackgroundDrawable(builder.build())
        popup.elevation = t0_2.b(4f)

        // 点击bg外部消失
        popup.isOutsideTouchable = true
        // Being focusable lets the popup take input focus, so the back key also closes it.
        popup.isFocusable = true
        listView.adapter = object : a_2<MenuItem>(context, list) {
            override fun createViewHolder(position: Int): b_2<MenuItem> {
                return object : b_2<MenuItem>() {
                    /**
                     * Each holder inflates its own binding once. createView returns that root, and
                     * onBind refills it for every reused row.
                     */
                    private val binding = MenuPopupItemBinding.inflate(LayoutInflater.from(context))
                    override fun createView(): View {
                        return binding.root
                    }

                    override fun onBind(item: MenuItem, position: Int) {
                        binding.item = item
                        binding.icon.setImageResource(item.icon)
                        // executePendingBindings applies the new item right away instead of on the
                        // next frame, so a reused row never shows the old item.
                        binding.executePendingBindings()
                    }
                }
            }
        }
        listView.setOnItemClickListener { _, _, position, _ ->
            listener?.onSelected(list[position])
            // The listener runs before dismiss, and the popup closes even when no listener is set.
            popup.dismiss()
        }
    }

    fun show(anchor: View, xOff: Int = 0, yOff: Int = 0) {
        popup.showAsDropDown(anchor, xOff, yOff)
    }

    /**
     * icon is a drawable resource id passed to setImageResource. hasNew defaults to false and
     * reaches the row only through binding.item.
     */
    data class MenuItem(val icon: Int, val title: String, val hasNew: Boolean = false)

    interface OnItemSelectListener {
        fun onSelected(item: MenuItem)
    }
}
