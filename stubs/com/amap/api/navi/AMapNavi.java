/*
 * Stand-in for the AMap (Gaode) navigation SDK's com.amap.api.navi.AMapNavi (not served; the real
 * one plans on AMap's servers). It records the API key, and plans drive routes between the points
 * it is given: straight segments from the start through the way points to the end, lengths by the
 * haversine formula. A single-route strategy gives that route; a multiple-route strategy
 * (MULTIPLE_ROUTE, or any strategy >= 10 as in the SDK) adds two detours, one to each side of
 * every segment's midpoint. Time is length over 40 km/h (AVOID_CONGESTION, 4: 30 km/h). Results
 * arrive on the main looper. startNavi(EMULATOR) drives along the selected route: each second
 * (a main-looper Handler) it moves the emulator speed's distance (60 km/h unless set) and reports
 * onLocationChange and onNaviInfoUpdate, then onArriveDestination at the end. startNavi(GPS) only
 * reports onStartNavi: there is no fix source behind it.
 */
package com.amap.api.navi;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.navi.enums.NaviType;
import com.amap.api.navi.model.AMapCalcRouteResult;
import com.amap.api.navi.model.AMapNaviLocation;
import com.amap.api.navi.model.AMapNaviPath;
import com.amap.api.navi.model.AMapTrafficStatus;
import com.amap.api.navi.model.NaviInfo;
import com.amap.api.navi.model.NaviLatLng;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class AMapNavi {
    public static final int AVOID_CONGESTION = 4;
    public static final int MULTIPLE_ROUTE = 10;

    public static String apiKey;
    private static AMapNavi instance;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<AMapNaviListener> listeners = new ArrayList<>();
    private final HashMap<Integer, AMapNaviPath> paths = new HashMap<>();
    private int selectedId = -1;
    private int emulatorSpeed = 60;
    private double travelled;
    private final Runnable tick = this::tick;

    public static void setApiKey(Context context, String key) {
        apiKey = key;
    }

    public static synchronized AMapNavi getInstance(Context context) {
        if (instance == null) {
            instance = new AMapNavi();
        }
        return instance;
    }

    public void addAMapNaviListener(AMapNaviListener listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeAMapNaviListener(AMapNaviListener listener) {
        listeners.remove(listener);
    }

    public boolean calculateDriveRoute(List<NaviLatLng> from, List<NaviLatLng> to, List<NaviLatLng> wayPoints, int strategy) {
        List<NaviLatLng> points = new ArrayList<>();
        if (from != null) points.addAll(from);
        if (wayPoints != null) points.addAll(wayPoints);
        if (to != null) points.addAll(to);
        paths.clear();
        selectedId = -1;
        boolean ok = from != null && !from.isEmpty() && to != null && !to.isEmpty() && length(points) > 0;
        if (ok) {
            double kmh = strategy == AVOID_CONGESTION ? 30 : 40;
            paths.put(12, path(points, kmh, "推荐"));
            if (strategy >= MULTIPLE_ROUTE) {
                paths.put(13, path(detour(points, 1), kmh, "方案二"));
                paths.put(14, path(detour(points, -1), kmh, "方案三"));
            }
            selectedId = 12;
        }
        int[] ids = new int[paths.size()];
        for (int i = 0; i < ids.length; i++) ids[i] = 12 + i;
        AMapCalcRouteResult result = new AMapCalcRouteResult(ok ? 0 : 2, ids, ok ? "" : "no route between the points given");
        handler.post(() -> {
            for (AMapNaviListener l : new ArrayList<>(listeners)) {
                if (result.getErrorCode() == 0) l.onCalculateRouteSuccess(result);
                else l.onCalculateRouteFailure(result);
            }
        });
        return true;
    }

    public HashMap<Integer, AMapNaviPath> getNaviPaths() {
        return paths;
    }

    public boolean selectRouteId(int id) {
        if (!paths.containsKey(id)) return false;
        selectedId = id;
        return true;
    }

    public AMapNaviPath getNaviPath() {
        return paths.get(selectedId);
    }

    /** Traffic along the selected route: the stand-in knows none, so the whole route is clear (1). */
    public List<AMapTrafficStatus> getTrafficStatuses(int startPos, int distance) {
        // startPos and distance are ignored: the one status always spans the whole route, where
        // the SDK reports the stretch asked for.
        AMapNaviPath path = getNaviPath();
        return path == null ? Collections.emptyList()
                : Collections.singletonList(new AMapTrafficStatus(path.getAllLength(), 1));
    }

    public void setEmulatorNaviSpeed(int kmh) {
        emulatorSpeed = kmh;
    }

    public boolean startNavi(int naviType) {
        if (getNaviPath() == null) return false;
        handler.removeCallbacks(tick);
        travelled = 0;
        for (AMapNaviListener l : new ArrayList<>(listeners)) l.onStartNavi(naviType);
        if (naviType == NaviType.EMULATOR) handler.postDelayed(tick, 1000);
        return true;
    }

    public void stopNavi() {
        handler.removeCallbacks(tick);
    }

    private void tick() {
        AMapNaviPath path = getNaviPath();
        if (path == null) return;
        travelled = Math.min(path.getAllLength(), travelled + emulatorSpeed / 3.6);
        List<NaviLatLng> c = path.getCoordList();
        double walked = 0;
        int seg = 1;
        while (seg < c.size() - 1 && walked + haversine(c.get(seg - 1), c.get(seg)) < travelled) {
            walked += haversine(c.get(seg - 1), c.get(seg));
            seg++;
        }
        NaviLatLng a = c.get(seg - 1), b = c.get(seg);
        double segLength = haversine(a, b);
        double f = segLength == 0 ? 1 : Math.min(1, (travelled - walked) / segLength);
        NaviLatLng here = new NaviLatLng(a.getLatitude() + (b.getLatitude() - a.getLatitude()) * f,
                a.getLongitude() + (b.getLongitude() - a.getLongitude()) * f);
        float bearing = (float) Math.toDegrees(Math.atan2(b.getLongitude() - a.getLongitude(), b.getLatitude() - a.getLatitude()));
        NaviInfo info = new NaviInfo();
        info.setCurStep(seg - 1);
        // The road names are made up from the segment number, where the SDK reports the real names
        // of the roads ahead.
        info.setNextRoadName(seg == c.size() - 1 ? "终点" : "路段" + (seg + 1));
        info.setCurStepRetainDistance((int) Math.round(segLength * (1 - f)));
        info.setPathRetainDistance((int) Math.round(path.getAllLength() - travelled));
        info.setPathRetainTime((int) Math.round(path.getAllTime() * (1 - travelled / path.getAllLength())));
        for (AMapNaviListener l : new ArrayList<>(listeners)) {
            l.onLocationChange(new AMapNaviLocation(here, (bearing + 360) % 360));
            l.onNaviInfoUpdate(info);
        }
        if (travelled >= path.getAllLength()) {
            for (AMapNaviListener l : new ArrayList<>(listeners)) l.onArriveDestination();
        } else {
            handler.postDelayed(tick, 1000);
        }
    }

    private static AMapNaviPath path(List<NaviLatLng> points, double kmh, String label) {
        double length = length(points);
        return new AMapNaviPath(points, (int) Math.round(length), (int) Math.round(length / (kmh / 3.6)), label);
    }

    private static List<NaviLatLng> detour(List<NaviLatLng> points, int side) {
        List<NaviLatLng> out = new ArrayList<>();
        out.add(points.get(0));
        for (int i = 1; i < points.size(); i++) {
            NaviLatLng a = points.get(i - 1), b = points.get(i);
            double dLat = b.getLatitude() - a.getLatitude(), dLng = b.getLongitude() - a.getLongitude();
            out.add(new NaviLatLng((a.getLatitude() + b.getLatitude()) / 2 - side * dLng / 8,
                    (a.getLongitude() + b.getLongitude()) / 2 + side * dLat / 8));
            out.add(b);
        }
        return out;
    }

    private static double length(List<NaviLatLng> points) {
        double sum = 0;
        for (int i = 1; i < points.size(); i++) sum += haversine(points.get(i - 1), points.get(i));
        return sum;
    }

    /** Great-circle distance in metres (earth radius 6371 km). */
    public static double haversine(NaviLatLng a, NaviLatLng b) {
        double p1 = Math.toRadians(a.getLatitude()), p2 = Math.toRadians(b.getLatitude());
        double dp = p2 - p1, dl = Math.toRadians(b.getLongitude() - a.getLongitude());
        double h = Math.sin(dp / 2) * Math.sin(dp / 2) + Math.cos(p1) * Math.cos(p2) * Math.sin(dl / 2) * Math.sin(dl / 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(h));
    }
}
