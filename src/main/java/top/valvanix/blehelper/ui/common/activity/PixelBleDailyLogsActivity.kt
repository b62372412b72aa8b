/*
 * Hosts a PixelBleDailyLogsFragment in the container layout and hands it the date string from the
 * launching intent under the same EXTRA_DATE key. Back presses go to the fragment first, and the
 * activity handles one only when the fragment returns false.
 */
package top.valvanix.blehelper.ui.common.activity

import android.os.Bundle

import top.valvanix.blehelper.R
import top.valvanix.blehelper.ui.common.fragment.PixelBleDailyLogsFragment

/**
 * 每日日志页面
 */
class PixelBleDailyLogsActivity : PixelBleBaseActivity() {
    private val fragment = PixelBleDailyLogsFragment()

    companion object {
        const val EXTRA_DATE = "DATE"
    }

    override fun onBackPressed() {
        if (!fragment.onBackPressed()) {
            super.onBackPressed()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTitle(R.string.log)
        setContentView(R.layout.layout_container)
        val args = Bundle()
        val extra = intent.getStringExtra(EXTRA_DATE)
        args.putString(EXTRA_DATE, extra)
        fragment.arguments = args
        // A replace (not add) keeps one fragment in the container even when onCreate runs again
        // with a fresh instance.
        supportFragmentManager.beginTransaction().replace(R.id.container, fragment)
            .commitAllowingStateLoss()
    }

}
