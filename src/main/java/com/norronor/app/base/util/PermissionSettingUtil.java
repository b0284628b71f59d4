/*
 * Checks whether location, notification-listener access and Wi-Fi are on, and opens the matching
 * system settings screen. Screens opened with startActivityForResult report back to the calling
 * activity under the caller's request code, where the state can be checked again. openWifiSettings
 * has no activity to start from, so it uses the context that ResUtils.init stored.
 */
package com.norronor.app.base.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.net.wifi.WifiManager;
import android.provider.Settings;

import androidx.core.app.NotificationManagerCompat;

public class PermissionSettingUtil {

    /**
     * True when the GPS or the network location provider is on.
     */
    public static boolean isLocServiceEnable(Context context) {
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // Either provider counts, so a phone with GPS off but network location on still gives
        // true.
        return manager.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
    }

    /**
     * Opens the system's draw-over-other-apps setting for this app; the result comes back under
     * requestCode.
     */
    public static void jumpOverlaySetting(Activity activity, int requestCode) {
        // The package: URI opens this app's own entry rather than the list of all apps.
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

    /**
     * True when the user gave this app notification listener access.
     */
    public static boolean isNLServiceEnabled(Context context) {
        // Matches by package name, so any listener service of this package counts as enabled.
        return NotificationManagerCompat.getEnabledListenerPackages(context).contains(context.getPackageName());
    }

    /**
     * Opens the system's notification listener access settings; the return comes under requestCode.
     */
    public static void jumpToNotificationListenerSettings(Activity activity, int requestCode) {
        activity.startActivityForResult(new Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS"), requestCode);
    }

    public static boolean verifyWifiOpen(Context context) {
        // Tells whether the radio is switched on, not whether a network is joined.
        return ((WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE)).isWifiEnabled();
    }

    /**
     * Opens the system Wi-Fi settings from the application (ResUtils' context).
     */
    public static void openWifiSettings() {
        // ResUtils.init must have run first. FLAG_ACTIVITY_NEW_TASK is required because an
        // application context is not an activity.
        ResUtils.getContext().startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }
}
