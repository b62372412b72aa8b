/*
 * Base fragment for the presenter pattern. It feeds layoutResId to its base class as the layout
 * and builds the presenter at construction. In onCreate it declares whether it has an options menu
 * and binds the presenter to lifecycle() under lifecycleAttachPolicy(). Once the view exists, a
 * non-null toolbar becomes the host's support action bar with the up arrow shown.
 */
package cn.wandersnail.bleutility.mvp

import android.os.Bundle
import android.view.View
import androidx.annotation.LayoutRes
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.databinding.ViewDataBinding
import androidx.lifecycle.Lifecycle
import cn.wandersnail.bleutility.mvp.IPresenter.AttachPolicy
import cn.wandersnail.bleutility.ui.standard.BaseSimpleBindingFragment

abstract class BaseMvpFragment<V : IView, P : IPresenter<V>, B : ViewDataBinding?> : BaseSimpleBindingFragment<B>() {
    protected val presenter: P = createPresenter()
    protected abstract fun createPresenter(): P
    override fun getLayoutId(): Int {
        return layoutResId
    }

    @get:LayoutRes
    protected abstract val layoutResId: Int

    /**
     * 返回在是否需要设置[Toolbar]
     *
     * @return `null`则不设置，否则需要设置
     */
    protected abstract val toolbar: Toolbar?
    protected abstract fun hasMenu(): Boolean
    /**
     * Subclasses can override this to bind the presenter to a lifecycle other than the fragment's
     * own; the default returns the fragment lifecycle.
     */
    protected open fun lifecycle(): Lifecycle {
        return lifecycle
    }

    /**
     * 生命周期绑定策略
     *
     * @return 默认策略为[AttachPolicy.ONCREATE_ONDESTROY]
     */
    protected open fun lifecycleAttachPolicy(): AttachPolicy {
        return AttachPolicy.ONCREATE_ONDESTROY
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(hasMenu())
        presenter.bindLifecycle(lifecycle(), lifecycleAttachPolicy())
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Only an AppCompatActivity host can take a support action bar, so any other host, or a
        // null toolbar, leaves the action bar untouched.
        if (activity is AppCompatActivity && toolbar != null) {
            (activity as AppCompatActivity).setSupportActionBar(toolbar)
            val actionBar = (activity as AppCompatActivity).supportActionBar
            if (actionBar != null) {
                actionBar.setDisplayHomeAsUpEnabled(true)
            }
        }
    }
}
