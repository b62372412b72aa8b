/*
 * Shows the user's feedback history. The view model loads it on creation, and each list it posts
 * replaces the RecyclerView's adapter with a new PixelBleFeedbackAdapter.
 */
package top.valvanix.blehelper.ui.feedback

import android.os.Bundle

import androidx.recyclerview.widget.LinearLayoutManager

import top.valvanix.blehelper.R
import top.valvanix.blehelper.databinding.MyFeedbackActivityBinding
import top.valvanix.blehelper.ui.standard.PixelBleBaseBindingActivity

class PixelBleMyFeedbackActivity : PixelBleBaseBindingActivity<PixelBleMyFeedbackViewModel, MyFeedbackActivityBinding>() {
    override fun getLayoutId(): Int {
        return R.layout.my_feedback_activity
    }

    override fun getViewModelClass(): Class<PixelBleMyFeedbackViewModel> {
        return PixelBleMyFeedbackViewModel::class.java
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setSupportActionBar(binding.toolbar)
        binding.viewModel = viewModel
        binding.recyclerView.layoutManager = LinearLayoutManager(this)
        // A whole new adapter is made for each update because PixelBleFeedbackAdapter holds a
        // fixed list.
        viewModel.getList().observe(this) { feedbacks -> binding.recyclerView.adapter = PixelBleFeedbackAdapter(feedbacks) }
    }
}
