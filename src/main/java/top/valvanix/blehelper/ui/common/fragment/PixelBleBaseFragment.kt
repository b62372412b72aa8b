/*
 * Base fragment that records whether it is stopped and whether its view has been created, and runs
 * an optional callback once the view exists. Subclasses that override these hooks must call super,
 * or the flags stop being updated.
 */
package top.valvanix.blehelper.ui.common.fragment

import android.os.Bundle
import android.view.View

import androidx.annotation.CallSuper
import androidx.fragment.app.Fragment

/**
 * 基础Fragment
 */
open class PixelBleBaseFragment : Fragment() {
    /**
     * 在fragment的onViewCreated调用完成之后调用，used to提前执行一些逻辑
     */
    var onViewCreateCallback: (() -> Unit)? = null
    var isStopped = false
        private set
    var isViewCreated = false
        private set

    @CallSuper
    override fun onDestroy() {
        isViewCreated = false
        super.onDestroy()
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
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        isViewCreated = true
        // The flag is set before the callback runs, so code in the callback sees isViewCreated as
        // true.
        onViewCreateCallback?.invoke()
    }
}
