/*
 * Stand-in for the AMap (Gaode) navigation SDK's com.amap.api.navi.AMapNavi (not served): records
 * the API key.
 */
package com.amap.api.navi;

import android.content.Context;

public class AMapNavi {
    public static String apiKey;

    public static void setApiKey(Context context, String key) {
        apiKey = key;
    }
}
