package com.autonavi.dvr.bean;

import java.io.Serializable;

/**
 * 几何: coordinate pairs [x, y] in arc-seconds
 */
public class Geometry implements Serializable {

    private static final long serialVersionUID = 1L;

    private double[][] coordinates;

    public double[][] getCoordinates() {
        return coordinates;
    }

    public void setCoordinates(double[][] coordinates) {
        this.coordinates = coordinates;
    }
}
