// Stand-in for the maker's commons library (cn.wandersnail.commons.util.ClipboardUtils), not served:
// puts text on the system clipboard.
package cn.wandersnail.commons.util;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

import androidx.annotation.NonNull;

public final class ClipboardUtils {
    private ClipboardUtils() {
    }

    /**
     * Puts the text, with its label, on the clipboard.
     */
    public static void copy(@NonNull Context context, @NonNull String label, @NonNull String text) {
        ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        if (cm != null) {
            cm.setPrimaryClip(ClipData.newPlainText(label, text));
        }
    }
}
