/*
 * Base for the app's activities: on create it applies the theme style stored in MMKV under
 * "app_theme" (0x0A when unset), unless a subclass returns false from autoApplyTheme, and any
 * toolbar set as action bar gets an up arrow that triggers back handling.
 */
package cn.wandersnail.bleutility.ui.common.activity

import android.os.Bundle
import android.view.MenuItem
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import cn.wandersnail.bleutility.util.Utils
import com.tencent.mmkv.MMKV

abstract class BaseActivity : AppCompatActivity() {

    open fun autoApplyTheme() = true

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (autoApplyTheme()) {
            // A subclass that calls setContentView after super.onCreate inflates its views with
            // this theme.
            setTheme(Utils.getAppThemeStyle(MMKV.defaultMMKV().decodeInt("app_theme", 0x0A)))
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            onBackPressed()
        }
        return super.onOptionsItemSelected(item)
    }

    override fun setSupportActionBar(toolbar: Toolbar?) {
        super.setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
    }
}
