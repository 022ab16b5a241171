/*
 * Callback for DataObservable changes; receives the source and returns a boolean.
 */
package com.jalvedex.ui;

public interface DataStateListener {
  public boolean onDataStateChanged(DataObservable datasource);
}
