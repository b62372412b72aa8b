/*
 * Shows the log entries from LogMgrViewModel in a list, lets the user switch into a manage mode to
 * select, delete, export or share entries, and opens a per-date log screen on a normal tap. The
 * view model's LiveData drives the screen: manage-mode changes rebuild the options menu and slide
 * a bottom bar, loading toggles a dialog, and log changes refresh the adapter and menu. Export and
 * share first start loading an ad, then ask about timestamps; the ad is shown later by showAd,
 * which also runs on every resume. The ad fields and canBack are shared between the ad listener
 * callbacks, showAd and onBackPressed.
 */
package top.valvanix.blehelper.ui.log

import android.animation.ValueAnimator
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.animation.OvershootInterpolator
import android.widget.LinearLayout
import androidx.core.content.ContextCompat
import cn.wandersnail.commons.base.entity.d_2
import cn.wandersnail.commons.util.q0_2
import cn.wandersnail.commons.util.t0_2
import cn.wandersnail.internal.uicommon.dialog.LoadDialog
import cn.wandersnail.widget.dialog.h_2
import cn.wandersnail.widget.listview.a_2
import java.util.Random
import org.freesdk.easyads.SimpleAdListener
import org.freesdk.easyads.base.IAd
import org.freesdk.easyads.option.FullVideoAdOption
import org.freesdk.easyads.option.InterstitialAdOption
import top.valvanix.blehelper.BleApp
import top.valvanix.blehelper.R
import top.valvanix.blehelper.databinding.LogMgrActivityBinding
import top.valvanix.blehelper.model.AdHelper
import top.valvanix.blehelper.ui.BaseBindingActivity
import top.valvanix.blehelper.ui.common.activity.PixelBleDailyLogsActivity
import top.valvanix.blehelper.ui.common.dialog.LoadingDialog
import top.valvanix.blehelper.util.Utils

class LogMgrActivity : BaseBindingActivity<LogMgrViewModel, LogMgrActivityBinding>() {
    companion object {
        /**
         * Intent extra key under which the tapped entry's d() value is passed to
         * PixelBleDailyLogsActivity.
         */
        const val EXTRA_DATE = "DATE"
    }

    private var adapter: a_2<d_2<String>>? = null
    private var toggleAnimator: ValueAnimator? = null
    private val loadDialog by lazy {
        LoadDialog(this)
    }
    /**
     * Set to false by showAd while an ad is pending, so back presses are ignored; the ad callbacks
     * or the 3-second delayed task in showAd set it back to true.
     */
    private var canBack = true

    override fun getLayoutId(): Int {
        return R.layout.log_mgr_activity
    }

    override fun getViewModelClass(): Class<LogMgrViewModel> {
        return LogMgrViewModel::class.java
    }

