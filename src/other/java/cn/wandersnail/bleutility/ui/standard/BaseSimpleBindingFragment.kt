/*
 * Fragment counterpart of the binding activity base: onCreateView inflates the layout from
 * getLayoutId through data binding and returns its root as the fragment view.
 */
package cn.wandersnail.bleutility.ui.standard

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding
import cn.wandersnail.bleutility.ui.common.fragment.BaseFragment
import cn.wandersnail.internal.uicommon.LayoutIdProvider

abstract class BaseSimpleBindingFragment<B: ViewDataBinding> : BaseFragment(), LayoutIdProvider {
    lateinit var binding: B
        protected set

    /**
     * Lets callers check first, since reading the lateinit binding before onCreateView throws.
     */
    val isBindingInflated get() = this::binding.isInitialized

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // attachToParent is false because the fragment manager adds the returned root to the
        // container itself.
        binding = DataBindingUtil.inflate(inflater, getLayoutId(), container, false)
        // Uses the view lifecycle rather than the fragment's, so binding observers stop when the
        // view is destroyed.
        binding.lifecycleOwner = viewLifecycleOwner
        return binding.root
    }
}
