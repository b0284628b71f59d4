/*
 * Stand-in for the AMap map SDK's com.amap.api.maps.MapView (not served; the real one is a native
 * map renderer): a plain view holding one AMap. It draws a light ground, the polylines and the
 * visible markers (their bitmap, or a dot), placed around the camera target at the camera zoom.
 */
package com.amap.api.maps;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.Polyline;

public class MapView extends FrameLayout {
    private final AMap map = new AMap(this);
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public MapView(Context context) {
        super(context);
        setWillNotDraw(false);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
    }

    public AMap getMap() {
        return map;
    }

    /**
     * These lifecycle calls do nothing; the SDK's view needs them to create, resume, pause, save
     * and free its map.
     */
    public void onCreate(Bundle savedInstanceState) {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onSaveInstanceState(Bundle outState) {
    }

    public void onDestroy() {
    }

    /**
     * Every touch is consumed here after the listener sees it, so the map never pans or zooms on
     * gestures as the SDK's does, and child views get no touches.
     */
    @Override
    public boolean dispatchTouchEvent(android.view.MotionEvent event) {
        if (map.touchListener != null) {
            map.touchListener.onTouch(event);
        }
        return true;
    }

    private float x(LatLng p) {
        return (float) (map.centerX() + (p.longitude - map.getTarget().longitude) * scale());
    }

    private float y(LatLng p) {
        return (float) (map.centerY() - (p.latitude - map.getTarget().latitude) * scale());
    }

    private double scale() {
        return 256 * Math.pow(2, map.getZoom()) / 360;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(Color.rgb(0xF2, 0xEF, 0xE9));
        paint.setStyle(Paint.Style.STROKE);
        for (Polyline line : map.polylines) {
            paint.setColor(line.getColor());
            paint.setStrokeWidth(line.getWidth());
            for (int i = 1; i < line.getPoints().size(); i++) {
                LatLng a = line.getPoints().get(i - 1), b = line.getPoints().get(i);
                canvas.drawLine(x(a), y(a), x(b), y(b), paint);
            }
        }
        paint.setStyle(Paint.Style.FILL);
        for (Marker marker : map.markers) {
            if (!marker.isVisible() || marker.getPosition() == null) {
                continue;
            }
            Bitmap bitmap = marker.getIcon() == null ? null : marker.getIcon().getBitmap();
            if (bitmap != null) {
                canvas.drawBitmap(bitmap, x(marker.getPosition()) - bitmap.getWidth() / 2f,
                        y(marker.getPosition()) - bitmap.getHeight(), null);
            } else {
                paint.setColor(Color.rgb(0x1E, 0x88, 0xE5));
                canvas.drawCircle(x(marker.getPosition()), y(marker.getPosition()), 12, paint);
            }
        }
    }
}
