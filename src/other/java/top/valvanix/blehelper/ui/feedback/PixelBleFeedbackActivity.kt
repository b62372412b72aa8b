/*
 * Hosts the feedback form and binds its views to PixelBleFeedbackViewModel. It shows a load dialog
 * while a submit is pending. It opens PixelBleMyFeedbackActivity either after a successful submit
 * or from the toolbar menu item.
 */
package top.valvanix.blehelper.ui.feedback

import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem

import cn.wandersnail.internal.uicommon.dialog.LoadDialog

import top.valvanix.blehelper.R
import top.valvanix.blehelper.databinding.FeedbackActivityBinding
import top.valvanix.blehelper.ui.standard.PixelBleBaseBindingActivity
import top.valvanix.blehelper.util.Utils

class PixelBleFeedbackActivity : PixelBleBaseBindingActivity<PixelBleFeedbackViewModel, FeedbackActivityBinding>() {
    override fun getLayoutId(): Int {
        return R.layout.feedback_activity
    }

    override fun getViewModelClass(): Class<PixelBleFeedbackViewModel> {
        return PixelBleFeedbackViewModel::class.java
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding.viewModel = viewModel
        setSupportActionBar(binding.toolbar)
        // One dialog is created per onCreate and reused for every submit.
        val dialog = LoadDialog(this)
        dialog.setText("提交中...")
        // A null value counts as not loading and dismisses the dialog.
        viewModel.getLoading().observe(this) { isLoading: Boolean? ->
            if (isLoading == true) {
                dialog.show()
            } else {
                dialog.dismiss()
            }
        }
        viewModel.getSubmitSuccess().observe(
            this
        ) { event -> Utils.startActivity(this@PixelBleFeedbackActivity, Intent(this@PixelBleFeedbackActivity, PixelBleMyFeedbackActivity::class.java)) }
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.single_item_menu, menu)
        // Reuses the shared single-item menu and retitles its one item to "My feedback".
        menu!!.findItem(R.id.menuAction).title = "我的反馈"
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.menuAction) {
            Utils.startActivity(this, Intent(this, PixelBleMyFeedbackActivity::class.java))
        }
        return super.onOptionsItemSelected(item)
    }
}
