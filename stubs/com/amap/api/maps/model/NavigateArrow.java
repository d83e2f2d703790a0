/* Stand-in for the AMap map SDK (not available): a direction arrow on the map; nothing is drawn. */
package com.amap.api.maps.model;

import com.amap.api.maps.AMap;

import java.util.ArrayList;
import java.util.List;

public final class NavigateArrow {
    private final AMap map;
    private List<LatLng> points;
    private final float width;
    private final int topColor;

    public NavigateArrow(AMap map, NavigateArrowOptions options) {
        this.map = map;
        this.points = new ArrayList<>(options.points);
        this.width = options.width;
        this.topColor = options.topColor;
    }

    public List<LatLng> getPoints() {
        return new ArrayList<>(points);
    }

    public void setPoints(List<LatLng> points) {
        this.points = new ArrayList<>(points);
    }

    public float getWidth() {
        return width;
    }

    public int getTopColor() {
        return topColor;
    }

    public void remove() {
        map.removeOverlay(this);
    }
}
