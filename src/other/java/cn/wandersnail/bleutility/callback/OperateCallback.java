/*
 * Reports an outcome without data; the failure cause may be null.
 */
package cn.wandersnail.bleutility.callback;

import annotation.Nullable;

public interface OperateCallback {
    void onSuccess();
    void onError(@Nullable Throwable e);
}
