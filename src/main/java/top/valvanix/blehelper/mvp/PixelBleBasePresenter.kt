/*
 * Presenter base that holds the view only while attached: getView returns it between create and
 * destroy, and null otherwise. After bindLifecycle, it observes the lifecycle. It attaches on the
 * opening event of the policy's pair (create, start or resume) and detaches on the matching
 * closing event, which also calls destroy on the model. Without a bound lifecycle, callers run the
 * same steps through attachView and detachView.
 */
package top.valvanix.blehelper.mvp

import androidx.annotation.CallSuper
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner

open class PixelBleBasePresenter<V : PixelBleIView, M : PixelBleIModel>(view: V, model: M?) : PixelBleIPresenter<V> {
    private var activeView: V? = null
    protected val model: M? = model
    private val view: V = view
    private var policy: PixelBleIPresenter.AttachPolicy = PixelBleIPresenter.AttachPolicy.ONCREATE_ONDESTROY
    /**
     * bindLifecycle sets this, which turns attachView and detachView into no-ops so that only
     * lifecycle events drive attachment.
     */
    private var hasBoundLifecycle = false

    private fun create() {
        activeView = view
        onAttachView()
    }

    private fun destroy() {
        activeView = null
        model?.destory()
        onDetachView()
    }

    @CallSuper
    override fun attachView() {
        if (!hasBoundLifecycle) {
            create()
        }
    }

    override fun bindLifecycle(lifecycle: Lifecycle, policy: PixelBleIPresenter.AttachPolicy) {
        this.policy = policy
        hasBoundLifecycle = true
        // The lifecycle replays events the observer missed up to the current state, so binding
        // late still reaches the policy's opening event.
        lifecycle.addObserver(this)
    }

    @CallSuper
    override fun detachView() {
        if (!hasBoundLifecycle) {
            destroy()
        }
    }

    override fun getView(): V? = activeView

    override fun isAttached(): Boolean = activeView != null

    protected open fun onAttachView() {}

    @CallSuper
    override fun onCreate(owner: LifecycleOwner) {
        if (policy == PixelBleIPresenter.AttachPolicy.ONCREATE_ONDESTROY) {
            create()
        }
    }

    @CallSuper
    override fun onDestroy(owner: LifecycleOwner) {
        if (policy == PixelBleIPresenter.AttachPolicy.ONCREATE_ONDESTROY) {
            destroy()
        }
    }

    protected open fun onDetachView() {}

    @CallSuper
    override fun onPause(owner: LifecycleOwner) {
        if (policy == PixelBleIPresenter.AttachPolicy.ONRESUME_ONPAUSE) {
            destroy()
        }
    }

    @CallSuper
    override fun onResume(owner: LifecycleOwner) {
        if (policy == PixelBleIPresenter.AttachPolicy.ONRESUME_ONPAUSE) {
            create()
        }
    }

    @CallSuper
    override fun onStart(owner: LifecycleOwner) {
        if (policy == PixelBleIPresenter.AttachPolicy.ONSTART_ONSTOP) {
            create()
        }
    }

    @CallSuper
    override fun onStop(owner: LifecycleOwner) {
        if (policy == PixelBleIPresenter.AttachPolicy.ONSTART_ONSTOP) {
            destroy()
        }
    }
}
