/*
 * Stand-in for the AMap map SDK's com.amap.api.maps.model.Marker (not served): a point the
 * stand-in map draws while visible.
 */
package com.amap.api.maps.model;

import com.amap.api.maps.model.animation.Animation;

public final class Marker {
    private LatLng position;
    private BitmapDescriptor icon;
    private boolean visible = true;
    private Runnable onChange;
    private Animation animation;
    private boolean animated;

    public Marker(MarkerOptions options, Runnable onChange) {
        this.position = options.position;
        this.icon = options.icon;
        this.onChange = onChange;
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        this.position = position;
        onChange.run();
    }

    public BitmapDescriptor getIcon() {
        return icon;
    }

    public void setIcon(BitmapDescriptor icon) {
        this.icon = icon;
        onChange.run();
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
        onChange.run();
    }

    public void setAnimation(Animation animation) {
        this.animation = animation;
    }

    public Animation getAnimation() {
        return animation;
    }

    /** The stand-in map draws no animation; it records that one was started. */
    public boolean startAnimation() {
        animated = animation != null;
        return animated;
    }

    public boolean isAnimated() {
        return animated;
    }
}
