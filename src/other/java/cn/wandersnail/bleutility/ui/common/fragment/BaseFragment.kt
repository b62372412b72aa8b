/*
 * Records lifecycle flags for subclasses: isStopped is true between onStop and the next onStart,
 * and isViewCreated turns true once the view exists, just before onViewCreateCallback is invoked.
 */
package cn.wandersnail.bleutility.ui.common.fragment

import android.os.Bundle
import android.view.View
import androidx.annotation.CallSuper
import androidx.fragment.app.Fragment

open class BaseFragment : Fragment() {
    var isStopped = false
        private set
    var isViewCreated = false
        private set
    var onViewCreateCallback: (() -> Unit)? = null

    @CallSuper
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        isViewCreated = true
        onViewCreateCallback?.invoke()
    }

    @CallSuper
    override fun onStart() {
        isStopped = false
        super.onStart()
    }

    @CallSuper
    override fun onStop() {
        isStopped = true
        super.onStop()
    }

    @CallSuper
    override fun onDestroy() {
        // Reset only here, so it stays true between onDestroyView and onDestroy.
        isViewCreated = false
        super.onDestroy()
    }
}
