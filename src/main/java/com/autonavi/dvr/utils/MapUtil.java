/*
 * Static helpers for the map screen. They compute the distance between two coordinates, convert a
 * WGS-84 point through the JNI converter, rotate bitmaps, locate a cache folder on external
 * storage, build bounds from coordinate arrays, and map road class codes and zoom values onto draw
 * levels. The helpers share no state beyond the class-level logger.
 */
package com.autonavi.dvr.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Environment;

import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.autonavi.MarsCoordinate.Jni_wgs2gcj;
import com.autonavi.common.log.Logger;
import com.autonavi.dvr.R;
import com.autonavi.dvr.components.CEApplication;

import java.io.File;

/**
 * 地图工具类
 */

public class MapUtil {
    public static final Logger log = Logger.getLogger("MapUtil");


    /***
     * 根据两点间的经纬度坐标（double值），计算两点间的距离（返回double值）
     * @param x1 第一个点的x坐标
     * @param x2 第二个点的x坐标
     * @param y1 第一个点的y坐标
     * @param y2 第二个点的y坐标
     * @return 两个点之间的距离
     */
    public static double getSpeed(double x1, double y1, double x2, double y2) {
        // Identical points return 0 without calling the distance routine; any exception from that
        // routine is printed and also yields 0.
        if (x2 == x1 && y2 == y1) {
            return 0;
        }
        double rs = 0;
        try {
            rs = GetDistanceUtil.getDistance(x1, y1, x2, y2);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return rs;
    }

    /**
     * 根据将要显示的经纬度坐标，返回偏移后的经纬度坐标
     *
     * @param x 要偏移的点的经度
     * @param y 要偏移的点的纬度
     * @return 返回偏移后的经纬度坐标
     */
    public static double[] getOffset(double x, double y) {
        double[] inWgsBuf = new double[2];
        double[] OgDBuff = new double[2];
        double[] outGcjBuf;
        try {
            // x and y go in as degrees times 3600, and the results are divided by 3600 on the way
            // out, so callers pass and receive plain degrees.
            inWgsBuf[0] = x * 3600;
            inWgsBuf[1] = y * 3600;// 转为3600*度
            Jni_wgs2gcj jniwgs = new Jni_wgs2gcj();
            outGcjBuf = jniwgs.latLngtoConert(inWgsBuf, OgDBuff, 10000);// 坐标转换（wgs84->gcj）
            // A null result, or one not holding exactly two values, returns null; an exception
            // instead returns OgDBuff as it stands, and that array was also handed to the
            // converter.
            if (outGcjBuf == null || outGcjBuf.length != 2) {
                if (Logger.DBG) {
                    log.e(CEApplication.mContext.getString(R.string.offset_fail));
                }
                return null;// 转换失败则返回
            }
            OgDBuff[0] = outGcjBuf[0] / 3600;
            OgDBuff[1] = outGcjBuf[1] / 3600;// 回转为原始的经纬度（正常单位）
        } catch (Exception e) {
            e.printStackTrace();
        }
        return OgDBuff;
    }

    /**
     * 将Bitmap进行旋转
     *
     * @param bitmap
     * @param angle
     * @return
     */
    public static Bitmap rotateBitmap(Bitmap bitmap, float angle) {
        Bitmap newbitmap = null;
        try {
            Matrix matrix = new Matrix();
            // A scale of 1,1 leaves the size unchanged, so only the rotation takes effect.
            matrix.postScale(1, 1);
            matrix.postRotate(angle);
            newbitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
            // The input is recycled whenever a new bitmap came back, so only the returned one
            // stays usable; if an exception is thrown before creation, null is returned.
            if (newbitmap != bitmap) {
                bitmap.recycle();
            }

        } catch (Exception e) {
            e.printStackTrace();
            if (Logger.DBG) {
                log.e("rotateBitmap Exception", e);
            }
        }
        return newbitmap;
    }

    /**
     * @param context
     * @Description: 图片缓存路径
     */
    public static String getMapSdCacheDir(Context context) {
        // Returns null when external storage is not mounted. Otherwise it makes DvRecorder and
        // then mini_mapv3 inside it, one level at a time, and returns the path with a trailing
        // slash.
        if (Environment.getExternalStorageState().equals(
                android.os.Environment.MEDIA_MOUNTED)) {
            File rootDir = Environment.getExternalStorageDirectory();
            File cacheDir = new File(rootDir, "DvRecorder");
            if (!cacheDir.exists()) {
                cacheDir.mkdir();
            }
            File cacheDir2 = new File(cacheDir, "mini_mapv3");
            if (!cacheDir2.exists()) {
                cacheDir2.mkdir();
            }
            return cacheDir2.toString() + "/";
        }
        return null;
    }

    /**
     * 根据经纬度数组，得到 x 和 y 的最大值，及 x 和 y 的最小值
     * <p/>
     * 转化 x,y 为 经纬度，得到西南角及东北角坐标
     *
     * @param xs 地址编码坐标 x，经度的一维数组
     * @param ys 地址编码坐标 y，纬度的一维数组
     * @return
     */
    public static LatLngBounds getBoundsWithXY(double[] xs, double[] ys) {
        LatLngBounds.Builder builder = new LatLngBounds.Builder();
        // ys must have at least as many elements as xs; each pair becomes LatLng(y, x), so y is
        // latitude and x is longitude.
        for (int i = 0, len = xs.length; i < len; i++) {
            LatLng latlng = new LatLng(ys[i], xs[i]);
            builder.include(latlng);
        }

        return builder.build();
    }

    // 根据地图缩放等级的绘制级别显示道路
    public static final int ROAD_LEVEL_1 = 1; // 最先绘制
    public static final int ROAD_LEVEL_2 = 2; // 其次绘制
    public static final int ROAD_LEVEL_3 = 3; // 再次绘制
    public static final int ROAD_LEVEL_4 = 4; // 最后绘制
    public static final int ROAD_LEVEL_5 = 5;

    /**
     * 获取根据道路类型的绘制级别
     *
     * @return 绘制级别
     */
    public static int getRoadDrawLevel(int mFuncClass) {
        // 一级路
        if (41000 == mFuncClass) {
            // Any code not matched by these checks falls to ROAD_LEVEL_4, so no input yields
            // ROAD_LEVEL_5.
            return ROAD_LEVEL_1;
        }
        // 二级路
        if (42000 == mFuncClass || 43000 == mFuncClass) {
            return ROAD_LEVEL_2;
        }

        // 三级路
        if (44000 == mFuncClass || 51000 == mFuncClass) {
            return ROAD_LEVEL_3;
        }
        // 四级路
        return ROAD_LEVEL_4;
    }

    /**
     * @param newZoom 地图缩放级别
     * @return
     */
    public static int getZoomLevel(float newZoom) {
        int zoomlevel;
        // Above 20 gives 4, below 11 gives 1, from 11 up to but not including 13 gives 3, and 13
        // through 20 gives 4. For example, 12.5 gives 3; 2 is never returned.
        if (newZoom > 20) {
            zoomlevel = 4;
        } else if (newZoom < 11) {
            zoomlevel = 1;
        } else if (newZoom < 13) {
            zoomlevel = 3;
        } else {
            zoomlevel = 4;
        }
        return zoomlevel;
    }
}
