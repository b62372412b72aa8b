/*
 * Callback for a request yielding a T; unlike OperateCallback, onFail's throwable is declared
 * non-null.
 */
package top.valvanix.blehelper.callback;

import org.jetbrains.annotations.NotNull;

public interface RequestCallback<T> {
    void onSuccess(T t);
    void onFail(@NotNull Throwable throwable);
}
