/*
 * Holds two strings that WeatherSearch.putLiveWeather passes to the package-private constructor.
 */
package com.amap.api.services.weather;

/**
 * Stands in for the AMap search SDK's LocalWeatherLive (not served): the live weather of a city.
 */
public class LocalWeatherLive {

    private final String weather;
    private final String temperature;

    LocalWeatherLive(String weather, String temperature) {
        this.weather = weather;
        this.temperature = temperature;
    }

    public String getWeather() {
        return weather;
    }

    public String getTemperature() {
        return temperature;
    }
}
