package com.amap.api.location;

/**
 * Stands in for the AMap location SDK's AMapLocationClientOption (not served): the setters the app
 * calls; the stand-in client does not read them.
 */
public class AMapLocationClientOption {

    public enum AMapLocationMode { Battery_Saving, Device_Sensors, Hight_Accuracy }

    public enum AMapLocationProtocol { HTTP, HTTPS }

    public static void setLocationProtocol(AMapLocationProtocol protocol) {
    }

    /**
     * Every setter here keeps nothing and returns this, unlike the SDK's option, which stores each
     * value for the client to read.
     */
    public AMapLocationClientOption setLocationMode(AMapLocationMode mode) { return this; }

    public AMapLocationClientOption setGpsFirst(boolean gpsFirst) { return this; }

    public AMapLocationClientOption setHttpTimeOut(long timeout) { return this; }

    public AMapLocationClientOption setInterval(long interval) { return this; }

    public AMapLocationClientOption setNeedAddress(boolean needAddress) { return this; }

    public AMapLocationClientOption setOnceLocation(boolean onceLocation) { return this; }

    public AMapLocationClientOption setOnceLocationLatest(boolean onceLocationLatest) { return this; }

    public AMapLocationClientOption setSensorEnable(boolean sensorEnable) { return this; }

    public AMapLocationClientOption setWifiScan(boolean wifiScan) { return this; }

    public AMapLocationClientOption setMockEnable(boolean mockEnable) { return this; }
}
