/*
 * Builds a customer-service dialog from an inflated layout, sized to 80% of the screen width with
 * wrap-content height. One control copies a fixed contact email to the clipboard and confirms with
 * a toast. The other opens the feedback activity and then closes the dialog.
 */
package top.valvanix.blehelper.ui.standard.mine

import android.app.Activity
import android.content.Intent
import android.view.ViewGroup

import cn.wandersnail.commons.util.ClipBoardUtil
import cn.wandersnail.commons.util.ToastUtils
import cn.wandersnail.commons.util.UiUtils
import cn.wandersnail.widget.dialog.BaseDialog

import top.valvanix.blehelper.databinding.CustomerServiceDialogBinding
import top.valvanix.blehelper.ui.feedback.PixelBleFeedbackActivity
import top.valvanix.blehelper.util.Utils

class PixelBleCustomerServiceDialog(
    activity: Activity,
    binding: CustomerServiceDialogBinding = CustomerServiceDialogBinding.inflate(
        activity.layoutInflater
    )
) : BaseDialog<PixelBleCustomerServiceDialog>(activity, binding.root) {

    init {
        // For example, a 1080-pixel-wide screen gives a dialog 864 pixels wide.
        setSize((UiUtils.getDisplayScreenWidth() * 0.8).toInt(), ViewGroup.LayoutParams.WRAP_CONTENT)
        binding.tvCopyEmail.setOnClickListener {
            ClipBoardUtil.copyToClip(activity, "邮箱", "support@contact.example")
            ToastUtils.showShort("联系邮箱已复制到剪贴板")
        }
        binding.tvFeedback.setOnClickListener {
            Utils.startActivity(activity, Intent(activity, PixelBleFeedbackActivity::class.java))
            // Dismissing after the launch keeps the dialog from staying behind the feedback
            // screen.
            dismiss()
        }
    }
}
