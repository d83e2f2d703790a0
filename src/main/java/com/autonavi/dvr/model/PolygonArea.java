package com.autonavi.dvr.model;

import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Polygon;
import java.util.List;

/**
 * 任务包围栏：地图上的多边形及其顶点
 */
public class PolygonArea {

    private long pid;
    private Polygon polygon;
    private List<LatLng> latLng;

    public long getPid() {
        return pid;
    }

    public void setPid(long pid) {
        this.pid = pid;
    }

    public Polygon getPolygon() {
        return polygon;
    }

    public void setPolygon(Polygon polygon) {
        this.polygon = polygon;
    }

    public List<LatLng> getLatLng() {
        return latLng;
    }

    public void setLatLng(List<LatLng> latLng) {
        this.latLng = latLng;
    }
}
