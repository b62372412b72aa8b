// Stand-in for the maker's commons library (cn.wandersnail.commons.util.ToastUtils), not served: shows
// platform toasts with the application context kept by AppHolder, from any thread.
package cn.wandersnail.commons.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import androidx.annotation.StringRes;

import cn.wandersnail.commons.base.AppHolder;

public final class ToastUtils {
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    private static Toast current;

    private ToastUtils() {
    }

    public static void showShort(@StringRes int resId) {
        Context context = AppHolder.getInstance().getContext();
        if (context != null) {
            showToast(context.getText(resId), Toast.LENGTH_SHORT);
        }
    }

    public static void showShort(CharSequence text) {
        showToast(text, Toast.LENGTH_SHORT);
    }

    public static void showLong(CharSequence text) {
        showToast(text, Toast.LENGTH_LONG);
    }

    /**
     * A short toast.
     */
    public static void show(CharSequence text) {
        showToast(text, Toast.LENGTH_SHORT);
    }

    // The newest toast replaces one still showing.
    private static void showToast(final CharSequence text, final int duration) {
        final Context context = AppHolder.getInstance().getContext();
        if (context == null) {
            return;
        }
        Runnable r = new Runnable() {
            @Override
            public void run() {
                if (current != null) {
                    current.cancel();
                }
                current = Toast.makeText(context, text, duration);
                current.show();
            }
        };
        if (Looper.myLooper() == Looper.getMainLooper()) {
            r.run();
        } else {
            mainHandler.post(r);
        }
    }
}
