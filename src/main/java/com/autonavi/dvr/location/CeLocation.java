/*
 * Base for location sources: subclasses implement locate() to start delivering fixes, store them
 * in the package-private fields and notify every registered listener. Adding a listener always
 * calls locate() again; removing the last one calls stop(), which saves the latest fix to
 * preferences.
 */
package com.autonavi.dvr.location;

import android.location.Location;

import com.amap.api.maps.model.LatLng;
import com.autonavi.common.utils.SharedPreferencesUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public abstract class CeLocation {
    /**
     * Most recent fix from whichever subclass reported last; saved by stop() and returned by
     * getLastLocation().
     */
    Location lastLocation;

    Location gpsLocation;
    Location amapLocation;
    // Copy-on-write: a listener may remove itself while a fix is being handed out (MainTabActivity
    // does on its first fix) without the listeners after it being skipped.
    List<OnLocationChangeListener> locationChangeListeners = new CopyOnWriteArrayList<OnLocationChangeListener>();


    //时间间隔1秒
    final static long TIME_INTERVAL = 1000;
    //最小距离0米
    final static float MIN_DISTANCE = 0;

    public void addLocationListener(OnLocationChangeListener onLocationChangeListener) {
        this.locationChangeListeners.add(onLocationChangeListener);
        // Runs on every add, not only the first; LocationGps answers by replacing its earlier
        // registrations.
        locate();
    }

    public void removeLocationListener(OnLocationChangeListener onLocationChangeListener) {
        this.locationChangeListeners.remove(onLocationChangeListener);
        // Only removing the last listener stops updates.
        if (locationChangeListeners.size() == 0) {
            stop();
        }
    }


    abstract void locate();

    public void stop() {
        if (lastLocation != null) {
            // Degrees are stored as integer millionths, e.g. a latitude of 39.904200 becomes
            // 39904200; the cast drops any further digits.
            SharedPreferencesUtil.putIntValue("push_lat", (int) (lastLocation.getLatitude() * 1e6));
            SharedPreferencesUtil.putIntValue("push_lon", (int) (lastLocation.getLongitude() * 1e6));
        }
    }

    public Location getLastLocation() {
        return lastLocation;
    }

    public Location getLastLocation(LocationType type) {
        if (LocationType.AMAP == type) {
            return amapLocation;
        }
        // Any type but AMAP, null included, falls through to the GPS fix.
        return this.gpsLocation;
    }

    public LatLng getLastLocationLatLng(LocationType type) {
        Location location = getLastLocation(type);
        if (location != null) {
            return new LatLng(location.getLatitude(), location.getLongitude());
        }
        return null;
    }
}
