/*
 * Keeps one best-known device location for the app and pushes each improvement to the registered
 * BestLocationListener objects. Registering a new listener seeds the estimate from each enabled
 * provider's last known fix and subscribes this object to updates from those providers. Both the
 * seeds and the live updates go through updateLocation, which decides whether a fix replaces the
 * current best. Unregistering the last listener cancels the updates. pause and resume let a
 * listener drop out and later rejoin, and the shared instance is reached through getInstance.
 */
package com.jalvedex.ui;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public final class LocationTracker implements LocationListener {

  private static LocationTracker INSTANCE = new LocationTracker();

  /**
   * Listeners removed through pause; only these can rejoin through resume.
   */
  private ArrayList              pausedListeners;

  private ArrayList              listeners;

  private Location               bestLocation;

  public static LocationTracker getInstance () {
    return INSTANCE;
  }

  public LocationTracker () {
    this.listeners = new ArrayList(4);
    this.pausedListeners = new ArrayList(4);
  }

  /**
   * Null fixes are ignored. Otherwise the fix becomes the best and every active listener is told,
   * in registration order.
   */
  private void onBestLocationChanged (Location location) {
    if (location != null) {
      this.bestLocation = location;
      for (int i = 0; i < this.listeners.size(); ++i)
        ((BestLocationListener) this.listeners.get(i))
            .onBestLocation(location);
    }
  }

  private void updateLocation (Location newLocation) {
    if ((newLocation != null) && (this.bestLocation == null)) {
      onBestLocationChanged(newLocation);
    } else if (newLocation != null) {
      // Ages are wall-clock milliseconds measured against each fix's own timestamp.
      long now = new Date().getTime();
      long newLocationAge = now - newLocation.getTime();
      long bestLocationAge = now - this.bestLocation.getTime();

      long fiveMinutes = 300000l;

      boolean fromRecentTime = newLocationAge <= fiveMinutes;
      boolean bestLocationFromRecentTime = bestLocationAge <= fiveMinutes;

      boolean hasAccuracy = newLocation.hasAccuracy()
          || this.bestLocation.hasAccuracy();
      // A fix with an accuracy beats one without. When both have one, the smaller or equal radius
      // wins.
      boolean hasBetterAccuracy = false;
      if (hasAccuracy) {
        if (newLocation.hasAccuracy() && !this.bestLocation.hasAccuracy()) {
          hasBetterAccuracy = true;
        } else if (!newLocation.hasAccuracy() && this.bestLocation.hasAccuracy()) {
          hasBetterAccuracy = false;
        } else {
          hasBetterAccuracy = newLocation.getAccuracy() <= this.bestLocation .getAccuracy();
        }
      }

      // Example: the best fix is 20 m and 2 minutes old, and the new one is 30 m and 1 minute old.
      // The new fix is not better and the best is still recent, so it is rejected. Had the best
      // been 6 minutes old, the second branch would accept it. When neither fix has an accuracy,
      // only that second branch can apply.
      if (hasAccuracy && hasBetterAccuracy && fromRecentTime) {
        onBestLocationChanged(newLocation);
      } else if (fromRecentTime && !bestLocationFromRecentTime) {
        onBestLocationChanged(newLocation);
      }
    }
  }

  public final synchronized void register (BestLocationListener listener) {
    // Already-registered listeners are skipped, so repeat calls neither duplicate entries nor add
    // extra update requests.
    if (this.listeners.indexOf(listener) == -1) {
      if (this.pausedListeners.indexOf(listener) != -1)
        this.pausedListeners.remove(listener);
      this.listeners.add(listener);
      LocationManager locationManager = (LocationManager) SocialManager
          .getInstance().getApplicationContext()
          .getSystemService(Context.LOCATION_SERVICE);
      listener.resumeMyLocation();
      List enabledProviders = locationManager.getProviders(true);
      for (int i = 0; i < enabledProviders.size(); ++i) {
        String provider = (String) enabledProviders.get(i);
        if (locationManager.isProviderEnabled(provider)) {
          updateLocation(locationManager.getLastKnownLocation(provider));
        }
        // A minimum time of 0 and a minimum distance of 0 ask for updates as often as the provider
        // delivers them.
        locationManager.requestLocationUpdates(provider, 0l, 0.0f, this);
      }
    }
  }

  public final synchronized void unregister (BestLocationListener listener) {
    this.listeners.remove(listener);
    try {
      // Updates stop only once no listeners remain, and any failure while cancelling is ignored.
      if (this.listeners.isEmpty())
        ((LocationManager) SocialManager.getInstance()
            .getApplicationContext()
            .getSystemService(Context.LOCATION_SERVICE))
            .removeUpdates(this);
    } catch (Exception e) {
    }
  }

  public final Location getPosition () {
    return this.bestLocation;
  }

  public final String getCurrentAddress () {
    return this.bestLocation == null ? "" : getAddress(this.bestLocation);
  }

  public final String getAddress (Location location) {
    Geocoder geocoder = new Geocoder(SocialManager.getInstance()
        .getApplicationContext(), Locale.getDefault());

    String result = "";
    try {
      // At most one result is requested. The lines of its first address are joined with a comma
      // and a space, so lines A and B give "A, B". On an IOException the empty result is returned.
      List addresses = geocoder.getFromLocation(location.getLatitude(),
          location.getLongitude(), 1);
      if (addresses == null || addresses.isEmpty()) {
        return "";
      }
      int lastLineIndex = ((Address) addresses.get(0)).getMaxAddressLineIndex();
      // getMaxAddressLineIndex is the last valid index, so the loop includes it; -1 yields "".
      for (int i = 0; i <= lastLineIndex; ++i) {
        result = result + ((Address) addresses.get(0)).getAddressLine(i);
        if (i != lastLineIndex)
          result = result + ", ";
      }
    } catch (IOException e) {
      e.printStackTrace();
    }
    return result;
  }

  @Override
  public final void onLocationChanged (Location location) {
    updateLocation(location);
  }

  @Override
  public final void onProviderDisabled (String provider) {
    // Shown for whichever provider is disabled, not only GPS.
    UiHelper.toast("GPS is disabled", false);
  }

  @Override
  public final void onProviderEnabled (String provider) {
  }

  @Override
  public final void onStatusChanged (String provider, int status,
      Bundle extras) {
  }

  public final void pause (BestLocationListener listener) {
    // Only a currently registered listener is recorded as paused, so pausing an unknown listener
    // leaves resume nothing to restore.
    if ((this.listeners.indexOf(listener) != -1)
        && (this.pausedListeners.indexOf(listener) == -1))
      this.pausedListeners.add(listener);

    unregister(listener);
  }

  public final void resume (BestLocationListener listener) {
    // register takes the listener back out of the paused list.
    if (this.pausedListeners.indexOf(listener) != -1)
      register(listener);
  }
}
