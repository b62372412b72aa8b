// Stand-in for the maker's commons library (cn.wandersnail.commons.util.SysShareUtils), not served:
// shares a file through the system chooser (ACTION_SEND).
package cn.wandersnail.commons.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import androidx.annotation.NonNull;

import java.io.File;
import java.util.Locale;

public final class SysShareUtils {
    private SysShareUtils() {
    }

    /**
     * Opens the system chooser, titled with title, to send the file to another app.
     */
    public static void shareFile(@NonNull Context context, @NonNull String title, @NonNull File file) {
        Uri uri = FileUtils.toUri(file, context);
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType(mimeType(file));
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        Intent chooser = Intent.createChooser(intent, title);
        if (!(context instanceof Activity)) {
            chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(chooser);
    }

    private static String mimeType(File file) {
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        if (dot >= 0) {
            String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(name.substring(dot + 1).toLowerCase(Locale.ENGLISH));
            if (type != null) {
                return type;
            }
        }
        return "*/*";
    }
}
