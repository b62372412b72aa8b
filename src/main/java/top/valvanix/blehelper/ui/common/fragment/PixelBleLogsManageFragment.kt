/*
 * Shows the stored log dates as a checkable list where the user can open a day or select, delete,
 * export and share entries, and it loads an ad around export and share. The fragment is the view
 * half of an MVP pair: onViewCreated routes list and button clicks to the presenter and asks it to
 * load dates, and the presenter redraws the screen through the contract methods below. Manage mode
 * is kept in the presenter, and every view update calls invalidateOptionsMenu so the menu rebuilds
 * from that state. loadAd, the ad listener callbacks, showAd and onBackPressed share the ad
 * fields.
 */
package top.valvanix.blehelper.ui.common.fragment

import android.animation.ValueAnimator
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.animation.OvershootInterpolator
import android.widget.LinearLayout

import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat

import cn.wandersnail.commons.base.entity.CheckableItem
import cn.wandersnail.commons.util.ToastUtils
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
import top.valvanix.blehelper.contract.LogsManageContract
import top.valvanix.blehelper.databinding.LogsManageFragmentBinding
import top.valvanix.blehelper.model.AdHelper
import top.valvanix.blehelper.model.PixelBleLogsManageModel
import top.valvanix.blehelper.mvp.PixelBleBaseMvpFragment
import top.valvanix.blehelper.presenter.PixelBleLogsManagePresenter
import top.valvanix.blehelper.ui.common.activity.PixelBleDailyLogsActivity
import top.valvanix.blehelper.ui.common.adapter.PixelBleLogsManageListAdapter
import top.valvanix.blehelper.ui.common.dialog.LoadingDialog
import top.valvanix.blehelper.util.Utils

