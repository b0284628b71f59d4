/*
 * Answers live weather queries from a static per-city table that putLiveWeather fills; the city's
 * entry is read when searchWeatherAsyn is called, so weather put before the posted answer runs
 * does not change that answer.
 */
package com.amap.api.services.weather;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

/**
 * Stands in for the AMap search SDK's WeatherSearch (a remote service, not served). It knows no
 * weather itself: a run or a test puts the live weather of a city with {@link #putLiveWeather}.
 * {@link #searchWeatherAsyn()} answers on the main looper from what was put for the query's city
 * (rCode 1000), or with an error code and no result when nothing was put or the query is not live.
 */
public class WeatherSearch {

    public interface OnWeatherSearchListener {
        void onWeatherLiveSearched(LocalWeatherLiveResult result, int rCode);

        void onWeatherForecastSearched(LocalWeatherForecastResult result, int rCode);
    }

    static final int CODE_SUCCESS = 1000;
    static final int CODE_NO_DATA = 1900;

    private static final Map<String, LocalWeatherLive> liveWeather = new HashMap<>();

    private final Handler handler = new Handler(Looper.getMainLooper());
    private OnWeatherSearchListener listener;
    private WeatherSearchQuery query;

    public WeatherSearch(Context context) {
    }

    public static void putLiveWeather(String city, String weather, String temperature) {
        liveWeather.put(city, new LocalWeatherLive(weather, temperature));
    }

    public void setOnWeatherSearchListener(OnWeatherSearchListener listener) {
        this.listener = listener;
    }

    public void setQuery(WeatherSearchQuery query) {
        this.query = query;
    }

    public void searchWeatherAsyn() {
        LocalWeatherLive live = liveWeather.get(query.getCity());
        handler.post(() -> {
            if (query.getType() != WeatherSearchQuery.WEATHER_TYPE_LIVE) {
                listener.onWeatherForecastSearched(null, CODE_NO_DATA);
            } else if (live == null) {
                listener.onWeatherLiveSearched(null, CODE_NO_DATA);
            } else {
                listener.onWeatherLiveSearched(new LocalWeatherLiveResult(live), CODE_SUCCESS);
            }
        });
    }
}
