/*
 * Lets one shared callback serve many views. Each instance stores a fixed view id, and on click it
 * hands that id and the clicked view to the callback, so one handler can tell sources apart.
 */
package top.valvanix.blehelper.generated.callback;

import android.view.View;

/**
 * 将 View 的点击事件连同 viewId 转发给回调
 */
public final class ViewClickForwarder implements android.view.View.OnClickListener{
    final ClickForwardCallback callback;
    final int viewId;

    public ViewClickForwarder(ClickForwardCallback callback, int viewId) {
        this.callback = callback;
        this.viewId = viewId;
    }

    @Override
    public void onClick(View view) {
        // The id passed is the one given at construction, not view.getId().
        callback._internalCallbackOnClick(viewId, view);
    }

    // 回调接口
    public interface ClickForwardCallback {
        void _internalCallbackOnClick(int viewId, android.view.View v);
    }
}
