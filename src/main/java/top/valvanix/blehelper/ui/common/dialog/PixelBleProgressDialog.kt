/*
 * Wraps a NumberProgressBar from the dialog_progress layout in a dialog whose width is 85% of the
 * screen's shorter side, for example 918 px on a 1080 × 2340 display. Setters return the dialog
 * for chaining. The background colour and corner radius are kept in fields, so changing either one
 * rebuilds the whole background drawable from both.
 */
package top.valvanix.blehelper.ui.common.dialog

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

class PixelBleProgressDialog(activity: Activity) : BaseDialog<PixelBleProgressDialog>(activity, R.layout.dialog_progress) {
    val progressBar: NumberProgressBar = view.findViewById(R.id.progressBar)
    private var backColor = Color.WHITE

    private fun getColorStateList(normalColor: Int, pressedColor: Int): ColorStateList {
        val states = arrayOfNulls<IntArray>(2)
        states[0] = intArrayOf(android.R.attr.state_pressed)
        states[1] = intArrayOf()

        val colors = intArrayOf(pressedColor, normalColor)
        return ColorStateList(states, colors)
    }

    init {
        setSize((UiUtils.getDisplayScreenWidth().coerceAtMost(UiUtils.getDisplayScreenHeight()) * 0.85).toInt(), ViewGroup.LayoutParams.WRAP_CONTENT)
    }

    /**
     * Radius in pixels, 1 dp by default; it takes effect only when setBackgroundColor or
     * setCornerRadii runs, and until then the layout's own background stays.
     */
    private var cornerRadii = UiUtils.dp2px(1f)

    fun setBackgroundColor(@ColorInt backColor: Int): PixelBleProgressDialog {
        this.backColor = backColor
        view.background = SolidDrawableBuilder()
            .apply {
                setNormalColor(backColor)
                round(cornerRadii.toFloat())
            }
            .build()
        return this
    }

    fun setCornerRadii(cornerRadii: Int): PixelBleProgressDialog {
        this.cornerRadii = cornerRadii
        // Redraws with the stored colour, so calling this alone also applies a white background.
        setBackgroundColor(backColor)
        return this
    }

    fun setMax(max: Int): PixelBleProgressDialog {
        progressBar.setMax(max)
        return this
    }

    fun setProgress(progress: Int): PixelBleProgressDialog {
        progressBar.progress = progress
        return this
    }
}
