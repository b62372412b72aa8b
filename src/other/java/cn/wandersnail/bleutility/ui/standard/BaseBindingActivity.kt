/*
 * Extends the data-binding activity base so that, after the binding is set up, it gets a view
 * model of the class the subclass supplies and hands it this activity's lifecycle and context.
 */
package cn.wandersnail.bleutility.ui.standard

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.View
import androidx.databinding.ViewDataBinding
import androidx.lifecycle.ViewModelProvider
import cn.wandersnail.internal.uicommon.BaseViewModel
import cn.wandersnail.internal.uicommon.ViewModelClassProvider

/**
 * 使用ViewModel和data binding的Avtivity基类
 */
@SuppressLint("Registered")
abstract class BaseBindingActivity<VM: BaseViewModel, B: ViewDataBinding>: BaseSimpleBindingActivity<B>(),
    ViewModelClassProvider<VM> {
    lateinit var viewModel: VM
        protected set

    override fun setContentView(view: View?) {

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This runs after super.onCreate, so the binding already exists. A provider scoped to this
        // activity gives back the same instance across configuration changes.
        viewModel = ViewModelProvider(this).get(getViewModelClass())
        viewModel.bindLifecycle(lifecycle)
        viewModel.setContext(this)
    }
}
