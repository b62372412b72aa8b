// Stand-in for the maker's VIP purchase screen (cn.wandersnail.internal.uicommon.vip), not served: no purchases here.
package cn.wandersnail.internal.uicommon.vip

import android.app.Activity
import android.os.Bundle
import android.util.TypedValue
import android.view.Gravity
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView

/**
 * A plain screen saying VIP is not open and cannot be bought here; it finishes with RESULT_CANCELED.
 */
class OpenVipActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setResult(RESULT_CANCELED)
        val padding = (24 * resources.displayMetrics.density).toInt()
        val layout = LinearLayout(this)
        layout.orientation = LinearLayout.VERTICAL
        layout.gravity = Gravity.CENTER_HORIZONTAL
        layout.setPadding(padding, padding, padding, padding)
        layout.addView(TextView(this).apply {
            text = "开通VIP"
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 20f)
            setPadding(0, 0, 0, padding / 2)
        })
        layout.addView(TextView(this).apply { text = "未开通VIP。当前版本无法购买VIP，未付款。" })
        layout.addView(Button(this).apply {
            text = "返回"
            setOnClickListener { finish() }
        })
        setContentView(layout)
    }
}
