/*
 * Manages two markers on a navigation map. The car marker's arrow icon is redrawn for the bearing
 * on every draw, and the end marker uses the amap_navi_bubble_end drawable. Both are created on
 * first use and afterwards only moved and shown. reset and destroy hide them rather than removing
 * them.
 */
package com.norronor.library_amap.ui.map.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;

import com.amap.api.maps.AMap;
import com.amap.api.maps.TextureMapView;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.norronor.library_amap.R;

/**
 * The car on a navigation map: an arrow at the car's place turned to its heading, and the route's
 * end marker.
 */
public class CarOverlay {
    private final Context context;
    private final TextureMapView mapView;
    private Marker carMarker;
    private Marker endMarker;

    public CarOverlay(Context context, TextureMapView mapView) {
        this.context = context;
        this.mapView = mapView;
    }

    public void draw(AMap map, LatLng latLng, float bearing) {
        // Only the first call adds the marker; later calls move it on the map it was first added
        // to.
        if (carMarker == null) {
            // The marker is anchored at the icon's centre, so the arrow turns around the car's
            // exact position.
            carMarker = map.addMarker(new MarkerOptions().position(latLng).anchor(0.5f, 0.5f));
        }
        carMarker.setIcon(BitmapDescriptorFactory.fromBitmap(arrow(bearing)));
        carMarker.setPosition(latLng);
        carMarker.setVisible(true);
    }

    public void setEndPoi(LatLng latLng) {
        if (endMarker == null) {
            endMarker = mapView.getMap().addMarker(new MarkerOptions().icon(BitmapDescriptorFactory.fromBitmap(
                    BitmapFactory.decodeResource(context.getResources(), R.drawable.amap_navi_bubble_end))));
        }
        endMarker.setPosition(latLng);
        endMarker.setVisible(true);
    }

    public void reset() {
        if (carMarker != null) {
            carMarker.setVisible(false);
        }
    }

    public void destroy() {
        reset();
        if (endMarker != null) {
            endMarker.setVisible(false);
        }
    }

    public Marker getCarMarker() {
        return carMarker;
    }

    private static Bitmap arrow(float bearing) {
        Bitmap bitmap = Bitmap.createBitmap(48, 48, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // Rotating the canvas turns the upward tip clockwise by the bearing around the centre (24,
        // 24); for example, a bearing of 90 points it right.
        canvas.rotate(bearing, 24, 24);
        Path path = new Path();
        // The tip is at (24, 2) and the back corners are at (44, 44) and (4, 44), with the back
        // notched in to (24, 34).
        path.moveTo(24, 2);
        path.lineTo(44, 44);
        path.lineTo(24, 34);
        path.lineTo(4, 44);
        path.close();
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.rgb(0x1E, 0x88, 0xE5));
        canvas.drawPath(path, paint);
        return bitmap;
    }
}
