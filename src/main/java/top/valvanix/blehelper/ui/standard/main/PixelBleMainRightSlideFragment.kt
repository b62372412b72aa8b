/*
 * Shows the details of one scanned BLE device in a side panel: a raw advertising data string that
 * can be copied, a list of parsed advertising items, and a signal-strength chart. The fragment
 * binds the view model to the layout, builds the list adapter and the chart, and redraws the chart
 * whenever the view model publishes an RSSI list, but only while pageShowing is true. The adapter
 * reads advItems straight from the view model on every count and bind, so the binding adapter only
 * has to ask it to rebind everything. Closing is requested by posting a string action on the
 * default EventBus.
 */
package top.valvanix.blehelper.ui.standard.main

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

import cn.wandersnail.commons.util.StringUtils
import cn.wandersnail.commons.util.ToastUtils

import com.github.mikephil.charting.data.LineData
import com.github.mikephil.charting.data.LineDataSet

import org.greenrobot.eventbus.EventBus

import top.valvanix.blehelper.BleApp
import top.valvanix.blehelper.R
import top.valvanix.blehelper.databinding.MainRightSlideFragmentBinding
import top.valvanix.blehelper.entity.AdvertiseItem
import top.valvanix.blehelper.ui.standard.PixelBleBaseBindingFragment
import top.valvanix.blehelper.util.Utils

class PixelBleMainRightSlideFragment : PixelBleBaseBindingFragment<PixelBleMainRightSlideViewModel, MainRightSlideFragmentBinding>() {

    /**
     * Stays false unless set from outside this class; while it is false the rssiList observer
     * draws nothing.
     */
    var pageShowing = false

    override fun getLayoutId(): Int {
        return R.layout.main_right_slide_fragment
    }

    override fun getViewModelClass(): Class<PixelBleMainRightSlideViewModel> {
        return PixelBleMainRightSlideViewModel::class.java
    }

    companion object {
        /**
         * 更新广播数据项
         */
        @JvmStatic
        @BindingAdapter(requireAll = false, value = ["advItems"])
        @SuppressLint("NotifyDataSetChanged")
        fun updateAdapter(recyclerView: RecyclerView, list: List<AdvertiseItem>?) {
            // The list argument is ignored because the adapter reads viewModel.advItems itself, so
            // a full refresh is enough to show the new items.
            recyclerView.adapter?.notifyDataSetChanged()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.viewModel = viewModel
        // EventBus delivers by event type, so only String subscribers that compare against this
        // exact value react to it.
        binding.ivBack.setOnClickListener { EventBus.getDefault().post("top.valvanix.blehelper.ACTION_CLOSE_RIGHT_SLIDE") }
        binding.tvCopy.setOnClickListener {
            val clipboard = BleApp.instance.getSystemService(Context.CLIPBOARD_SERVICE) as? ClipboardManager
            // Copies the text currently shown in tvRawData rather than the view model value, under
            // the original_data label.
            val clip = ClipData.newPlainText(getString(R.string.original_data), binding.tvRawData.text.toString())
            // When the cast yields null nothing is copied; the toast below is shown either way.
            clipboard?.setPrimaryClip(clip)
            ToastUtils.showShort(R.string.has_copy_to_clip)
        }
        binding.recyclerView.layoutManager = LinearLayoutManager(requireContext(), RecyclerView.VERTICAL, false)
        binding.recyclerView.adapter = AdvRecyclerAdapter()
        binding.chart.description.text = "dBm/ms"
        binding.chart.isDragEnabled = true
        // 信号强度变化时刷新曲线
        viewModel.rssiList.observe(viewLifecycleOwner) {
            // A skipped emission is not lost in practice: the next one after pageShowing turns
            // true carries the whole history, because the list holds every sample so far.
            if (!pageShowing) {
                return@observe
            }
            // A new data set wraps the same growing entry list each time, so the chart shows all
            // samples for the device, with x in ms since its first event and y in dBm.
            val lineDataSet = LineDataSet(it, "信号强度")
            lineDataSet.setDrawCircleHole(false)
            lineDataSet.setDrawCircles(false)
            lineDataSet.setColor(Utils.getColorByAttrId(requireContext(), R.attr.colorPrimary))
            lineDataSet.setDrawValues(false)
            binding.chart.data = LineData(lineDataSet)
            binding.chart.invalidate()
        }
    }

    private inner class AdvItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

        val tvValue: TextView = itemView.findViewById(R.id.tvValue)

        val tvLen: TextView = itemView.findViewById(R.id.tvLen)

        val tvType: TextView = itemView.findViewById(R.id.tvType)
    }

    private inner class AdvRecyclerAdapter : RecyclerView.Adapter<AdvItemViewHolder>() {

        override fun getItemCount() = viewModel.advItems.value?.size ?: 0

        override fun onBindViewHolder(holder: AdvItemViewHolder, position: Int) {
            viewModel.advItems.value?.get(position)?.let {
                holder.tvLen.text = it.len.toString()
                // The type is a single byte, so it is wrapped in a one-element array for hex
                // formatting.
                holder.tvType.text = "0x${StringUtils.toHex(byteArrayOf(it.type))}"
                // The value bytes are joined with an empty separator into one hex run after the 0x
                // prefix.
                holder.tvValue.text = "0x${StringUtils.toHex(it.value, "")}"
            }
        }

        /**
         * Inflated with a null parent, so the item root's layout params are not applied by the
         * inflater.
         */
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            AdvItemViewHolder(View.inflate(context, R.layout.item_advertise_content, null))
    }
}
