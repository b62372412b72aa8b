/*
 * Base fragment that pairs a data-bound layout with a presenter. layoutResId feeds getLayoutId,
 * which the parent uses to inflate the view. The presenter is built at construction and bound to
 * lifecycle() in onCreate. Once the view exists, a non-null toolbar becomes the host activity's
 * action bar.
 */
package top.valvanix.blehelper.mvp

import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.databinding.ViewDataBinding
import androidx.lifecycle.Lifecycle
import top.valvanix.blehelper.ui.BaseSimpleBindingFragment

abstract class BaseMvpFragment<V : PixelBleIView, P : PixelBleIPresenter<V>, B : ViewDataBinding> : BaseSimpleBindingFragment<B>() {
    /**
     * Built during base construction, before subclass initializers run, so createPresenter must
     * not rely on subclass fields.
     */
    protected val presenter: P = createPresenter()

    protected abstract fun createPresenter(): P
    protected abstract fun hasMenu(): Boolean

    override fun getLayoutId(): Int {
        return layoutResId
    }

    /**
     * Defaults to the fragment's own lifecycle rather than the view lifecycle.
     */
    protected open fun lifecycle(): Lifecycle {
        return lifecycle
    }

    protected open fun lifecycleAttachPolicy(): PixelBleIPresenter.AttachPolicy {
        return PixelBleIPresenter.AttachPolicy.ONCREATE_ONDESTROY
    }

    protected abstract val layoutResId: Int

    protected abstract val toolbar: Toolbar?

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // hasMenu is read once here; changing its result later has no effect.
        setHasOptionsMenu(hasMenu())
        presenter.bindLifecycle(lifecycle(), lifecycleAttachPolicy())
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Only applies when the host is an AppCompatActivity. The toolbar getter is read more than
        // once, so it should return the same instance each time.
        if (activity is AppCompatActivity && toolbar != null) {
            val activity = activity as AppCompatActivity?
            activity!!.setSupportActionBar(toolbar)
            val supportActionBar = activity.supportActionBar
            supportActionBar?.setDisplayHomeAsUpEnabled(true)
        }
    }
}
