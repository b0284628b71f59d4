/*
 * Stand-in for the HMS scan kit's com.huawei.hms.hmsscankit.RemoteView (the kit is not served; the
 * real one is the camera preview and its decoder). There is no camera: a camera frame is handed in
 * through onFrame, decoded as ScanUtil decodes a picture, and while the view is resumed and
 * continuous scanning is on, the codes found go to the result callback. The torch is a flag.
 */
package com.huawei.hms.hmsscankit;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Bundle;
import android.widget.FrameLayout;

import com.huawei.hms.ml.scan.HmsScan;

public class RemoteView extends FrameLayout {
    private OnResultCallback callback;
    private boolean resumed;
    private boolean continuous = true;
    private boolean light;

    private RemoteView(Activity activity) {
        super(activity);
    }

    public static class Builder {
        private Activity activity;

        public Builder setContext(Activity activity) {
            this.activity = activity;
            return this;
        }

        /**
         * The box is ignored and frames are decoded whole, whereas the kit scans only inside it.
         */
        public Builder setBoundingBox(Rect rect) {
            return this;
        }

        /**
         * The format is ignored and every format ZXing reads is tried, whereas the kit keeps to
         * the formats that are set.
         */
        public Builder setFormat(int format) {
            return this;
        }

        public RemoteView build() {
            return new RemoteView(activity);
        }
    }

    public void setOnResultCallback(OnResultCallback callback) {
        this.callback = callback;
    }

    public void onCreate(Bundle savedInstanceState) {
    }

    public void onStart() {
    }

    public void onResume() {
        resumed = true;
    }

    public void onPause() {
        resumed = false;
    }

    public void onStop() {
    }

    public void onDestroy() {
    }

    public void resumeContinuouslyScan() {
        continuous = true;
    }

    public void pauseContinuouslyScan() {
        continuous = false;
    }

    public boolean switchLight() {
        light = !light;
        return light;
    }

    public boolean getLightStatus() {
        return light;
    }

    /** A camera frame: its code, if any, goes to the callback while scanning. */
    public void onFrame(Bitmap frame) {
        if (!resumed || !continuous || callback == null) {
            return;
        }
        HmsScan[] found = ScanUtil.decodeWithBitmap(getContext(), frame, null);
        if (found.length > 0) {
            callback.onResult(found);
        }
    }
}
