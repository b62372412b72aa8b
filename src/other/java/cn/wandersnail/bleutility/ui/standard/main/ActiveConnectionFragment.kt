/*
 * Hosts the active-device list and shows an empty view while the adapter has no rows. `setAdapter`
 * attaches the adapter and syncs the empty view. After the adapter's data changes,
 * `onDataSetChange` must be called again to keep the view in sync.
 */
package cn.wandersnail.bleutility.ui.standard.main

import android.view.View
import cn.wandersnail.bleutility.databinding.ActiveConnectionFragmentBinding
import cn.wandersnail.bleutility.ui.standard.BaseSimpleBindingFragment
import top.valvanix.blehelper.R

/**
 * 活动连接Fragment
 */
class ActiveConnectionFragment : BaseSimpleBindingFragment<ActiveConnectionFragmentBinding>() {
    override fun getLayoutId(): Int = R.layout.active_connection_fragment

    fun onDataSetChange() {
        // Before the binding is inflated this does nothing, and `setAdapter` runs the check again
        // afterwards.
        if (isBindingInflated()) {
            val adapter = binding.listView.adapter as ActiveDeviceListAdapter
            binding.emptyView.visibility = if (adapter.isEmpty) View.VISIBLE else View.GONE
        }
    }

    fun setAdapter(adapter: ActiveDeviceListAdapter) {
        binding.listView.adapter = adapter
        onDataSetChange()
    }
}
