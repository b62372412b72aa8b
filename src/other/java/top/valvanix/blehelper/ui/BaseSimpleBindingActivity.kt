/*
 * Base activity whose content view is the data-binding layout named by getLayoutId. onCreate
 * inflates that layout and sets it as content. Setting this activity as lifecycle owner lets
 * LiveData expressions in the layout update while it is active.
 */
package top.valvanix.blehelper.ui

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.View
import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding
import cn.wandersnail.internal.uicommon.LayoutIdProvider
import top.valvanix.blehelper.ui.common.activity.PixelBleBaseActivity

@SuppressLint("Registered")
abstract class BaseSimpleBindingActivity<B : ViewDataBinding> : PixelBleBaseActivity(), LayoutIdProvider {
    /**
     * Lateinit, so reading it before onCreate throws UninitializedPropertyAccessException.
     */
    lateinit var binding: B
        protected set

    override fun setContentView(view: View?) {}

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = DataBindingUtil.setContentView(this, getLayoutId()) as B
        binding.setLifecycleOwner(this)
    }
}
