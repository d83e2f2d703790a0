/* Stand-in for the native WGS-84 to GCJ-02 converter (not available): the published open formula
   (Krasovsky ellipsoid offset), in pure Java. Coordinates are {longitude, latitude} in arc-seconds. */
package com.autonavi.MarsCoordinate;

public class Jni_wgs2gcj {

    private static final double A = 6378245.0;
    private static final double EE = 0.00669342162296594323;

    /**
     * Converts {lon, lat} WGS-84 arc-seconds in {@code in} to GCJ-02 arc-seconds in {@code out}
     * and returns {@code out}. Points outside China are copied unchanged. The callers always pass
     * 10000 as {@code level}; the formula has no use for it.
     */
    public double[] latLngtoConert(double[] in, double[] out, int level) {
        double lng = in[0] / 3600.0;
        double lat = in[1] / 3600.0;
        if (lng < 72.004 || lng > 137.8347 || lat < 0.8293 || lat > 55.8271) {
            out[0] = in[0];
            out[1] = in[1];
            return out;
        }
        double dLat = transformLat(lng - 105.0, lat - 35.0);
        double dLng = transformLng(lng - 105.0, lat - 35.0);
        double radLat = lat / 180.0 * Math.PI;
        double magic = Math.sin(radLat);
        magic = 1 - EE * magic * magic;
        double sqrtMagic = Math.sqrt(magic);
        dLat = (dLat * 180.0) / ((A * (1 - EE)) / (magic * sqrtMagic) * Math.PI);
        dLng = (dLng * 180.0) / (A / sqrtMagic * Math.cos(radLat) * Math.PI);
        out[0] = (lng + dLng) * 3600.0;
        out[1] = (lat + dLat) * 3600.0;
        return out;
    }

    private static double transformLat(double x, double y) {
        double ret = -100.0 + 2.0 * x + 3.0 * y + 0.2 * y * y + 0.1 * x * y + 0.2 * Math.sqrt(Math.abs(x));
        ret += (20.0 * Math.sin(6.0 * x * Math.PI) + 20.0 * Math.sin(2.0 * x * Math.PI)) * 2.0 / 3.0;
        ret += (20.0 * Math.sin(y * Math.PI) + 40.0 * Math.sin(y / 3.0 * Math.PI)) * 2.0 / 3.0;
        ret += (160.0 * Math.sin(y / 12.0 * Math.PI) + 320 * Math.sin(y * Math.PI / 30.0)) * 2.0 / 3.0;
        return ret;
    }

    private static double transformLng(double x, double y) {
        double ret = 300.0 + x + 2.0 * y + 0.1 * x * x + 0.1 * x * y + 0.1 * Math.sqrt(Math.abs(x));
        ret += (20.0 * Math.sin(6.0 * x * Math.PI) + 20.0 * Math.sin(2.0 * x * Math.PI)) * 2.0 / 3.0;
        ret += (20.0 * Math.sin(x * Math.PI) + 40.0 * Math.sin(x / 3.0 * Math.PI)) * 2.0 / 3.0;
        ret += (150.0 * Math.sin(x / 12.0 * Math.PI) + 300.0 * Math.sin(x / 30.0 * Math.PI)) * 2.0 / 3.0;
        return ret;
    }
}
