/*
 * Base activity that creates its presenter when the activity is constructed and, in onCreate,
 * binds the presenter to the activity lifecycle with the chosen attach policy.
 */
package top.valvanix.blehelper.mvp

import android.os.Bundle

import androidx.databinding.ViewDataBinding

import top.valvanix.blehelper.ui.standard.PixelBleBaseSimpleBindingActivity

abstract class PixelBleBaseMvpActivity<V: PixelBleIView, P: PixelBleIPresenter<V>, B: ViewDataBinding>: PixelBleBaseSimpleBindingActivity<B>() {
    /**
     * This runs before subclass fields are initialized, so createPresenter cannot read them.
     */
    protected val presenter: P = createPresenter()

    protected abstract fun createPresenter(): P

    protected open fun lifecycleAttachPolicy(): PixelBleIPresenter.AttachPolicy {
        return PixelBleIPresenter.AttachPolicy.ONCREATE_ONDESTROY
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        //绑定生命周期
        presenter.bindLifecycle(lifecycle, lifecycleAttachPolicy())
    }
}
