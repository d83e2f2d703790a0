/*
 * Smooths heading readings along a track. Each instance keeps the last accepted point and the last
 * valid bearing between calls, so readings must arrive in order from a single source. A bearing
 * below 1e-6 counts as missing, and the last valid one is returned in its place. Otherwise the raw
 * bearing is kept when the point jumps far or turns gently; in the remaining cases a bearing is
 * computed from the stored point to the current one.
 */
package com.autonavi.dvr.utils;

import com.amap.api.maps.model.LatLng;

public class HeadingAdjust {
    /**
     * 小于该距离，车标方向与上一校正点一致
     */
    private static final float DISTANCE_DIF = 60.0f;
    /**
     * 浮点数偏差
     */
    private static final float BEAR_DIF = 1e-6f;
    /**
     * 产生新有效方向与上一有效方向的偏差
     */
    private static final float ANGLE_45 = 45.0f;
    private static final float ANGLE_180 = 180.0f;
    private static final float ANGLE_360 = 360.0f;

    /**
     * 上一校正取点
     */
    private LatLng ptPrev = null;
    /**
     * 最新的有效方向
     */
    private float fValidBearing = 0.0f;

    /**
     * 获取校正过的朝向(注意：不是车标的朝向)
     *
     * @param ptCur       当前的实时位置点
     * @param fOriBearing 原始朝向
     * @return 校正后的朝向
     */
    public float adjustHeading(LatLng ptCur, float fOriBearing) {
        double distance = 0.0f;
        // A null point still replaces the valid bearing with the raw one but leaves the stored
        // point alone.
        if (null == ptCur) {
            fValidBearing = fOriBearing;
            return fOriBearing;
        }

        if (null == ptPrev) { // 第一次
            ptPrev = ptCur.clone();
            fValidBearing = fOriBearing;
            return fOriBearing;
        }

        // Both points are passed as degrees times 3600.
        distance = GetDistanceUtil.getDistance(ptCur.latitude * 3600, ptCur.longitude * 3600,
                ptPrev.latitude * 3600, ptPrev.longitude * 3600);
        // Under 1.0 the stored point is not moved, though a valid raw bearing still replaces the
        // last valid one.
        if (distance < 1.0) { // 距离太小，返回最近有效
            // 方向无效(一般为进入隧道)，返回最近有效方向
            if (fOriBearing < BEAR_DIF) {
                return fValidBearing;
            }
            fValidBearing = fOriBearing;
            return fValidBearing;
        }

        if (distance > DISTANCE_DIF) { // 距离太大, 方向有效使用原始方向
            // 方向无效(一般为进入隧道)，返回最近有效方向
            if (fOriBearing < BEAR_DIF) {
                return fValidBearing;
            }
            ptPrev = ptCur.clone();
            fValidBearing = fOriBearing;
            return fOriBearing;
        }

        // 原始方向有效 且与上次有效方向偏差小于45度，使用原始方向
        if (fOriBearing > BEAR_DIF) {
            // The difference wraps across north: 350 against 10 gives 340, which folds to 20; that
            // is under 45, so 350 is accepted.
            float fdiff = Math.abs(fOriBearing - fValidBearing);
            if (fdiff > ANGLE_180) {
                fdiff = ANGLE_360 - fdiff;
            }
            if (fdiff < ANGLE_45) {
                ptPrev = ptCur.clone();
                fValidBearing = fOriBearing;
                return fOriBearing;
            }
        }
        // 弧度转角度 (57.29578 = 180 / PI)
        float fFixedTo0to360 = 90.0f + 360.0f - DvMath.getDirection(ptPrev.longitude,
                ptPrev.latitude, ptCur.longitude, ptCur.latitude) * 57.29578f;
        // Example: a direction of 0 gives 90 + 360 = 450, which folds to 90.
        if (fFixedTo0to360 > ANGLE_360) {
            fFixedTo0to360 -= 360.0f;
        }
        ptPrev = ptCur.clone();
        fValidBearing = fFixedTo0to360;
        return fFixedTo0to360;
    }

}
