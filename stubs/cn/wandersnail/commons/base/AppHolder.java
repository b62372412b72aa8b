// Stand-in for the maker's commons library (cn.wandersnail.commons.base.AppHolder), not served:
// keeps the Application and follows the living activities through the platform's lifecycle callbacks.
package cn.wandersnail.commons.base;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

public final class AppHolder {
    private static final AppHolder INSTANCE = new AppHolder();

    private Application application;
    // Living activities, the last one being the top (most recently created or resumed).
    private final List<Activity> activities = new ArrayList<>();

    private AppHolder() {
    }

    public static AppHolder getInstance() {
        return INSTANCE;
    }

    /**
     * Keeps the application and starts following its activities. Later calls with the same
     * application are ignored; another application (a new run of the app in the same JVM, as in
     * tests) takes its place, and the activities of the old one are no longer followed.
     */
    public static synchronized void initialize(@NonNull Application application) {
        if (INSTANCE.application == application) {
            return;
        }
        if (INSTANCE.application != null) {
            INSTANCE.application.unregisterActivityLifecycleCallbacks(INSTANCE.callbacks);
            synchronized (INSTANCE.activities) {
                INSTANCE.activities.clear();
            }
        }
        INSTANCE.application = application;
        application.registerActivityLifecycleCallbacks(INSTANCE.callbacks);
    }

    /**
     * The application context, or null before initialize.
     */
    @Nullable
    public Context getContext() {
        return application;
    }

    /**
     * The living activity of the given class name, the topmost if several, or null.
     */
    @Nullable
    public Activity getActivity(@NonNull String className) {
        synchronized (activities) {
            for (int i = activities.size() - 1; i >= 0; i--) {
                Activity activity = activities.get(i);
                if (activity.getClass().getName().equals(className)) {
                    return activity;
                }
            }
        }
        return null;
    }

    /**
     * The most recently created or resumed activity that is still alive, or null when none is.
     */
    @Nullable
    public Activity getTopActivity() {
        synchronized (activities) {
            return activities.isEmpty() ? null : activities.get(activities.size() - 1);
        }
    }

    /**
     * True when no activity is alive.
     */
    public boolean isAllFinished() {
        synchronized (activities) {
            return activities.isEmpty();
        }
    }

    private final Application.ActivityLifecycleCallbacks callbacks = new Application.ActivityLifecycleCallbacks() {
        @Override
        public void onActivityCreated(@NonNull Activity activity, @Nullable Bundle savedInstanceState) {
            moveToTop(activity);
        }

        @Override
        public void onActivityStarted(@NonNull Activity activity) {
        }

        @Override
        public void onActivityResumed(@NonNull Activity activity) {
            moveToTop(activity);
        }

        @Override
        public void onActivityPaused(@NonNull Activity activity) {
        }

        @Override
        public void onActivityStopped(@NonNull Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(@NonNull Activity activity) {
            synchronized (activities) {
                activities.remove(activity);
            }
        }
    };

    private void moveToTop(Activity activity) {
        synchronized (activities) {
            activities.remove(activity);
            activities.add(activity);
        }
    }
}
