/*
 * Builds the rows of a settings list from SettingItem entries. getItemViewType sorts each item
 * into a spacer, title, ad, empty or regular kind, and createViewHolder makes a holder for that
 * kind; its createView builds the views once and its onBind fills them from an item. Regular rows
 * carry a switch whose listener writes the new state back to the bound SettingItem. For the
 * auto-reconnect and cyclic-scan rows, the listener also updates connection config, MMKV storage
 * and an EventBus rescan message. Ad rows can remove themselves from the adapter's items, and the
 * version and share rows get extra styling chosen by comparing the row text.
 */
package top.valvanix.blehelper.ui.common.adapter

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

import cn.wandersnail.commons.util.UiUtils
import cn.wandersnail.internal.utils.AppInfoUtil
import cn.wandersnail.widget.listview.BaseListAdapter
import cn.wandersnail.widget.listview.BaseViewHolder
import cn.wandersnail.widget.textview.SwitchButton

import org.greenrobot.eventbus.EventBus

import top.valvanix.blehelper.BleApp
import top.valvanix.blehelper.R
import top.valvanix.blehelper.entity.SettingItem
import top.valvanix.blehelper.model.AppConfigHelper
import top.valvanix.blehelper.model.PixelBleBleConnConfigMgr
import top.valvanix.blehelper.util.Utils

