package com.autonavi.gdorientationlib.model;

/**
 * One sensor sample kept by the manager: accuracy, timestamp (ns) and the three axis values.
 */
public class GDOrientationData {
    public int accuracy;
    public long mTime;
    public float[] mValues = new float[3];
}
