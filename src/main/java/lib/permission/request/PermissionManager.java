/*
 * Process-wide singleton that needs init() before use. hasPermissions checks against the stored
 * application, and getTopActivity reads what the lifecycle callback last recorded.
 */
package lib.permission.request;

import android.app.Activity;
import android.app.Application;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.core.content.ContextCompat;

import java.lang.ref.WeakReference;

/**
 * The permission library's process-wide state: init(Application) tracks the activity on top,
 * the one permission requests are made from, and keeps the application that permissions are
 * checked on.
 */
public class PermissionManager {
    private static final PermissionManager INSTANCE = new PermissionManager();

    /**
     * Weak, so a finished activity can still be collected. It starts empty, so getTopActivity
     * returns null until some activity resumes.
     */
    private WeakReference<Activity> topActivity = new WeakReference<>(null);
    private Application application;

    public static PermissionManager getInstance() {
        return INSTANCE;
    }

    public void init(Application application) {
        this.application = application;
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
                // Only resume updates the reference. Pausing or destroying leaves it, so it can
                // name an activity that is no longer in front until another one resumes or it is
                // collected.
                topActivity = new WeakReference<>(activity);
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
    }

    public boolean hasPermissions(String... permissions) {
        // Stops at the first permission not granted. With no arguments the loop never runs and the
        // result is true. For example, (CAMERA, RECORD_AUDIO) with camera denied returns false
        // without checking audio.
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(application, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    public Activity getTopActivity() {
        return topActivity.get();
    }
}
