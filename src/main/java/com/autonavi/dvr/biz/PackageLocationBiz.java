/*
 * Holds one process-wide registry of package polygons keyed by package id and answers spatial
 * queries against it. Callers register areas with addPackageArea, then ask whether a point lies
 * inside any area or which packages overlap a rectangle. clearMap empties the registry for reuse.
 * Both queries read the same map, so an area counts in a query only after it has been added.
 */
package com.autonavi.dvr.biz;

import com.amap.api.maps.model.LatLng;
import com.autonavi.common.log.Logger;
import com.autonavi.dvr.model.PolygonArea;
import com.autonavi.dvr.model.Rectangle;
import com.autonavi.dvr.utils.DvMath;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PackageLocationBiz {
    private static final Logger log = Logger.getLogger(PackageLocationBiz.class.getSimpleName());
    /**
     * volatile so that the unlocked first read in instance() sees a fully built object.
     */
    private static volatile PackageLocationBiz instance;
    private Map<Long, PolygonArea> packageAreaMap = new HashMap<>();

    private PackageLocationBiz() {
    }

    /**
     * Double-checked locking: the lock is taken only while no instance exists, and the second read
     * inside it stops two threads from each creating one.
     */
    public static PackageLocationBiz instance() {
        PackageLocationBiz biz = instance;
        if (biz == null) {
            synchronized (PackageLocationBiz.class) {
                biz = instance;
                if (biz == null) {
                    biz = new PackageLocationBiz();
                    instance = biz;
                }
            }
        }
        return biz;
    }

    /**
     * The first area registered for an id wins and later calls with the same id are ignored, so
     * replacing an area needs clearMap first.
     */
    public void addPackageArea(long packageId, PolygonArea polygonArea) {
        if (!packageAreaMap.containsKey(packageId)) {
            packageAreaMap.put(packageId, polygonArea);
        }
    }

    /**
     * Scans every entry without stopping early; returns true if at least one polygon contains the
     * point, and false for an empty map.
     */
    public boolean isLocationInPolygonArea(LatLng latLng) {
        boolean result = false;
        for (Map.Entry<Long, PolygonArea> entry : packageAreaMap.entrySet()) {
            if (entry.getValue().getPolygon().contains(latLng)) {
                result = true;
            }
        }
        return result;
    }

    /**
     * 判断同矩形有交集的package
     */
    public List<Long> getRectIntersectPackages(Rectangle rectangle) {
        List<Long> results = new ArrayList<>();
        long startTime = System.currentTimeMillis();
        for (Map.Entry<Long, PolygonArea> entry : packageAreaMap.entrySet()) {
            Long packageId = entry.getKey();
            PolygonArea polygonArea = entry.getValue();
            // Copies the area's points into an array for the line-intersection test below, which
            // takes an array rather than the list.
            LatLng[] latLngs = new LatLng[polygonArea.getLatLng().size()];
            if (polygonArea.getLatLng() != null) {
                for (int i = 0; i < polygonArea.getLatLng().size(); i++) {
                    latLngs[i] = polygonArea.getLatLng().get(i);
                }
            }
            // The tests run in order and the first one that holds adds the id, so each package is
            // listed at most once.
            if (DvMath.isPolygonPointInRect(polygonArea.getLatLng(), rectangle)) {
                log.i("isPolygonPointInRect = true");
                results.add(packageId);
            } else if (DvMath.isRectPointInPolygon(polygonArea.getPolygon(), rectangle)) {
                log.i("isRectPointInPolygon = true");
                results.add(packageId);
            } else if (DvMath.isLineIntersectRect(latLngs, rectangle)) {
                log.i("isLineIntersectRect = true");
                results.add(packageId);
            }
        }
        log.i("getRectIntersectPackages time : " + (System.currentTimeMillis() - startTime));
        return results;
    }

    /**
     * Empties the registry so that addPackageArea can again register areas for ids it has seen
     * before.
     */
    public void clearMap() {
        if (packageAreaMap != null) {
            packageAreaMap.clear();
        }
    }




}
