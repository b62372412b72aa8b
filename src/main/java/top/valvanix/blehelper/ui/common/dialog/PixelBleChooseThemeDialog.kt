/*
 * Shows a grid of theme colour swatches and saves the one the user taps as the app theme. The
 * adapter receives the theme indexes from Utils.getAppThemeIndexs() and paints each cell with the
 * colour resource for its index. A tap dismisses the dialog, writes that index to the default MMKV
 * store and posts a string event on EventBus. Show and dismiss are tracked as a MobclickAgent
 * page.
 */
package top.valvanix.blehelper.ui.common.dialog

import android.app.Activity
import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.GridView

import androidx.core.content.ContextCompat

import top.valvanix.blehelper.util.Utils
import cn.wandersnail.commons.util.UiUtils
import cn.wandersnail.widget.dialog.BaseDialog
import cn.wandersnail.widget.listview.BaseListAdapter
import cn.wandersnail.widget.listview.BaseViewHolder

import com.tencent.mmkv.MMKV
import com.umeng.analytics.MobclickAgent

import org.greenrobot.eventbus.EventBus

import top.valvanix.blehelper.R

class PixelBleChooseThemeDialog(activity: Activity): BaseDialog<PixelBleChooseThemeDialog>(activity, R.layout.dialog_choose_theme) {

    init {
        // The width is fixed at 278dp, and the height follows the grid content.
        setSize(UiUtils.dp2px(278f), ViewGroup.LayoutParams.WRAP_CONTENT)
        val adapter = ThemeAdapter(activity, Utils.getAppThemeIndexs())
        val gridView = view.findViewById<GridView>(R.id.gv)
        gridView.adapter = adapter
        gridView.setOnItemClickListener { _, _, position, _ ->
            // Saves the chosen theme and asks activities to recreate, after the ad step
            val listener = Runnable {
                dismiss()
                // Stored as an Int under "app_theme".
                MMKV.defaultMMKV().encode("app_theme", adapter.getItem(position))
                // The event is a plain String, so subscribers have to match this exact text.
                EventBus.getDefault().post("top.valvanix.blehelper.ACTION_RECREATE_ACTIVITY")
            }
            // The runnable runs at once inside the click handler, in this order: dismiss, save,
            // then post.
            listener.run()
        }
    }

    override fun onDismiss() {
        MobclickAgent.onPageEnd("ChooseThemeDialog")
    }

    override fun onShow() {
        MobclickAgent.onPageStart("ChooseThemeDialog")
    }

    private class ThemeAdapter(context: Context, list: List<Int>) : BaseListAdapter<Int>(context, list) {

        override fun createViewHolder(position: Int): BaseViewHolder<Int> {
            return object : BaseViewHolder<Int>() {
                private var v: View? = null

                override fun createView(): View {
                    val view = View.inflate(context, R.layout.item_theme, null)
                    v = view.findViewById(R.id.view)
                    return view
                }

                override fun onBind(item: Int, position: Int) {
                    // The !! relies on createView() having run first and on item_theme containing
                    // R.id.view.
                    v!!.setBackgroundColor(ContextCompat.getColor(context, Utils.getAppThemeColorRes(item)))
                }

            }
        }

    }

}
