package com.autonavi.dvr.utils;

/**
 * 轨迹点纠偏
 */
public class DecodUtil {

    /**
     * @param arcsec      the raw WGS-84 value in arc-seconds
     * @param transArcsec the converted (GCJ-02) value in arc-seconds, 0 when there was none
     * @return the corrected value in degrees: the converted one, or the raw one without it
     */
    public static double getOffsetLatLng(double arcsec, double transArcsec) {
        return (transArcsec != 0 ? transArcsec : arcsec) / 3600;
    }
}
