// Stand-in for the AMap location SDK (needs AMap's servers and a key): locates with the device.
package com.amap.api.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.List;

/**
 * Each startLocation() gives one result: the newest last known location of the GPS or network
 * provider, with its city from the Geocoder. The listener is called on the main thread.
 */
public class AMapLocationClient {
  private final Context context;
  private final Geocoder geocoder;
  private final Handler handler = new Handler(Looper.getMainLooper());
  private AMapLocationListener listener;
  /** The request whose result is still wanted, or null. */
  private Object pending;

  public AMapLocationClient(Context context) {
    this.context = context.getApplicationContext();
    geocoder = new Geocoder(this.context);
  }

  public void setLocationListener(AMapLocationListener listener) {
    this.listener = listener;
  }

  /**
   * One call gives one result, unlike the AMap SDK, whose default client option keeps locating
   * every two seconds until stopLocation is called.
   */
  public void startLocation() {
    final Object request = pending = new Object();
    final Location fix;
    try {
      // This takes a cached fix, which may be old, and asks for no fresh position, whereas the
      // AMap SDK actively locates through its servers and the device.
      fix = lastKnownLocation();
    } catch (SecurityException e) {
      deliver(request, new AMapLocation(12, "no location permission"));
      return;
    }
    if (fix == null) {
      deliver(request, new AMapLocation(13, "no fix from the GPS or network provider"));
    } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
      geocoder.getFromLocation(fix.getLatitude(), fix.getLongitude(), 1,
          new Geocoder.GeocodeListener() {
            @Override public void onGeocode(List<Address> addresses) {
              deliver(request, located(fix, addresses));
            }

            @Override public void onError(String message) {
              deliver(request, located(fix, null));
            }
          });
    } else {
      new Thread(() -> {
        List<Address> addresses = null;
        try {
          addresses = geocoder.getFromLocation(fix.getLatitude(), fix.getLongitude(), 1);
        } catch (IOException e) {
          // No city then.
        }
        deliver(request, located(fix, addresses));
      }).start();
    }
  }

  /** Drops the result of a running request. */
  public void stopLocation() {
    pending = null;
  }

  private Location lastKnownLocation() {
    LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    Location gps = lastKnownLocation(manager, LocationManager.GPS_PROVIDER);
    Location network = lastKnownLocation(manager, LocationManager.NETWORK_PROVIDER);
    return gps == null || (network != null && network.getTime() > gps.getTime()) ? network : gps;
  }

  private static Location lastKnownLocation(LocationManager manager, String provider) {
    try {
      return manager.getLastKnownLocation(provider);
    } catch (IllegalArgumentException e) {
      return null; // No such provider.
    }
  }

  private static AMapLocation located(Location fix, List<Address> addresses) {
    Address address = addresses == null || addresses.isEmpty() ? null : addresses.get(0);
    String city = address == null ? null : address.getLocality();
    if (city == null && address != null) {
      city = address.getSubAdminArea() != null ? address.getSubAdminArea() : address.getAdminArea();
    }
    return city == null ? new AMapLocation(13, "no city for the fix") : new AMapLocation(fix, city);
  }

  private void deliver(final Object request, final AMapLocation location) {
    handler.post(() -> {
      if (pending == request && listener != null) {
        pending = null;
        listener.onLocationChanged(location);
      }
    });
  }
}
