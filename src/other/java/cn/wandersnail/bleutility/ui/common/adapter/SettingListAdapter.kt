/*
 * Turns a list of SettingItem into settings-screen rows of five kinds: plain labelled rows, text
 * banner ad rows, section titles, and two kinds of 10dp blank spacer. getItemViewType picks each
 * item's kind, and createViewHolder builds a matching holder whose createView makes the row view
 * once and whose onBind fills it for each item. The adapter's items list is shared state: the ad
 * row's close button removes entries from it. Switch toggles write back into the bound SettingItem
 * and, for two specific labels, also change connection or scan settings.
 */
package cn.wandersnail.bleutility.ui.common.adapter

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.View
import android.view.ViewGroup
import android.widget.AbsListView
import android.widget.CompoundButton
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.ContextCompat

import cn.wandersnail.bleutility.entity.SettingItem
import cn.wandersnail.bleutility.model.AppConfigHelper
import cn.wandersnail.bleutility.model.BleConnConfigMgr
import cn.wandersnail.bleutility.util.Utils
import cn.wandersnail.commons.util.UiUtils
import cn.wandersnail.internal.utils.AppInfoUtil
import cn.wandersnail.widget.listview.BaseListAdapter
import cn.wandersnail.widget.listview.BaseViewHolder
import cn.wandersnail.widget.textview.SwitchButton

import com.tencent.mmkv.MMKV

import org.greenrobot.eventbus.EventBus

import top.valvanix.blehelper.R

class SettingListAdapter(context: Context, data: List<SettingItem>) : BaseListAdapter<SettingItem>(context, data) {
    override fun getViewTypeCount(): Int {
        // Adds four types to the base count; if the base returns one, as a plain BaseAdapter does,
        // this gives five, matching the types 0 through 4 returned below.
        return super.getViewTypeCount() + 4
    }

    override fun getItemViewType(position: Int): Int {
        val item = items[position]
        // Flags are checked in this order, so an item that is both a space and a title becomes a
        // spacer. Only an item with no flags and empty content gets type 0.
        return when {
            item.isSpace -> {
                4
            }
            item.isTitle -> {
                3
            }
            item.isAd -> {
                2
            }
            item.content.isEmpty() -> {
                0
            }
            else -> {
                1
            }
        }
    }

