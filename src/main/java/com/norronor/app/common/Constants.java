package com.norronor.app.common;

import com.amap.api.location.AMapLocation;

import kotlin.text.StringsKt;

/**
 * Process-wide holder for the last known location, weather and user flags. Every field is static,
 * so INSTANCE accessors and direct field access share one copy.
 */
public final class Constants {
    public static final Constants INSTANCE = new Constants();
    /**
     * Zero-width space: it shows nothing on screen but is not an empty string.
     */
    public static final String defaultBlank = "\u200B";
    public static final String PRIVACY_URL = "http://prod.appsite.example/privacy.html";

    public static String curProvince;
    public static String curLocationCity;
    public static String curLocationArea;
    public static String curLocationAddress;
    public static String curLocationCityCode;
    public static String curLocationAdCode;
    public static Double curLocationLatitude;
    public static Double curLocationLongitude;
    public static String curCityWeather;
    public static String curCityTemperature;
    /**
     * Starts as an empty string, while the other strings start as null until they are set.
     */
    public static String integralCount = "";
    public static AMapLocation curMapLocation;
    //是否实名认证
    public static boolean curRealAuth;

    /**
     * A null location leaves every field as it was; nothing is cleared. Fields are written one at
     * a time without locking.
     */
    public final void updateLocationInfo(AMapLocation loc) {
        if (loc != null) {
            //同步定位信息到Constant
            Constants.INSTANCE.setCurMapLocation(loc);
            Constants.INSTANCE.setCurProvince(loc.getProvince());
            Constants.INSTANCE.setCurLocationCity(loc.getCity());
            Constants.INSTANCE.setCurLocationCityCode(loc.getCityCode());
            Constants.INSTANCE.setCurLocationArea(loc.getDistrict());
            Constants.INSTANCE.setCurLocationAdCode(loc.getAdCode());
            // Latitude and longitude are boxed from doubles here, so they stay null only until the
            // first non-null update.
            Constants.INSTANCE.setCurLocationLatitude(loc.getLatitude());
            Constants.INSTANCE.setCurLocationLongitude(loc.getLongitude());
            // Removes every case-sensitive occurrence of the province, not only a leading one. For
            // example, province "P" and address "P City Road" give " City Road".
            Constants.INSTANCE.setCurLocationAddress(StringsKt.replace(loc.getAddress(), loc.getProvince(), "", false));
        }
    }

    public final String getDefaultBlank() {
        return defaultBlank;
    }

    public final String getCurProvince() {
        return curProvince;
    }

    public final void setCurProvince(String p) {
        curProvince = p;
    }

    public final String getCurLocationCity() {
        return curLocationCity;
    }

    public final void setCurLocationCity(String city) {
        curLocationCity = city;
    }

    public final String getCurLocationArea() {
        return curLocationArea;
    }

    public final void setCurLocationArea(String area) {
        curLocationArea = area;
    }

    public final String getCurLocationAddress() {
        return curLocationAddress;
    }

    public final void setCurLocationAddress(String address) {
        curLocationAddress = address;
    }

    public final String getCurLocationCityCode() {
        return curLocationCityCode;
    }

    public final void setCurLocationCityCode(String code) {
        curLocationCityCode = code;
    }

    public final String getCurLocationAdCode() {
        return curLocationAdCode;
    }

    public final void setCurLocationAdCode(String code) {
        curLocationAdCode = code;
    }

    public final Double getCurLocationLatitude() {
        return curLocationLatitude;
    }

    public final void setCurLocationLatitude(Double latitude) {
        curLocationLatitude = latitude;
    }

    public final Double getCurLocationLongitude() {
        return curLocationLongitude;
    }

    public final void setCurLocationLongitude(Double longitude) {
        curLocationLongitude = longitude;
    }

    public final String getCurCityWeather() {
        return curCityWeather;
    }

    public final void setCurCityWeather(String w) {
        curCityWeather = w;
    }

    public final String getCurCityTemperature() {
        return curCityTemperature;
    }

    public final void setCurCityTemperature(String t) {
        curCityTemperature = t;
    }

    public final String getIntegralCount() {
        return integralCount;
    }

    public final void setIntegralCount(String ic) {
        integralCount = ic;
    }

    public final AMapLocation getCurMapLocation() {
        return curMapLocation;
    }

    public final void setCurMapLocation(AMapLocation aMapLocation) {
        curMapLocation = aMapLocation;
    }

    public final boolean getCurRealAuth() {
        return curRealAuth;
    }

    public final void setCurRealAuth(boolean isAuth) {
        curRealAuth = isAuth;
    }

    /**
     * Defaults to false until setVip is called.
     */
    public static boolean isVip;

    public final boolean isVip() {
        return isVip;
    }

    public final void setVip(boolean vip) {
        isVip = vip;
    }
}
