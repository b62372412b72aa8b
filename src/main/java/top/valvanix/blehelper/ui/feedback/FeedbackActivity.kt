/*
 * Hosts the feedback form: it binds its view model to the layout and shows a load dialog while the
 * view model's loading flag is set. It opens the list of the user's past feedback in two cases:
 * when a submit-success event arrives, and when the single toolbar menu item is tapped.
 */
package top.valvanix.blehelper.ui.feedback

import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import cn.wandersnail.internal.entity.EventObserver
import cn.wandersnail.internal.uicommon.dialog.LoadDialog
import top.valvanix.blehelper.AppResources
import top.valvanix.blehelper.databinding.FeedbackActivityBinding
import top.valvanix.blehelper.ui.standard.PixelBleBaseBindingActivity
import top.valvanix.blehelper.util.Utils

class FeedbackActivity: PixelBleBaseBindingActivity<PixelBleFeedbackViewModel, FeedbackActivityBinding>() {
    override fun getLayoutId() = AppResources.LayoutRes.feedback_activity
    override fun getViewModelClass() = PixelBleFeedbackViewModel::class.java

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding.viewModel = viewModel
        setSupportActionBar(binding.toolbar)

        val dialog = LoadDialog(this)
        dialog.setText("提交中...")
        viewModel.getLoading().observe(this) {
            // Loading is compared with true, so both null and false dismiss the dialog.
            if (it == true) {
                dialog.show()
            } else {
                dialog.dismiss()
            }
        }
        viewModel.getSubmitSuccess().observe(this, EventObserver {
            Utils.startActivity(this, Intent(this, MyFeedbackActivity::class.java))
        })
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(AppResources.MenuRes.single_item_menu, menu)
        // The shared single-item menu is reused here, with its one item renamed to the "My
        // feedback" label.
        menu!!.findItem(AppResources.IdRes.menuAction).title = "我的反馈"
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == AppResources.IdRes.menuAction) {
            Utils.startActivity(this, Intent(this, MyFeedbackActivity::class.java))
        }
        return super.onOptionsItemSelected(item)
    }
}
