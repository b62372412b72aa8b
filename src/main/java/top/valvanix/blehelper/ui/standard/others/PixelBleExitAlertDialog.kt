/*
 * Shows an exit confirmation dialog at 84% of the screen width, with two text buttons that each
 * dismiss the dialog before calling the caller's listener. While it is being built, it starts
 * loading a feed ad into its container in load-only mode. The ad listener stores the loaded ad,
 * then hides the container and destroys the ad on close, dislike or load failure. show() displays
 * the ad only when one is stored and ready, and destroy() releases it.
 */
package top.valvanix.blehelper.ui.standard.others

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.activity.ComponentActivity
import cn.wandersnail.commons.util.UiUtils
import cn.wandersnail.widget.dialog.BaseDialog
import org.freesdk.easyads.SimpleAdListener
import org.freesdk.easyads.base.IAd
import org.freesdk.easyads.option.FeedAdOption
import top.valvanix.blehelper.R
import top.valvanix.blehelper.model.AdHelper

class PixelBleExitAlertDialog(private val activity: ComponentActivity): BaseDialog<PixelBleExitAlertDialog>(activity, R.layout.exit_alert_dialog) {
    private val tvNegative: TextView = view.findViewById(R.id.tvNegative)
    private val tvPositive: TextView = view.findViewById(R.id.tvPositive)
    private val container: ViewGroup = view.findViewById(R.id.container)
    /**
     * For example, a 1080-pixel-wide screen gives 1080 * 0.84 = 907.2, truncated to 907.
     */
    private val width: Int = (UiUtils.getDisplayScreenWidth() * 0.84).toInt()
    private var feedAd: IAd? = null
    
    init {
        setSize(width, ViewGroup.LayoutParams.WRAP_CONTENT)
        // Installs a dismiss-only handler so the negative button closes the dialog even if no
        // listener is ever set.
        setNegativeClickListener(null)
        loadAd()
    }

    private fun loadAd() {
        // Releases any earlier ad before requesting a new one.
        feedAd?.destroy()
        val option = FeedAdOption().apply {
            // The ad is 8dp narrower than the dialog; it is only loaded here, not shown, and the
            // load gives up after 5000 ms.
            setWidth(width - UiUtils.dp2px(8F))
            setLoadOnly(true)
            setLoadTimeoutMillis(5000L)
            setListener(object : SimpleAdListener() {

                override fun onCreate(ad: IAd) {
                    // show() depends on this assignment; until it happens the dialog opens without
                    // an ad.
                    feedAd = ad
                    container.visibility = View.VISIBLE
                }

                override fun onShow(ad: IAd) {

                }

                override fun onClose(ad: IAd) {
                    container.removeAllViews()
                    container.visibility = View.GONE
                    ad.destroy()
                }

                override fun onDislike(ad: IAd, message: String?) {
                    container.removeAllViews()
                    container.visibility = View.GONE
                    ad.destroy()
                }

                override fun onLoadFail(ad: IAd?) {
                    container.removeAllViews()
                    container.visibility = View.GONE
                    ad?.destroy()
                }
            })
        }
        AdHelper.showFeed(activity, container, option)
    }

    fun destroy() {
        feedAd?.destroy()
    }

    override fun show(): PixelBleExitAlertDialog {
        // Both conditions are needed: a stored ad may still be loading and not ready to display.
        if (feedAd != null && feedAd!!.isReady) {
            feedAd?.show()
        }
        return super.show()
    }

    fun setNegativeClickListener(listener: View.OnClickListener?) {
        // Dismisses first, then passes the clicked view to the listener, if any.
        tvNegative.setOnClickListener {
            dismiss()
            listener?.onClick(it)
        }
    }

    fun setNegativeText(resId: Int) {
        tvNegative.setText(resId)
    }

    fun setPositiveClickListener(listener: View.OnClickListener?) {
        tvPositive.setOnClickListener {
            dismiss()
            listener?.onClick(it)
        }
    }

    fun setPositiveText(resId: Int) {
        tvPositive.setText(resId)
    }

}
