// Stand-in for the AMap location SDK (needs AMap's servers and a key): a fix and its city.
package com.amap.api.location;

import android.location.Location;

/** Error code 0 is a fix; 12 means no location permission, 13 no fix or no city for it. */
public class AMapLocation extends Location {
  private final int errorCode;
  private final String errorInfo;
  private final String city;

  AMapLocation(Location fix, String city) {
    super(fix);
    this.city = city;
    errorCode = 0;
    errorInfo = "success";
  }

  AMapLocation(int errorCode, String errorInfo) {
    super("");
    this.errorCode = errorCode;
    this.errorInfo = errorInfo;
    city = null;
  }

  public int getErrorCode() {
    return errorCode;
  }

  public String getErrorInfo() {
    return errorInfo;
  }

  public String getCity() {
    return city;
  }
}
