/*
 * Shows one day's logs from the presenter, filters them on request, and offers export or share
 * from the menu while preloading and then showing an ad. A menu action first passes a network
 * check, then exportOrShare starts loading an ad and asks whether to keep timestamps. Export hands
 * showAd to the presenter as its completion callback, and onResume also calls showAd, so an ad
 * created for share is shown when the fragment resumes. The ad, loadingAd, waitingShowAd and
 * canBack fields are shared by the listeners and showAd, and onBackPressed reads canBack.
 */
package top.valvanix.blehelper.ui.common.fragment

import android.os.Bundle
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View

import androidx.appcompat.widget.Toolbar

import cn.wandersnail.commons.util.UiUtils
import cn.wandersnail.internal.uicommon.dialog.LoadDialog
import cn.wandersnail.widget.dialog.DefaultAlertDialog
import cn.wandersnail.widget.listview.BaseListAdapter

import java.util.Random

import org.freesdk.easyads.SimpleAdListener
import org.freesdk.easyads.base.IAd
import org.freesdk.easyads.option.FullVideoAdOption
import org.freesdk.easyads.option.InterstitialAdOption

import top.valvanix.blehelper.BleApp
import top.valvanix.blehelper.R
import top.valvanix.blehelper.contract.DailyLogsContract
import top.valvanix.blehelper.data.local.entity.Logs
import top.valvanix.blehelper.databinding.DailyLogsFragmentBinding
import top.valvanix.blehelper.model.AdHelper
import top.valvanix.blehelper.model.PixelBleDailyLogsModel
import top.valvanix.blehelper.mvp.PixelBleBaseMvpFragment
import top.valvanix.blehelper.presenter.PixelBleDailyLogsPresenter
import top.valvanix.blehelper.ui.common.adapter.PixelBleLogListAdapter
import top.valvanix.blehelper.ui.common.dialog.LoadingDialog
import top.valvanix.blehelper.util.Utils

