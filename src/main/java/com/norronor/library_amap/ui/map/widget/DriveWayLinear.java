/*
 * Shows the lanes ahead as a horizontal row of text cells, one per lane in an AMapLaneInfo.
 * buildDriveWay clears the row and refills it on each call, so repeated calls never stack cells.
 * hide only sets the row to GONE, and showing it again is left to the caller.
 */
package com.norronor.library_amap.ui.map.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.amap.api.navi.model.AMapLaneInfo;

/**
 * The lanes ahead, one cell each, the lanes to take highlighted.
 */
public class DriveWayLinear extends LinearLayout {

    public DriveWayLinear(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Horizontal is set here, whatever the layout XML says, so cells added later sit side by
        // side.
        setOrientation(HORIZONTAL);
    }

    /** Rebuilds the cells from info; the view's visibility is left to the caller. */
    public void buildDriveWay(AMapLaneInfo info) {
        removeAllViews();
        for (int i = 0; i < info.laneCount; i++) {
            TextView lane = new TextView(getContext());
            lane.setGravity(Gravity.CENTER);
            // The value 48 is in pixels, not dp, so the cell width changes with screen density.
            lane.setMinWidth(48);
            lane.setText(String.valueOf(info.backgroundLane[i]));
            // A lane counts as one to take only when frontLane has an entry for it that is not
            // 255. A null or shorter frontLane leaves the remaining lanes grey.
            boolean take = info.frontLane != null && i < info.frontLane.length && info.frontLane[i] != 255;
            lane.setTextColor(take ? Color.WHITE : Color.GRAY);
            lane.setBackgroundColor(take ? Color.rgb(0x1E, 0x88, 0xE5) : Color.DKGRAY);
            addView(lane);
        }
    }

    public void hide() {
        setVisibility(GONE);
    }
}
