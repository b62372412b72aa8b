/*
 * A bottom-anchored dialog that cannot be cancelled and asks the user to agree to or refuse the
 * privacy policy. The constructor sizes and styles the dialog. It also wires the policy and
 * user-agreement links to open WebViewActivity, passing a title and a URL taken from
 * AppConfigHelper. Call setCallback before the user can tap a button, because the agree and refuse
 * buttons have no listeners until then. show picks the tip text and whether the agreement link is
 * visible, based on whether a user-agreement URL is available.
 */
package top.valvanix.blehelper.ui.common.dialog

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import cn.wandersnail.commons.helper.SolidDrawableBuilder
import cn.wandersnail.commons.util.UiUtils
import cn.wandersnail.widget.dialog.BaseDialog
import cn.wandersnail.widget.listener.RejectFastViewClickListener
import cn.wandersnail.widget.listener.RejectableViewClickCallback
import top.valvanix.blehelper.R
import top.valvanix.blehelper.model.AppConfigHelper
import top.valvanix.blehelper.ui.common.activity.WebViewActivity

class PrivacyPolicyDialog constructor(activity: Activity) : BaseDialog<PrivacyPolicyDialog>(activity, R.layout.privacy_policy_dialog) {

    private val tvPolicy: TextView = view.findViewById(R.id.tvPolicy)
    private val btnAgree: TextView = view.findViewById(R.id.btnAgree)
    private val btnRefuse: TextView = view.findViewById(R.id.btnRefuse)
    private val tvTip: TextView = view.findViewById(R.id.tvTip)
    private val tvUserAgreement: TextView = view.findViewById(R.id.tvUserAgreement)

    init {
        // The height follows the content while the width spans the screen.
        setSize(UiUtils.getDisplayScreenWidth(), ViewGroup.LayoutParams.WRAP_CONTENT)
        // Cancelable is off, so the user closes the dialog through the agree or refuse button.
        setCancelable(false)
        setGravity(Gravity.BOTTOM)
        setAnimation(R.style.DialogAnimFromBottom)
        val builder = SolidDrawableBuilder()
        builder.setNormalColor(Color.WHITE)
        // Gives the white background an 18 dp corner radius, converted to pixels.
        builder.round(UiUtils.dp2pxF(18f), UiUtils.dp2pxF(18f))
        view.background = builder.build()
        // The listener uses a 1000 ms window, so a second quick tap does not open the policy page
        // twice. Rejected fast clicks go to onReject, which does nothing.
        tvPolicy.setOnClickListener(RejectFastViewClickListener(1000, object : RejectableViewClickCallback {
            override fun onAccept(v: View?) {
                val intent = Intent(activity, WebViewActivity::class.java)
                intent.putExtra("title", activity.getString(R.string.privacy_policy))
                intent.putExtra("url", AppConfigHelper.getPolicyUrl())
                activity.startActivity(intent)
            }

            override fun onReject(v: View?) {

            }
        }))
        tvUserAgreement.setOnClickListener(RejectFastViewClickListener(1000, object : RejectableViewClickCallback {
            override fun onAccept(v: View?) {
                val intent = Intent(activity, WebViewActivity::class.java)
                intent.putExtra("title", "用户协议")
                intent.putExtra("url", AppConfigHelper.getUserAgreementUrl())
                activity.startActivity(intent)
            }

            override fun onReject(v: View?) {

            }
        }))
    }

    /**
     * Each call replaces both button listeners. Each button dismisses the dialog before reporting
     * true for agree or false for refuse.
     */
    fun setCallback(callback: (Boolean) -> Unit) {
        btnAgree.setOnClickListener {
            dismiss()
            callback.invoke(true)
        }
        btnRefuse.setOnClickListener {
            dismiss()
            callback.invoke(false)
        }
    }

    /**
     * The agreement is named in the tip and its link is made visible only when getUserAgreementUrl
     * returns a non-empty value. Otherwise the link keeps the visibility set in its layout.
     */
    override fun show(): PrivacyPolicyDialog {
        val url = AppConfigHelper.getUserAgreementUrl()
        if (!url.isNullOrEmpty()) {
            tvTip.text = "我们在向您提供服务时需要使用您的相关信息：读取剪切板以保证复制粘贴功能使用，获取您的设备标识符（IMEI、IDFA、Android ID、MAC、OAID、IMSI等相关信息）以便识别您的设备用于用户量统计和广告内容的正常展示，获取您的安装程序列表以便我们可以确认您是否安装了我们所推广的软件，我们使用的一些第三方SDK会获取运行中的进程用来检测是否有作弊软件运行。以上信息在您同意《隐私政策》后，可能在任意情况下获取，包括静默状态或后台。详情请查看《隐私政策》和《用户协议》，请务必在仔细阅读后，返回点击“同意”按钮才能继续使用本应用。本应用运行时会向您申请必要的系统权限，具体权限使用说明请查看《隐私政策》。\n" +
                    "声明：本应用严格遵守合规要求，不会在用户不同意情况下收集任何个人信息。"
            tvUserAgreement.visibility = View.VISIBLE
        } else {
            tvTip.text = "我们在向您提供服务时需要使用您的相关信息：读取剪切板以保证复制粘贴功能使用，获取您的设备标识符（IMEI、IDFA、Android ID、MAC、OAID、IMSI等相关信息）以便识别您的设备用于用户量统计和广告内容的正常展示，获取您的安装程序列表以便我们可以确认您是否安装了我们所推广的软件，我们使用的一些第三方SDK会获取运行中的进程用来检测是否有作弊软件运行。以上信息在您同意《隐私政策》后，可能在任意情况下获取，包括静默状态或后台。详情请查看《隐私政策》，请务必在仔细阅读后，返回点击“同意”按钮才能继续使用本应用。本应用运行时会向您申请必要的系统权限，具体权限使用说明请查看《隐私政策》。\n" +
                    "声明：本应用严格遵守合规要求，不会在用户不同意情况下收集任何个人信息。"
        }
        return super.show()
    }
}
