/*
 * Lists recommended apps in a dialog 85% of the screen wide, binding each row through data binding
 * and opening an app market entry when a row is tapped. The Adapter reads the shared apps list by
 * position. The dialog offers two ways out: dismissing itself or finishing the host activity.
 */
package top.valvanix.blehelper.ui.common.dialog

import android.app.Activity
import android.view.ViewGroup

import cn.wandersnail.commons.util.UiUtils
import cn.wandersnail.internal.api.entity.resp.RecommendApp
import cn.wandersnail.internal.utils.MarketUtil
import cn.wandersnail.widget.dialog.BaseDialog

import com.bumptech.glide.Glide

import top.valvanix.blehelper.databinding.RecommendAppDialogBinding
import top.valvanix.blehelper.databinding.RecommendAppItemBinding

class PixelBleRecommendAppDialog(
    activity: Activity,
    private val apps: List<RecommendApp>,
    binding: RecommendAppDialogBinding = RecommendAppDialogBinding.inflate(activity.layoutInflater, null, false),
) : BaseDialog<PixelBleRecommendAppDialog>(activity, binding.root) {

    init {
        setSize((UiUtils.getDisplayScreenWidth() * 0.85).toInt(), ViewGroup.LayoutParams.WRAP_CONTENT)
        binding.rv.layoutManager = androidx.recyclerview.widget.LinearLayoutManager(activity, androidx.recyclerview.widget.LinearLayoutManager.VERTICAL, false)
        binding.rv.adapter = Adapter()
        binding.btnClose.setOnClickListener {
            dismiss()
        }
        binding.btnExit.setOnClickListener {
            activity.finish()
        }
    }

    private inner class Adapter : androidx.recyclerview.widget.RecyclerView.Adapter<ViewHolder>() {
        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            val app = apps[position]
            holder.itemBinding.app = app
            // The icon is loaded only when a URL is present.
            app.iconUrl?.let {
                Glide.with(activity).load(it).into(holder.itemBinding.ivIcon)
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            val itemBinding = RecommendAppItemBinding.inflate(activity.layoutInflater, parent, false)
            // The listener reads itemBinding.app at tap time, so a recycled holder opens whichever
            // app it currently shows; a null package name, market list or detail URL throws, and
            // the empty catch turns the tap into a no-op.
            itemBinding.root.setOnClickListener {
                try {
                    itemBinding.app?.let {
                        MarketUtil.navigateToAppMarket(activity, it.pkgName!!, it.markets!!, it.detailUrl!!)
                    }
                } catch (e: Exception) {}
            }
            return ViewHolder(itemBinding)
        }

        override fun getItemCount() = apps.size
    }

    private inner class ViewHolder(val itemBinding: RecommendAppItemBinding) : androidx.recyclerview.widget.RecyclerView.ViewHolder(itemBinding.root)
}
