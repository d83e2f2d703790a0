/*
 * Callbacks for GPS status, location updates, an initially loaded location and time changes.
 */
package com.autonavi.dvr.render.listener;

import android.location.Location;

public interface LocationListener {
    /**
     * gps状态监听
     */
    void onGpsStatusChanged(int status);

    void onLocationChange(Location location);

    void onLocationLoaded(Location location);

    void onTimeChange(long time);
}
