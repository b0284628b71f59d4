/*
 * An image view for the junction close-up: setIntersectionBitMap shows the bitmap carried by a
 * cross, and recycleResource clears the picture again.
 */
package com.norronor.library_amap.ui.map.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.amap.api.navi.model.AMapNaviCross;

/**
 * The enlarged junction picture.
 */
public class ZoomInIntersectionView extends ImageView {

    public ZoomInIntersectionView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setIntersectionBitMap(AMapNaviCross cross) {
        setImageBitmap(cross.getBitmap());
    }

    public void recycleResource() {
        // A null drawable removes the image, so the view no longer refers to the junction picture.
        setImageDrawable(null);
    }
}
