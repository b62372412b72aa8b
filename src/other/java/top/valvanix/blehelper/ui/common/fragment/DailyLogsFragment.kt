/*
 * Shows the log entries for one date, with keyword search and export or share actions, and places
 * a full-screen ad around exports. The date comes from the "DATE" argument, and the presenter
 * loads entries into the list adapter through updateData. Choosing export or share starts loadAd,
 * which preloads either a full-video or an interstitial ad in load-only mode. When that load
 * succeeds, its listener stores the ad and sets waitingShowAd. showAd then displays the ad, either
 * after an export completes or on the next onResume. While the ad is being shown, canBack is
 * false, so onBackPressed swallows the back key until the ad appears or closes, or a 3-second
 * timer expires.
 */
package top.valvanix.blehelper.ui.common.fragment

import android.os.Bundle
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View

import androidx.appcompat.widget.Toolbar

import cn.wandersnail.commons.util.t0_2
import cn.wandersnail.internal.uicommon.dialog.LoadDialog
import cn.wandersnail.widget.dialog.h_2
import cn.wandersnail.widget.listview.a_2

import java.util.Random

import org.freesdk.easyads.SimpleAdListener
import org.freesdk.easyads.base.IAd
import org.freesdk.easyads.option.FullVideoAdOption
import org.freesdk.easyads.option.InterstitialAdOption

import top.valvanix.blehelper.AppResources
import top.valvanix.blehelper.BleApp
import top.valvanix.blehelper.contract.DailyLogsContract
import top.valvanix.blehelper.data.local.entity.Logs
import top.valvanix.blehelper.databinding.DailyLogsFragmentBinding
import top.valvanix.blehelper.model.AdHelper
import top.valvanix.blehelper.model.PixelBleDailyLogsModel
import top.valvanix.blehelper.mvp.BaseMvpFragment
import top.valvanix.blehelper.presenter.PixelBleDailyLogsPresenter
import top.valvanix.blehelper.ui.common.adapter.PixelBleLogListAdapter
import top.valvanix.blehelper.ui.common.dialog.LoadingDialog
import top.valvanix.blehelper.util.Utils

