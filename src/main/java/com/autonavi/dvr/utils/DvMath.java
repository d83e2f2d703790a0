/*
 * Geometry and statistics helpers for map coordinates: point-to-segment distances and nearest
 * points, polyline length, direction angles in radians, simple sums and variance over double
 * arrays, and overlap tests between segments, polygons and a Rectangle. The segment routines
 * derive squared side lengths from GetDistanceUtil.getDistance and use the law of cosines to
 * decide whether the nearest point is an endpoint or a perpendicular foot. The list variants run
 * this over consecutive point pairs and keep the minimum. Angles are counted counterclockwise from
 * east; getDirectionFromLocationBearing converts bearings to that convention so
 * getAngleByDirection can compare them. Longitude is treated as x and latitude as y throughout.
 */
package com.autonavi.dvr.utils;

import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Polygon;
import com.autonavi.dvr.model.Distance;
import com.autonavi.dvr.model.PointD;
import com.autonavi.dvr.model.PointDistance;
import com.autonavi.dvr.model.Rectangle;

import java.util.List;

public class DvMath {

    /**
     * 计算点到线段的距离，坐标先换算为秒
     */
    public static double getPoint2LineDist(double dPx, double dPy,
                                           double dBx1, double dBy1, double dBx2, double dBy2) {
        // Degrees become seconds by multiplying by 3600 before any distance is taken, so all three
        // side lengths are in the same scaled units.
        dBx1 *= 3600;
        dBy1 *= 3600;
        dBx2 *= 3600;
        dBy2 *= 3600;
        dPx *= 3600;
        dPy *= 3600;
        double dDis1, dDis2, dDis3;
        double dTempDis = 0.0;

        // getDistance takes y before x for each point; the squared sides are d1 from the point to
        // end 1, d2 from the point to end 2, and d3 from end 1 to end 2.
        dDis1 = GetDistanceUtil.getDistance(dPy, dPx, dBy1, dBx1);
        dDis1 = dDis1 * dDis1;

        dDis2 = GetDistanceUtil.getDistance(dPy, dPx, dBy2, dBx2);
        dDis2 = dDis2 * dDis2;

        dDis3 = GetDistanceUtil.getDistance(dBy1, dBx1, dBy2, dBx2);
        dDis3 = dDis3 * dDis3;

        // By the law of cosines, d1 >= d2 + d3 means the angle at end 2 is right or obtuse, so the
        // foot lies beyond end 2 and the nearest point is end 2 itself; the next test is the
        // mirror case for end 1.
        if (dDis1 >= dDis2 + dDis3) {
            dTempDis = Math.sqrt(dDis2);
            return dTempDis;
        }

        if (dDis2 >= dDis1 + dDis3) {
            dTempDis = Math.sqrt(dDis1);
            return dTempDis;
        }

        // 勾股定理：点1到垂足的投影长度的平方为 (dDis1 + dDis3 - dDis2)^2 / (4 * dDis3)
        double dProjection = dDis1 + dDis3 - dDis2;
        // Subtracting the squared projection from d1 leaves the squared perpendicular; with d1=5,
        // d2=5, d3=4 the projection term is 4, 16/16=1, and the result is sqrt(5-1)=2, while abs
        // keeps rounding from producing a negative root argument.
        dTempDis = Math.sqrt(Math.abs(dDis1 - dProjection * dProjection / (dDis3 * 4.0)));
        return dTempDis;
    }

