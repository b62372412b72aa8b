// Stand-in for the maker's UI kit (cn.wandersnail.internal.uicommon.dialog), not served: a "loading" dialog.
package cn.wandersnail.internal.uicommon.dialog

import android.app.Activity
import android.app.Dialog
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

/**
 * A spinner with a short text under it, not cancelable unless setCancelable(true) is called.
 * Showing or dismissing while the activity is finishing does nothing.
 */
class LoadDialog(private val activity: Activity) {
    private val textView = TextView(activity)
    private val dialog = Dialog(activity)

    init {
        val density = activity.resources.displayMetrics.density
        val padding = (16 * density).toInt()
        val layout = LinearLayout(activity)
        layout.orientation = LinearLayout.VERTICAL
        layout.gravity = Gravity.CENTER
        layout.setPadding(padding, padding, padding, padding)
        layout.background = GradientDrawable().apply {
            setColor(Color.parseColor("#CC000000"))
            cornerRadius = 8 * density
        }
        layout.addView(ProgressBar(activity))
        textView.setTextColor(Color.WHITE)
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
        textView.text = "加载中..."
        textView.setPadding(0, padding / 2, 0, 0)
        layout.addView(textView)
        dialog.setContentView(layout)
        dialog.window?.setBackgroundDrawableResource(android.R.color.transparent)
        dialog.setCancelable(false)
    }

    fun setText(text: String) {
        textView.text = text
        textView.visibility = View.VISIBLE
    }

    fun hideText() {
        textView.visibility = View.GONE
    }

    fun setCancelable(cancelable: Boolean) {
        dialog.setCancelable(cancelable)
    }

    fun show() {
        if (!activity.isFinishing && !activity.isDestroyed && !dialog.isShowing) {
            dialog.show()
        }
    }

    fun dismiss() {
        if (dialog.isShowing && !activity.isDestroyed) {
            dialog.dismiss()
        }
    }
}
