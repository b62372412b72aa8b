/*
 * Base fragment that inflates the data-binding layout from getLayoutId in onCreateView and returns
 * the binding's root.
 */
package top.valvanix.blehelper.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding
import cn.wandersnail.internal.uicommon.LayoutIdProvider
import top.valvanix.blehelper.ui.common.fragment.PixelBleBaseFragment

abstract class BaseSimpleBindingFragment<B : ViewDataBinding> : PixelBleBaseFragment(), LayoutIdProvider {
    lateinit var binding: B
        protected set

    public override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToParent is false because the fragment manager adds the returned view to the
        // container itself.
        binding = DataBindingUtil.inflate(inflater, getLayoutId(), container, false)
        // The view's lifecycle owner, not the fragment's, stops layout observers when the view is
        // destroyed, even though the fragment lives on.
        binding.setLifecycleOwner(viewLifecycleOwner)
        return binding.getRoot()
    }

    /**
     * Lets callers test whether binding is set before touching it; reading an unset lateinit
     * throws. It stays true after the view is destroyed, since the field is never cleared.
     */
    val isBindingInflated: Boolean
        get() = this::binding.isInitialized
}
