/*
 * Supplies the rows of the log management list: each row inflates ItemLogBinding, shows the item's
 * d() text, and draws a check icon. The icon is shown only while the view model's manage-mode flag
 * is true, and its tint follows the item's checked state.
 */
package top.valvanix.blehelper.ui.log

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View

import androidx.appcompat.R

import cn.wandersnail.commons.base.entity.d_2
import cn.wandersnail.widget.listview.a_2
import cn.wandersnail.widget.listview.b_2

import top.valvanix.blehelper.databinding.ItemLogBinding
import top.valvanix.blehelper.util.Utils

/**
 * 日志管理列表适配<br>
 */

class LogMgrListAdapter(context: Context, val viewModel: LogMgrViewModel) : a_2<d_2<String>>(context) {

    override fun createViewHolder(i: Int): b_2<d_2<String>> {
        // This is declared outside the holder object so createView can assign it and onBind can
        // read it, which means onBind relies on createView having run first for the same holder.
        lateinit var binding: ItemLogBinding
        return object : b_2<d_2<String>> {
            override fun createView(): View {
                binding = ItemLogBinding.inflate(LayoutInflater.from(context))
                return binding.root
            }

            override fun onBind(item: d_2<String>, i: Int) {
                binding.tvDate.text = item.d()
                binding.ivCheck.visibility = if (viewModel.isManageMode().value!!) View.VISIBLE else View.INVISIBLE
                binding.ivCheck.isSelected = item.isChecked
                if (item.isChecked()) {
                    binding.ivCheck.setColorFilter(Utils.getColorByAttrId(context, R.attr.colorPrimary))
                } else {
                    binding.ivCheck.setColorFilter(Color.LTGRAY)
                }
            }
        }
    }
}
