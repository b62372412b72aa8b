// Stand-in for the maker's commons library (cn.wandersnail.commons.base.entity.AbstractTimer), not
// served: a repeating timer whose ticks run on the main looper or on a background thread.
package cn.wandersnail.commons.base.entity;

import android.os.Handler;
import android.os.Looper;

import java.util.Timer;
import java.util.TimerTask;

public abstract class AbstractTimer {
    private final boolean callbackOnMainThread;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private Timer timer;
    private Runnable mainTick;
    private volatile boolean running;

    /**
     * @param callbackOnMainThread true: onTick runs on the main thread; false: on the timer's own thread
     */
    public AbstractTimer(boolean callbackOnMainThread) {
        this.callbackOnMainThread = callbackOnMainThread;
    }

    /**
     * Called once per period while running.
     */
    public abstract void onTick();

    /**
     * Starts ticking after delay ms, then every period ms. A running timer is restarted.
     */
    public synchronized void start(long delay, long period) {
        stop();
        running = true;
        if (callbackOnMainThread) {
            final long step = Math.max(1, period);
            mainTick = new Runnable() {
                @Override
                public void run() {
                    if (!running || mainTick != this) {
                        return;
                    }
                    mainHandler.postDelayed(this, step);
                    onTick();
                }
            };
            mainHandler.postDelayed(mainTick, Math.max(0, delay));
        } else {
            timer = new Timer(getClass().getName(), true);
            timer.scheduleAtFixedRate(new TimerTask() {
                @Override
                public void run() {
                    if (running) {
                        onTick();
                    }
                }
            }, Math.max(0, delay), Math.max(1, period));
        }
    }

    /**
     * Stops ticking; a tick already running finishes.
     */
    public synchronized void stop() {
        running = false;
        if (mainTick != null) {
            mainHandler.removeCallbacks(mainTick);
            mainTick = null;
        }
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    public boolean isRunning() {
        return running;
    }
}
