/*
 * Fragment that shows the scan list together with an empty-state view and a no-permission view.
 * The empty-state view is shown only when the adapter has no items and permission is granted, so
 * the two views never show at once. Pull to refresh calls the given listener and hides the spinner
 * after 200 ms.
 */
package top.valvanix.blehelper.ui.main

import android.os.Bundle
import android.view.View

import top.valvanix.blehelper.AppResources
import top.valvanix.blehelper.databinding.ScanFragmentBinding
import top.valvanix.blehelper.ui.BaseSimpleBindingFragment

class ScanFragment: BaseSimpleBindingFragment<ScanFragmentBinding>() {

    private var hasPermission = true

    override fun getLayoutId(): Int =
        AppResources.LayoutRes.scan_fragment


    fun setAdapter(adapter: PixelBleScanListAdapter) {
        binding.listView.adapter = adapter
        onDataSetChange()
    }

    fun onDataSetChange() {
        // Calls made before the binding is inflated do nothing.
        if (!isBindingInflated) {
            return
        }
        // Expects the list adapter to have been set through setAdapter, since the cast assumes a
        // PixelBleScanListAdapter.
        binding.layoutEmpty.visibility = if ((binding.listView.adapter as PixelBleScanListAdapter).isEmpty && hasPermission){
            View.VISIBLE
        }else{
            View.GONE
        }
    }

    fun onPermissionUpdate(hasPermission:Boolean) {
        if (!isBindingInflated) {
            return
        }
        this.hasPermission = hasPermission
        binding.layoutNoPermission.visibility = if (hasPermission) View.GONE else View.VISIBLE
        onDataSetChange()
    }

    fun setRefreshListener(listener: () -> Unit) {
        binding.refreshLayout.setOnRefreshListener {
            // The spinner is cleared after a fixed delay and does not wait for the listener's work
            // to finish.
            binding.refreshLayout.postDelayed({
                binding.refreshLayout.isRefreshing = false
            }, 200)
            listener()
        }
    }

    override fun onResume() {
        super.onResume()
        // Clears a spinner that may have been left showing when the fragment was paused.
        binding.refreshLayout.isRefreshing = false
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        binding.btnRequestPermission.setOnClickListener {
            (activity as? MainActivity)?.requestPermission()
        }
    }
}
