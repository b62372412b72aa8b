// Stand-in for the window helper that PixelBleBaseActivity imports as w.WindowHelper (an obfuscated
// package that can't be had): sets the display-cutout mode on window attributes.
package w;

import android.os.Build;
import android.view.WindowManager;

public final class WindowHelper {
    private WindowHelper() {
    }

    public static void setLayoutMode(WindowManager.LayoutParams lp, int mode) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            lp.layoutInDisplayCutoutMode = mode;
        }
    }
}
