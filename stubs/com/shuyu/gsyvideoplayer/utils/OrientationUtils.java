package com.shuyu.gsyvideoplayer.utils;

/**
 * Stands in for GSYVideoPlayer's rotation helper (not served): it follows no sensor.
 */
public class OrientationUtils {
    public void releaseListener() {
    }

    public void setIsPause(boolean isPause) {
    }

    public int backToProtVideo() {
        return 0;
    }
}