class PixelBleSettingListAdapter(context: Context, data: List<SettingItem>) :
    BaseListAdapter<SettingItem>(context, data) {
    /**
     * Picks the holder by the view type of the position. Type 0 and any other unlisted type fall
     * into the last branch, a blank 10dp row like the spacer.
     */
    override fun createViewHolder(position: Int): BaseViewHolder<SettingItem> {
        return when (getItemViewType(position)) {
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
                        // The listener reads the bound item from the switch tag, so onBind must
                        // set that tag before the user can toggle the switch.
                        sbtn?.setOnCheckedChangeListener(MyOnCheckedChangeListener())
                        sbtn?.setBackColor(
                            Utils.getSwitchButtonBackColor(
                                Utils.getColorByAttrId(
                                    context,
                                    R.attr.colorPrimary
                                )
                            )
                        )
                        sbtn?.setThumbColor(SwitchButton.getDefaultThumbColor())
                        ivEnd = view.findViewById(R.id.ivEnd)
                        return view
                    }

                    override fun onBind(t: SettingItem, position: Int) {
                        tvContent?.tag = position
                        tvContent?.text = t.content
                        tvValue?.text = t.value
                        // INVISIBLE rather than GONE keeps a hidden switch or arrow taking up its
                        // space, so the rest of the row does not shift.
                        sbtn?.visibility = if (t.showSw) View.VISIBLE else View.INVISIBLE
                        ivArrow?.visibility = if (t.showArrow) View.VISIBLE else View.INVISIBLE
                        ivEnd?.setImageResource(t.endImageRes)
                        // The value text and end image both sit 38dp from the end when the arrow
                        // shows and 20dp otherwise, leaving room for the arrow. The casts assume
                        // the arrow_item layout places both views in a RelativeLayout.
                        var lp = tvValue?.layoutParams as RelativeLayout.LayoutParams
                        lp.marginEnd = UiUtils.dp2px(if (t.showArrow) 38f else 20f)
                        tvValue?.layoutParams = lp
                        lp = ivEnd?.layoutParams as RelativeLayout.LayoutParams
                        lp.marginEnd = UiUtils.dp2px(if (t.showArrow) 38f else 20f)
                        ivEnd?.layoutParams = lp
                        sbtn?.tag = t
                        // The switch state is rewritten from the item on every bind, so a holder
                        // reused for another item shows that item's state.
                        sbtn?.setCheckedImmediately(t.swOn)
                        // The version row, matched by comparing its text with a fixed string,
                        // replaces the item's value with either an update notice or the installed
                        // version.
                        if (t.content == "\u7248\u672c") {
                            // Missing newest-APK info counts as version code 0, so in that case
                            // only marketHasNew can flag an update. For example, newest 12 against
                            // installed 10 gives 12 > 10 and the notice in the error color.
                            if (AppConfigHelper.getNewestApkInfo()?.versionCode?.toInt() ?: 0 > AppInfoUtil.getVersionCode() || AppConfigHelper.marketHasNew()) {
                                tvValue?.setTextColor(
                                    ContextCompat.getColor(
                                        context,
                                        R.color.errorColor
                                    )
                                )
                                tvValue?.setText(R.string.find_new_ver)
                            } else {
                                tvValue?.setTextColor(
                                    ContextCompat.getColor(
                                        context,
                                        R.color.subTextColor
                                    )
                                )
                                tvValue?.text =
                                    context.getString(R.string.version_pattern, AppInfoUtil.getVersionName())
                            }
                        }
                        // Only the share row tints its end image with the primary color. Every
                        // other bind clears the filter, so a tint set for the share row does not
                        // stay on a holder later bound to another item.
                        if (t.content == context.getString(R.string.share_app, AppInfoUtil.getAppName())) {
                            ivEnd?.setColorFilter(Utils.getColorByAttrId(context, R.attr.colorPrimary))
                        } else {
                            ivEnd?.clearColorFilter()
                        }
                        // The leading icon is hidden and the content text gets a fixed 20dp start
                        // margin, whatever the item holds.
                        tvContent!!.layoutParams.let {
                            val lp = it as RelativeLayout.LayoutParams
                            ivIcon!!.visibility = View.GONE
                            lp.leftMargin = UiUtils.dp2px(20f)
                            tvContent!!.layoutParams = lp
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
                        ivClose?.setColorFilter(
                            ContextCompat.getColor(
                                context,
                                R.color.subTextColor
                            )
                        )
                        // The close button's tag holds the bound position of the item to remove
                        ivClose?.setOnClickListener {
                            // Removing by the bound position and refreshing shifts every later
                            // item up one index.
                            items.removeAt(it.tag as Int)
                            notifyDataSetChanged()
                        }
                        return view
                    }

                    override fun onBind(t: SettingItem, position: Int) {
                        tvTitle?.text = t.content
                        // The tag is rewritten on every bind, so after a removal and refresh it
                        // matches the row's new position.
                        ivClose?.tag = position
                    }
                }
            }

            3 -> {
                object : BaseViewHolder<SettingItem>() {
                    /**
                     * The TextView is created with the holder, and createView hands that same view
                     * back as the whole row.
                     */
                    private val tv: TextView = TextView(context)

                    override fun createView(): View {
                        // AbsListView.LayoutParams is used because this view is placed directly
                        // into the list as a row.
                        tv.layoutParams = AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                        val padding = UiUtils.dp2px(10f)
                        tv.setPadding(UiUtils.dp2px(20f), padding, 0, padding)
                        return tv
                    }

                    override fun onBind(t: SettingItem, position: Int) {
                        tv.text = t.content
                    }
                }
            }
            4 -> {
                object : BaseViewHolder<SettingItem>() {
                    override fun createView(): View {
                        val view = View(context)
                        // A fixed 10dp blank view, so its onBind has nothing to fill.
                        view.layoutParams = AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, UiUtils.dp2px(10f))
                        return view
                    }

                    override fun onBind(t: SettingItem, position: Int) {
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

                    override fun onBind(t: SettingItem, position: Int) {
                    }
                }
            }
        }
    }

    // 4: spacer, 3: title, 2: ad, 0: empty content (spacer), 1: regular setting row
    override fun getItemViewType(position: Int): Int {
        // The checks run in this order, so an item flagged both as space and as title is a spacer.
        // For example, a non-space, non-title, non-ad item with empty content maps to 0.
        val s = items[position]
        return if (s.isSpace) {
            4
        } else if (s.isTitle) {
            3
        } else if (s.isAd) {
            2
        } else if (s.content.isEmpty()) {
            0
        } else {
            1
        }
    }

    override fun getViewTypeCount(): Int {
        // Four is added to the base count to cover the extra types that getItemViewType returns.
        return super.getViewTypeCount() + 4
    }

    /**
     * One instance is made per regular row's switch. It keeps no state of its own and finds the
     * item through the switch tag.
     */
    private class MyOnCheckedChangeListener : CompoundButton.OnCheckedChangeListener {
        override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
            (buttonView.tag as SettingItem).apply {
                // Kept on the item, so a later rebind of the row shows the new state.
                swOn = isChecked
                // Rows are told apart by their displayed text, so these resource strings must
                // equal the content given to the matching items.
                val content = buttonView.context.getString(R.string.auto_reconnect)
                if (content == this.content) {
                    PixelBleBleConnConfigMgr.isAutoReconnect = isChecked
                } else {
                    val scanning = buttonView.context.getString(R.string.cyclic_scan)
                    if (scanning == this.content) {
                        // The cyclic-scan choice is saved under the key cyclic_scan, and then the
                        // rescan action string is posted on the default EventBus.
                        BleApp.mmkv().encode("cyclic_scan", isChecked)
                        EventBus.getDefault().post("top.valvanix.blehelper.ACTION_RESCAN")
                    }
                }
            }
        }
    }
}
