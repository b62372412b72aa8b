/*
 * Hosts a DailyLogsFragment in the container layout and copies the launching intent's DATE string
 * extra into the fragment's arguments under the same key. Back presses go to the fragment first,
 * and the activity closes only when the fragment returns false.
 */
package cn.wandersnail.bleutility.ui.common.activity

import android.os.Bundle
import cn.wandersnail.bleutility.ui.common.fragment.DailyLogsFragment
import top.valvanix.blehelper.R

class DailyLogsActivity : BaseActivity() {
    private val fragment = DailyLogsFragment()
    override fun onBackPressed() {
        if (!fragment.onBackPressed()) {
            super.onBackPressed()
        }
    }
    
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setTitle(R.string.log)
        setContentView(R.layout.layout_container)
        val arg = Bundle()
        arg.putString(EXTRA_DATE, intent.getStringExtra(EXTRA_DATE))
        fragment.arguments = arg
        // commitAllowingStateLoss lets the transaction go through even if state has already been
        // saved.
        supportFragmentManager.beginTransaction().replace(R.id.container, fragment).commitAllowingStateLoss()
    }

    companion object {
        const val EXTRA_DATE = "DATE"
    }
}
