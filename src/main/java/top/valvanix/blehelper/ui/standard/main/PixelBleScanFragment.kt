/*
 * Shows the scan list, whose adapter and refresh callback are supplied from outside, together with
 * an empty-state view and a missing-permission banner. onPermissionUpdate stores the permission
 * flag and then re-runs onDataSetChange, so the empty view appears only when the list is empty and
 * permission is granted. Those two methods return early until the binding is inflated; setAdapter,
 * setRefreshListener and onResume touch the binding without that check.
 */
package top.valvanix.blehelper.ui.standard.main

import android.os.Bundle
import android.view.View

import top.valvanix.blehelper.R
import top.valvanix.blehelper.databinding.ScanFragmentBinding
import top.valvanix.blehelper.ui.standard.PixelBleBaseSimpleBindingFragment

class PixelBleScanFragment : PixelBleBaseSimpleBindingFragment<ScanFragmentBinding>() {
    private var hasPermission = true
    override fun getLayoutId(): Int = R.layout.scan_fragment

    fun onDataSetChange() {
        if (!isBindingInflated) {
            return
        }
        // The cast relies on setAdapter having installed a PixelBleScanListAdapter; with
        // permission missing, the banner shows instead of the empty view.
        binding.layoutEmpty.visibility = if ((binding.listView.adapter as PixelBleScanListAdapter).isEmpty && hasPermission) View.VISIBLE else View.GONE
    }

    fun onPermissionUpdate(hasPermission: Boolean) {
        if (!isBindingInflated) {
            return
        }
        this.hasPermission = hasPermission
        binding.layoutLeakPermission.visibility = if (hasPermission) View.GONE else View.VISIBLE
        onDataSetChange()
    }

    override fun onResume() {
        super.onResume()
        // Clears any spinner still showing from a refresh started before the fragment was paused.
        binding.refreshLayout.isRefreshing = false
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.tvReqPermission.setOnClickListener {
            (activity as? MainActivity)?.requestPermission()
        }
    }

    fun setAdapter(adapter: PixelBleScanListAdapter) {
        binding.listView.adapter = adapter
        onDataSetChange()
    }

    fun setRefreshListener(listener: () -> Unit) {
        binding.refreshLayout.setOnRefreshListener {
            // The spinner is hidden after a fixed 200 ms, however long the listener's work takes;
            // the listener itself runs right away.
            binding.refreshLayout.postDelayed(
                {
                    binding.refreshLayout.isRefreshing = false
                },
                200,
            )
            listener()
        }
    }
}
