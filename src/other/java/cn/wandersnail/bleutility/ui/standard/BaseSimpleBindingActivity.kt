/*
 * During onCreate, inflates the layout that getLayoutId names as the activity's content through
 * data binding and exposes the binding to subclasses, which alone can reassign it.
 */
package cn.wandersnail.bleutility.ui.standard

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.View
import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding
import cn.wandersnail.bleutility.ui.common.activity.BaseActivity
import cn.wandersnail.internal.uicommon.LayoutIdProvider

/**
 * 使用data binding的Activity基类
 */
@SuppressLint("Registered")
abstract class BaseSimpleBindingActivity<B: ViewDataBinding> : BaseActivity(), LayoutIdProvider {
    lateinit var binding: B
        protected set

    override fun setContentView(view: View?) {

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The binding is uninitialized until this runs, so subclasses must read it only after
        // calling super.onCreate.
        binding = DataBindingUtil.setContentView(this, getLayoutId())
        // The lifecycle owner lets LiveData in layout expressions update the views while the
        // activity is active.
        binding.lifecycleOwner = this
    }
}
