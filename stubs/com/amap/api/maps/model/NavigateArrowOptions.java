/* Stand-in for the AMap map SDK (not available): settings of a direction arrow to add. */
package com.amap.api.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class NavigateArrowOptions {
    final List<LatLng> points = new ArrayList<>();
    float width = 10f;
    int topColor;

    public NavigateArrowOptions add(LatLng... latLngs) {
        for (LatLng latLng : latLngs) {
            points.add(latLng);
        }
        return this;
    }

    public NavigateArrowOptions width(float width) {
        this.width = width;
        return this;
    }

    public NavigateArrowOptions topColor(int color) {
        this.topColor = color;
        return this;
    }
}
