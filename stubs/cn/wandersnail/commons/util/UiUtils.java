// Stand-in for the maker's commons library (cn.wandersnail.commons.util.UiUtils), not served: sizes of
// the display and views, unit conversion and the soft keyboard, from the platform.
package cn.wandersnail.commons.util;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Resources;
import android.graphics.Point;
import android.graphics.Rect;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cn.wandersnail.commons.base.AppHolder;

public final class UiUtils {
    private UiUtils() {
    }

    private static Resources resources() {
        Context context = AppHolder.getInstance().getContext();
        return context == null ? Resources.getSystem() : context.getResources();
    }

    private static DisplayMetrics metrics() {
        return resources().getDisplayMetrics();
    }

    /**
     * dp to whole pixels, rounded.
     */
    public static int dp2px(float dpValue) {
        return Math.round(dp2pxF(dpValue));
    }

    /**
     * dp to pixels.
     */
    public static float dp2pxF(float dpValue) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpValue, metrics());
    }

    /**
     * Width of the area the app draws in (without system decorations), in pixels.
     */
    public static int getDisplayScreenWidth() {
        return metrics().widthPixels;
    }

    /**
     * Height of the area the app draws in (without system decorations), in pixels.
     */
    public static int getDisplayScreenHeight() {
        return metrics().heightPixels;
    }

    /**
     * Width of the whole screen, in pixels.
     */
    public static int getScreenWidth() {
        Context context = AppHolder.getInstance().getContext();
        if (context == null) {
            return getDisplayScreenWidth();
        }
        return getRealScreenResolution(context)[0];
    }

    /**
     * Width and height of the whole screen, system bars included, in pixels.
     */
    @NonNull
    @SuppressWarnings("deprecation")
    public static int[] getRealScreenResolution(@NonNull Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (wm == null) {
            return new int[]{getDisplayScreenWidth(), getDisplayScreenHeight()};
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            Rect bounds = wm.getMaximumWindowMetrics().getBounds();
            return new int[]{bounds.width(), bounds.height()};
        }
        Point size = new Point();
        wm.getDefaultDisplay().getRealSize(size);
        return new int[]{size.x, size.y};
    }

    /**
     * Height of the action bar of the context's theme, in pixels (0 when the theme has none).
     */
    public static int getActionBarSize(@NonNull Context context) {
        TypedValue tv = new TypedValue();
        if (context.getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true)) {
            return TypedValue.complexToDimensionPixelSize(tv.data, context.getResources().getDisplayMetrics());
        }
        return 0;
    }

    /**
     * The activity behind a context (unwrapping context wrappers), or null.
     */
    @Nullable
    public static Activity getActivityByContext(@Nullable Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    /**
     * Hides the soft keyboard from the activity's window.
     */
    public static void hideSoftInput(@NonNull Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm == null) {
            return;
        }
        View view = activity.getCurrentFocus();
        if (view == null) {
            view = activity.getWindow().getDecorView();
        }
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
}
