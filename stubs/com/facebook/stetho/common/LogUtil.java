package com.facebook.stetho.common;

import android.util.Log;

/**
 * Stands in for Stetho's LogUtil (com.facebook.stetho:stetho, whose jar is not served): writes to
 * android.util.Log under Stetho's tag.
 */
public class LogUtil {

    private static final String TAG = "stetho";

    public static void i(String message) {
        Log.i(TAG, message);
    }

    public static void e(String message) {
        Log.e(TAG, message);
    }
}
