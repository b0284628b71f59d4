/*
 * Multiplies dp by the display density and rounds: 10 dp at density 2.75 is 27.5, which gives 28
 * px.
 */
package com.norronor.library_amap.utils;

import android.content.Context;

/**
 * dp to pixels at the context's density.
 */
public class DensityUtils {

    public static int dp2px(Context context, int dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
