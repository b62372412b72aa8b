// Stand-in for the outside widget library's RejectFastViewClickListener (not served here), written
// from the app's calls: a view click listener that passes on a click only when the previous accepted
// one is at least the given interval (ms) ago.
package cn.wandersnail.widget.listener;

import android.os.SystemClock;
import android.view.View;

public class RejectFastViewClickListener implements View.OnClickListener {
    private final long interval;
    private final RejectableViewClickCallback callback;
    private long lastAcceptTime = -1;

    public RejectFastViewClickListener(long interval, RejectableViewClickCallback callback) {
        this.interval = interval;
        this.callback = callback;
    }

    @Override
    public void onClick(View view) {
        long now = SystemClock.elapsedRealtime();
        if (lastAcceptTime < 0 || now - lastAcceptTime >= interval) {
            lastAcceptTime = now;
            callback.onAccept(view);
        } else {
            callback.onReject(view);
        }
    }
}
