/*
 * Approximates the distance between two coordinates. At the first point it measures the 3D
 * straight-line length of a one-unit step in latitude and in longitude, then combines the scaled
 * differences with Pythagoras. Inputs are divided by 3600 before degrees are turned into radians,
 * so one unit is 1/3600 of a degree. getDistance writes the two static fields as scratch state.
 */
package com.autonavi.dvr.utils;

public class GetDistanceUtil {
    /**
     * 计算每纬度（或经度）的长度
     */
    private static double latDegreeLength; // 纬度
    /**
     * Both fields are overwritten on every getDistance call and read only within that call; being
     * static, they are shared by all callers.
     */
    private static double lonDegreeLength; // 经度

    /**
     * 计算两点的距离
     *
     * @param lat1 NavLatLng
     * @param lon1 NavLatLng
     * @param lat2 NavLatLng
     * @param lon2 NavLatLng
     * @return double 距离
     */
    public static double getDistance(double lat1, double lon1, double lat2, double lon2) {
        // 计算每纬度（或经度）的长度
        latDegreeLength = calLatLength(lat1, lon1, 0);
        // Both step lengths come from the first point at height 0, so the scale at the second
        // point is ignored.
        lonDegreeLength = calLonLength(lat1, lon1, 0);
        // 计算两点的相隔几个纬度(或经度)
        double latDegree = Math.abs(lat2 - lat1);
        // Absolute values make argument order irrelevant. Example: differences of 3 and 4 units
        // with step lengths 30 and 20 give sqrt(90² + 80²) ≈ 120.4.
        double lonDegree = Math.abs(lon2 - lon1);
        // 根据勾股定理计算距离
        return Math.sqrt(Math.pow(latDegree * latDegreeLength, 2)
                + Math.pow(lonDegree * lonDegreeLength, 2));
    }

    /**
     * 计算纬度的长度
     *
     * @param dvy     NavLatLng 纬度
     * @param dvx     NavLatLng 经度
     * @param dheight NavLatLng
     * @return double 指定点处的每纬度的长度
     */
    public static double calLatLength(double dvy, double dvx, double dheight) {
        double ddwLatTempRet1 = 3600;
        double ddwLonTempRet1 = 3600;
        double ddwSzPOINTTemp1X, ddwSzPOINTTemp1Y, ddwSzPOINTTemp1Z;
        // Divides by 3600, then converts degrees to radians: an input of 3600 becomes 1 degree,
        // about 0.01745 rad.
        double ddwSzPOINTTemp1Lat = dvy / ddwLatTempRet1 * Math.PI / 180;
        double ddwSzPOINTTemp1Lon = dvx / ddwLonTempRet1 * Math.PI / 180;
        double D_CONST_A = 6378137;
        double D_CONST_TMP1 = 0.9933056200098587;
        double D_CONST_TMP2 = 0.00669437999014132;
        // The latitude-dependent radius N feeds the next three lines, which turn (lat, lon,
        // height) into Cartesian X, Y, Z.
        double ddwSzPOINTTemp1N = D_CONST_A / Math.sqrt(1 - Math.sin(ddwSzPOINTTemp1Lat) * D_CONST_TMP2 * Math
                .sin(ddwSzPOINTTemp1Lat));
        ddwSzPOINTTemp1X = (ddwSzPOINTTemp1N + dheight) * Math.cos(ddwSzPOINTTemp1Lat) * Math
                .cos(ddwSzPOINTTemp1Lon);
        ddwSzPOINTTemp1Y = (ddwSzPOINTTemp1N + dheight) * Math.cos(ddwSzPOINTTemp1Lat) * Math
                .sin(ddwSzPOINTTemp1Lon);
        ddwSzPOINTTemp1Z = (ddwSzPOINTTemp1N * D_CONST_TMP1 + dheight) * Math
                .sin
                (ddwSzPOINTTemp1Lat);


        // The second point lies one unit further in latitude at the same longitude; N is
        // recomputed because it depends on latitude.
        ddwSzPOINTTemp1Lat = (dvy + 1) / ddwLatTempRet1 * Math.PI / 180;
        ddwSzPOINTTemp1N = D_CONST_A / Math.sqrt(1 - Math.sin(ddwSzPOINTTemp1Lat) * D_CONST_TMP2 * Math
                .sin(ddwSzPOINTTemp1Lat));

        double ddwSzPOINTTemp2X = (ddwSzPOINTTemp1N + dheight) * Math.cos(ddwSzPOINTTemp1Lat) * Math
                .cos
                        (ddwSzPOINTTemp1Lon);
        double ddwSzPOINTTemp2Y = (ddwSzPOINTTemp1N + dheight) * Math.cos(ddwSzPOINTTemp1Lat) * Math
                .sin(ddwSzPOINTTemp1Lon);
        double ddwSzPOINTTemp2Z = (ddwSzPOINTTemp1N * D_CONST_TMP1 + dheight) *
                Math.sin(ddwSzPOINTTemp1Lat);
        double x = (ddwSzPOINTTemp1X - ddwSzPOINTTemp2X);
        double y = (ddwSzPOINTTemp1Y - ddwSzPOINTTemp2Y);
        double z = (ddwSzPOINTTemp1Z - ddwSzPOINTTemp2Z);

        // Chord length between the two points; for a 1/3600-degree step it is close to the arc
        // length.
        return Math.sqrt(x * x + y * y + z * z);
    }

