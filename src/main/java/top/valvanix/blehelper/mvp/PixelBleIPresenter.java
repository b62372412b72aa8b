/*
 * Contract for a presenter that attaches to and detaches from a PixelBleIView, exposes the current
 * view, and, as a DefaultLifecycleObserver, can be bound to a Lifecycle.
 */
package top.valvanix.blehelper.mvp;

import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.Lifecycle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public interface PixelBleIPresenter<V extends PixelBleIView> extends DefaultLifecycleObserver {

    // 释放
    void detachView();

    // 关联
    void attachView();


    // 获取是否绑定
    boolean isAttached();

    // 获取到当前绑定的View
    @Nullable
    V getView();

    enum AttachPolicy{
        ONCREATE_ONDESTROY,ONRESUME_ONPAUSE,ONSTART_ONSTOP
    }

    /**
     * The policy argument is one of the three AttachPolicy values, each naming a pair of lifecycle
     * callbacks.
     */
    void bindLifecycle(@NonNull Lifecycle lifecycle, @NonNull AttachPolicy policy);
}
