/*
 * Feeds CeLocation's listeners from Android's LocationManager with each fix, satellite count and
 * RMC time. A fix is copied, its coordinates shifted through offsetLocation, stored as
 * lastLocation and gpsLocation, and passed out beside the untouched original. Satellite counts
 * come from GnssStatus on Android 7 and later and from GpsStatus before that; NMEA sentences on
 * either path go through one parser that turns the RMC date and time into milliseconds. locate()
 * sets up every registration and stop() takes them down, with the two removers choosing which API
 * to call.
 */
package com.autonavi.dvr.location;

import android.content.Context;
import android.location.Criteria;
import android.location.GnssStatus;
import android.location.GpsSatellite;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.OnNmeaMessageListener;
import android.os.Build;
import android.os.Bundle;

import com.amap.api.maps.model.LatLng;
import com.autonavi.MarsCoordinate.Jni_wgs2gcj;
import com.autonavi.common.log.Logger;
import com.autonavi.dvr.components.CEApplication;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.TimeZone;

public class LocationGps extends CeLocation {

    /**
     * Not public outside the package; CeLocationFactory builds the shared instance.
     */
    protected LocationGps() {
    }

    static final Logger log = Logger.getLogger("LocationGps");
    /**
     * Looked up when the instance is built, so CEApplication.mContext must already be set by then.
     */
    LocationManager locationManager = (LocationManager) CEApplication.mContext.getSystemService(Context.LOCATION_SERVICE);

    private LocationListener locationListener;
    private GpsStatus.Listener gpsStatusListener;

    @Override
    void locate() {
        // One registration serves every listener: the previous one is removed before a new one.
        if (locationListener != null) {
            locationManager.removeUpdates(locationListener);
            removeStatusListener();
            removeNmeaListener();
        }
        locationListener = new LocationListener() {

            @Override
            public void onLocationChanged(Location location) {

                // Copied so the shifted coordinates don't overwrite the raw fix, which listeners
                // get as the second argument.
                Location location1 = new Location(location);
                LatLng latLngOffset = new LatLng(location.getLatitude(), location.getLongitude());
                latLngOffset = offsetLocation(latLngOffset);
                location1.setLatitude(latLngOffset.latitude);
                location1.setLongitude(latLngOffset.longitude);
                lastLocation = location1;
                gpsLocation = location1;
                for (OnLocationChangeListener onLocationChangeListener : locationChangeListeners) {
                    onLocationChangeListener.onLocationChanged(location1, location);
                }
            }

            @Override
            public void onProviderDisabled(String arg0) {
                for (OnLocationChangeListener onLocationChangeListener : locationChangeListeners) {
                    // Code 0 and the disabled provider's name are all a listener learns.
                    onLocationChangeListener.onFail(0, arg0);
                }
            }

            @Override
            public void onProviderEnabled(String arg0) {


            }

            @Override
            public void onStatusChanged(String arg0, int arg1, Bundle arg2) {

            }
        };

        gpsStatusListener = new GpsStatus.Listener() {
            @Override
            public void onGpsStatusChanged(int event) {
                switch (event) {
                    case GpsStatus.GPS_EVENT_SATELLITE_STATUS:
                        try {
                            // 获取当前状态 
                            int i = 0;
                            GpsStatus gpsStatus = locationManager.getGpsStatus(null);

                            // 获取卫星颗数的默认最大值 
                            int maxSatellites = gpsStatus.getMaxSatellites();
                            // 创建一个迭代器保存所有卫星 
                            Iterator<GpsSatellite> iters = gpsStatus.getSatellites().iterator();
                            // Counts iterated satellites, stopping once the count passes the
                            // reported maximum; with 12 satellites in view the listeners get 12.
                            while (iters.hasNext() && i <= maxSatellites) {
                                iters.next();
                                i++;
                            }

                            for (OnLocationChangeListener onLocationChangeListener : locationChangeListeners) {
                                onLocationChangeListener.onGpsStatusChanged(i);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            log.e("GPS_EVENT_SATELLITE_STATUS Exception", e);
                        }
                        break;
                }
            }
        };

        // Shared by both Android paths: registered directly before 7, and called through
        // nmeaMessageListener from 7 on.
        gpsStatusNmeaListener = new GpsStatus.NmeaListener() {
            @Override
            public void onNmeaReceived(long timestamp, String nmea) {
                if (nmea.contains(NMEA_GPRMC) || nmea.contains(NMEA_GNRMC)) {
                    String[] arr = nmea.split(",");
                    //格林威治时间与北京时间相差8小时时间段
                    SimpleDateFormat format = new SimpleDateFormat("ddMMyyHHmmss.SSS");
                    // Index 9 is read next, so sentences with fewer than ARRAY_LENGTH fields are
                    // dropped without a callback.
                    if (arr.length < ARRAY_LENGTH) {
                        return;
                    }
                    // RMC field 9 holds ddMMyy and field 1 holds HHmmss with a fraction, so the
                    // date goes first to match the pattern; a time like 083015.000 fills
                    // HHmmss.SSS.
                    String dateStr = arr[9] + arr[1];
                    // A sentence the pattern can't parse is dropped silently by the empty catch.
                    try {
                        format.setTimeZone(TimeZone.getTimeZone("UTC"));
                        Date date = format.parse(dateStr);
                        format.setTimeZone(TimeZone.getTimeZone("GMT+8"));
                        date = format.parse(format.format(date));
                        // The receiver's timestamp argument is replaced by the parsed value before
                        // listeners see it.
                        timestamp = date.getTime();
                        for (OnLocationChangeListener onLocationChangeListener : locationChangeListeners) {
                            onLocationChangeListener.onNmeaReceived(timestamp);
                        }
                    } catch (ParseException e) {
                    }
                }
            }
        };

        Criteria criteria = new Criteria();
        criteria.setAccuracy(Criteria.ACCURACY_FINE);//设置高精度
        criteria.setPowerRequirement(Criteria.POWER_LOW);//设置低功耗
        criteria.setAltitudeRequired(true);//设置提供海拔信息
        criteria.setBearingRequired(true);//设置提供方向信息
        criteria.setSpeedRequired(true);//Sets  whether  the provider must provide speed. 
        criteria.setCostAllowed(true);//允许收费

        // Only enabled providers are considered; with none, nothing is registered, though the
        // listener objects above were already created.
        String name = locationManager.getBestProvider(criteria, true);
        if (name == null) {
            return;
        }
        // Asks for fixes about once a second with no minimum distance, so a stationary device
        // still reports.
        locationManager.requestLocationUpdates(name, TIME_INTERVAL, MIN_DISTANCE, locationListener);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // Android 7 and later report satellites through GnssStatus; GpsStatus is gone after 11.
            gnssStatusCallback = new GnssStatus.Callback() {
                @Override
                public void onSatelliteStatusChanged(GnssStatus status) {
                    for (OnLocationChangeListener onLocationChangeListener : locationChangeListeners) {
                        onLocationChangeListener.onGpsStatusChanged(status.getSatelliteCount());
                    }
                }
            };
            // A non-null gnssStatusCallback later tells removeStatusListener this path was taken.
            locationManager.registerGnssStatusCallback((GnssStatus.Callback) gnssStatusCallback);
            // GpsStatus.NmeaListener is ignored from Android 11 on: NMEA comes through
            // OnNmeaMessageListener into the same RMC parsing.
            nmeaMessageListener = new OnNmeaMessageListener() {
                @Override
                public void onNmeaMessage(String message, long timestamp) {
                    // Argument order is swapped to fit the older interface.
                    gpsStatusNmeaListener.onNmeaReceived(timestamp, message);
                }
            };
            locationManager.addNmeaListener((OnNmeaMessageListener) nmeaMessageListener);
        } else {
            locationManager.addGpsStatusListener(gpsStatusListener);
            locationManager.addNmeaListener(gpsStatusNmeaListener);
        }
    }

