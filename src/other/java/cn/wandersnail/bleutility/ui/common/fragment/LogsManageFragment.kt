/*
 * Shows the list of log dates and lets the user pick some to delete, share or export, with an
 * interstitial ad tied to the share and export paths. The presenter owns the list and the
 * selection state and calls back through the View methods to refresh the list, the menu, the
 * select-all tint and the manage panel. Any change to item count or manage mode is followed by
 * invalidateOptionsMenu so onCreateOptionsMenu can recompute the menu item. The flags
 * waitingAdShow, loadingInstlAd and canBack are shared between the share and export paths, the ad
 * callbacks and onBackPressed.
 */
package cn.wandersnail.bleutility.ui.common.fragment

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
import cn.wandersnail.ad.core.AdStateListener
import cn.wandersnail.ad.core.InstlAd
import cn.wandersnail.bleutility.MyApplication
import cn.wandersnail.bleutility.contract.LogsManageContract
import cn.wandersnail.bleutility.databinding.LogsManageFragmentBinding
import cn.wandersnail.bleutility.model.LogsManageModel
import cn.wandersnail.bleutility.model.SplashAdHelper
import cn.wandersnail.bleutility.mvp.BaseMvpFragment
import cn.wandersnail.bleutility.presenter.LogsManagePresenter
import cn.wandersnail.bleutility.ui.common.activity.DailyLogsActivity
import cn.wandersnail.bleutility.ui.common.adapter.LogsManageListAdapter
import cn.wandersnail.bleutility.util.Utils
import cn.wandersnail.commons.base.entity.CheckableItem
import cn.wandersnail.commons.util.ToastUtils
import cn.wandersnail.commons.util.UiUtils
import cn.wandersnail.internal.uicommon.dialog.LoadDialog
import cn.wandersnail.widget.dialog.DefaultAlertDialog
import cn.wandersnail.widget.listview.BaseListAdapter
import com.tencent.mmkv.MMKV
import top.valvanix.blehelper.R

class LogsManageFragment : BaseMvpFragment<LogsManageContract.View, LogsManageContract.Presenter, LogsManageFragmentBinding>(), LogsManageContract.View {
    /**
     * Created in onViewCreated; updateAdapterData uses a safe call, so data delivered before then
     * is dropped.
     */
    private var adapter: BaseListAdapter<CheckableItem<String>>? = null
    private var toggleAnimator: ValueAnimator? = null
    private var loadDialog: LoadDialog? = null
    private var instlAd: InstlAd? = null
    /**
     * True from the ad request until its loaded callback runs; this blocks a second request while
     * one is in flight.
     */
    private var loadingInstlAd = false
    /**
     * Set just before share or export; showInstlAd only requests an ad while this is true and
     * clears it once the request starts.
     */
    private var waitingAdShow = false
    /**
     * False while an ad is being requested; onBackPressed consumes presses until an ad callback
     * (show, dismiss, click or load failure) sets it back to true.
     */
    private var canBack = true

    override fun onResume() {
        super.onResume()
        showInstlAd()
    }

    private fun showInstlAd() {
        // Proceeds only if an ad is wanted, none is held and none is loading, so onResume and the
        // export path cannot both request one.
        if (!waitingAdShow || instlAd != null || loadingInstlAd) return
        canBack = false
        waitingAdShow = false
        loadingInstlAd = true
        SplashAdHelper.show(
            requireActivity(), true, true, false, 5000,
            {
                instlAd = it.ad
                loadingInstlAd = false
            },
            object : AdStateListener{
                override fun onShow() {
                    canBack = true
                }

                // Destroys the held ad but leaves instlAd set, so the guard above still sees an
                // ad.
                override fun onDismiss() {
                    canBack = true
                    instlAd?.destroy()
                }

                override fun onClicked() {
                    canBack = true
                }

                override fun onLoadFail() {
                    canBack = true
                }
            },
            MyApplication.instance.adProvider?.latestShowAdPlatform
        )
    }

    override fun onDestroy() {
        instlAd?.destroy()
        super.onDestroy()
    }

    override fun createPresenter(): LogsManageContract.Presenter {
        return LogsManagePresenter(this, LogsManageModel())
    }

    override fun getLayoutResId(): Int {
        return R.layout.logs_manage_fragment
    }

    override fun getToolbar(): Toolbar {
        return binding.h
    }

    override fun hasMenu(): Boolean {
        return true
    }

    override fun setNoRecordViewVisibility(visible: Boolean) {
        // After the visibility change the menu is refreshed, because the menu item's visibility
        // depends on the presenter's item count.
        binding.c.visibility = if (visible) {
            View.VISIBLE
        } else {
            View.GONE
        }
        activity?.invalidateOptionsMenu()
    }

    override fun updateAdapterData(data: List<CheckableItem<String>>) {
        adapter?.refresh(data)
        activity?.invalidateOptionsMenu()
    }

    override fun showLoading() {
        loadDialog?.show()
    }

    override fun hideLoading() {
        loadDialog?.dismiss()
    }

    override fun onSelectStateChange(allSelected: Boolean) {
        // Tint is subTextColor when every item is selected and the orange primary color otherwise;
        // onViewCreated sets the same subTextColor at start.
        binding.d.setColorFilter(
            ContextCompat.getColor(
                requireContext(),
                if (allSelected) {
                    R.color.subTextColor
                } else {
                    R.color.colorPrimaryOrange
                }
            )
        )
    }

