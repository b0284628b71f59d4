package com.shuyu.gsyvideoplayer.video;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.shuyu.gsyvideoplayer.utils.OrientationUtils;

/**
 * Stands in for GSYVideoPlayer's standard player view (not served; playback needs its native
 * decoders): an empty view that plays nothing.
 */
public class StandardGSYVideoPlayer extends FrameLayout {
    public StandardGSYVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void onConfigurationChanged(Activity activity, Configuration newConfig, OrientationUtils orientationUtils,
                                       boolean hideActionBar, boolean hideStatusBar) {
    }

    public void onVideoPause() {
    }

    public void onVideoResume() {
    }

    public void release() {
    }

    public void onDestroy() {
    }
}
