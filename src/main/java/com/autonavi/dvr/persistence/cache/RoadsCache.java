/*
 * Holds cached roads keyed by gid, together with the center point and package id list they were
 * loaded for; DataCache fills and compares these, and reset empties all three.
 */
package com.autonavi.dvr.persistence.cache;

import com.amap.api.maps.model.LatLng;
import com.autonavi.dvr.bean.RoadBean;

import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

public class RoadsCache {
    public static final double ROAD_CACHE_DISTANCE = 0.006d;
    LatLng cachePoint;
    List<Long> intersectPackages;
    ConcurrentHashMap<Long, RoadBean> ROADS = new ConcurrentHashMap();

    public void reset() {
        this.ROADS.clear();
        this.cachePoint = null;
        this.intersectPackages = null;
    }
}
