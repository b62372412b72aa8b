/*
 * Shows the active BLE device list with an empty-state layout and a button that opens
 * MainActivity's scan page, and may add a feed ad below it. The host installs the adapter through
 * setAdapter and calls onDataSetChange when the list changes; that call switches the empty layout
 * and does nothing before the binding is inflated. The ad check runs 200 ms after the view is
 * created. Ad callbacks show, cap or remove the container, and onDestroyView destroys the last
 * created ad and unregisters from EventBus.
 */
package top.valvanix.blehelper.ui.standard.main

import android.os.Bundle
import android.view.View
import cn.wandersnail.commons.util.UiUtils
import org.freesdk.easyads.SimpleAdListener
import org.freesdk.easyads.base.IAd
import org.freesdk.easyads.option.FeedAdOption
import org.greenrobot.eventbus.EventBus
import top.valvanix.blehelper.R
import top.valvanix.blehelper.databinding.ActiveConnectionFragmentBinding
import top.valvanix.blehelper.model.AdHelper
import top.valvanix.blehelper.model.AppConfigHelper
import top.valvanix.blehelper.ui.standard.PixelBleBaseSimpleBindingFragment

class PixelBleActiveConnectionFragment : PixelBleBaseSimpleBindingFragment<ActiveConnectionFragmentBinding>() {
    /**
     * Holds the ad handed to onCreate so that onDestroyView can destroy it.
     */
    private var feedAd: IAd? = null
    override fun getLayoutId(): Int = R.layout.active_connection_fragment

    fun onDataSetChange() {
        if (this.isBindingInflated) {
            // The cast expects an adapter installed by setAdapter; its isEmpty decides whether the
            // empty layout is visible.
            val listAdapter = binding.lvAllDevice.adapter as PixelBleActiveDeviceListAdapter
            if (!listAdapter.isEmpty) {
                binding.layoutEmpty.visibility = View.GONE
            } else {
                binding.layoutEmpty.visibility = View.VISIBLE
            }
        }
    }

    public override fun onDestroyView() {
        feedAd?.destroy()
        EventBus.getDefault().unregister(this)
        super.onDestroyView()
    }

    public override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.tvScan.setOnClickListener {
            if (activity is MainActivity){
                (activity as MainActivity).showScanPage()
            }
        }
        // The check and the load are posted on the container and run 200 ms later on the UI
        // thread.
        binding.adContainer.postDelayed({
            // Only show the feed ad on screens taller than 16:9
            if (AppConfigHelper.canPay() && UiUtils.getDisplayScreenHeight().toFloat() / UiUtils.getDisplayScreenWidth().toFloat() > 16.0f / 9.0f) {
                loadFeedAd()
            }
        }, 200L)
    }

    fun setAdapter(adapter: PixelBleActiveDeviceListAdapter) {
        binding.lvAllDevice.adapter = adapter
        // Refreshes the empty layout at once, so it matches the contents the new adapter already
        // has.
        onDataSetChange()
    }

    private fun loadFeedAd() {
        AdHelper.showFeed(requireActivity(), binding.adContainer, FeedAdOption().apply {
            // For example, a 1080 px wide screen at density 3 gives 1080 - 24 = 1056 px.
            width = UiUtils.getDisplayScreenWidth() - UiUtils.dp2px(8f)
            loadTimeoutMillis = 5000
            listener = object : SimpleAdListener() {
                override fun onClose(ad: IAd) {
                    binding.adContainer.removeAllViews()
                    binding.adContainer.visibility = View.GONE
                    ad.destroy()
                }

                override fun onCreate(ad: IAd) {
                    feedAd = ad
                    binding.adContainer.visibility = View.VISIBLE
                }

                override fun onDislike(ad: IAd, reason: String?) {
                    binding.adContainer.removeAllViews()
                    binding.adContainer.visibility = View.GONE
                    ad.destroy()
                }

                override fun onLoadFail(ad: IAd?) {
                    binding.adContainer.removeAllViews()
                    binding.adContainer.visibility = View.GONE
                    ad?.destroy()
                }

                override fun onShow(ad: IAd) {
                    binding.adContainer.postDelayed({
                        // Limit the ad container to half of the screen height
                        binding.adContainer.measure(0, 0)
                        val maxHeight = UiUtils.getDisplayScreenHeight() * 0.5
                        if (binding.adContainer.measuredHeight > maxHeight) {
                            val lp = binding.adContainer.layoutParams
                            lp.height = maxHeight.toInt()
                            binding.adContainer.layoutParams = lp
                        }
                    }, 500)
                }
            }
        })
    }
}
