// Stand-in for the maker's sign-in screen (cn.wandersnail.internal), not served: there is no sign-in service here.
package cn.wandersnail.internal.uicommon.login

import android.app.Activity
import android.os.Bundle
import android.util.TypedValue
import android.view.Gravity
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView

/**
 * A plain screen saying that signing in is not possible here; it finishes with RESULT_CANCELED, so
 * the user stays not signed in.
 */
class LoginActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setResult(RESULT_CANCELED)
        val padding = (24 * resources.displayMetrics.density).toInt()
        val layout = LinearLayout(this)
        layout.orientation = LinearLayout.VERTICAL
        layout.gravity = Gravity.CENTER_HORIZONTAL
        layout.setPadding(padding, padding, padding, padding)
        layout.addView(TextView(this).apply {
            text = "登录"
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 20f)
            setPadding(0, 0, 0, padding / 2)
        })
        layout.addView(TextView(this).apply { text = "未登录。当前版本无法登录。" })
        layout.addView(Button(this).apply {
            text = "返回"
            setOnClickListener { finish() }
        })
        setContentView(layout)
    }
}
