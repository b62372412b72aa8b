/*
 * Callback for an operation with no result; onError's throwable may be null.
 */
package top.valvanix.blehelper.callback;

import androidx.annotation.Nullable;

public interface OperateCallback {
    void onSuccess();
    void onError(@Nullable Throwable throwable);
}
