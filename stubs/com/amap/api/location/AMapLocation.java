/*
 * Unlike the SDK's AMapLocation, which extends android.location.Location, this is a plain holder
 * that cannot be passed where a Location is expected.
 */
package com.amap.api.location;

/**
 * Stands in for the AMap location SDK's AMapLocation (a location fix), which is not served:
 * a plain value holder with the members the app calls, and setters to build a fix. Like the
 * SDK, its strings start empty rather than null.
 */
public class AMapLocation {

    private int errorCode;
    private String errorInfo = "";
    private double latitude;
    private double longitude;
    private String address = "";
    private String description = "";
    private String province = "";
    private String city = "";
    private String cityCode = "";
    private String district = "";
    private String adCode = "";

    public int getErrorCode() { return errorCode; }
    public void setErrorCode(int errorCode) { this.errorCode = errorCode; }
    public String getErrorInfo() { return errorInfo; }
    public void setErrorInfo(String errorInfo) { this.errorInfo = errorInfo; }
    public double getLatitude() { return latitude; }
    public void setLatitude(double latitude) { this.latitude = latitude; }
    public double getLongitude() { return longitude; }
    public void setLongitude(double longitude) { this.longitude = longitude; }
    public String getAddress() { return address; }
    public void setAddress(String address) { this.address = address; }
    public String getDescription() { return description; }
    public void setDescription(String description) { this.description = description; }
    public String getProvince() { return province; }
    public void setProvince(String province) { this.province = province; }
    public String getCity() { return city; }
    public void setCity(String city) { this.city = city; }
    public String getCityCode() { return cityCode; }
    public void setCityCode(String cityCode) { this.cityCode = cityCode; }
    public String getDistrict() { return district; }
    public void setDistrict(String district) { this.district = district; }
    public String getAdCode() { return adCode; }
    public void setAdCode(String adCode) { this.adCode = adCode; }
}
