/*
 * Holds process-wide mutable state in static fields: the last known location, weather text, points
 * count and user flags, plus two fixed strings. updateLocationInfo copies a location fix field by
 * field into the location statics through their setters, and the rest of the program reads them
 * back through the static getters. Nothing here is persisted, so each value starts as null, false
 * or its field initializer until something calls a setter.
 */
package com.norronor.app.common;

import com.amap.api.location.AMapLocation;

public final class Constants {
    public static final Constants INSTANCE = new Constants();
    /**
     * A string made of the single Unicode zero-width space; it is not empty, so length checks see
     * one character, yet it shows nothing when drawn.
     */
    public static final String defaultBlank = "\u200B";
    public static final String PRIVACY_URL = "http://prod.appsite.example/privacy.html";

    /**
     * The location fields below stay null until updateLocationInfo or their own setters run.
     */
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
     * Unlike the other text fields, this one starts as an empty string rather than null.
     */
    public static String integralCount = "";
    public static AMapLocation curMapLocation;
    //是否实名认证
    public static boolean curRealAuth;

    /**
     * Does nothing for a null fix and leaves the previous values in place; otherwise it overwrites
     * each location field, and the stored fix object itself, from that one fix.
     */
    public static void updateLocationInfo(AMapLocation loc) {
        if (loc != null) {
            //同步定位信息到Constant
            setCurMapLocation(loc);
            setCurProvince(loc.getProvince());
            setCurLocationCity(loc.getCity());
            setCurLocationCityCode(loc.getCityCode());
            setCurLocationArea(loc.getDistrict());
            setCurLocationAdCode(loc.getAdCode());
            // The fix's primitive coordinates are boxed into Double here.
            setCurLocationLatitude(loc.getLatitude());
            setCurLocationLongitude(loc.getLongitude());
            // Removes every occurrence of the province name from the address, so province
            // "Zhejiang" and address "ZhejiangHangzhouXihu" store "HangzhouXihu".
            setCurLocationAddress(loc.getAddress().replace(loc.getProvince(), ""));
        }
    }

    public static String getDefaultBlank() {
        return defaultBlank;
    }

    public static String getCurProvince() {
        return curProvince;
    }

    public static void setCurProvince(String province) {
        curProvince = province;
    }

    public static String getCurLocationCity() {
        return curLocationCity;
    }

    public static void setCurLocationCity(String city) {
        curLocationCity = city;
    }

    public static String getCurLocationArea() {
        return curLocationArea;
    }

    public static void setCurLocationArea(String area) {
        curLocationArea = area;
    }

    public static String getCurLocationAddress() {
        return curLocationAddress;
    }

    public static void setCurLocationAddress(String address) {
        curLocationAddress = address;
    }

    public static String getCurLocationCityCode() {
        return curLocationCityCode;
    }

    public static void setCurLocationCityCode(String code) {
        curLocationCityCode = code;
    }

    public static String getCurLocationAdCode() {
        return curLocationAdCode;
    }

    public static void setCurLocationAdCode(String code) {
        curLocationAdCode = code;
    }

    public static Double getCurLocationLatitude() {
        return curLocationLatitude;
    }

    public static void setCurLocationLatitude(Double latitude) {
        curLocationLatitude = latitude;
    }

    public static Double getCurLocationLongitude() {
        return curLocationLongitude;
    }

    public static void setCurLocationLongitude(Double longitude) {
        curLocationLongitude = longitude;
    }

    public static String getCurCityWeather() {
        return curCityWeather;
    }

    public static void setCurCityWeather(String weather) {
        curCityWeather = weather;
    }

    public static String getCurCityTemperature() {
        return curCityTemperature;
    }

    public static void setCurCityTemperature(String temperature) {
        curCityTemperature = temperature;
    }

    public static String getIntegralCount() {
        return integralCount;
    }

    public static void setIntegralCount(String count) {
        integralCount = count;
    }

    public static AMapLocation getCurMapLocation() {
        return curMapLocation;
    }

    public static void setCurMapLocation(AMapLocation aMapLocation) {
        curMapLocation = aMapLocation;
    }

    public static boolean getCurRealAuth() {
        return curRealAuth;
    }

    public static void setCurRealAuth(boolean isAuth) {
        curRealAuth = isAuth;
    }

    /**
     * Declared after the accessors but used like the other flags: false until setVip runs.
     */
    public static boolean isVip;

    public static boolean isVip() {
        return isVip;
    }

    public static void setVip(boolean vip) {
        isVip = vip;
    }
}
