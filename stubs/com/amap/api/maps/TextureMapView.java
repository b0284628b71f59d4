/*
 * Stand-in for the AMap map SDK's com.amap.api.maps.TextureMapView (not served; the real one
 * renders the map into a TextureView, usable in a Presentation): the stand-in MapView's plain map.
 */
package com.amap.api.maps;

import android.content.Context;
import android.util.AttributeSet;

public class TextureMapView extends MapView {
    public TextureMapView(Context context) {
        super(context);
    }

    public TextureMapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
