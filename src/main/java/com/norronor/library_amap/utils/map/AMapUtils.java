/*
 * Computes the surface distance between two latitude and longitude pairs given in degrees.
 */
package com.norronor.library_amap.utils.map;

/**
 * Map arithmetic of the map module.
 */
public class AMapUtils {

    /**
     * Great-circle distance in metres between two coordinates (haversine, earth radius 6371 km).
     */
    public static double calculateLineDistance(double lat1, double lng1, double lat2, double lng2) {
        double p1 = Math.toRadians(lat1), p2 = Math.toRadians(lat2);
        double dp = p2 - p1, dl = Math.toRadians(lng2 - lng1);
        double h = Math.sin(dp / 2) * Math.sin(dp / 2) + Math.cos(p1) * Math.cos(p2) * Math.sin(dl / 2) * Math.sin(dl / 2);
        // h is the haversine of the central angle. 2*asin(sqrt(h)) recovers the angle, and
        // multiplying by the radius gives metres: one degree of latitude comes to about 111,195 m.
        return 2 * 6371000 * Math.asin(Math.sqrt(h));
    }
}
