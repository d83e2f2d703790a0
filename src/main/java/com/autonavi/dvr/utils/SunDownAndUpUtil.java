package com.autonavi.dvr.utils;

import java.util.Calendar;
import java.util.TimeZone;

/**
 * 日出日落时间（今天，设备时区），按 NOAA 的简化算法计算
 */
public class SunDownAndUpUtil {

    /** Official zenith of sunrise and sunset, in degrees. */
    private static final double ZENITH = 90.833;

    /**
     * @param type 1 sunset, 0 sunrise
     * @return hours of the local day, e.g. 5.5 for 05:30. Where the sun does not rise or set
     * today the times meet at noon (polar night) or span 0 to 24 (midnight sun).
     */
    public static double getSunDownOrUpTimeFromLatAndLng(double lat, double lng, int type) {
        Calendar now = Calendar.getInstance();
        boolean rising = type == 0;
        double lngHour = lng / 15;
        double t = now.get(Calendar.DAY_OF_YEAR) + ((rising ? 6 : 18) - lngHour) / 24;
        double m = 0.9856 * t - 3.289;
        double l = normalize(m + 1.916 * sin(m) + 0.020 * sin(2 * m) + 282.634, 360);
        double ra = normalize(Math.toDegrees(Math.atan(0.91764 * Math.tan(Math.toRadians(l)))), 360);
        ra += Math.floor(l / 90) * 90 - Math.floor(ra / 90) * 90;
        ra /= 15;
        double sinDec = 0.39782 * sin(l);
        double cosDec = Math.cos(Math.asin(sinDec));
        double cosH = (Math.cos(Math.toRadians(ZENITH)) - sinDec * sin(lat)) / (cosDec * Math.cos(Math.toRadians(lat)));
        cosH = Math.max(-1, Math.min(1, cosH));
        double h = Math.toDegrees(Math.acos(cosH));
        h = (rising ? 360 - h : h) / 15;
        double ut = h + ra - 0.06571 * t - 6.622 - lngHour;
        double zoneHours = TimeZone.getDefault().getOffset(now.getTimeInMillis()) / 3600000.0;
        double local = normalize(ut + zoneHours, 24);
        if (cosH == -1) {
            return rising ? 0 : 24;
        }
        return local;
    }

    private static double sin(double degrees) {
        return Math.sin(Math.toRadians(degrees));
    }

    private static double normalize(double value, double range) {
        double result = value % range;
        return result < 0 ? result + range : result;
    }
}
