package com.norronor.app.base.framework.load;

import android.app.Activity;
import android.view.View;

/**
 * Layout helper of a delegate's content view.
 */
public class BaseLoadHelper {
    private final View view;
    private final Activity activity;

    public BaseLoadHelper(View view, Activity activity) {
        this.view = view;
        this.activity = activity;
    }

    public int getStatusBarHeight() {
        int id = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? activity.getResources().getDimensionPixelSize(id) : 0;
    }
}
