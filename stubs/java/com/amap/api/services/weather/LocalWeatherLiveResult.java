// Stand-in for the AMap search SDK (needs AMap's servers and a key): a live weather answer.
package com.amap.api.services.weather;

public class LocalWeatherLiveResult {
  private final LocalWeatherLive live;

  LocalWeatherLiveResult(LocalWeatherLive live) {
    this.live = live;
  }

  /** null when the city is unknown. */
  public LocalWeatherLive getLiveResult() {
    return live;
  }
}
