// Stand-in for the maker's commons library (cn.wandersnail.commons.helper.PermissionsRequester2), not
// served: checks runtime permissions and asks for the missing ones through the activity's result registry.
package cn.wandersnail.commons.helper;

import android.content.pm.PackageManager;
import android.os.Build;

import androidx.activity.ComponentActivity;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

public class PermissionsRequester2 {
    private static final AtomicInteger nextKey = new AtomicInteger();

    private final ComponentActivity activity;
    private final String key = "PermissionsRequester2#" + nextKey.getAndIncrement();
    @Nullable
    private Callback callback;
    @Nullable
    private ActivityResultLauncher<String[]> launcher;

    public interface Callback {
        /**
         * @param refusedPermissions the asked permissions that are not granted; empty when all are
         */
        void onRequestResult(@NonNull List<String> refusedPermissions);
    }

    public PermissionsRequester2(@NonNull ComponentActivity activity) {
        this.activity = activity;
    }

    public void setCallback(@Nullable Callback callback) {
        this.callback = callback;
    }

    /**
     * True when every permission in the list is granted.
     */
    public boolean hasPermissions(@NonNull List<String> permissions) {
        return missing(permissions).isEmpty();
    }

    /**
     * Asks for the permissions of the list that are not granted yet; the callback gets the refused
     * ones (an empty list at once when all are granted).
     */
    public void checkAndRequest(@NonNull List<String> permissions) {
        final List<String> toAsk = missing(permissions);
        if (toAsk.isEmpty() || Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            deliver(new ArrayList<>());
            return;
        }
        if (launcher != null) {
            launcher.unregister();
        }
        // Registered without a lifecycle owner, so a request may start at any point of the
        // activity's life; it is unregistered when its result arrives.
        launcher = activity.getActivityResultRegistry().register(key,
                new ActivityResultContracts.RequestMultiplePermissions(),
                new ActivityResultCallback<Map<String, Boolean>>() {
                    @Override
                    public void onActivityResult(Map<String, Boolean> result) {
                        if (launcher != null) {
                            launcher.unregister();
                            launcher = null;
                        }
                        deliver(missing(toAsk));
                    }
                });
        launcher.launch(toAsk.toArray(new String[0]));
    }

    private List<String> missing(List<String> permissions) {
        List<String> list = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED
                    && !list.contains(permission)) {
                list.add(permission);
            }
        }
        return list;
    }

    private void deliver(List<String> refused) {
        if (callback != null) {
            callback.onRequestResult(refused);
        }
    }
}