    /**
     * 计算点到线段的最近点及其距离
     */
    public static PointDistance getPoint2LineDot(double dX, double dY,
                                                 double dX2, double dY2, double dX3, double dY3) {
        // Uses the same test as getPoint2LineDist on unscaled coordinates and also returns the
        // nearest point, which is an endpoint in the two outer cases and otherwise the foot.
        PointDistance pointDistance = new PointDistance();
        double dTempDis = 0.0;
        double d1 = GetDistanceUtil.getDistance(dY, dX, dY2, dX2);
        d1 = d1 * d1;

        double d2 = GetDistanceUtil.getDistance(dY, dX, dY3, dX3);
        d2 = d2 * d2;

        double d3 = GetDistanceUtil.getDistance(dY2, dX2, dY3, dX3);
        d3 = d3 * d3;
        if (d1 >= d2 + d3) {
            pointDistance.x = dX3;
            pointDistance.y = dY3;
            pointDistance.distance = Math.sqrt(d2);
            return pointDistance;
        }

        if (d2 >= d1 + d3) {
            pointDistance.x = dX2;
            pointDistance.y = dY2;
            pointDistance.distance = Math.sqrt(d1);
            return pointDistance;
        }

        double dProjection = d1 + d3 - d2;
        dTempDis = Math.sqrt(Math.abs(d1 - dProjection * dProjection / (4.0 * d3)));
        pointDistance.distance = dTempDis;

        // 垂足在线段上的比例位置
        double dRatio = Math.sqrt(Math.abs(d1 - dTempDis * dTempDis))
                / Math.sqrt(d3);
        // The ratio is the projection length over the segment length, sqrt(d1 - dist^2)/sqrt(d3),
        // and the foot is interpolated linearly in raw coordinates; with d1=5, dist=2 and d3=4 the
        // ratio is 0.5, the midpoint.
        pointDistance.x = (dX3 - dX2) * dRatio + dX2;
        pointDistance.y = (dY3 - dY2) * dRatio + dY2;
        return pointDistance;
    }

    /**
     * 计算折线的长度
     */
    public static double getPolylineLength(List<PointD> list) {
        double length = 0.0;
        // Null or fewer than two points give 0; otherwise the distances of consecutive pairs are
        // summed.
        if (list == null || list.size() < 2) {
            return 0.0;
        }
        for (int i = 0; i < list.size() - 1; i++) {
            PointD pointD1 = list.get(i);
            PointD pointD2 = list.get(i + 1);
            length += GetDistanceUtil.getDistance(pointD1.getY(), pointD1.getX(),
                    pointD2.getY(), pointD2.getX());
        }
        return length;
    }

    /**
     * 计算点到多条线段的最小距离
     */
    public static Distance getPoint2LineMinDist(double dX, double dY,
                                                List<PointD> list) {
        // Needs at least two points, because with fewer the loop does not run and list.get(iIndex
        // + 1) below fails.
        Distance distance = new Distance();
        int iSize = list.size();
        int iIndex = 0;
        double dMinDis = Double.MAX_VALUE, dTempDis = 0.0;

        for (int i = 0; i < iSize - 1; i++) {
            PointD pointD1 = list.get(i);
            PointD pointD2 = list.get(i + 1);
            // Only the query point is scaled to seconds; list coordinates are passed as they are
            // to getPoint2LineDistBySecond, which takes seconds.
            dTempDis = getPoint2LineDistBySecond(dX * 3600, dY * 3600,
                    pointD1.getX(), pointD1.getY(), pointD2.getX(),
                    pointD2.getY());

            // The strict comparison keeps the first segment on ties.
            if (dMinDis > dTempDis) {
                iIndex = i;
                dMinDis = dTempDis;
            }
        }

        PointD pointD1 = list.get(iIndex);
        PointD pointD2 = list.get(iIndex + 1);
        // Returns the minimum distance as a float together with both endpoints of the closest
        // segment.
        distance.setfDistance((float) dMinDis);
        distance.setDbx1(pointD1.getX());
        distance.setDby1(pointD1.getY());
        distance.setDbx2(pointD2.getX());
        distance.setDby2(pointD2.getY());
        return distance;
    }

