/*
 * Shows the user's submitted feedback as a vertical list. Each value the view model's list emits
 * replaces the RecyclerView adapter with a new PixelBleFeedbackAdapter built over that list.
 */
package top.valvanix.blehelper.ui.feedback

import android.os.Bundle
import androidx.recyclerview.widget.LinearLayoutManager
import top.valvanix.blehelper.AppResources
import top.valvanix.blehelper.databinding.MyFeedbackActivityBinding
import top.valvanix.blehelper.ui.standard.PixelBleBaseBindingActivity

class MyFeedbackActivity: PixelBleBaseBindingActivity<PixelBleMyFeedbackViewModel, MyFeedbackActivityBinding>() {
    override fun getLayoutId() = AppResources.LayoutRes.my_feedback_activity
    override fun getViewModelClass() = PixelBleMyFeedbackViewModel::class.java

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setSupportActionBar(binding.toolbar)
        binding.viewModel = viewModel
        // The layout manager is set once here, and each adapter that the observer attaches later
        // uses it.
        binding.recyclerView.layoutManager = LinearLayoutManager(this)
        viewModel.getList().observe(this) {
            binding.recyclerView.adapter = PixelBleFeedbackAdapter(it)
        }
    }
}
