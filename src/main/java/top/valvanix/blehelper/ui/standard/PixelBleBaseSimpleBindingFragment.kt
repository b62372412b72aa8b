/*
 * Gives fragments a data-bound view. onCreateView inflates getLayoutId() without attaching it to
 * the container, stores the binding, and ties it to the view's lifecycle.
 */
package top.valvanix.blehelper.ui.standard

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding

import cn.wandersnail.internal.uicommon.LayoutIdProvider

import top.valvanix.blehelper.ui.common.fragment.PixelBleBaseFragment

abstract class PixelBleBaseSimpleBindingFragment<B : ViewDataBinding> :
    PixelBleBaseFragment(), LayoutIdProvider {

    lateinit var binding: B
        protected set

    /**
     * Lets callers check before reading binding, which throws if onCreateView has not yet run.
     */
    val isBindingInflated: Boolean
        get() = this::binding.isInitialized

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = DataBindingUtil.inflate(inflater, getLayoutId(), container, false)
        // The view lifecycle is used, not the fragment's own, so layout observers stop when the
        // view is destroyed even if the fragment stays.
        binding.lifecycleOwner = viewLifecycleOwner
        return binding.root
    }
}