class PixelBleDailyLogsFragment: PixelBleBaseMvpFragment<DailyLogsContract.View, DailyLogsContract.Presenter, DailyLogsFragmentBinding>(),
    DailyLogsContract.View {
    private var adapter: BaseListAdapter<Logs>? = null
    private var loadDialog: LoadDialog? = null

    /**
     * The dialog is set not cancelable, so the caller's function runs with false for "去掉" and true
     * for "保留".
     */
    private fun alertTimeStamp(function: (keepTime: Boolean) -> Unit) {
        DefaultAlertDialog(requireActivity()).setMessage("日志是否保留时间戳？").setNegativeButton("去掉") {
            function(false)
        }.setPositiveButton("保留") {
            function(true)
        }.setCancelable(false).show()
    }

    private fun exportOrShare(share: Boolean) {
        // Loading starts before the dialog so the ad can preload while the user chooses.
        loadAd()
        alertTimeStamp {
            if (share) {
                presenter.share(requireContext(), it)
            } else {
                presenter.handleSelectResult(requireActivity(), it) {
                   showAd()
                }
            }
        }
    }

    /**
     * ad holds the created ad, and loadingAd blocks duplicate loads. waitingShowAd is set when an
     * ad is created and cleared once showAd uses it. canBack is false while an ad is being shown,
     * which makes back presses consumed.
     */
    private var ad: IAd? = null
    private var loadingAd = false
    private var waitingShowAd = false
    private var canBack = true


    private fun loadAd() {
        if (!BleApp.instance.canShowAd()) {
            return
        }
        // Because && binds tighter than ||, this returns when a ready ad exists or a load is still
        // running.
        if (ad != null && ad!!.isReady || loadingAd) {
            return
        }
        ad?.destroy()
        ad = null
        // This is a 50/50 pick, and the full-video path may still fall back to an interstitial.
        if (Random().nextBoolean()) {
            // 加载全屏视频
            loadFullVideoAd()
        } else {
            // 加载插屏
           loadInterstitalAd()
        }
    }

    private fun loadFullVideoAd() {
        val ctx = requireActivity()
        val option = FullVideoAdOption()
        // 可设置加载时的遮罩，这里展示一个加载对话框
        option.setLoadingMask(LoadingDialog(ctx))
        // 只加载，不展示
        option.setLoadOnly(true)
        option.setListener(object : SimpleAdListener() {
            override fun onLoadFail(ad: IAd?) {
                ad?.destroy()
                canBack = true
                this@PixelBleDailyLogsFragment.ad = null
                waitingShowAd = false
                loadingAd = false
            }

            override fun onCreate(ad: IAd) {
                this@PixelBleDailyLogsFragment.ad = ad
                waitingShowAd = true
            }

            override fun onRenderFail(ad: IAd) {
                loadingAd = false
                loadDialog?.dismiss()
            }

            override fun onRenderSuccess(ad: IAd) {
                loadingAd = false
            }

            override fun onShow(ad: IAd) {
                canBack = true
                loadDialog?.dismiss()
                // The show time is saved to MMKV and read later for the 10-minute gate below.
                BleApp.mmkv().encode("full_video_ad_showing_millis", System.currentTimeMillis())
            }

            override fun onClose(ad: IAd) {
                ad.destroy()
                loadDialog?.dismiss()
                canBack = true
                this@PixelBleDailyLogsFragment.ad = null
            }
        })
        val lastShowingTime = BleApp.mmkv().decodeLong("full_video_ad_showing_millis")
        // 10 * 60 * 1000 is 600000 ms. If the ad was shown 240000 ms ago, 240000 is not above
        // 600000, so the interstitial is tried instead. A key that was never written decodes as 0,
        // so the first load passes.
        if (System.currentTimeMillis() - lastShowingTime > 10 * 60 * 1000) {
            loadingAd = true
            AdHelper.showFullVideo(ctx, option)
        } else {
            loadInterstitalAd()
        }
    }

    /**
     * Works like the full-video loader but without a loading mask. It has no fallback, so inside
     * its own 10-minute window nothing loads and loadingAd stays false.
     */
    private fun loadInterstitalAd() {
        val ctx = requireActivity()
        val option = InterstitialAdOption()
        // 只加载，不展示
        option.setLoadOnly(true)
        option.setListener(object : SimpleAdListener() {
            override fun onLoadFail(ad: IAd?) {
                ad?.destroy()
                canBack = true
                this@PixelBleDailyLogsFragment.ad = null
                waitingShowAd = false
                loadingAd = false
            }

            override fun onCreate(ad: IAd) {
                this@PixelBleDailyLogsFragment.ad = ad
                waitingShowAd = true
            }

            override fun onRenderFail(ad: IAd) {
                loadingAd = false
                loadDialog?.dismiss()
            }

            override fun onRenderSuccess(ad: IAd) {
                loadingAd = false
            }

            override fun onShow(ad: IAd) {
                canBack = true
                loadDialog?.dismiss()
                BleApp.mmkv().encode("inst_ad_showing_millis", System.currentTimeMillis())
            }

            override fun onClose(ad: IAd) {
                ad.destroy()
                loadDialog?.dismiss()
                canBack = true
                this@PixelBleDailyLogsFragment.ad = null
            }
        })
        val lastShowingTime = BleApp.mmkv().decodeLong("inst_ad_showing_millis")
        if (System.currentTimeMillis() - lastShowingTime > 10 * 60 * 1000) {
            loadingAd = true
            AdHelper.showInterstitial(ctx, option)
        }
    }

    internal fun showAd() {
        // This only proceeds after onCreate has stored an ad. Clearing waitingShowAd at once means
        // each created ad goes through this path only once.
        if (waitingShowAd && ad != null) {
            waitingShowAd = false
            canBack = false
            loadDialog?.show()
            if (ad?.isReady == true) {
                ad?.show()
            } else {
                // If the ad is not ready yet, a background thread polls every 50 ms for up to 3000
                // ms (about 60 checks) without blocking the UI. It then shows the ad on the UI
                // thread only if it became ready. Going through activity?. skips this when the
                // fragment is detached.
                BleApp.instance.executor.execute {
                    val st = System.currentTimeMillis()
                    while (System.currentTimeMillis() - st < 3000) {
                        if (ad?.isReady == true) {
                            break
                        }
                        Thread.sleep(50)
                    }
                    activity?.runOnUiThread {
                        if (ad != null && ad!!.isReady) {
                            ad?.show()
                        }
                    }
                }
            }
            // This runs whether or not the ad ever shows, so after 3000 ms back is allowed again
            // and the dialog is dismissed.
            binding.lv.postDelayed({
                canBack = true
                loadDialog?.dismiss()
            }, 3000)
        }
    }

    override fun createPresenter(): DailyLogsContract.Presenter {
        return PixelBleDailyLogsPresenter(this, PixelBleDailyLogsModel())
    }

    override fun getLayoutResId() = R.layout.daily_logs_fragment

    override fun getToolbar(): Toolbar = binding.toolbar

    override fun hasMenu(): Boolean {
        return true
    }

    override fun hideLoading() {
        loadDialog?.dismiss()
    }

    /**
     * Returning true means the back press is consumed, which happens while canBack is false.
     */
    fun onBackPressed(): Boolean = !canBack

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.daily_logs, menu)
        // In lite mode, both share and export are hidden.
        val isCurrentLite = BleApp.mmkv().decodeBool("is_current_lite")
        menu.findItem(R.id.menuShare).isVisible = !isCurrentLite
        menu.findItem(R.id.menuExport).isVisible = !isCurrentLite
    }

    override fun onDestroy() {
        ad?.destroy()
        super.onDestroy()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.menuExport -> {
                // Export runs only through this callback; share below goes through the same check.
                Utils.checkNetAndWarn(requireActivity()) {
                    exportOrShare(false)
                }
            }
            R.id.menuShare -> {
                Utils.checkNetAndWarn(requireActivity()) {
                    exportOrShare(true)
                }
            }
            else -> return super.onOptionsItemSelected(item)
        }
        return true
    }

    override fun onResume() {
        super.onResume()
        // This shows an ad that was created while the user was away, for example during a share.
        showAd()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val date = arguments?.getString("DATE") ?: ""
        binding.toolbar.subtitle = date
        loadDialog = LoadDialog(requireActivity())
        adapter = PixelBleLogListAdapter(requireContext())
        binding.lv.adapter = adapter
        // The first load has no filter. The button hides the keyboard and reloads the same date
        // with the typed text.
        presenter.load(date, null)
        binding.btnFilter.setOnClickListener {
            UiUtils.hideSoftInput(requireActivity())
            presenter.load(date, binding.etFilter.text?.toString())
        }
    }

    override fun showLoading() {
        loadDialog?.show()
    }

    override fun updateData(data: List<Logs>) {
        // Each presenter result replaces the whole list in the adapter.
        adapter?.refresh(data)
    }
}
