package com.autonavi.dvr.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * GPS fixes reach each listener once, also when one removes itself meanwhile, moved to map (GCJ-02)
 * coordinates, with the raw fix beside.
 */
@RunWith(RobolectricTestRunner.class)
public class LocationGpsTest {

    static class Recorder implements OnLocationChangeListener {
        final List<Location[]> fixes = new ArrayList<>();

        @Override
        public void onLocationChanged(Location location, Location nativeLocation) {
            fixes.add(new Location[]{location, nativeLocation});
        }

        @Override
        public void onGpsStatusChanged(int count) {
        }

        @Override
        public void onNmeaReceived(long timestamp) {
        }

        @Override
        public void onFail(int code, String msg) {
        }
    }

    @Test
    public void eachListenerGetsEachFixOnceInMapCoordinates() {
        LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        final CeLocation gps = new LocationGps();
        // like MainTabActivity, this one removes itself on its first fix
        final Recorder once = new Recorder() {
            @Override
            public void onLocationChanged(Location location, Location nativeLocation) {
                super.onLocationChanged(location, nativeLocation);
                gps.removeLocationListener(this);
            }
        };
        gps.addLocationListener(once);
        Recorder first = new Recorder();
        Recorder second = new Recorder();
        gps.addLocationListener(first);
        gps.addLocationListener(second);

        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(39.907789);
        fix.setLongitude(116.391231);
        fix.setBearing(90f);
        fix.setTime(System.currentTimeMillis());
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(lm).simulateLocation(fix);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(1, once.fixes.size());
        assertEquals(1, first.fixes.size());
        assertEquals(1, second.fixes.size());
        Location[] got = first.fixes.get(0);
        assertEquals(39.9091903, got[0].getLatitude(), 1e-6);
        assertEquals(116.3974722, got[0].getLongitude(), 1e-6);
        assertEquals(90f, got[0].getBearing(), 0f);
        assertEquals(39.907789, got[1].getLatitude(), 1e-9);
        assertEquals(got[0], gps.getLastLocation(LocationType.GPS));
        gps.removeLocationListener(first);
        gps.removeLocationListener(second);
    }
}
