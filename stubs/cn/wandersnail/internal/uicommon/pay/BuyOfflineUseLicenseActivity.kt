// Stand-in for the maker's offline-use licence purchase screen (cn.wandersnail.internal.uicommon.pay), not served: the licence server refuses.
package cn.wandersnail.internal.uicommon.pay

import android.app.Activity
import android.os.Bundle
import android.util.TypedValue
import android.view.Gravity
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView

/**
 * Shows the app's purchase tips (extra "pay_tips") and that the licence was refused; no licence is
 * granted and the screen finishes with RESULT_CANCELED. The device ids (extra "dev_ids") are not
 * sent anywhere.
 */
class BuyOfflineUseLicenseActivity : Activity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setResult(RESULT_CANCELED)
        val padding = (24 * resources.displayMetrics.density).toInt()
        val layout = LinearLayout(this)
        layout.orientation = LinearLayout.VERTICAL
        layout.gravity = Gravity.CENTER_HORIZONTAL
        layout.setPadding(padding, padding, padding, padding)
        layout.addView(TextView(this).apply {
            text = "购买离线使用许可"
            setTextSize(TypedValue.COMPLEX_UNIT_SP, 20f)
            setPadding(0, 0, 0, padding / 2)
        })
        intent.getStringExtra("pay_tips")?.let { tips ->
            layout.addView(TextView(this).apply { text = tips })
        }
        layout.addView(TextView(this).apply {
            text = "许可服务器拒绝了请求，未获得离线使用许可，未付款。"
            setPadding(0, padding / 2, 0, padding / 2)
        })
        layout.addView(Button(this).apply {
            text = "返回"
            setOnClickListener { finish() }
        })
        setContentView(layout)
    }
}