    /**
     * 计算点到线段的距离，坐标单位为秒
     */
    public static double getPoint2LineDistBySecond(double dX, double dY,
                                                   double dX2, double dY2, double dX3, double dY3) {
        // Same law-of-cosines endpoint selection as getPoint2LineDist, without the 3600 scaling.
        double dTempDis = 0.0;
        double d1 = GetDistanceUtil.getDistance(dY, dX, dY2, dX2);
        d1 = d1 * d1;

        double d2 = GetDistanceUtil.getDistance(dY, dX, dY3, dX3);
        d2 = d2 * d2;

        double d3 = GetDistanceUtil.getDistance(dY2, dX2, dY3, dX3);
        d3 = d3 * d3;
        if (d1 >= d2 + d3) {
            return Math.sqrt(d2);
        }

        if (d2 >= d1 + d3) {
            return Math.sqrt(d1);
        }

        double dProjection = d1 + d3 - d2;
        dTempDis = Math.sqrt(Math.abs(d1 - dProjection * dProjection / (d3 * 4.0)));

        return dTempDis;
    }

    /**
     * Returns null when the list has fewer than two points because no segment is examined; on ties
     * the earliest segment wins.
     */
    public static PointDistance getPoint2LineMinDot(double dX, double dY,
                                                    List<PointD> list) {
        int iSize = list.size();
        double dMinDis = Double.MAX_VALUE;

        PointDistance pointMinDis = null;

        for (int i = 0; i < iSize - 1; i++) {
            PointD pointD1 = list.get(i);
            PointD pointD2 = list.get(i + 1);
            PointDistance pointDis = getPoint2LineDot(dX, dY, pointD1.getX(),
                    pointD1.getY(), pointD2.getX(), pointD2.getY());

            if (dMinDis > pointDis.distance) {
                dMinDis = pointDis.distance;
                pointMinDis = pointDis;
            }
        }
        return pointMinDis;

    }

    /**
     * 计算当前点到某条线的方向角，基于正赤道
     *
     * @param dStartLongitude 起始点的经度
     * @param dStartLatitude  起始点的纬度
     * @param dEndLongitude   终止点的经度
     * @param dEndLatitude    终止点的纬度
     * @return 返回数据是当前点到线的方向角
     */
    public static float getDirection(double dStartLongitude,
                                     double dStartLatitude, double dEndLongitude, double dEndLatitude) {
        // The result is in radians counterclockwise from east, in the range [0, 2π); vertical and
        // horizontal lines are handled first, which keeps atan from dividing by a zero longitude
        // difference.
        float fResultAngle = 0.0f;

        if (dStartLongitude == dEndLongitude) {
            if (dStartLatitude > dEndLatitude) {
                fResultAngle = (float) (3 * Math.PI / 2);
            } else {
                fResultAngle = (float) (Math.PI / 2);
            }
        } else if (dStartLatitude == dEndLatitude) {
            if (dEndLongitude > dStartLongitude)
                fResultAngle = 0.0f;
            else
                fResultAngle = (float) Math.PI;
        } else if (dStartLongitude > dEndLongitude) {
            // When the end lies west of the start, atan gives a value in (-π/2, π/2), so adding π
            // moves it to the left half; start (0,0) and end (-1,1) give atan(-1)+π = 3π/4.
            fResultAngle = (float) (Math.atan((dEndLatitude - dStartLatitude)
                    / (dEndLongitude - dStartLongitude)) + Math.PI);
        } else if (dEndLatitude > dStartLatitude) {
            fResultAngle = (float) Math.atan((dEndLatitude - dStartLatitude)
                    / (dEndLongitude - dStartLongitude));
        } else if (dEndLatitude < dStartLatitude) {
            // When the end lies south-east, atan is negative, so adding 2π keeps the result
            // positive; start (0,0) and end (1,-1) give 7π/4.
            fResultAngle = (float) (Math.atan((dEndLatitude - dStartLatitude)
                    / (dEndLongitude - dStartLongitude)) + Math.PI * 2);
        }
        return fResultAngle;
    }

    /**
     * 计算角度与角度之间的夹角，夹角为最小值(0~π)
     */
    public static float getAngleByDirection(float directionRad1,
                                            float directionRad2) {
        // With 0.1 and 6.2 the difference 6.1 exceeds π, so the result is 2π-6.1, about 0.18.
        float result = Math.abs(directionRad1 - directionRad2);
        if (result > Math.PI) {
            result = (float) (2 * Math.PI - result);
        }
        return result;
    }

