/*
 * Shows the active device list in binding.r through an adapter handed in from outside, and shows
 * or hides binding.q by whether that adapter is empty. Clicking binding.s asks a hosting
 * MainActivity to open its scan page.
 */
package top.valvanix.blehelper.ui.main

import android.os.Bundle
import android.view.View

import top.valvanix.blehelper.R
import top.valvanix.blehelper.databinding.ActiveConnectionFragmentBinding
import top.valvanix.blehelper.ui.BaseSimpleBindingFragment

class ActiveConnectionFragment : BaseSimpleBindingFragment<ActiveConnectionFragmentBinding>() {
    override fun getLayoutId(): Int {
        return R.layout.active_connection_fragment
    }

    fun onDataSetChange() {
        // Calls made before the binding is inflated do nothing.
        if (isBindingInflated) {
            if ((binding.r.adapter as PixelBleActiveDeviceListAdapter).isEmpty) {
                binding.q.visibility = View.VISIBLE
            } else {
                binding.q.visibility = View.GONE
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.s.setOnClickListener {
            if (activity is MainActivity) {
                (activity as MainActivity).showScanPage()
            }
        }
    }

    fun setAdapter(adapter: PixelBleActiveDeviceListAdapter) {
        // Reads binding without the inflated check, so this must run after the view exists.
        binding.r.adapter = adapter
        onDataSetChange()
    }
}
