/*
 * Stand-in for the AMap navigation SDK's com.amap.api.navi.view.RouteOverLay (not served): draws
 * a planned route on a map as a polyline, the turn arrow of a step as a short second polyline, and
 * keeps the last location it was told the car passed.
 */
package com.amap.api.navi.view;

import android.content.Context;
import android.graphics.Color;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;
import com.amap.api.navi.model.AMapNaviLocation;
import com.amap.api.navi.model.AMapNaviPath;
import com.amap.api.navi.model.NaviLatLng;

import java.util.ArrayList;
import java.util.List;

public class RouteOverLay {
    private final AMap map;
    private AMapNaviPath path;
    private Polyline route;
    private Polyline arrow;
    private AMapNaviLocation passed;

    public RouteOverLay(AMap map, AMapNaviPath path, Context context) {
        this.map = map;
        this.path = path;
    }

    public void setAMapNaviPath(AMapNaviPath path) {
        this.path = path;
    }

    public void addToMap() {
        removeFromMap();
        route = map.addPolyline(new PolylineOptions().addAll(latLngs(path.getCoordList())).color(Color.rgb(0x2E, 0x7D, 0x32)).width(12));
    }

    public void removeFromMap() {
        if (route != null) route.remove();
        if (arrow != null) arrow.remove();
        route = null;
        arrow = null;
    }

    public void destroy() {
        removeFromMap();
    }

    /** The step's end with the points just before and after it (the stand-in's steps are the route's segments). */
    public List<NaviLatLng> getArrowPoints(int step) {
        List<NaviLatLng> c = path.getCoordList();
        List<NaviLatLng> out = new ArrayList<>();
        for (int i = Math.max(0, step); i <= Math.min(c.size() - 1, step + 2); i++) out.add(c.get(i));
        return out;
    }

    public void drawArrow(List<NaviLatLng> points) {
        if (arrow != null) arrow.remove();
        arrow = map.addPolyline(new PolylineOptions().addAll(latLngs(points)).color(Color.WHITE).width(6));
    }

    public void updatePolyline(AMapNaviLocation location) {
        passed = location;
    }

    private static List<LatLng> latLngs(List<NaviLatLng> points) {
        List<LatLng> out = new ArrayList<>();
        for (NaviLatLng p : points) out.add(new LatLng(p.getLatitude(), p.getLongitude()));
        return out;
    }
}
