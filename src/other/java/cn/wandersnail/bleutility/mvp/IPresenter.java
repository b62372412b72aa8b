/*
 * Presenter contract that ties a view's attachment to a lifecycle it observes. bindLifecycle takes
 * the Lifecycle to watch and an AttachPolicy that chooses when attachView and detachView take
 * effect.
 */
package cn.wandersnail.bleutility.mvp;

import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.Lifecycle;

import annotations.NotNull;
import annotations.Nullable2;

public interface IPresenter<V extends IView> extends DefaultLifecycleObserver {

    void attachView();

    void detachView();

    boolean isAttached();

    /**
     * 获取View实例,不要过多持有
     *
     * @return View实例
     */
    @Nullable2
    V getView();

    void bindLifecycle(@NotNull Lifecycle lifecycle, @NotNull AttachPolicy policy);

    /**
     * view attach/detach策略
     */
    enum AttachPolicy {
        ONCREATE_ONDESTROY, ONRESUME_ONPAUSE, ONSTART_ONSTOP
    }
}