    /**
     * 获取一个一维数组的和
     */
    public static double getSum(double[] data) {
        double sum = 0;
        // Returns -1 for null or empty input.
        if (data == null || data.length == 0) {
            return -1;
        }
        for (double d : data) {
            sum += d;
        }
        return sum;
    }

    public static int getCount(double[] data) {
        // An empty array gives 0; only null gives -1.
        if (data == null) {
            return -1;
        }
        return data.length;
    }

    public static double getAverage(double[] data) {
        // Uses the same -1 result as getSum for null or empty input.
        if (data == null || data.length == 0) {
            return -1;
        }
        int length = data.length;
        double sum = getSum(data);
        return sum / length;
    }

    /**
     * 获取一个一维数组的平方和
     */
    public static double getSquareSum(double[] data) {
        double square_sum = 0;
        if (data == null || data.length == 0) {
            return -1;
        }
        int length = data.length;
        for (int i = 0; i < length; i++) {
            square_sum += data[i] * data[i];
        }
        return square_sum;
    }

    /**
     * 获取一个数组的方差
     */
    public static double getVariance(double[] data) {
        double result = 0;
        int count = getCount(data);
        double sqrsum = getSquareSum(data);
        double average = getAverage(data);
        // Computes the population variance as the mean of squares minus the squared mean; for {1,
        // 3}, (10 - 2·2·2)/2 = 1.
        result = (sqrsum - count * average * average) / count;
        return result;
    }

    /**
     * 检查直线是否会经过矩形区域
     * 直线为两直线点ponits，连接组成组成的线（无宽度），矩阵范围为rect
     */
    public static boolean isLineIntersectRect(LatLng[] points, Rectangle rect) {
        // Treats the points as a polyline and returns true as soon as any consecutive segment
        // touches the rectangle.
        if (points == null || points.length < 2) {
            return false;
        }
        boolean b = false;
        for (int i = 0; i < points.length - 1; i++) {
            b = checkRectLine(points[i], points[i + 1], rect);
            if (b) {
                return true;
            }
        }
        return false;
    }

    /**
     * 检查一条线段与矩阵的关系
     * 有4条边与线段一一求相交比较
     *
     * @param rect 4条边的矩阵
     * @return 线段是否有在矩阵内部分，或者与矩阵边有交点
     */
    private static boolean checkRectLine(LatLng p1, LatLng p2, Rectangle rect) {
        // An endpoint inside the rectangle is enough; otherwise the segment must cross one of the
        // four edges, and |= evaluates all four even after a hit.
        boolean b = rect.contains(p1) || rect.contains(p2);
        if (b) {
            return true;
        }
        b = false;
        b |= checkRectLineH(p1, p2, rect.getYmax(), rect.getXmin(), rect.getXmax());
        b |= checkRectLineH(p1, p2, rect.getYmin(), rect.getXmin(), rect.getXmax());
        b |= checkRectLineV(p1, p2, rect.getXmin(), rect.getYmin(), rect.getYmax());
        b |= checkRectLineV(p1, p2, rect.getXmax(), rect.getYmin(), rect.getYmax());
        return b;
    }

