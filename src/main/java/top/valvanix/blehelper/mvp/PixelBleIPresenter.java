package top.valvanix.blehelper.mvp;

import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.Lifecycle;

import v2.NotNull2;
import v2.Nullable2;

public interface PixelBleIPresenter<V extends PixelBleIView> extends DefaultLifecycleObserver {

    // 释放
    void detachView();

    // 关联
    void attachView();


    // 获取是否绑定
    boolean isAttached();

    // 获取到当前绑定的View
    @Nullable2
    V getView();

    /**
     * Each constant pairs an attach event with its detach event.
     */
    enum AttachPolicy{
        ONCREATE_ONDESTROY,ONRESUME_ONPAUSE,ONSTART_ONSTOP
    }

    /**
     * Both arguments must be non-null.
     */
    void bindLifecycle(@NotNull2 Lifecycle lifecycle, @NotNull2 AttachPolicy policy);
}
