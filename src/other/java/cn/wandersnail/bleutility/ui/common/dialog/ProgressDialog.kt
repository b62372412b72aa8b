/*
 * Shows a NumberProgressBar in a dialog 85% as wide as the shorter screen side, with setters that
 * return the dialog for chaining. Background color and corner radius share state. Each setter
 * rebuilds the solid background drawable from both stored values, so the two can be set in either
 * order.
 */
package cn.wandersnail.bleutility.ui.common.dialog

import android.app.Activity
import android.content.res.ColorStateList
import android.graphics.Color
import android.view.ViewGroup

import androidx.annotation.ColorInt

import cn.wandersnail.commons.helper.SolidDrawableBuilder
import cn.wandersnail.commons.util.UiUtils
import cn.wandersnail.widget.NumberProgressBar
import cn.wandersnail.widget.dialog.BaseDialog

import top.valvanix.blehelper.R

/**
 * 带进度条的对话框
 */
class ProgressDialog(activity: Activity) : BaseDialog<ProgressDialog>(activity, R.layout.dialog_progress) {
    private val progressBar: NumberProgressBar = view.findViewById(R.id.progressBar)
    /**
     * 对话框背景色
     */
    private var backColor = Color.WHITE
    /**
     * 四个角的弧度
     */
    private var cornerRadii: Int

    init {
        // Using the shorter side keeps the width the same in portrait and landscape; for example,
        // a 1080×2340 screen gives (1080 × 0.85) = 918px.
        val width = UiUtils.getDisplayScreenWidth().coerceAtMost(UiUtils.getDisplayScreenHeight())
        setSize((width * 0.85).toInt(), ViewGroup.LayoutParams.WRAP_CONTENT)
        // Only stores the radius; no background is built until a setter runs, so the layout's own
        // background shows until then.
        cornerRadii = UiUtils.dp2px(1f)
    }

    private fun getColorStateList(normalColor: Int, pressedColor: Int): ColorStateList {
        val states = arrayOf(intArrayOf(android.R.attr.state_pressed), intArrayOf())
        return ColorStateList(
            states, intArrayOf(
                pressedColor,
                normalColor
            )
        )
    }

    fun getProgressBar(): NumberProgressBar {
        return progressBar
    }

    fun setBackgroundColor(@ColorInt backColor: Int): ProgressDialog {
        this.backColor = backColor
        val builder = SolidDrawableBuilder()
        builder.setNormalColor(backColor)
        builder.round(cornerRadii.toFloat())
        view.background = builder.build()
        return this
    }

    fun setCornerRadii(cornerRadii: Int): ProgressDialog {
        this.cornerRadii = cornerRadii
        // Rebuilds the drawable with the stored color so the new radius takes effect at once.
        setBackgroundColor(this.backColor)
        return this
    }

    fun setMax(max: Int): ProgressDialog {
        progressBar.max = max
        return this
    }

    fun setProgress(progress: Int): ProgressDialog {
        progressBar.progress = progress
        return this
    }
}
