// Stand-in for the AMap location SDK (needs AMap's servers and a key): the fix callback.
package com.amap.api.location;

public interface AMapLocationListener {
  void onLocationChanged(AMapLocation location);
}
