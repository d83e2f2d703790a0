/*
 * Callbacks for map load, clicks, camera changes and task rendering; the load and camera events
 * carry the map rectangle, center and zoom.
 */
package com.autonavi.dvr.render.listener;

import com.amap.api.maps.model.LatLng;
import com.autonavi.dvr.render.task.manager.Rect;

public interface MapListener {
    void onMapLoaded(Rect mapRect, LatLng mapCenter, float zoom);
    void onMapClick(LatLng latLng);
    void onCameraChanged(Rect mapRect, LatLng mapCenter, float zoom);
    void onTasksRendered(boolean changed);
}
