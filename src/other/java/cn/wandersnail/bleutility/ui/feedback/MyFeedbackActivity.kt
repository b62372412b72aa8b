/*
 * Lists the user's earlier feedback. Each list the view model publishes replaces the
 * RecyclerView's adapter with a new FeedbackAdapter.
 */
package cn.wandersnail.bleutility.ui.feedback

import android.os.Bundle
import androidx.recyclerview.widget.LinearLayoutManager
import cn.wandersnail.bleutility.databinding.MyFeedbackActivityBinding
import cn.wandersnail.bleutility.ui.standard.BaseBindingActivity
import top.valvanix.blehelper.R

class MyFeedbackActivity : BaseBindingActivity<MyFeedbackViewModel, MyFeedbackActivityBinding>() {

    override fun getLayoutId(): Int {
        return R.layout.my_feedback_activity
    }

    override fun getViewModelClass(): Class<MyFeedbackViewModel> {
        return MyFeedbackViewModel::class.java
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setSupportActionBar(binding.toolbar)
        binding.viewModel = viewModel
        // The layout manager is set once, while the adapter is rebuilt on each list emission.
        binding.recyclerView.layoutManager = LinearLayoutManager(this)
        viewModel.list.observe(this) {
            // A fresh adapter per emission means no existing adapter has to be told about changes.
            binding.recyclerView.adapter = FeedbackAdapter(it)
        }
    }
}
