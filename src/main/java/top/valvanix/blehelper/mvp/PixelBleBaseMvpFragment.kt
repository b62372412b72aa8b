/*
 * Base fragment that builds its presenter when the fragment is constructed. In onCreate it turns
 * on options menus when hasMenu returns true and binds the presenter to lifecycle() under
 * lifecycleAttachPolicy(). onViewCreated installs the fragment's toolbar as the host's action bar
 * with an up button. That happens only when the host is an AppCompatActivity and getToolbar
 * returns non-null.
 */
package top.valvanix.blehelper.mvp

import android.os.Bundle
import android.view.View

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.databinding.ViewDataBinding
import androidx.lifecycle.Lifecycle

import top.valvanix.blehelper.ui.standard.PixelBleBaseSimpleBindingFragment

abstract class PixelBleBaseMvpFragment<V: PixelBleIView, P: PixelBleIPresenter<V>, B: ViewDataBinding> : PixelBleBaseSimpleBindingFragment<B>() {
    /**
     * This is called during base construction, before subclass fields exist, so createPresenter
     * cannot rely on them.
     */
    val presenter: P = createPresenter()

    protected abstract fun createPresenter(): P

    override fun getLayoutId(): Int = getLayoutResId()

    protected abstract fun getLayoutResId(): Int

    /**
     * 返回当前Fragment的Toolbar
     */
    protected abstract fun getToolbar(): Toolbar?

    /**
     * 此方法返回true，则表明当前界面显示菜单项
     */
    protected abstract fun hasMenu(): Boolean

    /**
     * Override this to bind the presenter to a lifecycle other than the fragment's own.
     */
    protected open fun lifecycle(): Lifecycle {
        return lifecycle
    }

    /**
     * 用此方法返回的属性值绑定生命周期
     */
    protected open fun lifecycleAttachPolicy(): PixelBleIPresenter.AttachPolicy {
        return PixelBleIPresenter.AttachPolicy.ONCREATE_ONDESTROY
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setHasOptionsMenu(hasMenu())
        presenter.bindLifecycle(lifecycle(), lifecycleAttachPolicy())
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        if (activity is AppCompatActivity && getToolbar() != null) {
            (activity as AppCompatActivity).setSupportActionBar(getToolbar())
            val actionBar = (activity as AppCompatActivity).supportActionBar
            if (actionBar != null) {
                //显示返回按钮
                actionBar.setDisplayHomeAsUpEnabled(true)
            }
        }
    }
}
