// Stand-in for the outside widget library's RejectFastItemClickListener (not served here), written
// from the app's calls: an AdapterView item-click listener that passes on a click only when the
// previous accepted one is at least the given interval (ms) ago.
package cn.wandersnail.widget.listener;

import android.os.SystemClock;
import android.view.View;
import android.widget.AdapterView;

public class RejectFastItemClickListener implements AdapterView.OnItemClickListener {
    private final long interval;
    private final RejectableItemClickCallback callback;
    private long lastAcceptTime = -1;

    public RejectFastItemClickListener(long interval, AdapterView.OnItemClickListener listener) {
        this(interval, (RejectableItemClickCallback) listener::onItemClick);
    }

    public RejectFastItemClickListener(long interval, RejectableItemClickCallback callback) {
        this.interval = interval;
        this.callback = callback;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        long now = SystemClock.elapsedRealtime();
        if (lastAcceptTime < 0 || now - lastAcceptTime >= interval) {
            lastAcceptTime = now;
            callback.onAccept(parent, view, position, id);
        } else {
            callback.onReject(parent, view, position, id);
        }
    }
}
