/*
 * Shows the parsed records of a BLE advertisement and the raw advertising data in a rounded white
 * dialog that is 90% of the screen width. setData() refills the list that the adapter shares,
 * refreshes the rows and sets the raw-data text. Each row shows a record's length, its type byte
 * and its value bytes, with the last two written as hex prefixed with 0x. The copy control puts
 * the raw-data text on the clipboard. Show and dismiss are tracked as a MobclickAgent page under
 * the tag.
 */
package cn.wandersnail.bleutility.ui.common.dialog

import android.app.Activity
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.widget.ListView
import android.widget.TextView

import cn.wandersnail.bleutility.entity.AdvertiseItem
import cn.wandersnail.commons.helper.SolidDrawableBuilder
import cn.wandersnail.commons.util.StringUtils
import cn.wandersnail.commons.util.ToastUtils
import cn.wandersnail.commons.util.UiUtils
import cn.wandersnail.widget.dialog.BaseDialog
import cn.wandersnail.widget.listview.BaseListAdapter
import cn.wandersnail.widget.listview.BaseViewHolder

import com.umeng.analytics.MobclickAgent

import top.valvanix.blehelper.R

class AdvertiseContentDialog(activity: Activity) : BaseDialog<AdvertiseContentDialog>(activity, R.layout.dialog_broadcast_content) {
    private val tag = "AdvertiseContentDialog"
    /**
     * The adapter holds this same list, so setData() changes what it shows by mutating the list in
     * place.
     */
    private val dataList = arrayListOf<AdvertiseItem>()
    private val adapter = ListAdapter(activity, dataList)
    private val tvRawData: TextView? = view.findViewById(R.id.tvRawData)

    init {
        // For example, a screen 1080px wide gives a dialog 972px wide.
        setSize((UiUtils.getDisplayScreenWidth() * 0.9).toInt(), ViewGroup.LayoutParams.WRAP_CONTENT)
        val lv = view.findViewById<ListView>(R.id.lv)
        val tvCopy = view.findViewById<TextView>(R.id.tvCopy)
        lv.adapter = adapter
        view.background = with(SolidDrawableBuilder()) {
            normalColor = Color.WHITE
            round(UiUtils.dp2pxF(4f))
            build()
        }
        // Copies the raw advertising data to the clipboard
        tvCopy?.setOnClickListener {
            // If the service is not a ClipboardManager, nothing is copied, but the toast still
            // shows.
            val clipboardManager = activity.applicationContext.getSystemService(Context.CLIPBOARD_SERVICE) as? ClipboardManager
            // The !! relies on the layout containing tvRawData.
            val clipData = ClipData.newPlainText(activity.getString(R.string.original_data), tvRawData!!.text.toString())
            clipboardManager?.setPrimaryClip(clipData)
            ToastUtils.showShort(R.string.has_copy_to_clip)
        }
    }

    override fun onDismiss() {
        MobclickAgent.onPageEnd(tag)
    }

    override fun onShow() {
        MobclickAgent.onPageStart(tag)
    }

    /**
     * The list is cleared before the new items are added, so repeated calls replace the rows
     * instead of appending. The raw text is set only if the view exists.
     */
    fun setData(advItems: ArrayList<AdvertiseItem>, advRawData: String) {
        dataList.clear()
        dataList.addAll(advItems)
        adapter.notifyDataSetChanged()
        tvRawData?.text = advRawData
    }

    inner class ListAdapter(context: Context, data: MutableList<AdvertiseItem>) : BaseListAdapter<AdvertiseItem>(context, data) {
        override fun createViewHolder(position: Int): BaseViewHolder<AdvertiseItem> {
            return object : BaseViewHolder<AdvertiseItem>() {
                private var tvLen: TextView? = null
                private var tvType: TextView? = null
                private var tvValue: TextView? = null

                override fun createView(): View {
                    val contentView = View.inflate(context, R.layout.item_advertise_content, null)
                    tvLen = contentView.findViewById(R.id.tvLen)
                    tvType = contentView.findViewById(R.id.tvType)
                    tvValue = contentView.findViewById(R.id.tvValue)
                    return contentView
                }

                override fun onBind(item: AdvertiseItem, position: Int) {
                    tvLen?.text = item.len.toString()
                    tvType?.text = "0x" + StringUtils.toHex(byteArrayOf(item.type))
                    // All value bytes are joined with no separator into a single hex string after
                    // the 0x prefix.
                    tvValue?.text = "0x" + StringUtils.toHex(item.value, "")
                }
            }
        }

    }
}
