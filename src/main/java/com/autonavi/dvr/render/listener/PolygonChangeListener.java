/*
 * Callback reporting that the polygon holding the location changed, passing the pre and fol
 * values.
 */
package com.autonavi.dvr.render.listener;

public interface PolygonChangeListener {
    void onLocationInPolygonChange(long pre, long fol);
}
