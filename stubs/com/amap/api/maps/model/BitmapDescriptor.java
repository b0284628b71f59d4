/*
 * Stand-in for the AMap map SDK's com.amap.api.maps.model.BitmapDescriptor (not served): holds the
 * marker's bitmap (null: the stand-in map draws a dot).
 */
package com.amap.api.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptor {
    private final Bitmap bitmap;

    BitmapDescriptor(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }
}
