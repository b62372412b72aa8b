// Stand-in for the maker's privacy kit (cn.wandersnail.internal.uicommon.privacy), not served: the privacy settings screen.
package cn.wandersnail.internal.uicommon.privacy

import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.provider.Settings
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ScrollView
import android.widget.Switch
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment

/**
 * Links to the privacy policy and the user agreement (through the JumpCallback, or else the URLs
 * given to PrivacyMgr), the ad switches the app shows, and PrivacyMgr.sysPermissions with their
 * explanations and whether each is granted. Tapping a permission opens the app's system settings.
 */
class PrivacyFragment : Fragment() {
    private var jumpCallback: JumpCallback? = null
    private lateinit var permissionList: LinearLayout

    fun setJumpCallback(callback: JumpCallback?) {
        jumpCallback = callback
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val context = requireContext()
        val root = LinearLayout(context)
        root.orientation = LinearLayout.VERTICAL
        root.addView(link("隐私政策") { jumpCallback?.goPolicy() ?: open(PrivacyMgr.privacyPolicyUrl) })
        root.addView(link("用户协议") { jumpCallback?.goUseragreement() ?: open(PrivacyMgr.agreementUrl) })
        if (PrivacyMgr.isShowPersonalAdsSetting) {
            root.addView(switch("个性化广告推荐", PrivacyMgr.isPersonalAdsEnabled) { PrivacyMgr.isPersonalAdsEnabled = it })
        }
        if (PrivacyMgr.isShowProgrammaticAdsSetting) {
            root.addView(switch("程序化广告推荐", PrivacyMgr.isProgrammaticAdsEnabled) { PrivacyMgr.isProgrammaticAdsEnabled = it })
        }
        if (PrivacyMgr.sysPermissions.isNotEmpty()) {
            root.addView(text("系统权限", 13f, Color.GRAY))
        }
        permissionList = LinearLayout(context)
        permissionList.orientation = LinearLayout.VERTICAL
        root.addView(permissionList)
        val scrollView = ScrollView(context)
        scrollView.addView(root)
        return scrollView
    }

    override fun onResume() {
        super.onResume()
        // The user may have changed a permission in the system settings meanwhile.
        permissionList.removeAllViews()
        PrivacyMgr.sysPermissions.forEach { info ->
            val granted = ContextCompat.checkSelfPermission(requireContext(), info.permission) == PackageManager.PERMISSION_GRANTED
            val row = LinearLayout(requireContext())
            row.orientation = LinearLayout.VERTICAL
            row.addView(text(info.name + (if (granted) "（已允许）" else "（未允许）"), 16f, Color.BLACK))
            row.addView(text(info.explanation, 13f, Color.GRAY))
            row.setOnClickListener {
                startActivity(Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", requireContext().packageName, null)))
            }
            permissionList.addView(row)
        }
    }

    private fun open(url: String?) {
        if (!url.isNullOrEmpty()) {
            try {
                startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
            } catch (e: Exception) {
                // No browser: nothing to open the text with.
            }
        }
    }

    private fun text(content: String, sizeSp: Float, color: Int): TextView {
        val padding = dp(16)
        return TextView(requireContext()).apply {
            text = content
            setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeSp)
            setTextColor(color)
            setPadding(padding, padding / 2, padding, padding / 2)
        }
    }

    private fun link(title: String, onClick: () -> Unit): TextView {
        return text(title, 16f, Color.BLACK).apply {
            setPadding(dp(16), dp(14), dp(16), dp(14))
            setOnClickListener { onClick() }
        }
    }

    private fun switch(title: String, checked: Boolean, onChange: (Boolean) -> Unit): Switch {
        return Switch(requireContext()).apply {
            text = title
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f)
            isChecked = checked
            setPadding(dp(16), dp(14), dp(16), dp(14))
            setOnCheckedChangeListener { _, isChecked -> onChange(isChecked) }
        }
    }

    private fun dp(value: Int): Int = (value * resources.displayMetrics.density).toInt()
}
