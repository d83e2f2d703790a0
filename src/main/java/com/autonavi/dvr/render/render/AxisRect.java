/*
 * Holds two points with their point pairs, an optional center point with its pair, and a rate.
 */
package com.autonavi.dvr.render.render;

import android.graphics.PointF;
import android.util.Pair;

public class AxisRect{
    public PointF p1, p2, pCenter;
    public Pair<PointF, PointF> pCenterPair, p1Pair, p2Pair;
    public float rate = 1f;

    public AxisRect(PointF p1, PointF p2, PointF pCenter, Pair<PointF, PointF> p1Pair, Pair<PointF, PointF> p2Pair, Pair<PointF, PointF> pCenterPair, float rate) {
        this.p1 = p1;
        this.p2 = p2;
        this.pCenter = pCenter;
        this.p1Pair = p1Pair;
        this.p2Pair = p2Pair;
        this.pCenterPair = pCenterPair;
        this.rate = rate;
    }

    /**
     * Leaves pCenter and pCenterPair null and rate at its default of 1.
     */
    public AxisRect(PointF p1, PointF p2, Pair<PointF, PointF> p1Pair, Pair<PointF, PointF> p2Pair) {
        this.p1 = p1;
        this.p2 = p2;
        this.p1Pair = p1Pair;
        this.p2Pair = p2Pair;
    }

    /**
     * Sets rate but leaves pCenter and pCenterPair null.
     */
    public AxisRect(PointF p1, PointF p2, Pair<PointF, PointF> p1Pair, Pair<PointF, PointF> p2Pair, float rate) {
        this.p1 = p1;
        this.p2 = p2;
        this.p1Pair = p1Pair;
        this.p2Pair = p2Pair;
        this.rate = rate;
    }
}
