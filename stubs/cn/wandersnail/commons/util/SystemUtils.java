// Stand-in for the maker's commons library (cn.wandersnail.commons.util.SystemUtils), not served:
// facts about this app and installed apps, from the PackageManager.
package cn.wandersnail.commons.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public final class SystemUtils {
    private SystemUtils() {
    }

    /**
     * True when this app is a debuggable build.
     */
    public static boolean isRunInDebug(@NonNull Context context) {
        return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    /**
     * True when the package is installed on the device.
     */
    public static boolean isAppInstalled(@NonNull Context context, @NonNull String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * The value of a &lt;meta-data&gt; entry of this app's &lt;application&gt;, as a string, or null.
     */
    @Nullable
    public static String getApplicationMetaValue(@NonNull Context context, @NonNull String name) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = info.metaData;
            if (metaData != null) {
                Object value = metaData.get(name);
                return value == null ? null : value.toString();
            }
        } catch (PackageManager.NameNotFoundException ignore) {
        }
        return null;
    }
}
