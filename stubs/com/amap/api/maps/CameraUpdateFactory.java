/*
 * Stand-in for the AMap map SDK's com.amap.api.maps.CameraUpdateFactory (not served).
 */
package com.amap.api.maps;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;

public final class CameraUpdateFactory {
    public static CameraUpdate newLatLngZoom(LatLng latLng, float zoom) {
        return new CameraUpdate(latLng, zoom, null, 0);
    }

    public static CameraUpdate newLatLngBounds(LatLngBounds bounds, int padding) {
        return new CameraUpdate(null, 0, bounds, padding);
    }

    public static CameraUpdate newCameraPosition(CameraPosition position) {
        // Tilt and bearing are dropped; the SDK applies both.
        return new CameraUpdate(position.target, position.zoom, null, 0);
    }
}
