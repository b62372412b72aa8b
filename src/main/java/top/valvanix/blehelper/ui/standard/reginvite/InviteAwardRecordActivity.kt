/*
 * Lists invite award records in a RecyclerView. The adapter reads the view model's records
 * LiveData directly on every bind and count, and each change to that LiveData redraws the whole
 * list. Each row shows the record time, a label chosen from the reason code and the number of days
 * awarded.
 */
package top.valvanix.blehelper.ui.standard.reginvite

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.ViewGroup

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import java.text.SimpleDateFormat
import java.util.Locale

import top.valvanix.blehelper.R
import top.valvanix.blehelper.databinding.InviteAwardItemBinding
import top.valvanix.blehelper.databinding.InviteAwardRecordActivityBinding
import top.valvanix.blehelper.ui.standard.PixelBleBaseBindingActivity

class InviteAwardRecordActivity :
    PixelBleBaseBindingActivity<InviteAwardRecordViewModel, InviteAwardRecordActivityBinding>() {

    override fun getLayoutId(): Int {
        return R.layout.invite_award_record_activity
    }

    override fun getViewModelClass(): Class<InviteAwardRecordViewModel> {
        return InviteAwardRecordViewModel::class.java
    }

    @SuppressLint("NotifyDataSetChanged")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setSupportActionBar(binding.c)
        binding.viewModel = viewModel
        binding.b.layoutManager = LinearLayoutManager(this)
        binding.b.adapter = Adapter()
        // This fires once on registration with the initial empty list, and again when the request
        // answers. No diff is computed, so every row is rebound.
        viewModel.records.observe(this) {
            binding.b.adapter?.notifyDataSetChanged()
        }
    }

    private inner class Adapter : RecyclerView.Adapter<ViewHolder>() {
        private val dateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH)

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
            val itemBinding = InviteAwardItemBinding.inflate(layoutInflater, parent, false)
            return ViewHolder(itemBinding)
        }

        override fun onBindViewHolder(holder: ViewHolder, position: Int) {
            // records starts as an empty list and the view model only assigns non-null lists, so
            // the assertion holds for any position below getItemCount.
            val item = viewModel.records.value!![position]
            holder.itemBinding.item = item
            holder.itemBinding.d.text = dateFormat.format(item.time)
            // Reason codes 1, 2 and 3 each get their own label; any other value, such as 0, gets
            // the fallback label.
            holder.itemBinding.c.text = when (item.reason) {
                1 -> "注册"
                2 -> "签到"
                3 -> "付费"
                else -> "其他"
            }
            // For days = 3 the text is a plus sign, then 3, then the day suffix.
            holder.itemBinding.a.text = "+${item.days}天"
            // Applies the item binding now, so the row holds its data before RecyclerView lays it
            // out.
            holder.itemBinding.executePendingBindings()
        }

        override fun getItemCount(): Int {
            return viewModel.records.value?.size ?: 0
        }
    }

    private class ViewHolder(val itemBinding: InviteAwardItemBinding) : RecyclerView.ViewHolder(itemBinding.root)
}
