/*
 * Stand-in for the AMap map SDK's com.amap.api.maps.model.MarkerOptions (not served).
 */
package com.amap.api.maps.model;

public final class MarkerOptions {
    LatLng position;
    BitmapDescriptor icon;

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor icon) {
        this.icon = icon;
        return this;
    }

    public MarkerOptions draggable(boolean draggable) {
        return this;
    }

    /**
     * Ignored; icons are always drawn bottom-centred on the position.
     */
    public MarkerOptions anchor(float u, float v) {
        return this;
    }
}
