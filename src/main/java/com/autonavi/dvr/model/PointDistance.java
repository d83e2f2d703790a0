/*
 * Public x, y and distance doubles, all 0 until set; nothing ties distance to the point.
 */
package com.autonavi.dvr.model;

public class PointDistance {
    public double x;
    public double y;
    public double distance;
}