    /**
     * 计算经度的长度
     *
     * @param dvy     NavLatLng 纬度
     * @param dvx     NavLatLng 经度
     * @param dheight NavLatLng
     * @return double 指定点处的每经度的长度
     */
    public static double calLonLength(double dvy, double dvx, double dheight) {
        //to radian
        double ddwLatTempRet1 = 3600;
        double ddwLonTempRet1 = 3600;
        double ddwSzPOINTTemp1X, ddwSzPOINTTemp1Y, ddwSzPOINTTemp1Z;
        double ddwSzPOINTTemp1Lat = dvy / ddwLatTempRet1 * Math.PI / 180.0f;
        double ddwSzPOINTTemp1Lon = dvx / ddwLonTempRet1 * Math.PI / 180.0f;
        double D_CONST_A = 6378137;
        double D_CONST_TMP1 = 0.9933056200098587;
        double D_CONST_TMP2 = 0.00669437999014132;
        double ddwSzPOINTTemp1N = D_CONST_A / Math.sqrt(1 - Math.sin(ddwSzPOINTTemp1Lat) * D_CONST_TMP2 * Math
                .sin(ddwSzPOINTTemp1Lat));
        ddwSzPOINTTemp1X = (ddwSzPOINTTemp1N + dheight) * Math.cos(ddwSzPOINTTemp1Lat) * Math.cos
                (ddwSzPOINTTemp1Lon);
        ddwSzPOINTTemp1Y = (ddwSzPOINTTemp1N + dheight) * Math.cos(ddwSzPOINTTemp1Lat) * Math.sin
                (ddwSzPOINTTemp1Lon);
        ddwSzPOINTTemp1Z = (ddwSzPOINTTemp1N * D_CONST_TMP1 + dheight) * Math.sin
                (ddwSzPOINTTemp1Lat);

        // Only longitude steps by one unit. Latitude is unchanged, so the recomputed N equals the
        // first one.
        ddwSzPOINTTemp1Lon = (dvx + 1) / ddwLonTempRet1 * Math.PI / 180.0f;
        ddwSzPOINTTemp1N = D_CONST_A / Math.sqrt(1 - Math.sin(ddwSzPOINTTemp1Lat) * D_CONST_TMP2 * Math
                .sin(ddwSzPOINTTemp1Lat));


        double ddwSzPOINTTemp2X = (ddwSzPOINTTemp1N + dheight) * Math.cos(ddwSzPOINTTemp1Lat) * Math
                .cos
                        (ddwSzPOINTTemp1Lon);
        double ddwSzPOINTTemp2Y = (ddwSzPOINTTemp1N + dheight) * Math.cos(ddwSzPOINTTemp1Lat) * Math
                .sin(ddwSzPOINTTemp1Lon);
        double ddwSzPOINTTemp2Z = (ddwSzPOINTTemp1N * D_CONST_TMP1 + dheight) *
                Math.sin(ddwSzPOINTTemp1Lat);
        double x = (ddwSzPOINTTemp1X - ddwSzPOINTTemp2X);
        double y = (ddwSzPOINTTemp1Y - ddwSzPOINTTemp2Y);
        double z = (ddwSzPOINTTemp1Z - ddwSzPOINTTemp2Z);
        // The X and Y terms scale with cos(latitude), so this length shrinks toward zero near the
        // poles while the latitude step does not.
        return Math.sqrt(x * x + y * y + z * z);
    }
}
