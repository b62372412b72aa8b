// Stand-in for the maker's privacy kit (cn.wandersnail.internal.uicommon.privacy), not served: asks for permissions with an explanation shown.
package cn.wandersnail.internal.uicommon.privacy

import android.app.Dialog
import android.content.pm.PackageManager
import android.graphics.Color
import android.util.TypedValue
import android.view.Gravity
import android.view.ViewGroup
import android.widget.TextView
import androidx.activity.ComponentActivity
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat

/**
 * Create it before the activity is started (it registers for the permission result). While the
 * system asks for the missing permissions, the explanation is shown at the top of the screen. The
 * callback gets the permissions that were refused: an empty list means all are granted.
 */
class WithExplanationPermissionRequester(private val activity: ComponentActivity) {
    val explanationDialog = ExplanationDialog(activity)
    private var callback: ((refused: List<String>) -> Unit)? = null
    private val launcher = activity.registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) { result ->
        explanationDialog.dismiss()
        callback?.invoke(result.filterValues { !it }.keys.toList())
    }

    fun setCallback(callback: (refused: List<String>) -> Unit) {
        this.callback = callback
    }

    fun hasPermissions(permissions: List<String>): Boolean = permissions.all { granted(it) }

    fun checkAndRequest(permissions: List<String>) {
        val missing = permissions.filter { !granted(it) }
        if (missing.isEmpty()) {
            callback?.invoke(emptyList())
            return
        }
        explanationDialog.show()
        launcher.launch(missing.toTypedArray())
    }

    private fun granted(permission: String): Boolean {
        return ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED
    }

    /**
     * The explanation shown at the top while the system permission prompt is up; nothing is shown
     * if no explanation was set.
     */
    class ExplanationDialog(private val activity: ComponentActivity) {
        private val dialog = Dialog(activity)
        private val textView = TextView(activity)
        private var explanation: String? = null

        init {
            val padding = (16 * activity.resources.displayMetrics.density).toInt()
            textView.setPadding(padding, padding, padding, padding)
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14f)
            textView.setTextColor(Color.BLACK)
            textView.setBackgroundColor(Color.WHITE)
            dialog.setContentView(textView)
            dialog.setCancelable(false)
            dialog.window?.let {
                it.setGravity(Gravity.TOP)
                it.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            }
        }

        fun setExplanation(explanation: String) {
            this.explanation = explanation
            textView.text = explanation
        }

        fun show() {
            if (!explanation.isNullOrEmpty() && !activity.isFinishing && !dialog.isShowing) {
                dialog.show()
            }
        }

        fun dismiss() {
            if (dialog.isShowing && !activity.isDestroyed) {
                dialog.dismiss()
            }
        }
    }
}
