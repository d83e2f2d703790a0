package com.autonavi.dvr.bean;

/**
 * 任务包围栏
 */
public class PolygonBean {

    private Geometry coordinates;

    public Geometry getCoordinates() {
        return coordinates;
    }

    public void setCoordinates(Geometry coordinates) {
        this.coordinates = coordinates;
    }
}
