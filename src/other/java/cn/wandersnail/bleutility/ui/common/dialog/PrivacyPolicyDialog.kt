/*
 * Shows the privacy-policy consent prompt as a non-cancelable, rounded white dialog 80% of the
 * screen wide. Two links open WebViewActivity with a title and a URL from AppConfigHelper.
 * setCallback wires Agree and Refuse to report true or false and then dismiss. show picks the tip
 * text, and whether the user-agreement link is shown, from whether a user-agreement URL is set,
 * then delegates to the base show.
 */
package cn.wandersnail.bleutility.ui.common.dialog

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import cn.wandersnail.bleutility.model.AppConfigHelper
import cn.wandersnail.bleutility.ui.common.activity.WebViewActivity
import cn.wandersnail.commons.helper.SolidDrawableBuilder
import cn.wandersnail.commons.util.UiUtils
import cn.wandersnail.widget.dialog.BaseDialog
import cn.wandersnail.widget.listener.RejectFastViewClickListener
import cn.wandersnail.widget.listener.RejectableViewClickCallback

import top.valvanix.blehelper.R

class PrivacyPolicyDialog(activity: Activity) : BaseDialog<PrivacyPolicyDialog>(activity, R.layout.privacy_policy_dialog) {
    /**
     * The layout must contain all five ids; a missing view yields null, which fails assignment to
     * these non-null TextView fields at construction.
     */
    private val tvPolicy: TextView = view.findViewById(R.id.tvPolicy)
    private val tvUserAgreement: TextView = view.findViewById(R.id.tvUserAgreement)
    private val btnAgree: TextView = view.findViewById(R.id.btnAgree)
    private val btnRefuse: TextView = view.findViewById(R.id.btnRefuse)
    private val tvTip: TextView = view.findViewById(R.id.tvTip)

    init {
        setSize((UiUtils.getDisplayScreenWidth() * 0.8).toInt(), ViewGroup.LayoutParams.WRAP_CONTENT)
        // Back presses and outside taps do not close the dialog, so leaving it relies on the
        // buttons that setCallback wires.
        setCancelable(false)
        val builder = SolidDrawableBuilder()
        builder.setNormalColor(Color.WHITE)
        builder.round(UiUtils.dp2pxF(18f))
        view.background = builder.build()

        // The 1000 passed here goes to RejectFastViewClickListener; onReject is empty, so rejected
        // clicks have no effect.
        tvPolicy.setOnClickListener(RejectFastViewClickListener(1000, object : RejectableViewClickCallback {
            override fun onAccept(view: View?) {
                val intent = Intent(activity, WebViewActivity::class.java)
                intent.putExtra("title", activity.getString(R.string.privacy_policy))
                intent.putExtra("url", AppConfigHelper.getPolicyUrl())
                activity.startActivity(intent)
            }

            override fun onReject(view: View?) {}
        }))
        tvUserAgreement.setOnClickListener(RejectFastViewClickListener(1000, object : RejectableViewClickCallback {
            override fun onAccept(view: View?) {
                val intent = Intent(activity, WebViewActivity::class.java)
                // The title is a fixed literal here, while the privacy-policy title comes from a
                // string resource.
                intent.putExtra("title", "用户协议")
                intent.putExtra("url", AppConfigHelper.getUserAgreementUrl())
                activity.startActivity(intent)
            }

            override fun onReject(view: View?) {}
        }))
    }

    /**
     * Until this is called, this class sets no click listener on Agree or Refuse. Calling it again
     * replaces both listeners.
     */
    fun setCallback(callback: (Boolean) -> Unit) {
        btnAgree.setOnClickListener {
            // The callback runs before dismiss, so it sees the dialog still showing.
            callback(true)
            dismiss()
        }
        btnRefuse.setOnClickListener {
            callback(false)
            dismiss()
        }
    }

    override fun show(): PrivacyPolicyDialog {
        val userAgreementUrl = AppConfigHelper.getUserAgreementUrl()
        // A null or an empty URL both take the shorter tip. The link is only ever made VISIBLE
        // here, never hidden, so in that case its visibility is whatever the layout set.
        if (!userAgreementUrl.isNullOrEmpty()) {
            tvTip.text = "请点击下方《隐私政策》和《用户协议》，请务必在仔细阅读后，返回点击“同意”按钮才能继续使用本应用。APP运行时会向您申请必要的系统权限，具体权限使用说明请查看《隐私政策》。\n本应用严格遵守合规要求，不会在用户不同意情况下收集任何个人信息。"
            tvUserAgreement.visibility = View.VISIBLE
        } else {
            tvTip.text = "请点击下方《隐私政策》，请务必在仔细阅读后，返回点击“同意”按钮才能继续使用本应用。APP运行时会向您申请必要的系统权限，具体权限使用说明请查看《隐私政策》。\n本应用严格遵守合规要求，不会在用户不同意情况下收集任何个人信息。"
        }
        return super.show() as PrivacyPolicyDialog
    }
}
