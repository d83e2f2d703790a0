package com.autonavi.dvr.render;

import android.location.Location;
import android.os.Looper;

import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.autonavi.dvr.render.listener.MapListener;
import com.autonavi.dvr.render.listener.PolygonChangeListener;
import com.autonavi.dvr.render.render.MapRender;
import com.autonavi.dvr.render.task.manager.Rect;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** In-area logic of the map: point-in-polygon, the area-change events of MapRender, map events. */
@RunWith(RobolectricTestRunner.class)
public class MapRenderAreaTest {

    private static final List<LatLng> L_SHAPE = Arrays.asList(
            new LatLng(39.90, 116.40), new LatLng(39.90, 116.42), new LatLng(39.91, 116.42),
            new LatLng(39.91, 116.41), new LatLng(39.92, 116.41), new LatLng(39.92, 116.40));

    private static Location fix(double lat, double lng) {
        Location location = new Location("gps");
        location.setLatitude(lat);
        location.setLongitude(lng);
        return location;
    }

    @Test
    public void fixesEnteringAndLeavingAnAreaAreReported() {
        MapView mapView = new MapView(RuntimeEnvironment.getApplication());
        MapRender render = new MapRender(RuntimeEnvironment.getApplication(), mapView, null);
        render.addPolygon(7L, L_SHAPE);
        final List<long[]> changes = new ArrayList<>();
        PolygonChangeListener listener = new PolygonChangeListener() {
            @Override
            public void onLocationInPolygonChange(long pre, long fol) {
                changes.add(new long[]{pre, fol});
            }
        };

        render.onLocationChanged(fix(39.905, 116.415), listener);
        render.onLocationChanged(fix(39.906, 116.416), listener);
        render.onLocationChanged(fix(39.915, 116.415), listener);

        assertEquals(2, changes.size());
        assertEquals(0L, changes.get(0)[0]);
        assertEquals(7L, changes.get(0)[1]);
        assertEquals(7L, changes.get(1)[0]);
        assertEquals(0L, changes.get(1)[1]);
    }

    @Test
    public void mapLoadsOnceAndCameraMovesEndInCameraChanged() {
        MapView mapView = new MapView(RuntimeEnvironment.getApplication());
        MapRender render = new MapRender(RuntimeEnvironment.getApplication(), mapView, null);
        final List<Object[]> events = new ArrayList<>();
        render.setMapListener(new MapListener() {
            @Override
            public void onMapLoaded(Rect mapRect, LatLng mapCenter, float zoom) {
                events.add(new Object[]{"loaded", mapCenter, zoom});
            }

            @Override
            public void onMapClick(LatLng latLng) {
            }

            @Override
            public void onCameraChanged(Rect mapRect, LatLng mapCenter, float zoom) {
                events.add(new Object[]{"camera", mapCenter, zoom});
            }

            @Override
            public void onTasksRendered(boolean changed) {
            }
        });
        LatLng target = new LatLng(39.9, 116.4);
        mapView.getMap().moveCamera(CameraUpdateFactory.newLatLngZoom(target, 12));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("loaded", events.get(0)[0]);
        Object[] last = events.get(events.size() - 1);
        assertEquals("camera", last[0]);
        assertEquals(target, last[1]);
        assertEquals(12f, (Float) last[2], 0f);
        // the projection is centred on the camera target
        android.graphics.Point centre = mapView.getMap().getProjection().toScreenLocation(target);
        assertEquals(target.latitude, mapView.getMap().getProjection().fromScreenLocation(centre).latitude, 1e-4);
    }
}
