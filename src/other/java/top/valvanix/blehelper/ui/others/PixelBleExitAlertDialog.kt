/*
 * Shows an exit confirmation dialog with two buttons and tries to fill a container with a feed ad,
 * swapping between the container and the fallback view iv as the ad's state changes. Loading
 * starts in load-only mode when the dialog is built. The ad is displayed either in show() if it is
 * already ready, or in onRenderSuccess if the dialog is showing by then. Both buttons dismiss
 * before calling their listener, and destroy() releases the retained ad.
 */
package top.valvanix.blehelper.ui.others

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.activity.ComponentActivity
import cn.wandersnail.commons.util.t0_2
import cn.wandersnail.widget.dialog.b_2
import org.freesdk.easyads.SimpleAdListener
import org.freesdk.easyads.base.IAd
import org.freesdk.easyads.option.FeedAdOption
import top.valvanix.blehelper.AppResources
import top.valvanix.blehelper.model.AdHelper

/**
 * 退出提示对话框
 */
class PixelBleExitAlertDialog(private val activity: ComponentActivity) :
    b_2<PixelBleExitAlertDialog>(activity, AppResources.LayoutRes.exit_alert_dialog) {
    private val tvNegative: TextView = view.findViewById(AppResources.IdRes.tvNegative)
    private val tvPositive: TextView = view.findViewById(AppResources.IdRes.tvPositive)
    private val container: ViewGroup = view.findViewById(AppResources.IdRes.container)
    private val iv: View = view.findViewById(AppResources.IdRes.iv)
    /**
     * 88% of t0_2.g(); for example 1080 gives 950. The ad gets this width minus t0_2.a(8f).
     */
    private val width = (t0_2.g() * 0.88).toInt()
    private var feedAd: IAd? = null

    init {
        setSize(width, ViewGroup.LayoutParams.WRAP_CONTENT)
        // Installed in init so the negative button dismisses the dialog even if the caller never
        // sets a listener.
        setNegativeClickListener(null)
        loadAd()
    }

    private fun loadAd() {
        // Releases any earlier ad before a new load replaces it.
        feedAd?.destroy()
        AdHelper.showFeed(activity, container, FeedAdOption().apply {
            this.width = this@PixelBleExitAlertDialog.width - t0_2.a(8f)
            // Load-only with a 5000 ms timeout; display is deferred to onRenderSuccess or show().
            isLoadOnly = true
            loadTimeoutMillis = 5000L
            listener = object : SimpleAdListener() {
                override fun onCreate(ad: IAd) {
                    // Keeping the ad lets show(), onRenderSuccess and destroy() reach it.
                    feedAd = ad
                    container.visibility = View.VISIBLE
                    iv.visibility = View.INVISIBLE
                }

                override fun onLoadFail(ad: IAd?) {
                    // On failure, closing or dislike, the container is cleared and hidden, iv is
                    // shown again, and the ad is destroyed.
                    container.removeAllViews()
                    container.visibility = View.GONE
                    iv.visibility = View.VISIBLE
                    ad?.destroy()
                }

                override fun onShow(ad: IAd) {

                }

                override fun onClose(ad: IAd) {
                    container.removeAllViews()
                    container.visibility = View.GONE
                    iv.visibility = View.VISIBLE
                    ad.destroy()
                }

                override fun onRenderSuccess(ad: IAd) {
                    // Shows the ad only while the dialog is visible; otherwise show() displays it
                    // later if it is ready.
                    if (feedAd != null && feedAd?.isReady == true && isShowing) {
                        feedAd?.show()
                    }
                }

                override fun onDislike(ad: IAd, reason: String?) {
                    container.removeAllViews()
                    container.visibility = View.GONE
                    iv.visibility = View.VISIBLE
                    ad.destroy()
                }
            }
        })
    }

    fun destroy() {
        feedAd?.destroy()
    }

    fun setNegativeText(resId: Int) {
        tvNegative.setText(resId)
    }

    fun setPositiveText(resId: Int) {
        tvPositive.setText(resId)
    }

    fun setNegativeClickListener(listener: View.OnClickListener?) {
        tvNegative.setOnClickListener {
            // Dismissal runs before the caller's listener, so the listener sees a dismissed
            // dialog.
            dismiss()
            listener?.onClick(it)
        }
    }

    fun setPositiveClickListener(listener: View.OnClickListener?) {
        tvPositive.setOnClickListener {
            dismiss()
            listener?.onClick(it)
        }
    }

    override fun show(): PixelBleExitAlertDialog {
        // A ready ad is displayed before the dialog itself is shown.
        if (feedAd != null && feedAd?.isReady == true) {
            feedAd?.show()
        }
        return super.show()
    }
}
