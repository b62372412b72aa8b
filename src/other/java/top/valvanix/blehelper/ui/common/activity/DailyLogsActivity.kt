/*
 * Hosts a DailyLogsFragment in a container layout and passes it the date the activity was launched
 * with.
 */
package top.valvanix.blehelper.ui.common.activity

import android.os.Bundle
import top.valvanix.blehelper.h_2
import top.valvanix.blehelper.ui.common.fragment.DailyLogsFragment

class DailyLogsActivity : BaseActivity() {
    private val fragment = DailyLogsFragment()

    override fun handleOnBackPressed() {
        // The fragment handles back presses first; default activity behaviour runs only when it
        // returns false.
        if (!fragment.onBackPressed()) {
            super.handleOnBackPressed()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTitle(h_2.k_2.log)
        setContentView(h_2.h_3.layout_container)
        val args = Bundle()
        // Copies the launching intent's date under the same key; it may be null.
        args.putString(EXTRA_DATE, intent.getStringExtra(EXTRA_DATE))
        fragment.arguments = args
        supportFragmentManager.beginTransaction().replace(h_2.g_2.container, fragment).commitAllowingStateLoss()
    }

    companion object {
        const val EXTRA_DATE = "DATE"
    }
}
