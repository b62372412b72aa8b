package top.valvanix.blehelper.callback;

import v2.NotNull;

public interface RequestCallback<T> {
    void onSuccess(T t);
    /**
     * Unlike OperateCallback.onError, this throwable is marked not null.
     */
    void onFail(@NotNull Throwable throwable);
}
