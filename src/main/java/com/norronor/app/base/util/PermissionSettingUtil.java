package com.norronor.app.base.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.provider.Settings;

public class PermissionSettingUtil {

    /**
     * True when the GPS or the network location provider is on.
     */
    public static boolean isLocServiceEnable(Context context) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return manager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    /**
     * Opens the system's draw-over-other-apps setting for this app; the result comes back under
     * requestCode.
     */
    public static void jumpOverlaySetting(Activity activity, int requestCode) {
        activity.startActivityForResult(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                android.net.Uri.parse("package:" + activity.getPackageName())), requestCode);
    }

    /**
     * Opens the system location settings; the result comes back under requestCode.
     */
    public static void openGPS(Activity activity, int requestCode) {
        activity.startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), requestCode);
    }

    /**
     * Opens the system location settings, as openGPS, for a screen that asks from its own page.
     */
    public static void jumpToAppLocationSetting(Activity activity, int requestCode) {
        openGPS(activity, requestCode);
    }
}
