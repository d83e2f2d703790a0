package com.autonavi.dvr.render.render;

/**
 * Called by PolylineRenderer once registered through MapRender.setOnMapReferenceChangedListener.
 */
public interface OnMapReferenceChangedListener {
    void onMapReferencechanged();
}
