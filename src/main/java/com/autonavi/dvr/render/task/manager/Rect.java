/*
 * Axis-aligned bounding box over Point, PointF or LatLng corners, stored as min/max doubles; for
 * LatLng, x is longitude and y is latitude. The constructor normalizes any two opposite corners,
 * the extend methods grow the box in place, and the contains methods test inclusive bounds. Each
 * method that takes a point runs it through convertPoint first.
 */
package com.autonavi.dvr.render.task.manager;

import android.graphics.Point;
import android.graphics.PointF;
import android.util.Pair;

import com.amap.api.maps.model.LatLng;

/**
 * 一个矩形区域
 */
public class Rect<T> {

    //min:遇到小写x 取左上x，右下x取max
    private double xMin = 0;
    private double xMax = 0;
    //min:遇到小写小写y 取左上y 右下y取max
    private double yMin = 0;
    private double yMax = 0;


    /**
     * Corner order does not matter: corners (5,1) and (2,4) give xMin 2, xMax 5, yMin 1, yMax 4.
     */
    public Rect(T topLeft, T bottomRight) {

        Pair<Double, Double> p1 = convertPoint(topLeft);
        Pair<Double, Double> p2 = convertPoint(bottomRight);

        this.xMin = (Double) (p1.first < p2.first ? p1.first : p2.first);
        this.xMax = (Double) (p1.first < p2.first ? p2.first : p1.first);
        this.yMin = (Double) (p1.second < p2.second ? p1.second : p2.second);
        this.yMax = (Double) (p1.second < p2.second ? p2.second : p1.second);
    }

    private Pair<Double, Double> convertPoint(T p) {
        // Any type other than the three handled ones returns null, so T must be Point, PointF or
        // LatLng.
        Pair<Double, Double> result = null;
        if (p instanceof Point) {
            // Adding 0.0 widens the int or float coordinates to double before boxing.
            result = new Pair<>(((Point) p).x + 0.0, ((Point) p).y + 0.0);
        } else if (p instanceof PointF) {
            result = new Pair<>(((PointF) p).x + 0.0, ((PointF) p).y + 0.0);
        } else if (p instanceof LatLng) {
            result = new Pair<>(((LatLng) p).longitude, ((LatLng) p).latitude);
        }
        return result;
    }


    /**
     * 将此矩形扩展p 点能够包括这个点
     */
    public void extend(T p) {
        Pair<Double, Double> point = convertPoint(p);
        xMin = xMin < point.first ? xMin : point.first;
        xMax = xMax > point.first ? xMax : point.first;
        yMin = yMin < point.second ? yMin : point.second;
        yMax = yMax > point.second ? yMax : point.second;
    }

    /**
     * 中心不变 在两个对角线方向扩张 宽度和高度的  1/2_d
     */
    public void extend(float d) {
        double width = xMax - xMin;
        double height = yMax - yMin;
        // Each side moves by half of d times the span, so the size grows by a factor of 1 + d:
        // width 10 with d 0.5 gives 15.
        xMin = xMin - width * d / 2;
        xMax = xMax + width * d / 2;
        yMin = yMin - height * d / 2;
        yMax = yMax + height * d / 2;
    }


    public boolean contains(Rect<T> otherRect) {

        return otherRect.xMin >= xMin && otherRect.xMax <= xMax
                && otherRect.yMin >= yMin && otherRect.yMax <= yMax;
    }

    public boolean contains(T otherPoint) {

        Pair<Double, Double> point = convertPoint(otherPoint);
        // Points on an edge count as inside.
        return point.first >= xMin && point.first <= xMax && point.second >= yMin && point.second <= yMax;
    }

    public double getXmin() {
        return xMin;
    }

    public double getXmax() {
        return xMax;
    }

    public double getYmin() {
        return yMin;
    }

    public double getYmax() {
        return yMax;
    }

    public double getWidth() {
        return Math.abs(xMax - xMin);
    }

    public double getHeight() {
        return Math.abs(yMax - yMin);
    }

    @Override
    public String toString() {
        return "(" + xMin + "," + yMin + ")(" + xMax + "," + yMax + ")";
    }
}
