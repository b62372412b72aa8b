/*
 * Base activity that ties a presenter to the activity lifecycle. The presenter is created when the
 * activity is constructed. onCreate then binds it using the policy from lifecycleAttachPolicy.
 */
package top.valvanix.blehelper.mvp

import android.os.Bundle
import androidx.databinding.ViewDataBinding
import top.valvanix.blehelper.ui.BaseSimpleBindingActivity

abstract class BaseMvpActivity<V : PixelBleIView, P : PixelBleIPresenter<V>, B : ViewDataBinding> : BaseSimpleBindingActivity<B>() {
    /**
     * createPresenter runs during base-class construction, before subclass property initializers,
     * so it must not read subclass fields.
     */
    protected val presenter: P = createPresenter()

    protected abstract fun createPresenter(): P

    protected open fun lifecycleAttachPolicy(): PixelBleIPresenter.AttachPolicy {
        return PixelBleIPresenter.AttachPolicy.ONCREATE_ONDESTROY
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        presenter.bindLifecycle(lifecycle, lifecycleAttachPolicy())
    }
}