    override fun createViewHolder(position: Int): BaseViewHolder<SettingItem> {
        // Type 0 has no case of its own and falls to the else branch, which builds the same 10dp
        // blank view as type 4.
        return when(getItemViewType(position)) {
            1 -> {
                object : BaseViewHolder<SettingItem>() {
                    private var tvContent: TextView? = null
                    private var tvValue: TextView? = null
                    private var sbtn: SwitchButton? = null
                    private var ivArrow: ImageView? = null
                    private var ivIcon: ImageView? = null
                    private var ivEnd: ImageView? = null

                    override fun createView(): View {
                        val view = View.inflate(context, R.layout.arrow_item, null)
                        view.background = ColorDrawable(Color.WHITE)
                        tvContent = view.findViewById(R.id.tvContent)
                        tvValue = view.findViewById(R.id.tvValue)
                        sbtn = view.findViewById(R.id.sbtn)
                        ivArrow = view.findViewById(R.id.ivArrow)
                        ivIcon = view.findViewById(R.id.ivIcon)
                        // One listener instance per holder, attached once here; it finds its item
                        // through the switch's tag rather than through holder fields.
                        sbtn?.setOnCheckedChangeListener(MyOnCheckedChangeListener())
                        sbtn?.backColor = Utils.getSwitchButtonBackColor(Utils.getColorByAttrId(context, R.attr.colorPrimary))
                        sbtn?.thumbColor = SwitchButton.getDefaultThumbColor()
                        ivEnd = view.findViewById(R.id.ivEnd)
                        return view
                    }

                    override fun onBind(item: SettingItem, position: Int) {
                        tvContent?.tag = position
                        tvContent?.text = item.content
                        tvValue?.text = item.value
                        sbtn?.visibility = if (item.showSw) View.VISIBLE else View.INVISIBLE
                        ivArrow?.visibility = if (item.showArrow) View.VISIBLE else View.INVISIBLE
                        ivEnd?.setImageResource(item.endImageRes)
                        (tvValue?.layoutParams as RelativeLayout.LayoutParams).run {
                            marginEnd =
                                UiUtils.dp2px(if (item.showArrow) 38f else 20f)
                            tvValue?.layoutParams = this
                        }
                        (ivEnd?.layoutParams as RelativeLayout.LayoutParams).run {
                            marginEnd = UiUtils.dp2px(if (item.showArrow) 38f else 20f)
                            ivEnd?.layoutParams = this
                        }
                        // The item is tagged before the checked state is applied, so any change
                        // that reaches the listener updates this row's item and not the one
                        // previously bound to this recycled view.
                        sbtn?.tag = item
                        sbtn?.setCheckedImmediately(item.swOn)
                        // Only the row whose content equals this fixed literal has its value text
                        // replaced. If the newest known versionCode (0 when unknown) is greater
                        // than the installed one, for example 12 against 11, it shows the
                        // new-version notice in the error color; otherwise it shows the installed
                        // version name in the hint color.
                        if (item.content == "\u7248\u672c") {
                            if ((AppConfigHelper.newestApkInfo?.versionCode ?: 0) > AppInfoUtil.getVersionCode()) {
                                tvValue?.setTextColor(ContextCompat.getColor(context, R.color.errorColor))
                                tvValue?.setText(R.string.find_new_ver)
                            } else {
                                tvValue?.setTextColor(ContextCompat.getColor(context, R.color.hintTextColor))
                                tvValue?.text = context.getString(R.string.version_pattern, AppInfoUtil.getVersionName())
                            }
                        }
                        // The filter is cleared on every other row because recycled views would
                        // otherwise keep the tint from the share row.
                        if (item.content == context.getString(R.string.share_app, AppInfoUtil.getAppName())) {
                            ivEnd?.setColorFilter(Utils.getColorByAttrId(context, R.attr.colorPrimary))
                        } else {
                            ivEnd?.clearColorFilter()
                        }

                        (tvContent!!.layoutParams as RelativeLayout.LayoutParams).let {
                            ivIcon!!.visibility = View.GONE
                            it.leftMargin = UiUtils.dp2px(20f)
                            tvContent!!.layoutParams = it
                        }
                    }
                }
            }

            2 -> {
                object : BaseViewHolder<SettingItem>() {
                    private var tvTitle: TextView? = null
                    private var ivClose: ImageView? = null
                    override fun createView(): View {
                        val view = View.inflate(context, R.layout.text_banner_ad, null)
                        view.setBackgroundColor(Color.WHITE)
                        tvTitle = view.findViewById(R.id.tvTitle)
                        ivClose = view.findViewById(R.id.ivClose)
                        ivClose?.setColorFilter(ContextCompat.getColor(context, R.color.hintTextColor))
                        // The tag holds the position set in onBind, so the click removes that
                        // entry from the shared items list and redraws the whole list.
                        ivClose?.setOnClickListener {
                            items.removeAt(it.tag as Int)
                            notifyDataSetChanged()
                        }
                        return view
                    }

                    override fun onBind(item: SettingItem, position: Int) {
                        tvTitle?.text = item.content
                        // Rebinding refreshes the tag, so after a removal the close button points
                        // at the row's current position.
                        ivClose?.tag = position
                    }
                }
            }

            3 -> {
                object : BaseViewHolder<SettingItem>() {
                    /**
                     * The TextView is created when the holder is constructed; createView only adds
                     * 20dp start padding and 10dp vertical padding before returning it.
                     */
                    private val tv = TextView(context).apply { layoutParams = AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT) }

                    override fun createView(): View {
                        val dp10 = UiUtils.dp2px(10f)
                        tv.setPadding(UiUtils.dp2px(20f), dp10, 0, dp10)
                        return tv
                    }

                    override fun onBind(item: SettingItem, position: Int) {
                        tv.text = item.content
                    }
                }
            }

            4 -> {
                object : BaseViewHolder<SettingItem>() {

                    override fun createView(): View {
                        val view = View(context)
                        view.layoutParams = AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, UiUtils.dp2px(10f))
                        return view
                    }

                    override fun onBind(item: SettingItem, position: Int) {
                    }

                }
            }

            else -> {
                object : BaseViewHolder<SettingItem>() {

                    override fun createView(): View {
                        val view = View(context)
                        view.layoutParams = AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, UiUtils.dp2px(10f))
                        return view
                    }

                    override fun onBind(item: SettingItem, position: Int) {
                    }

                }
            }
        }
    }

    /**
     * Reacts to a switch toggle by storing the new state on the tagged SettingItem, so the state
     * survives rebinding, and then acting on the row's label.
     */
    private class MyOnCheckedChangeListener : CompoundButton.OnCheckedChangeListener {
        override fun onCheckedChanged(buttonView: CompoundButton, aChecked: Boolean) {
            val item = buttonView.tag as SettingItem
            item.swOn = aChecked
            val content = item.content
            // Rows are told apart by comparing their content with localized string resources. Only
            // these two labels trigger side effects; other switches update only swOn.
            if (content == buttonView.context.getString(R.string.auto_reconnect)) {
                BleConnConfigMgr.isAutoReconnect = aChecked
            }
            else if (content == buttonView.context.getString(R.string.cyclic_scan)) {
                // Persists the choice under the key "cyclic_scan" in the default MMKV store, then
                // posts the rescan action string on the default EventBus.
                MMKV.defaultMMKV().encode("cyclic_scan", aChecked)
                EventBus.getDefault().post("cn.wandersnail.bleutility.ACTION_RESCAN")
            }
        }

    }
}
