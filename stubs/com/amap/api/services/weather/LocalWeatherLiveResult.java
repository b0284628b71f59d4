/*
 * Wraps one LocalWeatherLive; WeatherSearch builds it for a successful live answer through the
 * package-private constructor.
 */
package com.amap.api.services.weather;

/**
 * Stands in for the AMap search SDK's LocalWeatherLiveResult (not served): the answer to a live
 * weather query.
 */
public class LocalWeatherLiveResult {

    private final LocalWeatherLive liveResult;

    LocalWeatherLiveResult(LocalWeatherLive liveResult) {
        this.liveResult = liveResult;
    }

    public LocalWeatherLive getLiveResult() {
        return liveResult;
    }
}
