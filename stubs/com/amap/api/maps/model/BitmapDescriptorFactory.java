/*
 * Stand-in for the AMap map SDK's com.amap.api.maps.model.BitmapDescriptorFactory (not served).
 */
package com.amap.api.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptorFactory {
    public static BitmapDescriptor fromBitmap(Bitmap bitmap) {
        return new BitmapDescriptor(bitmap);
    }
}
