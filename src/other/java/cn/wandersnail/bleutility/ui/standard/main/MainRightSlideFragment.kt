/*
 * Right-side panel of the main page. It lists advertising items, copies the raw-data text to the
 * clipboard and draws the signal-strength list as a line chart. The view model is bound to the
 * layout. The list adapter reads advItems straight from the view model, and the `advItems` binding
 * adapter only triggers a full refresh. The chart is rebuilt from rssiList on each change, but
 * only while pageShowing is true, which the host must set. The back icon posts a close action on
 * the default EventBus.
 */
package cn.wandersnail.bleutility.ui.standard.main

import android.annotation.SuppressLint
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.databinding.BindingAdapter
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.wandersnail.bleutility.MyApplication
import cn.wandersnail.bleutility.databinding.MainRightSlideFragmentBinding
import cn.wandersnail.bleutility.entity.AdvertiseItem
import cn.wandersnail.bleutility.ui.standard.BaseBindingFragment
import cn.wandersnail.bleutility.util.Utils
import cn.wandersnail.commons.util.StringUtils
import cn.wandersnail.commons.util.ToastUtils
import com.github.mikephil.charting.data.LineData
import com.github.mikephil.charting.data.LineDataSet
import org.greenrobot.eventbus.EventBus
import top.valvanix.blehelper.R

/**
 * 主页右划界面
 */
class MainRightSlideFragment: BaseBindingFragment<MainRightSlideViewModel, MainRightSlideFragmentBinding>() {

    /**
     * 页面是否正在显示
     */
    var pageShowing = false

    /**
     * Caches the length, type and value TextViews so binding a row does no lookups.
     */
    private inner class AdvItemViewHolder(itemView: View): RecyclerView.ViewHolder(itemView) {
        val tvLen: TextView = itemView.findViewById(R.id.tvLen)
        val tvType: TextView = itemView.findViewById(R.id.tvType)
        val tvValue: TextView = itemView.findViewById(R.id.tvValue)
    }

    private inner class AdvRecyclerAdapter: RecyclerView.Adapter<AdvItemViewHolder>() {

        override fun getItemCount(): Int {
            // The adapter keeps no copy of the list. It reads the current LiveData value each time
            // and counts 0 when that value is null.
            return viewModel.advItems.value?.size ?: 0
        }

        override fun onBindViewHolder(
            holder: AdvItemViewHolder,
            position: Int
        ) {
            // If the value is null the row is not bound and keeps its earlier text.
            val item = viewModel.advItems.value?.get(position) ?: return
            holder.tvLen.text = item.len.toString()
            // The single type byte is wrapped in an array for hex conversion and shown with a 0x
            // prefix.
            holder.tvType.text = "0x" + StringUtils.toHex(byteArrayOf(item.type))
            holder.tvValue.text = "0x" + StringUtils.toHex(item.value, "")
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AdvItemViewHolder {
            val itemView = View.inflate(context, R.layout.item_advertise_content, null)
            return AdvItemViewHolder(itemView)
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.main_right_slide_fragment
    }

    override fun getViewModelClass(): Class<MainRightSlideViewModel> {
        return MainRightSlideViewModel::class.java
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.viewModel = viewModel
        binding.backIcon.setOnClickListener{
            // The panel does not close itself. It posts this action string for an EventBus
            // subscriber to handle.
            EventBus.getDefault().post("cn.wandersnail.bleutility.ACTION_CLOSE_RIGHT_SLIDE")
        }
        binding.copyText.setOnClickListener {
            // The clipboard service comes from the application instance. The safe cast skips the
            // copy if it is missing, but the toast still shows.
            val cmb = MyApplication.getInstance().getSystemService(Context.CLIPBOARD_SERVICE) as? ClipboardManager
            // Copies the text currently shown in rawDataView, labelled with the original_data
            // string.
            cmb?.setPrimaryClip(ClipData.newPlainText(getString(R.string.original_data), binding.rawDataView.text.toString()))
            ToastUtils.showShort(R.string.has_copy_to_clip)
        }

        binding.advItemList.run {
            layoutManager =
                LinearLayoutManager(
                    requireContext(),
                    LinearLayoutManager.VERTICAL,
                    false
                )
            adapter = AdvRecyclerAdapter()
        }

        binding.chart.apply{
            description.text = "dBm/ms"
            setDragEnabled(true)
        }

        // The observer is tied to the view lifecycle, so it stops when the view is destroyed.
        viewModel.rssiList.observe(viewLifecycleOwner) {
            // Updates that arrive while the page is hidden are dropped, and the chart keeps its
            // older data until the next change that arrives while it is showing.
            if (pageShowing) {
                val set = LineDataSet(it, "信号强度").apply{
                    v2(false)
                    w2(false)
                    x1(Utils.getColorByAttrId(requireContext(), R.attr.colorPrimary))
                    b1(false)
                }
                // Each update replaces the chart data with a new single-set LineData, and
                // invalidate forces a redraw.
                val data = LineData(set)
                binding.chart.data = data
                binding.chart.invalidate()
            }
        }
    }

    companion object {
        @JvmStatic
        @BindingAdapter(value = ["advItems"], requireAll = false)
        @SuppressLint("NotifyDataSetChanged")
        fun updateAdapter(recyclerView: RecyclerView, list: List<AdvertiseItem>?) {
            // The adapter reads items from the view model, so notifying it of a full change is
            // enough to show the new list. If no adapter is set yet, this does nothing.
            recyclerView.adapter?.notifyDataSetChanged()
        }
    }

}
