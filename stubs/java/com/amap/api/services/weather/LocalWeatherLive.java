// Stand-in for the AMap search SDK (needs AMap's servers and a key): live weather of a city.
package com.amap.api.services.weather;

public class LocalWeatherLive {
  private final String city;
  private final String temperature;
  private final String weather;

  LocalWeatherLive(String city, String temperature, String weather) {
    this.city = city;
    this.temperature = temperature;
    this.weather = weather;
  }

  public String getCity() {
    return city;
  }

  /** Degrees Celsius, e.g. "25". */
  public String getTemperature() {
    return temperature;
  }

  public String getWeather() {
    return weather;
  }
}
