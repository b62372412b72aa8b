/*
 * Base activity for the presenter pattern. It builds its presenter through createPresenter when
 * the object is constructed, and once the activity's onCreate runs it ties that presenter to the
 * activity lifecycle using the policy from lifecycleAttachPolicy.
 */
package cn.wandersnail.bleutility.mvp

import android.os.Bundle
import androidx.databinding.ViewDataBinding
import cn.wandersnail.bleutility.mvp.IPresenter.AttachPolicy
import cn.wandersnail.bleutility.ui.standard.BaseSimpleBindingActivity

abstract class BaseMvpActivity<V : IView, P : IPresenter<V>, B : ViewDataBinding?> : BaseSimpleBindingActivity<B>() {
    protected val presenter: P = createPresenter()
    protected abstract fun createPresenter(): P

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
        presenter.bindLifecycle(lifecycle, lifecycleAttachPolicy())
    }
}
