package com.pribedex.superline.android.util;

import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.services.weather.WeatherSearch;
import com.amap.api.services.weather.WeatherSearchQuery;
import com.pribedex.superline.android.MyApplication;

/**
 * 定位与天气
 *
 * One shared location client on the application context. Results come on the main thread.
 */
public class LocationHelper {
    private static LocationHelper instance;
    private final AMapLocationClient client;

    private LocationHelper() {
        client = new AMapLocationClient(MyApplication.getInstance());
    }

    public static synchronized LocationHelper getInstance() {
        if (instance == null) {
            instance = new LocationHelper();
        }
        return instance;
    }

    /**
     * Locates once: the client is stopped before listener gets the result, fix or error.
     */
    public void startLocation(final AMapLocationListener listener) {
        client.setLocationListener(location -> {
            client.stopLocation();
            listener.onLocationChanged(location);
        });
        client.startLocation();
    }

    public void stopLocation() {
        client.stopLocation();
    }

    /**
     * Asks for the live weather of city; listener gets onWeatherLiveSearched.
     */
    public void queryWeather(String city, WeatherSearch.OnWeatherSearchListener listener) {
        WeatherSearch search = new WeatherSearch(MyApplication.getInstance());
        search.setQuery(new WeatherSearchQuery(city, WeatherSearchQuery.WEATHER_TYPE_LIVE));
        search.setOnWeatherSearchListener(listener);
        search.searchWeatherAsyn();
    }
}
