/*
 * Adapts a LoadDialog to the ILoadingDialog interface, passing show and dismiss straight through
 * to one dialog made for the given activity.
 */
package top.valvanix.blehelper.ui.common.dialog

import android.app.Activity

import cn.wandersnail.ad.core.ILoadingDialog
import cn.wandersnail.internal.uicommon.dialog.LoadDialog

class LoadingDialog(activity: Activity) : ILoadingDialog {
    private val dialog = LoadDialog(activity)

    override fun dismiss() {
        dialog.dismiss()
    }

    override fun show() {
        dialog.show()
    }
}
