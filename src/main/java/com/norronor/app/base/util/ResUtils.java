package com.norronor.app.base.util;

import android.content.Context;

/**
 * Resource look-ups for code without a Context; init is called when the application starts.
 */
public final class ResUtils {

    private static Context context;

    public static void init(Context ctx) {
        context = ctx.getApplicationContext();
    }

    static Context getContext() {
        return context;
    }

    public static int getDimensionPixelSize(int resId) {
        return context.getResources().getDimensionPixelSize(resId);
    }

    public static String getString(int resId) {
        return context.getString(resId);
    }

    public static float getDimens(int resId) {
        return context.getResources().getDimension(resId);
    }
}
