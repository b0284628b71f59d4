/*
 * Stand-in for the AMap navigation SDK's com.amap.api.navi.view.TrafficProgressBar (not served): a
 * bar of the route's traffic, the part already driven greyed.
 */
package com.amap.api.navi.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.amap.api.navi.model.AMapTrafficStatus;

import java.util.List;

public class TrafficProgressBar extends View {
    private static final int[] COLORS = {Color.rgb(0x1E, 0x88, 0xE5), Color.rgb(0x43, 0xA0, 0x47), Color.rgb(0xFD, 0xD8, 0x35), Color.rgb(0xE5, 0x39, 0x35)};
    private final Paint paint = new Paint();
    private int total;
    private int remaining;
    private List<AMapTrafficStatus> statuses;

    public TrafficProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void update(int total, int remaining, List<AMapTrafficStatus> statuses) {
        this.total = total;
        this.remaining = remaining;
        this.statuses = statuses;
        invalidate();
    }

    public int getTotal() { return total; }

    @Override
    protected void onDraw(Canvas canvas) {
        if (total <= 0 || statuses == null) return;
        float perMetre = getHeight() / (float) total;
        float top = 0;
        for (AMapTrafficStatus s : statuses) {
            paint.setColor(COLORS[Math.max(0, Math.min(3, s.getStatus()))]);
            canvas.drawRect(0, top, getWidth(), top + s.getLength() * perMetre, paint);
            top += s.getLength() * perMetre;
        }
        paint.setColor(Color.GRAY);
        canvas.drawRect(0, getHeight() - (total - remaining) * perMetre, getWidth(), getHeight(), paint);
    }
}
