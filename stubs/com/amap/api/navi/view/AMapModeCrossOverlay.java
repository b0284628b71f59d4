/*
 * Stand-in for the AMap navigation SDK's com.amap.api.navi.view.AMapModeCrossOverlay (not served;
 * the real one renders the 3D junction model over the map): keeps the box it is placed in and
 * the model data while shown.
 */
package com.amap.api.navi.view;

import android.content.Context;
import android.graphics.Rect;

import com.amap.api.maps.AMap;

public class AMapModeCrossOverlay {
    private Rect location;
    private byte[] shown;

    public AMapModeCrossOverlay(Context context, AMap map) {
    }

    public void setCrossOverlayLocation(Rect rect) {
        location = rect;
    }

    public void showCrossOverlay(byte[] picBuf) {
        shown = picBuf;
    }

    public void hideCrossOverlay() {
        shown = null;
    }

    /** The model data shown, null while hidden. */
    public byte[] getShown() {
        return shown;
    }
}
