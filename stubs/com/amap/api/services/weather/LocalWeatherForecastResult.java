package com.amap.api.services.weather;

/**
 * Stands in for the AMap search SDK's LocalWeatherForecastResult (not served): the app only names
 * the type; the stand-in never answers a forecast.
 */
public class LocalWeatherForecastResult {
}
