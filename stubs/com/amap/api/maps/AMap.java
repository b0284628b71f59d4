/*
 * Stand-in for the AMap map SDK's com.amap.api.maps.AMap (not served; the real one drives a
 * native renderer): keeps the camera (target and zoom), the markers and polylines added, and the
 * marker-click and map-touch listeners; its MapView draws them plainly and hands touches on. Bounds are fitted by choosing the largest
 * zoom at which the box, plus the padding, fits the view.
 */
package com.amap.api.maps;

import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

public final class AMap {
    public static final int MAP_TYPE_NAVI = 3;

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnMapTouchListener {
        void onTouch(android.view.MotionEvent event);
    }

    public interface CancelableCallback {
        void onFinish();

        void onCancel();
    }

    private final MapView view;
    private final UiSettings uiSettings = new UiSettings();
    final List<Marker> markers = new ArrayList<>();
    final List<Polyline> polylines = new ArrayList<>();
    private LatLng target = new LatLng(39.909, 116.397);
    private float zoom = 10;
    private boolean myLocationEnabled;
    private OnMarkerClickListener markerClickListener;
    OnMapTouchListener touchListener;

    private int mapType = 1;
    private int centerX = -1;
    private int centerY = -1;

    AMap(MapView view) {
        this.view = view;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public boolean isMyLocationEnabled() {
        return myLocationEnabled;
    }

    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    /** Hands a tap on marker to the listener, as the map does when a marker is touched. */
    public void setOnMapTouchListener(OnMapTouchListener listener) {
        touchListener = listener;
    }

    /**
     * Only this method, which the SDK's AMap does not have, passes a marker to the click listener;
     * MapView never turns a tap into a marker click.
     */
    public boolean clickMarker(Marker marker) {
        return markerClickListener != null && markerClickListener.onMarkerClick(marker);
    }

    public LatLng getTarget() {
        return target;
    }

    public float getZoom() {
        return zoom;
    }

    public void moveCamera(CameraUpdate update) {
        if (update.bounds != null) {
            LatLng sw = update.bounds.southwest, ne = update.bounds.northeast;
            target = new LatLng((sw.latitude + ne.latitude) / 2, (sw.longitude + ne.longitude) / 2);
            int w = Math.max(1, view.getWidth() - 2 * update.padding);
            int h = Math.max(1, view.getHeight() - 2 * update.padding);
            double span = Math.max((ne.longitude - sw.longitude) / w, (ne.latitude - sw.latitude) / h);
            zoom = span <= 0 ? 18 : (float) Math.min(18, Math.max(3, Math.log(360 / 256.0 / span) / Math.log(2)));
        } else {
            target = update.target;
            zoom = update.zoom;
        }
        view.invalidate();
    }

    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    /**
     * Unlike the SDK, which animates over the duration and calls onFinish when done, this jumps at
     * once, ignores the duration and calls onFinish before returning.
     */
    public void animateCamera(CameraUpdate update, long duration, CancelableCallback callback) {
        moveCamera(update);
        if (callback != null) {
            callback.onFinish();
        }
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options, view::invalidate);
        markers.add(marker);
        view.invalidate();
        return marker;
    }

    public Polyline addPolyline(PolylineOptions options) {
        Polyline[] line = new Polyline[1];
        line[0] = new Polyline(options, view::invalidate, () -> {
            polylines.remove(line[0]);
            view.invalidate();
        });
        polylines.add(line[0]);
        view.invalidate();
        return line[0];
    }

    /**
     * Gives every added marker, visible or not, unlike the SDK, which gives only the markers on
     * screen.
     */
    public List<Marker> getMapScreenMarkers() {
        return new ArrayList<>(markers);
    }

    public List<Polyline> getPolylines() {
        return new ArrayList<>(polylines);
    }

    public void setMapType(int type) {
        mapType = type;
    }

    /** The screen point the camera target is drawn at (-1: the view's centre). */
    public void setPointToCenter(int x, int y) {
        centerX = x;
        centerY = y;
        view.invalidate();
    }

    int centerX() {
        return centerX < 0 ? view.getWidth() / 2 : centerX;
    }

    int centerY() {
        return centerY < 0 ? view.getHeight() / 2 : centerY;
    }
}
