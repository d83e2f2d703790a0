package com.autonavi.dvr.rebuild.inter;

import android.location.Location;

import com.autonavi.dvr.model.TaskExecuteIntentData;

/**
 * Receiver of each fix on the execute screen: the map location, the raw GPS location, the task
 * being executed and the satellite count.
 */
public interface ILocationChange {
    void onLocationChanged(Location location, Location originLocation, TaskExecuteIntentData executeData, int satelliteCount);
}
