package com.autonavi.dvr.model;

/**
 * A point of a road geometry; x and y are in arc-seconds (degrees * 3600).
 */
public class PointD {
    private double x;
    private double y;

    public PointD(double x, double y) {
        this.x = x;
        this.y = y;
    }

    public double getX() {
        return x;
    }

    public double getY() {
        return y;
    }
}