    /**
     * Back first leaves manage mode and only finishes the screen when already in normal mode;
     * isManageMode must hold a non-null value, or the !! throws.
     */
    override fun onBackPressed() {
        if (!canBack) {
            return
        }
        if (viewModel.isManageMode.value!!) {
            viewModel.isManageMode.value = false
        } else {
            super.onBackPressed()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setSupportActionBar(binding.x)
        binding.viewModel = viewModel
        // Each manage-mode change rebuilds the menu, so the action title flips, and animates the
        // bottom bar in or out.
        viewModel.isManageMode.observe(this) {
            invalidateOptionsMenu()
            toggleManageView(viewModel.isManageMode.value!!)
        }
        loadDialog.hideText()
        viewModel.loading.observe(this) {
            if (it) {
                loadDialog.show()
            } else {
                loadDialog.dismiss()
            }
        }
        // The color filter of binding.t follows isSelectAll, switching between the orange and the
        // sub-text color.
        viewModel.isSelectAll.observe(this) {
            if (it) {
                binding.t.setColorFilter(
                    ContextCompat.getColor(this, R.color.colorPrimaryOrange)
                )
            } else {
                binding.t.setColorFilter(
                    ContextCompat.getColor(this, R.color.subTextColor)
                )
            }
        }
        adapter = LogMgrListAdapter(this, viewModel)
        // The menu action is visible only while the list is non-empty, so the menu is rebuilt on
        // every log change.
        viewModel.logs.observe(this) {
            adapter!!.refresh(it)
            invalidateOptionsMenu()
        }
        binding.w.adapter = adapter
        // The same tap selects in manage mode but navigates otherwise; position indexes
        // viewModel.logs, which is assumed to match the adapter's rows.
        binding.w.setOnItemClickListener { parent, view, position, id ->
            if (viewModel.isManageMode.value!!) {
                viewModel.onItemClickOnMgrMode(position)
            } else {
                val intent = Intent(this, PixelBleDailyLogsActivity::class.java)
                intent.putExtra(EXTRA_DATE, viewModel.logs.value!![position].d())
                Utils.startActivity(this, intent)
            }
        }
        binding.q.setOnClickListener {
            viewModel.deleteSelectedItems()
        }
        binding.t.setOnClickListener {
            viewModel.selectAllOrNot()
        }
        binding.u.setOnClickListener {
            // The network check runs first; the share path (true) starts only when at least one
            // item is selected, otherwise a no-selection message is raised.
            Utils.checkNetAndWarn(this) { _ ->
                if (viewModel.hasItemSelected()) {
                    exportOrShare(true)
                } else {
                    q0_2.x(R.string.no_item_selected)
                }
            }
        }
        binding.r.setOnClickListener {
            // Same flow as above but with false, which sends exportOrShare down the export branch.
            Utils.checkNetAndWarn(this) { _ ->
                if (viewModel.hasItemSelected()) {
                    exportOrShare(false)
                } else {
                    q0_2.x(R.string.no_item_selected)
                }
            }
        }
        binding.q.setColorFilter(Utils.getColorByAttrId(this, androidx.appcompat.R.attr.colorPrimary))
        binding.r.setColorFilter(Utils.getColorByAttrId(this, androidx.appcompat.R.attr.colorPrimary))
        // Sets the initial color before isSelectAll delivers a value.
        binding.t.setColorFilter(ContextCompat.getColor(this, R.color.subTextColor))
        binding.u.setColorFilter(Utils.getColorByAttrId(this, androidx.appcompat.R.attr.colorPrimary))
    }

    /**
     * The dialog cannot be cancelled, so the callback runs exactly once, with false from the first
     * button and true from the second.
     */
    private fun alertTimeStamp(function: (withStamp: Boolean) -> Unit) {
        h_2(this)
            .r("日志是否保留时间戳？")
            .w("去掉") {
                function(false)
            }.D("保留") {
                function(true)
            }
            .setCancelable(false)
            .show()
    }

    /**
     * The ad load starts before the timestamp dialog so it has time to get ready while the user
     * chooses. Only the export branch calls showAd right away; after sharing, a pending ad is
     * shown when showAd runs again, such as from onResume.
     */
    private fun exportOrShare(share: Boolean) {
        loadAd()
        if (share) {
            alertTimeStamp {
                viewModel.share(this, it)
            }
        } else {
            alertTimeStamp {
                viewModel.exportSelected(this, it)
                showAd()
            }
        }
    }

    /**
     * Entering manage mode animates the bottom margin from the negative offset up to 0, and
     * leaving goes back down. Listeners are removed from the previous animator first so its
     * updates no longer write the margin.
     */
    private fun toggleManageView(manage: Boolean) {
        toggleAnimator?.removeAllUpdateListeners()
        toggleAnimator = ValueAnimator.ofInt(
            if (manage) -t0_2.a(60F) else 0,
            if (manage) 0 else -t0_2.a(60F)
        )
        // Slides the bottom bar in or out by animating its bottom margin
        toggleAnimator?.addUpdateListener {
            val params = binding.v.layoutParams as? LinearLayout.LayoutParams
            params?.bottomMargin = it.animatedValue as Int
            binding.v.layoutParams = params
        }
        toggleAnimator?.duration = 200
        toggleAnimator?.interpolator = OvershootInterpolator(1F)
        toggleAnimator?.start()
    }

    /**
     * ad holds the loaded ad, loadingAd blocks parallel loads, and waitingShowAd marks a created
     * ad that showAd has not yet displayed.
     */
    private var ad: IAd? = null
    private var loadingAd = false
    private var waitingShowAd = false
    /**
     * Returns early when a ready ad exists or a load is in progress. Otherwise a coin flip picks
     * full video; for example, if the last full video was 5 minutes ago (300000 ms), the 600000 ms
     * gate fails and the interstitial branch is tried instead.
     */
    private fun loadAd() {
        val app = BleApp.instance
        val random = Random()
        if (app.canShowAd()) {
            if (ad != null && ad!!.isReady()) {
                return
            }
            if (loadingAd) {
                return
            }
            ad?.destroy()
            ad = null
            val showFullVideo = random.nextBoolean()
            val mmkv = BleApp.mmkv()
            val fullVideoAdLastShowingMillis =
                mmkv.decodeLong("full_video_ad_showing_millis")
            val diffOfFullVideoAdLastShowingMillis =
                System.currentTimeMillis() - fullVideoAdLastShowingMillis

            // Each ad type is shown at most once every 10 minutes
            if ((diffOfFullVideoAdLastShowingMillis > 600000L) && showFullVideo) {
                // With loadOnly set, this call only loads; display happens in showAd, which calls
                // show() on the ad stored by onCreate.
                val option = FullVideoAdOption().apply {
                    loadingMask = LoadingDialog(this@LogMgrActivity)
                    loadOnly = true
                    listener = object : SimpleAdListener() {
                        override fun onClose(ad: IAd) {
                            ad.destroy()
                            loadDialog.dismiss()
                            canBack = true
                            this@LogMgrActivity.ad = null
                        }

                        // Storing the ad and setting waitingShowAd is what lets the next showAd
                        // call display it.
                        override fun onCreate(ad: IAd) {
                            this@LogMgrActivity.ad = ad
                            waitingShowAd = true
                        }

                        override fun onLoadFail(ad: IAd?) {
                            ad?.destroy()
                            canBack = true
                            this@LogMgrActivity.ad = null
                            waitingShowAd = false
                            loadingAd = false
                        }

                        override fun onRenderFail(ad: IAd) {
                            loadDialog.dismiss()
                            loadingAd = false
                        }

                        override fun onRenderSuccess(ad: IAd) {
                            loadingAd = false
                        }

                        // Recording the show time here is what the 10-minute check above reads on
                        // the next load.
                        override fun onShow(ad: IAd) {
                            canBack = true
                            loadDialog.dismiss()
                            mmkv.encode(
                                "full_video_ad_showing_millis",
                                System.currentTimeMillis()
                            )
                        }
                    }
                }
                loadingAd = true
                AdHelper.showFullVideo(this, option)
                return
            }
            // Reached when the coin flip chose the interstitial or the full video was shown less
            // than 10 minutes ago; if this check also fails, nothing is loaded.
            val interAdLastShowingMillis =
                mmkv.decodeLong("inst_ad_showing_millis")
            val diffOfInterAdLastShowingMillis = System.currentTimeMillis() - interAdLastShowingMillis
            if (diffOfInterAdLastShowingMillis > 600000L) {
                val option = InterstitialAdOption().apply {
                    loadOnly = true
                    listener = object : SimpleAdListener() {
                        override fun onClose(ad: IAd) {
                            ad.destroy()
                            loadDialog.dismiss()
                            canBack = true
                            this@LogMgrActivity.ad = null
                        }

                        override fun onCreate(ad: IAd) {
                            this@LogMgrActivity.ad = ad
                            waitingShowAd = true
                        }

                        // On load failure the pending state is cleared, so showAd does nothing and
                        // a later loadAd may retry.
                        override fun onLoadFail(ad: IAd?) {
                            canBack = true
                            this@LogMgrActivity.ad = null
                            waitingShowAd = false
                            loadingAd = false
                        }

                        override fun onRenderFail(ad: IAd) {
                            loadDialog?.dismiss()
                            loadingAd = false
                        }

                        override fun onRenderSuccess(ad: IAd) {
                            loadingAd = false
                        }

                        override fun onShow(ad: IAd) {
                            canBack = true
                            loadDialog?.dismiss()
                            mmkv.encode(
                                "inst_ad_showing_millis",
                                System.currentTimeMillis()
                            )
                        }
                    }
                }
                loadingAd = true
                AdHelper.showInterstitial(this, option)
            }
        }
    }

    /**
     * Runs only once per created ad, since waitingShowAd is cleared at once. Back is blocked and
     * the load dialog shown while the ad is displayed, either right away or after polling.
     */
    private fun showAd() {
        if (waitingShowAd && ad != null) {
            waitingShowAd = false
            canBack = false
            loadDialog.show()
            if (ad == null || !ad!!.isReady()) {
                // Wait up to 3 seconds in the background for the ad to become ready
                BleApp.instance.executor.execute {
                    val start = System.currentTimeMillis()
                    // Polls every 50 ms for at most 3000 ms, about 60 checks, leaving the loop
                    // early once the ad reports ready.
                    while (true) {
                        if (System.currentTimeMillis() - start >= 3000) {
                            break
                        }
                        if (ad?.isReady() == true) {
                            break
                        }
                        Thread.sleep(50)
                    }
                    // Rechecks on the UI thread because the loop can end by timeout without the ad
                    // becoming ready; in that case nothing is shown.
                    runOnUiThread {
                        if (ad != null && ad!!.isReady()) {
                            ad?.show()
                        }
                    }
                }
            } else {
                ad?.show()
            }
            // Restores back navigation and closes the dialog after 3 seconds, whether or not the
            // ad ever showed.
            binding.w.postDelayed({
                canBack = true
                loadDialog.dismiss()
            }, 3000)
        }
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.single_item_menu, menu)
        val menuItem = menu?.findItem(R.id.menuAction)
        (menuItem ?: null)?.isVisible = (viewModel.logs.value?.isNotEmpty() ?: false)
        (menuItem ?: null)?.run {
            title = if (viewModel.isManageMode.value!!) {
                getString(R.string.cancel)
            } else {
                getString(R.string.manager)
            }
        }
        (menuItem ?: null)?.run {
            // Flipping isManageMode here triggers the observer in onCreate, which rebuilds this
            // menu and animates the bar.
            setOnMenuItemClickListener {
                viewModel.isManageMode.value = !viewModel.isManageMode.value!!
                true
            }
        }
        return super.onCreateOptionsMenu(menu)
    }

    override fun onDestroy() {
        // Releases any loaded ad that was never shown or closed.
        ad?.destroy()
        super.onDestroy()
    }

    override fun onResume() {
        super.onResume()
        // Shows an ad that was created while the user was away, for example during sharing.
        showAd()
    }

}
