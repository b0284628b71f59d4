/*
 * Tells whether the running app is debuggable by reading the flags of its own ApplicationInfo. The
 * Application comes from ActivityThread, so callers need no Context.
 */
package library.common.util;

import android.app.ActivityThread;
import android.app.Application;
import android.content.pm.ApplicationInfo;

public class APKUtils {

    /**
     * True when the running app is debuggable (android:debuggable, set in debug builds). The
     * application is the process's own, from ActivityThread; before it exists this is false.
     */
    public static boolean isDebug() {
        Application app = ActivityThread.currentApplication();
        // The mask keeps only the debuggable bit, so the other application flags never affect the
        // result.
        return app != null && (app.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }
}