class PixelBleLogsManageFragment : PixelBleBaseMvpFragment<LogsManageContract.View,
        LogsManageContract.Presenter, LogsManageFragmentBinding>(), LogsManageContract.View {
    /**
     * Progress dialog used by showLoading and hideLoading and also by the ad flow; it stays null
     * until onViewCreated, so every use goes through a safe call.
     */
    private var loadDialog: LoadDialog? = null
    override fun createPresenter(): LogsManageContract.Presenter {
        // A new model is created with each presenter, and this fragment is passed in as the view
        // it calls back.
        return PixelBleLogsManagePresenter(this, PixelBleLogsManageModel())
    }

    override fun getLayoutResId(): Int {
        return R.layout.logs_manage_fragment
    }

    override fun getToolbar(): Toolbar {
        return binding.toolbar
    }

    override fun hasMenu(): Boolean {
        return true
    }

    private var adapter: BaseListAdapter<CheckableItem<String>>? = null
    private var toggleAnimator: ValueAnimator? = null
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        loadDialog = LoadDialog(requireActivity())
        loadDialog?.hideText()
        // The adapter is also given the presenter directly, not only through this view.
        adapter = PixelBleLogsManageListAdapter(requireContext(), presenter)
        binding.listView.setAdapter(adapter)
        // Only the clicked position is passed on, and the presenter decides what the click does.
        binding.listView.setOnItemClickListener { adapterView, view1, position, l ->
            presenter.handleListItemClick(position)
        }
        // MMKV's decodeBool returns false for a missing key, so export and share show unless the
        // flag was stored as true; INVISIBLE keeps their space, so the other buttons don't move.
        val isCurrentLite = BleApp.mmkv().decodeBool("is_current_lite")
        binding.ivExport.visibility = if (isCurrentLite) View.INVISIBLE else View.VISIBLE
        binding.ivShare.visibility = if (isCurrentLite) View.INVISIBLE else View.VISIBLE
        binding.ivDelete.setOnClickListener {
            presenter.deleteSelectedItems()
        }
        binding.ivSelectAll.setOnClickListener {
            presenter.selectAllOrNot()
        }
        binding.ivShare.setOnClickListener {
            // The network check runs first, and the selection check runs only inside its callback.
            Utils.checkNetAndWarn(requireActivity()) {
                if (presenter.hasItemSelected()) {
                    exportOrShare(true)
                } else {
                    ToastUtils.showShort(R.string.no_item_selected)
                }
            }
        }
        binding.ivExport.setOnClickListener {
            Utils.checkNetAndWarn(requireActivity()) {
                if (presenter.hasItemSelected()) {
                    exportOrShare(false)
                } else {
                    ToastUtils.showShort(R.string.no_item_selected)
                }
            }
        }
        binding.ivDelete.setColorFilter(
            Utils.getColorByAttrId(
                requireContext(),
                R.attr.colorPrimary
            )
        )
        binding.ivExport.setColorFilter(
            Utils.getColorByAttrId(
                requireContext(),
                R.attr.colorPrimary
            )
        )
        // Select-all starts grey; onSelectStateChange turns it orange once every item is selected.
        binding.ivSelectAll.setColorFilter(
            ContextCompat.getColor(
                requireContext(),
                R.color.subTextColor
            )
        )
        binding.ivShare.setColorFilter(
            Utils.getColorByAttrId(
                requireContext(),
                R.attr.colorPrimary
            )
        )
        // Dates are loaded last, after the dialog, adapter and listeners exist, because the
        // presenter's callbacks use them.
        presenter.loadLogDates()
    }

    public override fun hideLoading() {
        loadDialog?.dismiss()
    }

    public override fun navigation(date: String) {
        val intent = Intent(activity, PixelBleDailyLogsActivity::class.java)
        intent.putExtra("DATE", date)
        Utils.startActivity(requireActivity(), intent)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.single_item_menu, menu)
        val menuItem = menu.findItem(R.id.menuAction)
        // The menu item is hidden while the list is empty, and its title shows the action that
        // toggles manage mode (cancel while on, manage while off).
        menuItem?.isVisible = presenter.getItemSize() > 0
        menuItem?.setTitle(
            if (presenter.isManageModeEnabled()) {
                R.string.cancel
            } else {
                R.string.manager
            }
        )
    }

    override fun onDestroy() {
        // The held ad, loaded or showing, is destroyed with the fragment.
        ad?.destroy()
        super.onDestroy()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.menuAction) {
            // The mode is flipped first, and the menu is then rebuilt so the title matches the new
            // state.
            presenter.setManageModeEnabled(!presenter.isManageModeEnabled())
            activity?.invalidateOptionsMenu()
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onResume() {
        super.onResume()
        // Each resume tries to show an ad that was loaded earlier and is still flagged as waiting;
        // share calls no showAd itself, so its ad can appear only here.
        showAd()
    }

    /**
     * Orange only when notAllSelected is false, i.e. all items are selected; otherwise grey.
     */
    override fun onSelectStateChange(notAllSelected: Boolean) {
        binding.ivSelectAll.setColorFilter(
            ContextCompat.getColor(
                requireContext(), if (!notAllSelected) R.color.colorPrimaryOrange
                else R.color.subTextColor
            )
        )
    }

    override fun setNoRecordViewVisibility(visible: Boolean) {
        binding.noRecordView.visibility = if (visible) View.VISIBLE else View.GONE
        activity?.invalidateOptionsMenu()
    }

    public override fun showDeleteConfirmationPrompt() {
        val dialog = DefaultAlertDialog(requireActivity())
            .setMessage(R.string.ensure_delete_selected_items)
            .setNegativeButton(R.string.cancel, null)
            .setPositiveButton(R.string.ok) { presenter.decidedSelectedItems() }
        dialog.show()
    }

    public override fun showLoading() {
        loadDialog?.show()
    }

    override fun toggleManageView(show: Boolean) {
        // The old animator's listeners are removed so it stops writing margins when a new
        // animation starts.
        toggleAnimator?.removeAllUpdateListeners()
        // The bottom margin slides the bar in or out; with 60dp equal to 120px, show animates -120
        // to 0 and hide animates 0 to -120.
        toggleAnimator =
            ValueAnimator.ofInt(
                if (show) -UiUtils.dp2px(60f) else 0,
                if (show) 0 else -UiUtils.dp2px(60f)
            )
        toggleAnimator?.addUpdateListener { animation ->
            val btnLayoutParams = binding.layoutManage.layoutParams as? LinearLayout.LayoutParams
            btnLayoutParams?.bottomMargin = animation.animatedValue as Int
            binding.layoutManage.layoutParams = btnLayoutParams
        }
        toggleAnimator?.duration = 200
        // Tension 1 lets the margin pass its target slightly before settling.
        toggleAnimator?.interpolator = OvershootInterpolator(1f)
        toggleAnimator?.start()
        activity?.invalidateOptionsMenu()
    }

    override fun updateAdapterData(list: MutableList<CheckableItem<String>>) {
        adapter?.refresh(list)
        activity?.invalidateOptionsMenu()
    }

    /**
     * Ad created by the last load; showAd reads it and the listeners clear it on close or failure.
     */
    private var ad: IAd? = null
    /**
     * Set by onCreate once an ad exists, and cleared when showAd starts showing it or the load
     * fails.
     */
    private var waitingShowAd: Boolean = false
    /**
     * Set just before a load starts, and cleared on render success, render failure or load
     * failure, so loads don't overlap.
     */
    private var loadingAd = false
    /**
     * False while showAd waits for or shows an ad; onBackPressed then swallows back presses.
     */
    private var canBack: Boolean = true
    /**
     * Loads one ad without showing it, if the app allows ads and none is ready or loading; a
     * stale, unready ad is destroyed first.
     */
    private fun loadAd() {
        if (BleApp.instance.canShowAd()) {
            if (ad?.isReady() == true || loadingAd) return
            ad?.destroy()
            ad = null

            fun showFull() {
                // With loadOnly set, the listener stores the created ad and showAd displays it
                // later.
                AdHelper.showFullVideo(requireActivity(), FullVideoAdOption().also {
                    it.loadingMask = LoadingDialog(requireActivity())
                    it.loadOnly = true
                    it.listener = object : SimpleAdListener() {
                        // After closing, the ad is dropped so the next loadAd builds a new one.
                        override fun onClose(ad: IAd) {
                            ad.destroy()
                            loadDialog?.dismiss()
                            canBack = true
                            this@PixelBleLogsManageFragment.ad = null
                        }

                        override fun onCreate(ad: IAd) {
                            this@PixelBleLogsManageFragment.ad = ad
                            waitingShowAd = true
                        }

                        // Every flag is reset so a later loadAd can try again.
                        override fun onLoadFail(ad: IAd?) {
                            ad?.destroy()
                            canBack = true
                            this@PixelBleLogsManageFragment.ad = null
                            waitingShowAd = false
                            loadingAd = false
                        }

                        override fun onRenderSuccess(ad: IAd) {
                            loadingAd = false
                        }


                        override fun onRenderFail(ad: IAd) {
                            loadDialog?.dismiss()
                            loadingAd = false
                        }

                        // The show time is stored under the key that loadAd checks, which starts
                        // the 10-minute wait.
                        override fun onShow(ad: IAd) {
                            canBack = true
                            loadDialog?.dismiss()
                            BleApp.mmkv()
                                .encode("full_video_ad_showing_millis", System.currentTimeMillis())
                        }


                    }
                })
            }

            fun showInsert() {
                // Same flow as the full-screen video but without a loading mask, and with its own
                // timestamp key.
                AdHelper.showInterstitial(requireActivity(), InterstitialAdOption().also {
                    it.loadOnly = true
                    it.listener = object : SimpleAdListener() {
                        override fun onClose(ad: IAd) {
                            ad.destroy()
                            loadDialog?.dismiss()
                            canBack = true
                            this@PixelBleLogsManageFragment.ad = null
                        }


                        override fun onCreate(ad: IAd) {
                            this@PixelBleLogsManageFragment.ad = ad
                            waitingShowAd = true
                        }

                        override fun onLoadFail(ad: IAd?) {
                            ad?.destroy()
                            canBack = true
                            this@PixelBleLogsManageFragment.ad = null
                            waitingShowAd = false
                            loadingAd = false
                        }

                        override fun onRenderSuccess(ad: IAd) {
                            loadingAd = false
                        }


                        override fun onRenderFail(ad: IAd) {
                            loadDialog?.dismiss()
                            loadingAd = false
                        }

                        override fun onShow(ad: IAd) {
                            canBack = true
                            loadDialog?.dismiss()
                            BleApp.mmkv()
                                .encode("inst_ad_showing_millis", System.currentTimeMillis())
                        }


                    }
                })
            }
            // A coin flip picks the preferred type. For example, if the flip gives full video but
            // it was shown 300000 ms ago, the first test fails and an interstitial loads only if
            // its own gap is over 600000 ms; a missing key decodes to 0, so the first run always
            // passes.
            val isFullVideo = Random().nextBoolean()
            val kv = BleApp.mmkv()
            // each ad type is shown at most once every 10 minutes
            val fullVideoShowingMillis = kv.decodeLong("full_video_ad_showing_millis")
            if (System.currentTimeMillis() - fullVideoShowingMillis > 600000L
                && isFullVideo
            ) {
                loadingAd = true
                showFull()
            } else {
                val instAdShowingMillis = kv.decodeLong("inst_ad_showing_millis")
                if (System.currentTimeMillis() - instAdShowingMillis > 600000L) {
                    loadingAd = true
                    showInsert()
                }
            }
        }
    }

    /**
     * Shows the waiting ad once; the flag is cleared up front, so later resumes don't show it
     * again.
     */
    private fun showAd() {
        if (waitingShowAd) {
            if (ad != null) {
                waitingShowAd = false
                // Back is blocked and the dialog shown while the ad is pending; the delayed post
                // below undoes both after 3 s, whether or not the ad appeared.
                canBack = false
                loadDialog?.show()
                if (ad?.isReady() == true) {
                    ad?.show()
                } else {
                    // wait up to 3 seconds for the ad to become ready
                    BleApp.instance.executor.execute {
                        val millis = System.currentTimeMillis()
                        while (System.currentTimeMillis() - millis < 3000) {
                            if (ad?.isReady() == true) {
                                break
                            }
                            Thread.sleep(50L)
                        }
                        activity?.runOnUiThread {
                            ad?.takeIf { it.isReady() }?.show()
                        }
                    }
                }
                binding.listView.postDelayed({
                    canBack = true
                    loadDialog?.dismiss()
                }, 3000)
            }
        }
    }

    /**
     * Returns true when the press is consumed: first while an ad is pending, then to leave manage
     * mode; false lets the caller handle back normally.
     */
    fun onBackPressed(): Boolean {
        if (!canBack) return true
        if (presenter.isManageModeEnabled()) {
            presenter.setManageModeEnabled(false)
            return true
        }
        return false
    }

    private fun exportOrShare(share: Boolean) {
        // Ad loading starts before the timestamp prompt, so the ad can load while the user
        // decides.
        loadAd()
        if (share) {
            alertTimeStamp {
                presenter.share(requireActivity(), it)
            }
        } else {
            alertTimeStamp {
                presenter.exportSelected(requireActivity(), it)
                // For export, showAd runs right after the export call, inside the dialog callback.
                showAd()
            }
        }
    }

    /**
     * Asks whether exported logs keep their timestamps; the positive button passes true and the
     * negative passes false, and because the dialog can't be cancelled, only a button press closes
     * it.
     */
    private fun alertTimeStamp(function: (Boolean) -> Unit) {
        DefaultAlertDialog(requireActivity())
            .setMessage("日志是否保留时间戳？")
            .setNegativeButton("去掉") {
                function.invoke(false)
            }
            .setPositiveButton("保留") {
                function.invoke(true)
            }
            .setCancelable(false).show()
    }
}
