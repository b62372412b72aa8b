/*
 * Adds a view model to the data-binding activity base. After the parent sets the layout and
 * binding, onCreate gets a ViewModel of the class the subclass supplies, ties it to the activity
 * lifecycle and gives it the activity as context.
 */
package top.valvanix.blehelper.ui.standard

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.View

import androidx.databinding.ViewDataBinding
import androidx.lifecycle.ViewModelProvider

import cn.wandersnail.internal.uicommon.BaseViewModel
import cn.wandersnail.internal.uicommon.ViewModelClassProvider

@SuppressLint("Registered")
abstract class PixelBleBaseBindingActivity<VM : BaseViewModel, B : ViewDataBinding> :
    PixelBleBaseSimpleBindingActivity<B>(), ViewModelClassProvider<VM> {
    lateinit var viewModel: VM
        protected set

    /**
     * Calls that pass a View do nothing, so the content stays the layout set by id in the parent
     * onCreate.
     */
    override fun setContentView(view: View?) {}

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        viewModel = ViewModelProvider(this).get(getViewModelClass())
        viewModel.bindLifecycle(lifecycle)
        viewModel.setContext(this)
    }
}
