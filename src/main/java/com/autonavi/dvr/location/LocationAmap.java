package com.autonavi.dvr.location;

import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import com.autonavi.common.log.Logger;
import com.autonavi.dvr.components.CEApplication;
import com.autonavi.dvr.utils.MapUtil;

/**
 * The map-side location source: fixes from the best enabled provider (network or GPS), moved to
 * the map's GCJ-02 coordinates. Listeners get the same converted fix as both arguments.
 */
class LocationAmap extends CeLocation {

    static final Logger log = Logger.getLogger("LocationAmap");

    private final LocationManager locationManager =
            (LocationManager) CEApplication.mContext.getSystemService(Context.LOCATION_SERVICE);

    private LocationListener locationListener;

    LocationAmap() {
    }

    @Override
    void locate() {
        // One registration serves every listener.
        if (locationListener != null) {
            return;
        }
        Criteria criteria = new Criteria();
        criteria.setCostAllowed(true);
        String name = locationManager.getBestProvider(criteria, true);
        if (name == null) {
            return;
        }
        LocationListener listener = new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                Location gcj = toGcj(location);
                amapLocation = gcj;
                lastLocation = gcj;
                for (OnLocationChangeListener onLocationChangeListener : locationChangeListeners) {
                    onLocationChangeListener.onLocationChanged(gcj, gcj);
                }
            }

            @Override
            public void onProviderDisabled(String provider) {
                for (OnLocationChangeListener onLocationChangeListener : locationChangeListeners) {
                    onLocationChangeListener.onFail(0, provider);
                }
            }

            @Override
            public void onProviderEnabled(String provider) {
            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {
            }
        };
        try {
            Location last = locationManager.getLastKnownLocation(name);
            if (last != null && amapLocation == null) {
                amapLocation = toGcj(last);
                lastLocation = amapLocation;
            }
            locationManager.requestLocationUpdates(name, TIME_INTERVAL, MIN_DISTANCE, listener);
            locationListener = listener;
        } catch (SecurityException e) {
            log.e("no location permission", e);
        }
    }

    @Override
    public void stop() {
        super.stop();
        if (locationListener != null) {
            locationManager.removeUpdates(locationListener);
            locationListener = null;
        }
    }

    private static Location toGcj(Location location) {
        Location gcj = new Location(location);
        double[] offset = MapUtil.getOffset(location.getLongitude(), location.getLatitude());
        gcj.setLongitude(offset[0]);
        gcj.setLatitude(offset[1]);
        return gcj;
    }
}
