// Stand-in for the AMap search SDK (needs AMap's servers and a key): weather from a fixed table.
package com.amap.api.services.weather;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Live weather for the cities of a small fixed table, named with or without the trailing "市":
 * rCode 1000 for one of them, 1901 (and no live result) for any other city. Forecasts are never
 * found. The listener is called on the main thread.
 */
public class WeatherSearch {
  private static final String[][] LIVE = {
      {"北京", "25", "晴"}, {"上海", "28", "多云"}, {"广州", "31", "雷阵雨"},
      {"深圳", "30", "阵雨"}, {"杭州", "27", "阴"}, {"南京", "26", "多云"},
      {"成都", "24", "小雨"}, {"重庆", "29", "晴"}, {"武汉", "28", "晴"},
      {"西安", "23", "晴"}, {"天津", "24", "多云"}, {"长沙", "29", "阴"}};
  private final Handler handler = new Handler(Looper.getMainLooper());
  private WeatherSearchQuery query;
  private OnWeatherSearchListener listener;

  public interface OnWeatherSearchListener {
    void onWeatherLiveSearched(LocalWeatherLiveResult result, int rCode);

    void onWeatherForecastSearched(LocalWeatherForecastResult result, int rCode);
  }

  public WeatherSearch(Context context) {
  }

  public void setQuery(WeatherSearchQuery query) {
    this.query = query;
  }

  public void setOnWeatherSearchListener(OnWeatherSearchListener listener) {
    this.listener = listener;
  }

  public void searchWeatherAsyn() {
    final WeatherSearchQuery query = this.query;
    final OnWeatherSearchListener listener = this.listener;
    handler.post(() -> {
      if (query.type != WeatherSearchQuery.WEATHER_TYPE_LIVE) {
        listener.onWeatherForecastSearched(null, 1901);
        return;
      }
      String city = query.city == null ? "" : query.city.trim();
      if (city.endsWith("市")) {
        city = city.substring(0, city.length() - 1);
      }
      for (String[] row : LIVE) {
        if (row[0].equals(city)) {
          listener.onWeatherLiveSearched(
              new LocalWeatherLiveResult(new LocalWeatherLive(row[0], row[1], row[2])), 1000);
          return;
        }
      }
      listener.onWeatherLiveSearched(new LocalWeatherLiveResult(null), 1901);
    });
  }
}
