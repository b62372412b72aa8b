/*
 * Confirmation dialog sized to 84% of the screen width, with two text buttons and a container that
 * can hold a native ad. Construction finds the views, sets the size, installs a negative button
 * that only dismisses, and starts loading the ad. The ad may arrive before or after the dialog is
 * shown. onCached inserts it if the dialog is already showing, and otherwise show() inserts the
 * cached view. Both paths insert only into an empty container, so the ad is added at most once.
 * destroy releases the loaded ad.
 */
package cn.wandersnail.bleutility.ui.standard.others

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.annotation.StringRes
import cn.wandersnail.ad.core.NativeAd
import cn.wandersnail.bleutility.MyApplication
import cn.wandersnail.bleutility.model.SplashAdHelper
import cn.wandersnail.commons.util.UiUtils
import cn.wandersnail.widget.dialog.BaseDialog
import top.valvanix.blehelper.R

class ExitAlertDialog(activity: Activity) : BaseDialog<ExitAlertDialog>(activity, R.layout.exit_alert_dialog) {
    private val tvNegative: TextView
    private val tvPositive: TextView
    private val container: ViewGroup
    private var adView: View? = null
    private var nativeAd: NativeAd? = null
    /**
     * Any earlier ad is destroyed before a new load. The ad width is the dialog width minus 8dp;
     * for example, on a 1080px screen at density 3 it is 907 - 24 = 883px.
     */
    private fun loadAd() {
        if (nativeAd != null) {
            nativeAd!!.destroy()
        }
        val context = activity
        val width = (UiUtils.getDisplayScreenWidth() * 0.84).toInt() - UiUtils.dp2px(8f)
        val listener: NativeAd.Listener = object : NativeAd.Listener {
            override fun onLoad(list: List<NativeAd.Ad>) {

            }

            override fun onCached(adView: View) {
                this@ExitAlertDialog.adView = adView
                container.visibility = View.VISIBLE
                // Checking that the container is empty stops the ad from being added a second time
                // after show() already placed it.
                if (isShowing && container.childCount <= 0) {
                    nativeAd?.show(container, adView)
                }
            }

            override fun onShow(adView: View) {

            }

            override fun onClicked(adView: View) {
                // Clicking, closing or failing all hide the container, but it keeps its place in
                // the layout.
                container.visibility = View.INVISIBLE
            }

            override fun onClosed(adView: View) {
                container.visibility = View.INVISIBLE
            }

            override fun onFail() {
                container.visibility = View.INVISIBLE
            }
        }
        val adUtils = MyApplication.instance.adProvider
        SplashAdHelper.loadNativeAd(
            context, width, false, 1, 5000,
            { t -> nativeAd = t.ad }, listener, adUtils?.getLatestShowAdPlatform()
        )
    }

    fun destroy() {
        if (nativeAd != null) {
            nativeAd!!.destroy()
        }
    }

    fun setNegativeClickListener(listener: View.OnClickListener?) {
        // The dialog is dismissed before the caller's listener runs, and a null listener just
        // dismisses it.
        tvNegative.setOnClickListener { v ->
            dismiss()
            listener?.onClick(v)
        }
    }

    fun setNegativeText(@StringRes textResId: Int) {
        tvNegative.setText(textResId)
    }

    fun setPositiveClickListener(listener: View.OnClickListener?) {
        tvPositive.setOnClickListener { v ->
            dismiss()
            listener?.onClick(v)
        }
    }

    fun setPositiveText(@StringRes textResId: Int) {
        tvPositive.setText(textResId)
    }

    init {
        tvNegative = view.findViewById(R.id.tvNegative)
        tvPositive = view.findViewById(R.id.tvPositive)
        container = view.findViewById(R.id.container)
        setSize((UiUtils.getDisplayScreenWidth() * 0.84).toInt(), ViewGroup.LayoutParams.WRAP_CONTENT)
        setNegativeClickListener(null)
        loadAd()
    }

    override fun show(): ExitAlertDialog {
        if (adView != null && container.childCount <= 0) {
            nativeAd?.show(container, adView!!)
        }
        return super.show()
    }
}