    @Override
    public void stop() {
        // Saves the last fix to preferences before any listener is removed.
        super.stop();
        locationManager.removeUpdates(locationListener);
        removeStatusListener();
        removeNmeaListener();
    }

    /**
     * Typed as Object and cast at each use; non-null only while the Android 7+ callback is
     * registered.
     */
    private Object gnssStatusCallback;

    private void removeStatusListener() {
        if (gnssStatusCallback != null) {
            locationManager.unregisterGnssStatusCallback((GnssStatus.Callback) gnssStatusCallback);
            gnssStatusCallback = null;
        } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            locationManager.removeGpsStatusListener(gpsStatusListener);
        }
    }


    private Object nmeaMessageListener;

    private void removeNmeaListener() {
        if (nmeaMessageListener != null) {
            locationManager.removeNmeaListener((OnNmeaMessageListener) nmeaMessageListener);
            nmeaMessageListener = null;
        } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            locationManager.removeNmeaListener(gpsStatusNmeaListener);
        }
    }

    /**
     * Matched with contains, so a sentence matches wherever the tag appears, leading '$' included.
     */
    private static final String NMEA_GNRMC = "GNRMC", NMEA_GPRMC = "GPRMC";
    private static final int ARRAY_LENGTH = 10;
    private GpsStatus.NmeaListener gpsStatusNmeaListener;

    /**
     * 偏转位置
     */
    final LatLng offsetLocation(LatLng latlng) {
        try {
            // Degrees become arc-seconds, longitude first: 116.4 gives 419040.0 and 39.9 gives
            // 143640.0.
            double[] wgs84 = {latlng.longitude * 3600.0,
                    latlng.latitude * 3600.0};
            double[] out = new double[wgs84.length];
            Jni_wgs2gcj wgs2gcj = new Jni_wgs2gcj();
            wgs2gcj.latLngtoConert(wgs84, out, 10000);
            // The output keeps longitude-first order in arc-seconds, so each value is divided by
            // 3600 and the pair swapped back into LatLng's latitude-first order.
            return new LatLng(out[1] / 3600.0, out[0] / 3600.0);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Reached only when the conversion throws.
        return null;

    }
}