    override fun showDeleteConfirmationPrompt() {
        DefaultAlertDialog(requireActivity())
            .setMessage(R.string.ensure_delete_selected_items)
            .setNegativeButton(R.string.cancel, null)
            .setPositiveButton(R.string.ok) { _ ->
                presenter.decidedSelectedItems()
            }
            .show()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.menuAction) {
            // Flips manage mode, then invalidates the menu so the title switches between cancel
            // and manager.
            presenter.isManageModeEnabled = !presenter.isManageModeEnabled
            activity?.invalidateOptionsMenu()
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        inflater.inflate(R.menu.single_item_menu, menu)
        menu.findItem(R.id.menuAction)?.apply {
            // Hidden when the presenter holds no items, so manage mode cannot be entered on an
            // empty list.
            isVisible = presenter.getItemSize() > 0
            setTitle(
                if (presenter.isManageModeEnabled) {
                    R.string.cancel
                } else {
                    R.string.manager
                }
            )
        }
    }

    override fun toggleManageView(show: Boolean) {
        // Detaches the previous animator's listener so an earlier run no longer writes the margin
        // while the new one does.
        toggleAnimator?.removeAllUpdateListeners()
        // Animates the bottom margin of f from -60dp to 0 to show and back to hide; on a screen
        // where 60dp is 120px, showing runs -120 to 0. The overshoot interpolator briefly moves
        // past the end value before settling.
        toggleAnimator = ValueAnimator.ofInt(if (show) -UiUtils.dp2px(60f) else 0, if (show) 0 else -UiUtils.dp2px(60f)).apply {
            addUpdateListener {
                // A safe cast, so if the parent is not a LinearLayout the params are null and are
                // assigned back unchanged.
                val params = binding.f.layoutParams as? LinearLayout.LayoutParams
                params?.bottomMargin = it.animatedValue as Int
                binding.f.layoutParams = params
            }
            duration = 200
            interpolator = OvershootInterpolator(1f)
            start()
        }
        activity?.invalidateOptionsMenu()
    }

    override fun navigation(date: String) {
        Utils.startActivity(requireActivity(), Intent(activity, DailyLogsActivity::class.java).apply {
            putExtra("DATE", date)
        })
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Built here, so showLoading and hideLoading do nothing before the view exists.
        loadDialog = LoadDialog(requireActivity()).also { it.hideText() }
        adapter = LogsManageListAdapter(requireContext(), presenter)
        binding.g.adapter = adapter
        binding.g.setOnItemClickListener { _, _, position, _ ->
            presenter.handleListItemClick(position)
        }
        // decodeBool gives false when the key is absent, so b and e stay visible unless the flag
        // was stored as true.
        val isLite = MMKV.defaultMMKV().decodeBool("is_current_lite")
        // INVISIBLE rather than GONE keeps the space of b and e in the layout.
        binding.b.visibility = if (isLite) View.INVISIBLE else View.VISIBLE
        binding.e.visibility = if (!isLite) View.VISIBLE else View.INVISIBLE
        binding.a.setOnClickListener {
            presenter.deleteSelectedItems()
        }
        binding.d.setOnClickListener {
            presenter.selectAllOrNot()
        }
        binding.e.setOnClickListener {
            // The network check comes first; the selection check and ad flow run only in its
            // callback.
            Utils.checkNetAndWarn(requireActivity()) {
                if (presenter.hasItemSelected()) {
                    showAd(true)
                } else {
                    ToastUtils.showShort(R.string.no_item_selected)
                }
            }
        }
        binding.b.setOnClickListener {
            Utils.checkNetAndWarn(requireActivity()) {
                if (presenter.hasItemSelected()) {
                    showAd(false)
                } else {
                    ToastUtils.showShort(R.string.no_item_selected)
                }
            }
        }
        binding.a.setColorFilter(Utils.getColorByAttrId(requireContext(), com.kwad.sdk.R.attr.colorPrimary))
        binding.b.setColorFilter(Utils.getColorByAttrId(requireContext(), com.kwad.sdk.R.attr.colorPrimary))
        binding.d.setColorFilter(ContextCompat.getColor(requireContext(), R.color.subTextColor))
        binding.e.setColorFilter(Utils.getColorByAttrId(requireContext(), com.kwad.sdk.R.attr.colorPrimary))
        // Called last, so the adapter and listeners are in place when the presenter delivers data.
        presenter.loadLogDates()
    }

    /**
     * The share path only sets waitingAdShow and leaves the request to onResume, while export
     * requests the ad at once before exporting; both pass the dialog's Boolean on to the
     * presenter.
     */
    private fun showAd(share: Boolean) {
        alertTimeStamp(
            if (share) {
                {
                    waitingAdShow = true
                    presenter.share(requireActivity(), it)
                }
            } else {
                {
                    waitingAdShow = true
                    showInstlAd()
                    presenter.exportSelected(requireActivity(), it)
                }
            }
        )
    }

    /**
     * The dialog cannot be cancelled, so callback always runs with false for the negative button
     * or true for the positive one.
     */
    private fun alertTimeStamp(callback: (Boolean) -> Unit) {
        DefaultAlertDialog(requireActivity())
            .setMessage("日志是否保留时间戳？")
            .setNegativeButton("去掉") {
                callback(false)
            }
            .setPositiveButton("保留") {
                callback(true)
            }
            .setCancelable(false)
            .show()
    }

    /**
     * Returns true to consume the press: always while an ad request is pending, and once to leave
     * manage mode; false lets the host handle back.
     */
    fun onBackPressed(): Boolean {
        if (!canBack) return true
        if (presenter.isManageModeEnabled) {
            presenter.isManageModeEnabled = false
            return true
        }
        return false
    }
}
