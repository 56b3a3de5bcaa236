// Stand-in for the AMap search SDK (needs AMap's servers and a key): the stand-in has no forecasts.
package com.amap.api.services.weather;

public class LocalWeatherForecastResult {
}
