package top.valvanix.blehelper.callback;

import v2.Nullable2;

public interface OperateCallback {
    void onSuccess();
    /**
     * The throwable may be null, so handlers must check it before use.
     */
    void onError(@Nullable2 Throwable throwable);
}
