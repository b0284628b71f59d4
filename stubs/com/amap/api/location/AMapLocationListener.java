package com.amap.api.location;

/**
 * Stands in for the AMap location SDK's AMapLocationListener (not served): receives location fixes.
 */
public interface AMapLocationListener {
    void onLocationChanged(AMapLocation location);
}
