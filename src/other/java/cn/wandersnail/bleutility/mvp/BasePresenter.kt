/*
 * Holds the view only while the presenter is attached, and attaches or detaches it either by hand
 * or from lifecycle events. Before bindLifecycle is called, attachView and detachView drive
 * attachment. After it, they do nothing and the chosen AttachPolicy picks one matching pair of
 * events, such as onStart to attach and onStop to detach. Detaching clears the view, calls destory
 * on the model if there is one and then runs onDetachView, so getView returns null afterwards and
 * callers must null-check it.
 */
package cn.wandersnail.bleutility.mvp

import androidx.annotation.CallSuper
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import cn.wandersnail.bleutility.mvp.IPresenter.AttachPolicy

open class BasePresenter<V : IView, M : IModel>(private val view: V, protected val model: M?) : IPresenter<V> {
    private var activeView: V? = null
    /**
     * Once true it stays true, so manual attachView and detachView calls are ignored from then on.
     */
    private var hasBoundLifecycle = false
    private var policy = AttachPolicy.ONCREATE_ONDESTROY
    private fun create() {
        activeView = view
        onAttachView()
    }

    private fun destroy() {
        activeView = null
        model?.destory()
        onDetachView()
    }

    protected open fun onAttachView() {}
    protected open fun onDetachView() {}
    @CallSuper
    override fun attachView() {
        if (!hasBoundLifecycle) {
            create()
        }
    }

    override fun bindLifecycle(lifecycle: Lifecycle, policy: AttachPolicy) {
        this.policy = policy
        hasBoundLifecycle = true
        // The policy is stored before the observer is added, so catch-up events dispatched on
        // registration already see it.
        lifecycle.addObserver(this)
    }

    @CallSuper
    override fun detachView() {
        if (!hasBoundLifecycle) {
            destroy()
        }
    }

    @CallSuper
    override fun onCreate(owner: LifecycleOwner) {
        if (policy === AttachPolicy.ONCREATE_ONDESTROY) {
            create()
        }
    }

    @CallSuper
    override fun onStart(owner: LifecycleOwner) {
        if (policy === AttachPolicy.ONSTART_ONSTOP) {
            create()
        }
    }

    @CallSuper
    override fun onResume(owner: LifecycleOwner) {
        if (policy === AttachPolicy.ONRESUME_ONPAUSE) {
            create()
        }
    }

    @CallSuper
    override fun onPause(owner: LifecycleOwner) {
        if (policy === AttachPolicy.ONRESUME_ONPAUSE) {
            destroy()
        }
    }

    @CallSuper
    override fun onStop(owner: LifecycleOwner) {
        if (policy === AttachPolicy.ONSTART_ONSTOP) {
            destroy()
        }
    }

    @CallSuper
    override fun onDestroy(owner: LifecycleOwner) {
        if (policy === AttachPolicy.ONCREATE_ONDESTROY) {
            destroy()
        }
    }

    override fun getView(): V? {
        return activeView
    }

    override val isAttached: Boolean
        get() = activeView != null
}