class DailyLogsFragment : BaseMvpFragment<DailyLogsContract.View, DailyLogsContract.Presenter, DailyLogsFragmentBinding>(),
    DailyLogsContract.View {

    /**
     * Set in onViewCreated to a PixelBleLogListAdapter.
     */
    private var adapter: a_2<Logs>? = null
    private var loadDialog: LoadDialog? = null
    /**
     * True from the start of an ad request until it loads, renders or fails; it blocks a second
     * concurrent request in loadAd.
     */
    private var loadingAd = false
    /**
     * Set when a preloaded ad is created and cleared by showAd, so each loaded ad is shown at most
     * once.
     */
    private var waitingShowAd = false
    /**
     * The preloaded ad, kept so showAd can display it and onDestroy can release it.
     */
    private var ad : IAd? = null
    /**
     * False only while showAd is waiting for or showing an ad.
     */
    private var canBack = true

    override fun hasMenu(): Boolean {
        return true
    }

    override fun createPresenter(): DailyLogsContract.Presenter {
        return PixelBleDailyLogsPresenter(this, PixelBleDailyLogsModel())
    }

    override fun getLayoutResId(): Int {
        return AppResources.LayoutRes.daily_logs_fragment
    }

    override fun getToolbar(): Toolbar = binding.toolbar

    /**
     * 返回true代表消费了事件，否则返回false
     */
    fun onBackPressed(): Boolean {
        // Returns true, meaning the press is consumed, only while canBack is false.
        return !canBack
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(AppResources.MenuRes.daily_logs, menu)
        // On lite builds both the export and the share items are hidden from the menu.
        val isCurrentLite = BleApp.mmkv().decodeBool("is_current_lite")
        menu.findItem(AppResources.IdRes.menuShare).isVisible = !isCurrentLite
        menu.findItem(AppResources.IdRes.menuExport).isVisible = !isCurrentLite
    }

    override fun onDestroy() {
        // Releases any ad that is still held before the fragment is torn down.
        ad?.destroy()
        super.onDestroy()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            AppResources.IdRes.menuExport -> { //直接导出
                // The export runs only as the callback of Utils.checkNetAndWarn, and the item is
                // reported as handled either way.
                Utils.checkNetAndWarn(requireActivity()) {
                    exportOrShare(false)
                }
                return true
            }
            AppResources.IdRes.menuShare -> { //分享
                Utils.checkNetAndWarn(requireActivity()) {
                    exportOrShare(true)
                }
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onResume() {
        super.onResume()
        // Shows an ad that finished loading while the user was away, e.g. after returning from the
        // share flow.
        showAd()
    }

    private fun alertTimeStamp(function: (removeTimestamp: Boolean) -> Unit) {
        // Asks whether to keep timestamps; cancelling is disabled, so one of the two buttons must
        // be chosen and the callback always runs.
        h_2(requireActivity())
            .r("日志是否保留时间戳？")
            .w("去掉") {
                function(false)
            }
            .D("保留") {
                function(true)
            }.setCancelable(false)
            .show()
    }

    private fun loadAd() {
        // Loads only if ads are allowed and no ready ad is held; a held ad that is not ready is
        // destroyed and replaced.
        if (BleApp.instance.canShowAd() && (ad == null || !ad!!.isReady)) {
            if (!loadingAd) {
                if (ad != null) {
                    ad?.destroy()
                    ad = null
                }
                val RANDOM = Random()
                val mmkv = BleApp.mmkv()
                val fullVideoShowingMillis = mmkv.decodeLong("full_video_ad_showing_millis")
                // A full-video ad is tried only if more than 600000 ms have passed since one was
                // last shown, and then only on a coin flip. If the last one was 5 minutes ago
                // (300000 ms), the interstitial branch is always taken. When no time was stored,
                // the read returns 0, so the gap is always large enough.
                if (System.currentTimeMillis() - fullVideoShowingMillis > 10 * 60 * 1000 && RANDOM.nextBoolean()) {
                    loadingAd = true
                    AdHelper.showFullVideo(
                        requireActivity(),
                        FullVideoAdOption().apply {
                            this.setLoadingMask(LoadingDialog(requireActivity()))
                            // Load-only means the ad is fetched but not displayed; display happens
                            // later through showAd.
                            this.isLoadOnly = true
                            this.setListener(object : SimpleAdListener() {
                                override fun onLoadFail(ad: IAd?) {
                                    ad?.destroy()
                                    canBack = true
                                    this@DailyLogsFragment.ad = null
                                    waitingShowAd = false
                                    loadingAd = false
                                }

                                override fun onCreate(ad: IAd) {
                                    this@DailyLogsFragment.ad = ad
                                    // Marks the ad for showAd; it does not yet mean isReady is
                                    // true.
                                    waitingShowAd = true
                                }

                                override fun onShow(ad: IAd) {
                                    canBack = true
                                    loadDialog?.dismiss()
                                    // Recording the show time is what enforces the 10-minute gap
                                    // for the next full-video request.
                                    mmkv.encode("full_video_ad_showing_millis", System.currentTimeMillis())
                                }

                                override fun onRenderFail(ad: IAd) {
                                    loadDialog?.dismiss()
                                    loadingAd = false
                                }

                                override fun onClose(ad: IAd) {
                                    ad.destroy()
                                    loadDialog?.dismiss()
                                    canBack = true
                                    this@DailyLogsFragment.ad = null
                                }

                                override fun onRenderSuccess(ad: IAd) {
                                    // Clearing loadingAd here lets a later export start a new
                                    // request once this ad has rendered.
                                    loadingAd = false
                                }
                            })
                        }
                    )
                } else {
                    val instAdShowingMillis = mmkv.decodeLong("inst_ad_showing_millis")
                    // The interstitial has its own 10-minute gap, kept under a separate key; if
                    // neither gap has passed, nothing is loaded.
                    if (System.currentTimeMillis() - instAdShowingMillis > 10 * 60 * 1000) {
                        loadingAd = true
                        AdHelper.showInterstitial(
                            requireActivity(),
                            InterstitialAdOption().apply {
                                this.isLoadOnly = true
                                this.setListener(object : SimpleAdListener() {
                                    override fun onLoadFail(ad: IAd?) {
                                        canBack = true
                                        this@DailyLogsFragment.ad = null
                                        waitingShowAd = false
                                        loadingAd = false
                                    }

                                    override fun onCreate(ad: IAd) {
                                        this@DailyLogsFragment.ad = ad
                                        waitingShowAd = true
                                    }

                                    override fun onShow(ad: IAd) {
                                        canBack = true
                                        loadDialog?.dismiss()
                                        // Recording the show time enforces the interstitial's
                                        // 10-minute gap.
                                        mmkv.encode("inst_ad_showing_millis", System.currentTimeMillis())
                                    }

                                    override fun onRenderFail(ad: IAd) {
                                        loadDialog?.dismiss()
                                        loadingAd = false
                                    }
                                    override fun onClose(ad: IAd) {
                                        ad.destroy()
                                        loadDialog?.dismiss()
                                        canBack = true
                                        this@DailyLogsFragment.ad = null
                                    }

                                    override fun onRenderSuccess(ad: IAd) {
                                        loadingAd = false
                                    }
                                })
                            }
                        )
                    }
                }
            }
        }
    }

    private fun showAd() {
        if (waitingShowAd && ad != null) {
            waitingShowAd = false
            // Blocks back presses and shows the loading dialog while the ad is brought up.
            canBack = false
            loadDialog?.show()
            if (ad?.isReady == true) {
                ad?.show()
            } else {
                // If the ad is not ready yet, readiness is polled off the main thread every 50 ms
                // for up to 3000 ms, and the ad is shown on the UI thread only if it became ready.
                // activity?. skips the show when the fragment has been detached.
                BleApp.instance.executor.execute {
                    //等待广告加载完毕
                    val ts = System.currentTimeMillis()
                    while (System.currentTimeMillis() - ts < 3000) {
                        if (ad?.isReady == true) {
                            break
                        }
                        Thread.sleep(50)
                    }
                    activity?.runOnUiThread {
                        if (ad?.isReady == true) {
                            ad?.show()
                        }
                    }
                }
            }
            // Whatever happens to the ad, back handling and the dialog are restored after 3000 ms.
            binding.listView.postDelayed(
                {
                    canBack = true
                    loadDialog?.dismiss()
                },
                3000
            )
        }
    }

    private fun exportOrShare(share: Boolean) {
        // Starts the ad load before the timestamp dialog, so the ad has the dialog time plus the
        // export time to get ready.
        loadAd()
        if (!share) {
            alertTimeStamp {
                presenter.handleSelectResult(requireActivity(), it) {
                    // Export shows the ad from the presenter's completion callback; share has no
                    // such callback and relies on onResume instead.
                    showAd()
                }
            }
        } else {
            alertTimeStamp {
                presenter.share(requireContext(), it)
            }
        }
    }

    override fun hideLoading() {
        loadDialog?.dismiss()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A missing date argument becomes an empty string, which is still passed to the presenter
        // and shown as the subtitle.
        val date = arguments?.getString("DATE") ?: ""
        binding.toolbar.subtitle = date
        loadDialog = LoadDialog(requireActivity())
        adapter = PixelBleLogListAdapter(requireContext())
        binding.listView.adapter = adapter
        // A null keyword loads the day's entries unfiltered; the search button reloads the same
        // date with the typed text.
        presenter.load(date, null)
        binding.btnSearch.setOnClickListener {
            t0_2.m(requireActivity())
            presenter.load(date, binding.etSearch.text?.toString())
        }
    }

    override fun showLoading() {
        loadDialog?.show()
    }

    override fun updateData(data: List<Logs>) {
        // Replaces the whole list with the presenter's result.
        adapter?.refresh(data)
    }
}
