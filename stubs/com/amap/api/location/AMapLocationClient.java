package com.amap.api.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

/**
 * Stands in for the AMap location SDK's AMapLocationClient (a native SDK and a remote service, not
 * served). It locates nothing itself: a run or a test hands it a fix with {@link #setNextLocation},
 * which goes to every started client; {@link #startLocation()} delivers the last fix handed in.
 * Fixes reach the listener on the main looper.
 */
public class AMapLocationClient {

    private static final List<AMapLocationClient> started = new ArrayList<>();
    private static AMapLocation nextLocation;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private AMapLocationListener listener;

    public AMapLocationClient(Context context) {
    }

    public static void setNextLocation(AMapLocation location) {
        nextLocation = location;
        for (AMapLocationClient client : new ArrayList<>(started)) {
            client.deliver(location);
        }
    }

    /**
     * The option is ignored here, unlike the SDK, which applies its interval, mode and once-only
     * settings; this client delivers every fix handed in until stopped.
     */
    public void setLocationOption(AMapLocationClientOption option) {
    }

    public void setLocationListener(AMapLocationListener listener) {
        this.listener = listener;
    }

    public void startLocation() {
        if (!started.contains(this)) {
            started.add(this);
        }
        if (nextLocation != null) {
            deliver(nextLocation);
        }
    }

    public void stopLocation() {
        started.remove(this);
    }

    public void onDestroy() {
        stopLocation();
        listener = null;
    }

    private void deliver(AMapLocation location) {
        handler.post(() -> {
            if (listener != null && started.contains(this)) {
                listener.onLocationChanged(location);
            }
        });
    }
}
