package com.autonavi.dvr.render.render;

/**
 * Meant to be told when the map's GL reference changes. PolylineRenderer does not keep the
 * listener given through MapRender.setOnMapReferenceChangedListener, so it is never called.
 */
public interface OnMapReferenceChangedListener {
    void onMapReferencechanged();
}
