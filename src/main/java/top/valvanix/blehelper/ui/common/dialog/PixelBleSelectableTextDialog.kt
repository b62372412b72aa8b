/*
 * Shows text in a selectable TextView inside one reusable AlertDialog, with a second button that
 * swaps in the timestamp-free version passed to show.
 */
package top.valvanix.blehelper.ui.common.dialog

import android.app.Activity
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.core.content.ContextCompat

import cn.wandersnail.commons.util.UiUtils

import top.valvanix.blehelper.R

class PixelBleSelectableTextDialog(
    activity: Activity
) {
    private var noTimestamp: String = ""
    private val tv = TextView(activity).also {
        it.setTextIsSelectable(true)
        it.setTextColor(ContextCompat.getColor(activity, R.color.textColor))
        val padding = UiUtils.dp2px(8f)
        it.setPadding(padding * 2, padding, padding , 0)
    }
    private val dialog = AlertDialog.Builder(activity)
        .setTitle(R.string.long_press_to_select_text)
        .setView(tv)
        .setPositiveButton(R.string.close, null)
        .setNegativeButton("去掉时间戳") { dialog, _ ->
            tv.text = noTimestamp
            // Any AlertDialog button dismisses the dialog, so it is shown again after 100 ms with
            // the swapped text; noTimestamp is read at click time, so it reflects the latest show
            // call.
            tv.postDelayed({
                (dialog as AlertDialog).show()
            }, 100)
        }
        .create()

    fun show(text: String, noTimestamp: String) {
        tv.text = text
        this.noTimestamp = noTimestamp
        dialog.show()
    }
}
