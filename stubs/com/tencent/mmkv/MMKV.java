/*
 * Stand-in for Tencent MMKV (com.tencent:mmkv): the served AAR loads libmmkv.so, built for
 * Android (it needs liblog.so and Bionic), which the host JVM cannot load.
 */
package com.tencent.mmkv;

import android.content.Context;

public class MMKV {
    /**
     * Returns the root directory, like the real one.
     */
    public static String initialize(Context context) {
        return context.getFilesDir().getAbsolutePath() + "/mmkv";
    }
}
