package top.valvanix.blehelper.ui.standard

import android.os.Bundle

import androidx.databinding.ViewDataBinding
import androidx.lifecycle.ViewModelProvider

import cn.wandersnail.internal.uicommon.BaseViewModel
import cn.wandersnail.internal.uicommon.ViewModelClassProvider

abstract class PixelBleBaseBindingFragment<VM : BaseViewModel, B : ViewDataBinding> :
    PixelBleBaseSimpleBindingFragment<B>(), ViewModelClassProvider<VM> {
    lateinit var viewModel: VM
        protected set

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Created before the view, so onViewCreated can bind it. The model is scoped to this
        // fragment and survives configuration changes.
        viewModel = ViewModelProvider(this).get(getViewModelClass())
        viewModel.bindLifecycle(lifecycle)
        viewModel.setContext(requireActivity())
    }
}
