/*
 * Stand-in for the AMap navigation SDK's com.amap.api.navi.model.AMapNaviCross (not served): the
 * enlarged junction picture.
 */
package com.amap.api.navi.model;

import android.graphics.Bitmap;

public class AMapNaviCross {
    private final Bitmap bitmap;

    public AMapNaviCross(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public Bitmap getBitmap() { return bitmap; }
}
