/*
 * Contract for objects that tell registered monitors when their data changes.
 */
package com.jalvedex.ui;

public interface DataObservable {
    public void fireDataStateChanged();

    public void registerMonitor(DataStateListener listener);

    public void unregisterMonitor(DataStateListener listener);
}
