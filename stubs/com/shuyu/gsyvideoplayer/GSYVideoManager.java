package com.shuyu.gsyvideoplayer;

import android.content.Context;

/**
 * Stands in for GSYVideoPlayer's manager (not served): no player is ever full screen.
 */
public class GSYVideoManager {
    public static boolean backFromWindowFull(Context context) {
        return false;
    }
}
