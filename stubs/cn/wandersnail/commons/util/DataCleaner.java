// Stand-in for the maker's commons library (cn.wandersnail.commons.util.DataCleaner), not served:
// clears app data folders.
package cn.wandersnail.commons.util;

import android.content.Context;

import androidx.annotation.NonNull;

public final class DataCleaner {
    private DataCleaner() {
    }

    /**
     * Deletes the contents of the app's internal cache folder.
     */
    public static void cleanInternalCache(@NonNull Context context) {
        FileUtils.emptyDir(context.getCacheDir());
    }
}
