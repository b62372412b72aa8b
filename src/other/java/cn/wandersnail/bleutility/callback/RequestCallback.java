/*
 * Reports a request outcome: typed data on success, non-null cause on failure.
 */
package cn.wandersnail.bleutility.callback;

import annotation.NotNull;

/**
 * 请求结果回调
 */
public interface RequestCallback<T> {
    void onSuccess(T data);
    void onFail(@NotNull Throwable e);
}
