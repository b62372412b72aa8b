/*
 * Drives the right slide page: it binds the view model, hands a close action string to EventBus,
 * copies binding.u's text to the clipboard, lists advertise items and redraws signal strength data
 * from the view model. The list adapter keeps no copy of the items and reads viewModel.advItems on
 * every call. Its refreshes come from updateAdapter, which runs whenever a view's advItems binding
 * attribute changes. Signal updates arrive through rssiList and are drawn only while pageShowing
 * is true.
 */
package top.valvanix.blehelper.ui.main

import android.annotation.SuppressLint
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.appcompat.R as AppCompatR
import androidx.databinding.BindingAdapter
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import cn.wandersnail.commons.util.a0_2
import cn.wandersnail.commons.util.q0_2

import com.github.mikephil.charting.data.LineData
import com.github.mikephil.charting.data.LineDataSet

import org.greenrobot.eventbus.EventBus

import top.valvanix.blehelper.BleApp
import top.valvanix.blehelper.R
import top.valvanix.blehelper.databinding.MainRightSlideFragmentBinding
import top.valvanix.blehelper.entity.AdvertiseItem
import top.valvanix.blehelper.ui.BaseBindingFragment
import top.valvanix.blehelper.util.Utils

/**
 * 右侧滑动页面
 */
class MainRightSlideFragment : BaseBindingFragment<PixelBleMainRightSlideViewModel, MainRightSlideFragmentBinding>() {
    /**
     * Written only from outside this class. While it is false, rssiList emissions are dropped, and
     * the view keeps its last data until the next emission after it turns true.
     */
    var pageShowing: Boolean = false

    override fun getLayoutId(): Int {
        return R.layout.main_right_slide_fragment
    }

    override fun getViewModelClass(): Class<PixelBleMainRightSlideViewModel> {
        return PixelBleMainRightSlideViewModel::class.java
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.viewModel = viewModel
        binding.r.setOnClickListener {
            EventBus.getDefault().q("top.valvanix.blehelper.ACTION_CLOSE_RIGHT_SLIDE")
        }
        binding.t.setOnClickListener {
            val clipboardManager =
                BleApp.getInstance().getSystemService(Context.CLIPBOARD_SERVICE) as? ClipboardManager
            val clipData = ClipData.newPlainText(
                getString(R.string.original_data),
                binding.u.text.toString()
            )
            clipboardManager?.setPrimaryClip(clipData)
            // Runs even when no clip was set.
            q0_2.x(R.string.has_copy_to_clip)
        }
        binding.s.layoutManager = LinearLayoutManager(
            requireContext(),
            LinearLayoutManager.VERTICAL,
            false
        )
        binding.s.adapter = AdvRecyclerAdapter()

        binding.q.description.text = "dBm/ms"
        binding.q.setDragEnabled(true)

        // Bound to the view lifecycle, so updates stop when the view is destroyed.
        viewModel.rssiList.observe(viewLifecycleOwner) { list ->
            if (pageShowing) {
                // Each emission rebuilds the data set from the whole list instead of appending
                // points.
                val dataSet = LineDataSet(list, "信号强度")
                dataSet.u2(false)
                dataSet.v2(false)
                dataSet.w1(Utils.getColorByAttrId(requireContext(), AppCompatR.attr.colorPrimary))
                dataSet.V(false)
                binding.q.setData(LineData(dataSet))
                binding.q.invalidate()
            }
        }
    }

    private inner class AdvItemViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val tvLen: TextView = itemView.findViewById(R.id.tvLen)
        val tvType: TextView = itemView.findViewById(R.id.tvType)
        val tvValue: TextView = itemView.findViewById(R.id.tvValue)

    }

    private inner class AdvRecyclerAdapter : RecyclerView.Adapter<AdvItemViewHolder>() {
        override fun getItemCount(): Int {
            val items = viewModel.advItems.value
            // A null value counts as an empty list.
            return items?.size ?: 0
        }

        override fun onBindViewHolder(holder: AdvItemViewHolder, position: Int) {
            val items = viewModel.advItems.value
            items?.get(position)?.apply {
                holder.tvLen.text = len.toString()
                // The single type byte is wrapped in a one-byte array and prefixed with 0x.
                holder.tvType.text = "0x" + a0_2.m(byteArrayOf(type))
                holder.tvValue.text = "0x" + a0_2.n(value, "")
            }
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AdvItemViewHolder {
            // Uses the fragment's context rather than the parent's.
            val itemView = View.inflate(context, R.layout.item_advertise_content, null)
            return AdvItemViewHolder(itemView)
        }
    }

    companion object {
        @JvmStatic
        @BindingAdapter(requireAll = false, value = ["advItems"])
        @SuppressLint("NotifyDataSetChanged")
        fun updateAdapter(recyclerView: RecyclerView, list: List<AdvertiseItem>?) {
            // The list argument is ignored, because the adapter rereads viewModel.advItems itself;
            // nothing happens when no adapter is attached.
            recyclerView.adapter?.notifyDataSetChanged()
        }
    }
}
