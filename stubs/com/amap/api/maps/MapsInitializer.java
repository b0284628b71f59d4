/*
 * Stand-in for the AMap (Gaode) map SDK's com.amap.api.maps.MapsInitializer (not served): records
 * the privacy-compliance flags the app reports.
 */
package com.amap.api.maps;

import android.content.Context;

public class MapsInitializer {
    public static boolean privacyContains;
    public static boolean privacyShow;
    public static boolean privacyAgree;

    public static void updatePrivacyShow(Context context, boolean isContains, boolean isShow) {
        privacyContains = isContains;
        privacyShow = isShow;
    }

    public static void updatePrivacyAgree(Context context, boolean isAgree) {
        privacyAgree = isAgree;
    }
}