    /**
     * 求线段与平行X轴的边是否相交
     * 求出线段经过该Y值的X坐标，在给定的范围内表明相交
     *
     * @param y     边的Y值
     * @param xeMin 边的X值范围
     */
    private static boolean checkRectLineH(LatLng p1, LatLng p2, double y, double xeMin, double xeMax) {
        // If both endpoints are strictly above or strictly below the edge's latitude, the segment
        // cannot cross it.
        if (y < p1.latitude && y < p2.latitude) {
            return false;
        }
        if (y > p1.latitude && y > p2.latitude) {
            return false;
        }
        // A horizontal segment lying on the edge line intersects unless both ends are beyond the
        // same end of the x range.
        if (p1.latitude == p2.latitude) {
            if (y == p1.latitude) {
                if (p1.longitude < xeMin && p2.longitude < xeMin) {
                    return false;
                }
                if (p1.longitude > xeMax && p2.longitude > xeMax) {
                    return false;
                }
                return true;
            }
            return false;
        }
        // Finds the longitude where the segment reaches latitude y by linear interpolation; p1
        // (lat 0, lon 0), p2 (lat 2, lon 4) and y=1 give x=2.
        double x = p1.longitude + (y - p1.latitude) * (p2.longitude - p1.longitude) / (p2.latitude - p1.latitude);
        if (x >= xeMin && x <= xeMax) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 求线段与平行Y轴的边是否相交
     * 求出线段经过该X值的Y坐标，在给定的范围内表明相交
     */
    private static boolean checkRectLineV(LatLng p1, LatLng p2, double x, double ymin, double ymax) {
        // Mirrors checkRectLineH with longitude and latitude swapped.
        if (x < p1.longitude && x < p2.longitude) {
            return false;
        }
        if (x > p1.longitude && x > p2.longitude) {
            return false;
        }
        if (p1.longitude == p2.longitude) {
            if (x == p1.longitude) {
                if (p1.latitude < ymin && p2.latitude < ymin) {
                    return false;
                }
                if (p1.latitude > ymax && p2.latitude > ymax) {
                    return false;
                }
                return true;
            }
            return false;
        }
        double y = p1.latitude + (x - p1.longitude) * (p2.latitude - p1.latitude) / (p2.longitude - p1.longitude);
        if (y >= ymin && y <= ymax) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 计算多边形区域的点是否有在矩形框内
     */
    public static boolean isPolygonPointInRect(List<LatLng> points, Rectangle rect) {
        // Returns true if any vertex lies inside the rectangle with inclusive bounds; an empty
        // list gives false.
        double x, y;
        double xeMin = rect.getXmin();
        double xeMax = rect.getXmax();
        double ymin = rect.getYmin();
        double ymax = rect.getYmax();
        for (LatLng p : points) {
            y = p.latitude;
            x = p.longitude;
            if (y >= ymin && y <= ymax) {
                if (x >= xeMin && x <= xeMax) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 检查矩阵是否与多边形Polygon有在区域内重叠，通过四个点来测试相交的可能性
     * 1.完全无重叠，比较快区分
     * 2.有部分重叠，但矩阵4点不在Polygon内，会误为不重叠
     *
     * @return 一般情况能过判断出来，部分特殊情况，比如正交互相穿过
     */
    public static boolean isRectPointInPolygon(Polygon po, Rectangle rect) {
        LatLng p1, p2, p3, p4;
        double xeMin = rect.getXmin(), ymin = rect.getYmin();
        double xeMax = rect.getXmax(), ymax = rect.getYmax();
        // LatLng takes latitude first, so each corner's y value is the first argument.
        p1 = new LatLng(ymin, xeMin);
        p2 = new LatLng(ymin, xeMax);
        p3 = new LatLng(ymax, xeMin);
        p4 = new LatLng(ymax, xeMax);
        if (po.contains(p1)) {
            return true;
        }
        if (po.contains(p2)) {
            return true;
        }
        if (po.contains(p3)) {
            return true;
        }
        if (po.contains(p4)) {
            return true;
        }

        return false;
    }

    /**
     * 把导航中定位点的方位转化为标准用于计算的方位数据（弧度）
     * 如正东方（方位角90度）计算为0，正北方计算为π/2
     */
    public static float getDirectionFromLocationBearing(float bearing) {
        // Bearing runs clockwise from north, and 450 minus bearing turns it counterclockwise from
        // east, folded back below 360; bearing 270 gives 180, which is π.
        float f = 450 - bearing;
        if (f >= 360) {
            f -= 360;
        }
        return (float) (f / 180f * Math.PI);
    }

}
