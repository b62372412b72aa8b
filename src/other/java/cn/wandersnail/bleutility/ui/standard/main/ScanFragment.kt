/*
 * Shows the scan result list with an empty-state layout and pull-to-refresh. setAdapter must be
 * called after the binding exists, and later data changes need an explicit call to
 * onDataSetChange.
 */
package cn.wandersnail.bleutility.ui.standard.main

import android.view.View

import cn.wandersnail.bleutility.databinding.ScanFragmentBinding
import cn.wandersnail.bleutility.ui.standard.BaseSimpleBindingFragment

import top.valvanix.blehelper.R

class ScanFragment : BaseSimpleBindingFragment<ScanFragmentBinding>() {

    override fun getLayoutId() = R.layout.scan_fragment

    fun onDataSetChange() {
        // Updates that arrive before the view is inflated are dropped.
        if (!isBindingInflated()) {
            return
        }
        // The cast assumes the adapter was set through setAdapter.
        val adapter = binding.lv.adapter as ScanListAdapter
        binding.layoutEmpty.visibility = if (adapter.isEmpty) View.VISIBLE else View.GONE
    }

    override fun onResume() {
        super.onResume()
        binding.refreshLayout.isRefreshing = false
    }

    fun setAdapter(adapter: ScanListAdapter) {
        binding.lv.adapter = adapter
        onDataSetChange()
    }

    fun setRefreshListener(listener: () -> Unit) {
        binding.refreshLayout.setOnRefreshListener {
            // The spinner is always cleared after 200 ms, whether or not the listener finishes.
            binding.refreshLayout.postDelayed({ binding.refreshLayout.isRefreshing = false }, 200)
            listener()
        }
    }
}
