// Stand-in for the maker's privacy kit (cn.wandersnail.internal.uicommon.privacy), not served: privacy settings kept in SharedPreferences.
package cn.wandersnail.internal.uicommon.privacy

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.pm.PackageManager
import android.widget.LinearLayout
import android.widget.Switch
import androidx.core.content.ContextCompat
import cn.wandersnail.internal.LibContext

/**
 * The two ad switches (personalised and programmatic ads) are on until the user turns them off;
 * the answers are stored. Without a recorded application (Api.initialize) they read as on and are
 * not stored.
 */
object PrivacyMgr {
    private const val PREFS = "cn.wandersnail.internal.privacy"
    private const val KEY_PERSONAL_ADS = "personal_ads_enabled"
    private const val KEY_PROGRAMMATIC_ADS = "programmatic_ads_enabled"

    /**
     * The system permissions the app uses, listed with their explanations on the privacy screen.
     */
    var sysPermissions: List<PermissionInfo> = emptyList()
    var isShowPersonalAdsSetting = false
    var isShowProgrammaticAdsSetting = false
    internal var agreementUrl: String? = null
    internal var privacyPolicyUrl: String? = null

    fun setUserAgreementUrl(url: String?) {
        agreementUrl = url
    }

    fun setPolicyUrl(url: String?) {
        privacyPolicyUrl = url
    }

    private fun prefs(context: Context) = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)

    private fun read(key: String): Boolean = LibContext.app?.let { prefs(it).getBoolean(key, true) } ?: true

    private fun write(key: String, value: Boolean) {
        LibContext.app?.let { prefs(it).edit().putBoolean(key, value).apply() }
    }

    /**
     * Read as a property or called.
     */
    @get:JvmName("personalAdsEnabled")
    var isPersonalAdsEnabled: Boolean
        get() = read(KEY_PERSONAL_ADS)
        set(value) = write(KEY_PERSONAL_ADS, value)

    fun isPersonalAdsEnabled(): Boolean = isPersonalAdsEnabled

    var isProgrammaticAdsEnabled: Boolean
        get() = read(KEY_PROGRAMMATIC_ADS)
        set(value) = write(KEY_PROGRAMMATIC_ADS, value)

    fun hasReadPhoneStatePermission(context: Context): Boolean = granted(context, Manifest.permission.READ_PHONE_STATE)

    fun hasStoragePermission(context: Context): Boolean = granted(context, Manifest.permission.WRITE_EXTERNAL_STORAGE)

    private fun granted(context: Context, permission: String): Boolean {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED
    }

    /**
     * Lets the user choose the ad switches (those the app shows). Only the confirm button closes
     * the dialog; it stores the choice and then calls callback.
     */
    fun showAdSettingsDialog(activity: Activity, callback: () -> Unit) {
        val padding = (20 * activity.resources.displayMetrics.density).toInt()
        val layout = LinearLayout(activity)
        layout.orientation = LinearLayout.VERTICAL
        layout.setPadding(padding, padding / 2, padding, 0)
        val personal = Switch(activity).apply {
            text = "个性化广告推荐"
            isChecked = isPersonalAdsEnabled
        }
        val programmatic = Switch(activity).apply {
            text = "程序化广告推荐"
            isChecked = isProgrammaticAdsEnabled
        }
        if (isShowPersonalAdsSetting) layout.addView(personal)
        if (isShowProgrammaticAdsSetting) layout.addView(programmatic)
        AlertDialog.Builder(activity)
            .setTitle("广告设置")
            .setMessage("应用内的广告用于支持免费使用。您可以选择是否接收以下类型的广告推荐，之后也可在隐私设置中修改。")
            .setView(layout)
            .setCancelable(false)
            .setPositiveButton("确定") { _, _ ->
                if (isShowPersonalAdsSetting) isPersonalAdsEnabled = personal.isChecked
                if (isShowProgrammaticAdsSetting) isProgrammaticAdsEnabled = programmatic.isChecked
                callback()
            }
            .show()
    }
}
