// Stand-in for the outside widget library's item-click callback (not served here), written from the
// app's calls: onAccept gets the clicks that pass RejectFastItemClickListener, onReject the ones that
// come too fast.
package cn.wandersnail.widget.listener;

import android.view.View;
import android.widget.AdapterView;

public interface RejectableItemClickCallback {
    void onAccept(AdapterView<?> parent, View view, int position, long id);

    default void onReject(AdapterView<?> parent, View view, int position, long id) {
    }
}
