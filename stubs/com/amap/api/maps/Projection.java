/* Stand-in for the AMap map SDK (not available): a plain linear (equirectangular) projection of the
   current camera onto the view; GL units are pixels at zoom 20 from the map's reference point. */
package com.amap.api.maps;

import android.graphics.Point;
import android.graphics.PointF;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;

public final class Projection {
    private final CameraPosition camera;
    private final LatLng reference;
    private final int width;
    private final int height;

    Projection(CameraPosition camera, LatLng reference, int width, int height) {
        this.camera = camera;
        this.reference = reference;
        this.width = width;
        this.height = height;
    }

    /** Pixels per degree at a zoom level (256-pixel world at zoom 0). */
    static double pixelsPerDegree(float zoom) {
        return 256 * Math.pow(2, zoom) / 360;
    }

    public LatLng fromScreenLocation(Point point) {
        double ppd = pixelsPerDegree(camera.zoom);
        return new LatLng(camera.target.latitude - (point.y - height / 2.0) / ppd,
                camera.target.longitude + (point.x - width / 2.0) / ppd);
    }

    public Point toScreenLocation(LatLng latLng) {
        double ppd = pixelsPerDegree(camera.zoom);
        return new Point((int) Math.round(width / 2.0 + (latLng.longitude - camera.target.longitude) * ppd),
                (int) Math.round(height / 2.0 - (latLng.latitude - camera.target.latitude) * ppd));
    }

    public PointF toOpenGLLocation(LatLng latLng) {
        double ppd = pixelsPerDegree(20);
        return new PointF((float) ((latLng.longitude - reference.longitude) * ppd),
                (float) ((latLng.latitude - reference.latitude) * ppd));
    }

    public float toOpenGLWidth(int pixels) {
        return (float) (pixels * Math.pow(2, 20 - camera.zoom));
    }
}
