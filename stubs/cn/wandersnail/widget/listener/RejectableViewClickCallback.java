// Stand-in for the outside widget library's view-click callback (not served here), written from the
// app's calls: onAccept gets the clicks that pass RejectFastViewClickListener, onReject the ones that
// come too fast.
package cn.wandersnail.widget.listener;

import android.view.View;

public interface RejectableViewClickCallback {
    void onAccept(View view);

    default void onReject(View view) {
    }
}
