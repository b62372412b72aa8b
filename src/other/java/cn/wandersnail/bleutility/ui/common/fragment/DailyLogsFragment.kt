/*
 * Shows one day's log entries, chosen by the DATE argument, in a list that can be filtered by
 * search text, shared or exported. Loading goes through the presenter, which reports back through
 * updateData, showLoading and hideLoading. Share and export first go through a network check and a
 * timestamp prompt, and then request an interstitial ad. While that ad request is pending,
 * onBackPressed reports back navigation as blocked.
 */
package cn.wandersnail.bleutility.ui.common.fragment

import android.os.Bundle
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import androidx.appcompat.widget.Toolbar
import cn.wandersnail.ad.core.AdStateListener
import cn.wandersnail.ad.core.InstlAd
import cn.wandersnail.bleutility.MyApplication
import cn.wandersnail.bleutility.contract.DailyLogsContract
import cn.wandersnail.bleutility.data.local.entity.Logs
import cn.wandersnail.bleutility.databinding.DailyLogsFragmentBinding
import cn.wandersnail.bleutility.model.DailyLogsModel
import cn.wandersnail.bleutility.model.SplashAdHelper
import cn.wandersnail.bleutility.mvp.BaseMvpFragment
import cn.wandersnail.bleutility.presenter.DailyLogsPresenter
import cn.wandersnail.bleutility.ui.common.adapter.LogListAdapter
import cn.wandersnail.bleutility.util.Utils
import cn.wandersnail.commons.util.UiUtils
import cn.wandersnail.internal.uicommon.dialog.LoadDialog
import cn.wandersnail.widget.dialog.DefaultAlertDialog
import cn.wandersnail.widget.listview.BaseListAdapter
import com.tencent.mmkv.MMKV
import top.valvanix.blehelper.R

class DailyLogsFragment : BaseMvpFragment<DailyLogsContract.View, DailyLogsContract.Presenter, DailyLogsFragmentBinding>(), DailyLogsContract.View {
    private var adapter: BaseListAdapter<Logs>? = null
    private var loadDialog: LoadDialog? = null
    /**
     * Set false when an ad request starts, and set true again when the ad shows, fails to load, is
     * clicked or is dismissed.
     */
    private var canBack = true
    private var instlAd: InstlAd? = null
    /**
     * Stops a second request from starting before the first callback has assigned instlAd.
     */
    private var loadingInstlAd = false
    /**
     * Set by share or export, and cleared by showInstlAd, so each action starts at most one
     * request.
     */
    private var waitingAdShow = false
    override fun onResume() {
        super.onResume()
        // Picks up a pending request when the fragment resumes, for example one left by share.
        showInstlAd()
    }

    override fun onDestroy() {
        instlAd?.destroy()
        super.onDestroy()
    }

    private fun showInstlAd() {
        // All three must hold: an ad is wanted, none has been stored yet, and no request is in
        // flight. instlAd is not reset after dismissal, so later requests on this fragment are
        // skipped.
        if (waitingAdShow && instlAd == null && !loadingInstlAd) {
            canBack = false
            waitingAdShow = false
            loadingInstlAd = true
            SplashAdHelper.showAdWithTimeout(requireActivity(), true, true, false, 5000, {
                // Stores the returned ad so that onDismiss and onDestroy can destroy it.
                instlAd = it.ad
                loadingInstlAd = false
            },
                    object : AdStateListener {
                        // Each outcome below re-enables back navigation.
                        override fun onClicked() {
                            canBack = true
                        }

                        override fun onDismiss() {
                            canBack = true
                            instlAd?.destroy()
                        }

                        override fun onLoadFail() {
                            canBack = true
                        }

                        override fun onShow() {
                            canBack = true
                        }
                    }, MyApplication.instance.adProvider?.latestShowAdPlatform)
        }
    }

    override fun createPresenter(): DailyLogsContract.Presenter {
        return DailyLogsPresenter(this, DailyLogsModel())
    }

    override fun getLayoutResId(): Int {
        return R.layout.daily_logs_fragment
    }

    override fun hasMenu() = true

    override fun getToolbar(): Toolbar = binding.toolbar

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Without a DATE argument, the empty fallback is shown as the subtitle and passed to load.
        val date = arguments?.getString("DATE") ?: ""
        binding.toolbar.subtitle = date
        loadDialog = LoadDialog(requireActivity())
        adapter = LogListAdapter(requireContext())
        binding.listView.adapter = adapter
        // The first load has no filter. The search button reloads the same date with the typed
        // text.
        presenter.load(date, null)
        binding.btnSearch.setOnClickListener { 
            UiUtils.hideSoftInput(requireActivity())
            presenter.load(date, binding.etSearch.text?.toString())
        }
    }

    override fun updateData(data: List<Logs>) {
        // adapter is null before onViewCreated, so earlier updates are dropped.
        adapter?.refresh(data)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.daily_logs, menu)
        // A missing is_current_lite key decodes as false, so share and export stay visible unless
        // the flag was stored as true.
        val isLiteVersion = MMKV.defaultMMKV().decodeBool("is_current_lite")
        menu.findItem(R.id.menuShare).isVisible = !isLiteVersion
        menu.findItem(R.id.menuExport).isVisible = !isLiteVersion
    }

    /**
     * The dialog cannot be cancelled, so one of the two buttons always delivers the answer to
     * function.
     */
    private fun alertTimeStamp(function: (Boolean) -> Unit) {
        val dlg = DefaultAlertDialog(requireActivity())
        dlg.setMessage("日志是否保留时间戳？")
            .setNegativeButton("去掉") {
                function.invoke(false)
            }
            .setPositiveButton("保留") {
                function.invoke(true)
            }
            .setCancelable(false)
            .show()
    }
    
    private fun showAd(share: Boolean) {
        // Share only marks the ad as wanted, so onResume shows it later. Export requests it at
        // once and then hands the timestamp choice to the presenter.
        alertTimeStamp {
            if (share) {
                waitingAdShow = true
                presenter.share(requireContext(), it)
            } else {
                waitingAdShow = true
                showInstlAd()
                presenter.handleSelectResult(requireActivity(), it)
            }
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            R.id.menuShare -> {
                // The action runs inside the checkNetAndWarn callback, and true is returned at
                // once so the menu event is consumed.
                Utils.checkNetAndWarn(requireActivity()) {
                    showAd(true)
                }
                return true
            }

            R.id.menuExport -> {
                Utils.checkNetAndWarn(requireActivity()) {
                    showAd(false)
                }
                return true
            }
        }
        return super.onOptionsItemSelected(item)
    }

    override fun showLoading() {
        // With the null check, calls made before onViewCreated do nothing.
        loadDialog?.show()
    }

    override fun hideLoading() {
        loadDialog?.dismiss()
    }

    /** Returns true while the interstitial ad is pending, so back navigation is blocked. */
    fun onBackPressed() = !canBack
}
