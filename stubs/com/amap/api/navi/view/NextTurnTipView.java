/*
 * Stand-in for the AMap navigation SDK's com.amap.api.navi.view.NextTurnTipView (not served): an
 * ImageView showing the next turn's bitmap; an icon type (the SDK's own pictures, not here) is
 * kept and shown as its number.
 */
package com.amap.api.navi.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.ImageView;

public class NextTurnTipView extends ImageView {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int iconType;

    public NextTurnTipView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setIconBitmap(Bitmap bitmap) {
        iconType = 0;
        setImageBitmap(bitmap);
    }

    public void setIconType(int type) {
        iconType = type;
        setImageDrawable(null);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (iconType != 0) {
            paint.setColor(Color.WHITE);
            paint.setTextSize(getHeight() / 2f);
            paint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText(String.valueOf(iconType), getWidth() / 2f, getHeight() * 0.7f, paint);
        }
    }
}
