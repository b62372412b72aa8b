/*
 * A contact dialog with two actions. One copies a fixed email address to the clipboard and shows a
 * toast, leaving the dialog open. The other opens the feedback screen and then closes the dialog.
 */
package top.valvanix.blehelper.ui.mine

import android.app.Activity
import android.content.Intent
import android.view.ViewGroup

import cn.wandersnail.commons.util.ClipboardUtils
import cn.wandersnail.commons.util.ToastUtils
import cn.wandersnail.commons.util.UiUtils
import cn.wandersnail.widget.dialog.BaseDialog

import top.valvanix.blehelper.databinding.CustomerServiceDialogBinding
import top.valvanix.blehelper.ui.feedback.FeedbackActivity
import top.valvanix.blehelper.util.Utils

class PixelBleCustomerServiceDialog(
    activity: Activity,
    binding: CustomerServiceDialogBinding = CustomerServiceDialogBinding.inflate(activity.layoutInflater)
) : BaseDialog<PixelBleCustomerServiceDialog>(activity, binding.root) {

    init {
        // The width is 80% of the screen, so a 1080 px wide screen gives an 864 px dialog.
        setSize((UiUtils.getScreenWidth() * 0.8).toInt(), ViewGroup.LayoutParams.WRAP_CONTENT)
        binding.btnEmail.setOnClickListener {
            ClipboardUtils.copy(activity, "邮箱", "service@mail.example")
            ToastUtils.show("联系邮箱已复制到剪贴板")
        }
        binding.btnFeedback.setOnClickListener {
            Utils.startActivity(activity, Intent(activity, FeedbackActivity::class.java))
            dismiss()
        }
    }
}
