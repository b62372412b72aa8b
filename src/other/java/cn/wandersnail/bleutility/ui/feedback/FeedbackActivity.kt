/*
 * Hosts the feedback form. It binds FeedbackViewModel to the layout and shows a load dialog while
 * a submission is running. It opens MyFeedbackActivity in two cases: after the view model signals
 * a successful submit, and from the single toolbar menu item.
 */
package cn.wandersnail.bleutility.ui.feedback

import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import cn.wandersnail.bleutility.databinding.FeedbackActivityBinding
import cn.wandersnail.bleutility.ui.standard.BaseBindingActivity
import cn.wandersnail.bleutility.util.Utils
import cn.wandersnail.internal.entity.EventObserver
import cn.wandersnail.internal.uicommon.dialog.LoadDialog
import top.valvanix.blehelper.R

class FeedbackActivity : BaseBindingActivity<FeedbackViewModel, FeedbackActivityBinding>() {

    override fun getLayoutId(): Int {
        return R.layout.feedback_activity
    }

    override fun getViewModelClass(): Class<FeedbackViewModel> {
        return FeedbackViewModel::class.java
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding.viewModel = viewModel
        setSupportActionBar(binding.toolbar)
        // One dialog is made per activity, and the loading observer reuses it for show and
        // dismiss.
        val dialog = LoadDialog(this)
        dialog.setText("提交中...")
        viewModel.loading.observe(this) {
            // A null or false loading value both dismiss the dialog.
            if (it == true) {
                dialog.show()
            } else {
                dialog.dismiss()
            }
        }
        // The success signal arrives as an Event wrapped in EventObserver; each time it fires, the
        // list of the user's past feedback is opened.
        viewModel.submitSuccess.observe(this, EventObserver {
            Utils.startActivity(this, Intent(this, MyFeedbackActivity::class.java))
        })
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.single_item_menu, menu)
        // Replaces the shared menu's item title with this screen's own label.
        menu!!.findItem(R.id.menuAction).title = "我的反馈"
        return super.onCreateOptionsMenu(menu)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == R.id.menuAction) {
            Utils.startActivity(this, Intent(this, MyFeedbackActivity::class.java))
        }
        // Returns the base class result so items other than menuAction are still handled there.
        return super.onOptionsItemSelected(item)
    }
}
