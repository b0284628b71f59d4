/*
 * Stand-in for the AMap map SDK's com.amap.api.maps.model.Polyline (not served): a line the
 * stand-in map draws until removed.
 */
package com.amap.api.maps.model;

import java.util.List;

public final class Polyline {
    private final PolylineOptions options;
    private final Runnable onChange;
    private final Runnable onRemove;

    public Polyline(PolylineOptions options, Runnable onChange, Runnable onRemove) {
        this.options = options;
        this.onChange = onChange;
        this.onRemove = onRemove;
    }

    public List<LatLng> getPoints() {
        return options.points;
    }

    public int getColor() {
        return options.color;
    }

    public float getWidth() {
        return options.width;
    }

    public void setColor(int color) {
        options.color = color;
        onChange.run();
    }

    public void remove() {
        onRemove.run();
    }
}
