/*
 * Callback contract that delivers a single Location and has a separate no-argument resume hook.
 */
package com.jalvedex.ui;

import android.location.Location;

public interface BestLocationListener {
  public void onBestLocation(Location bestLocation);
  public void resumeMyLocation();
}
