// Stand-in for the maker's app-update dialog (cn.wandersnail.internal.appupdater), not served: tells of a newer version.
package cn.wandersnail.internal.appupdater

import android.app.Activity
import android.app.AlertDialog
import cn.wandersnail.internal.api.entity.resp.VersionInfo
import cn.wandersnail.internal.utils.AppInfoUtil

/**
 * There is no download service here: show() only tells of the newer version. A forced update
 * cannot be dismissed except by leaving the screen.
 */
class AppUpdateDialog(private val activity: Activity, private val versionInfo: VersionInfo?) {
    /**
     * True when the server named a version newer than the installed one.
     */
    fun hasNew(): Boolean {
        val code = versionInfo?.versionCode ?: return false
        return code > AppInfoUtil.getVersionCode(activity)
    }

    fun show() {
        if (!hasNew() || activity.isFinishing) {
            return
        }
        val force = versionInfo?.force == true
        val builder = AlertDialog.Builder(activity)
            .setTitle("发现新版本")
            .setMessage("新版本：${versionInfo?.versionName ?: versionInfo?.versionCode}，请到应用市场更新。")
            .setCancelable(!force)
        if (force) {
            builder.setPositiveButton("退出") { _, _ -> activity.finish() }
        } else {
            builder.setPositiveButton("知道了", null)
        }
        builder.show()
    }
}
