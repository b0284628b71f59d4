/*
 * Keeps the markers it adds for road cameras, so each draw can hide the previous set before adding
 * new ones. Each camera gets one marker at its position, with a drawn sign as its icon.
 */
package com.norronor.library_amap.ui.map.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import com.amap.api.maps.AMap;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.navi.model.AMapNaviCameraInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The road cameras ahead on a navigation map: one marker each, a red ring with its speed limit.
 */
public class AMapCameraOverlay {
    /**
     * Holds the markers of the latest draw; destroy hides them and empties the list.
     */
    private final List<Marker> markers = new ArrayList<>();

    public AMapCameraOverlay(Context context) {
    }

    /** Replaces the markers with those of infos (an empty or null array clears them). */
    public void draw(AMap map, AMapNaviCameraInfo[] infos) {
        destroy();
        if (infos == null) {
            return;
        }
        for (AMapNaviCameraInfo info : infos) {
            // The camera's Y is used as latitude and its X as longitude.
            markers.add(map.addMarker(new MarkerOptions().position(new LatLng(info.getY(), info.getX()))
                    .icon(BitmapDescriptorFactory.fromBitmap(sign(info.getCameraSpeed())))));
        }
    }

    public void destroy() {
        for (Marker marker : markers) {
            marker.setVisible(false);
        }
        markers.clear();
    }

    public List<Marker> getMarkers() {
        return markers;
    }

    /**
     * Draws a 40 by 40 px sign: a white disc of radius 19 and a red ring of radius 17 and width 4,
     * which spans 15 to 19. The limit is centred at x 20 with its baseline at y 26.
     */
    private static Bitmap sign(int speed) {
        Bitmap bitmap = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.WHITE);
        canvas.drawCircle(20, 20, 19, paint);
        paint.setColor(Color.RED);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(4);
        canvas.drawCircle(20, 20, 17, paint);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.BLACK);
        paint.setTextSize(16);
        paint.setTextAlign(Paint.Align.CENTER);
        // A speed of 0 or less leaves the ring blank.
        canvas.drawText(speed > 0 ? String.valueOf(speed) : "", 20, 26, paint);
        return bitmap;
    }
}
