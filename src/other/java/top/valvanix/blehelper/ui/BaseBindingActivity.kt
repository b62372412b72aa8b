/*
 * Data-bound activity that also owns a ViewModel. The parent's onCreate inflates the binding
 * first. The ViewModel of the class from getViewModelClass is then fetched from this activity's
 * ViewModelProvider, so it is kept across configuration changes. Finally it is bound to the
 * lifecycle and given this activity as context.
 */
package top.valvanix.blehelper.ui

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.View
import androidx.lifecycle.ViewModelProvider
import cn.wandersnail.internal.uicommon.BaseViewModel
import cn.wandersnail.internal.uicommon.ViewModelClassProvider
import androidx.databinding.ViewDataBinding

@SuppressLint("Registered")
abstract class BaseBindingActivity<VM : BaseViewModel, B : ViewDataBinding> : BaseSimpleBindingActivity<B>(), ViewModelClassProvider<VM> {
    protected lateinit var viewModel: VM
    
    /**
     * Calls to setContentView(View) are ignored; the layout comes only from the binding.
     */
    override fun setContentView(view: View?) {
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // viewModel is lateinit, so touching it before this line throws.
        viewModel = ViewModelProvider(this).get(getViewModelClass())
        viewModel.bindLifecycle(lifecycle)
        viewModel.setContext(this)
    }
}
