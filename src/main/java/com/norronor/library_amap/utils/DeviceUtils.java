/*
 * Holds one display calculation, choosing the density for the projected screen's display from its
 * pixel size.
 */
package com.norronor.library_amap.utils;

import android.util.DisplayMetrics;

/**
 * Display figures for the device's projected screen.
 */
public class DeviceUtils {

    /**
     * The density a virtual display of this size is created with: the shorter side spans 360 dp,
     * as a phone's does (720x1280 gives 320), never below 120.
     */
    public static int calculateDisplayDpi(int width, int height) {
        // Integer division truncates: 480x800 gives 480*160/360 = 213. A shorter side below 270 px
        // would fall under 120 and is raised to it.
        return Math.max(DisplayMetrics.DENSITY_LOW, Math.min(width, height) * DisplayMetrics.DENSITY_DEFAULT / 360);
    }
}
