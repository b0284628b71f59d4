/*
 * Stand-in for the AMap navigation SDK's com.amap.api.navi.AMapNaviView (not served; the real one is
 * the native navigation map): a plain view that keeps the view options it is given.
 */
package com.amap.api.navi;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AMapNaviView extends View {
    private AMapNaviViewOptions viewOptions = new AMapNaviViewOptions();

    public AMapNaviView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AMapNaviViewOptions getViewOptions() {
        return viewOptions;
    }

    public void setViewOptions(AMapNaviViewOptions viewOptions) {
        this.viewOptions = viewOptions;
    }
}
