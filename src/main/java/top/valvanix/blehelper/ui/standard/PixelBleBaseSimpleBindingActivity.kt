/*
 * Gives activities a data-bound content view. onCreate inflates getLayoutId() into the window,
 * keeps the binding, and makes the activity its lifecycle owner so LiveData used in the layout
 * follows the activity's state.
 */
package top.valvanix.blehelper.ui.standard

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.View

import androidx.annotation.CallSuper
import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding

import cn.wandersnail.internal.uicommon.LayoutIdProvider

import top.valvanix.blehelper.ui.common.activity.PixelBleBaseActivity

@SuppressLint("Registered")
abstract class PixelBleBaseSimpleBindingActivity<B : ViewDataBinding> :
    PixelBleBaseActivity(), LayoutIdProvider {

    lateinit var binding: B
        protected set

    override fun setContentView(view: View?) {/*不能做任何操作*/}

    /**
     * Subclasses must call super first, because binding is unset until then and reading it earlier
     * throws.
     */
    @CallSuper
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = DataBindingUtil.setContentView(this, getLayoutId())
        binding.lifecycleOwner = this
    }
}
