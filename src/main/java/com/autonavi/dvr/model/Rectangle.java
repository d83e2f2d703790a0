/*
 * Axis-aligned box with x as longitude and y as latitude, built from two corners in any order and
 * grown point by point with extend. contains tests a point against it with inclusive edges. The
 * static helpers build one box from the visible map area and another as a square around a
 * location.
 */
package com.autonavi.dvr.model;

import android.graphics.Point;

import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

/**
 * 矩形类
 *
 */
public class Rectangle {

    /**
     * The constructor and extend keep xmin <= xmax and ymin <= ymax.
     */
    private double xmin = 0;
    private double xmax = 0;
    private double ymin = 0;
    private double ymax = 0;
    
    /**
     * 初始化一个矩形，以指定的两个对角点的坐标
     * @param xmin 第一个点的经度
     * @param ymin 第一个点的纬度
     * @param xmax 第二个点的经度
     * @param ymax 第二个点的纬度
     */
    public Rectangle(double xmin,double ymin,double xmax,double ymax){
        // Corners may come in any order; new Rectangle(10, 5, 2, 8) stores x 2..10 and y 5..8, and
        // equal values give the same result through the else branch.
        if(xmax>xmin){
            this.xmin = xmin;
            this.xmax = xmax;
        }else{
            this.xmin = xmax;
            this.xmax = xmin;
        }
        if(ymax>ymin){
            this.ymin = ymin;
            this.ymax = ymax;
        }else{
            this.ymin = ymax;
            this.ymax = ymin;
        }
    }
    
    /**
     * 扩展矩形的范围以使其包含引入的点
     * @param xmin 需要扩展的点的经度
     * @param ymin 需要扩展的点的纬度
     */
    public void extend(double xmin,double ymin){
        // The parameters are just the point's x and y; each bound moves only outward, so a point
        // already inside changes nothing, and a box with x 2..10 extended by x 12 becomes x 2..12.
        if(xmin<this.xmin){
            this.xmin = xmin;
        }
        if(xmin>xmax){
            xmax = xmin;
        }
        if(ymin<this.ymin){
            this.ymin = ymin;
        }
        if(ymin>ymax){
            ymax = ymin;
        }
    }
    
    /**
     * 扩展矩形的范围以使其包含引入的点
     * @param llat 需要扩展的点
     */
    public void extend(LatLng llat){
        // longitude goes in as x and latitude as y, the same order the constructor uses.
        extend(llat.longitude,llat.latitude);
    }
    
    /**
     * 判断指定的位置是否在矩形范围内
     * @param xmin 指定位置的经度
     * @param ymin 指定位置的纬度
     * @return 如果在返回true,反之false
     */
    public boolean contains(double xmin,double ymin){
        // Edges count as inside; a point exactly on xmin or ymax returns true.
        if(xmin>=this.xmin&&xmin<=xmax&&ymin>=this.ymin&&ymin<=ymax){
            return true;
        }else{
            return false;
        }
    }
    
    /**
     * 判断指定的位置是否在矩形范围内
     * @param latlng 指定的位置
     * @return 如果在返回true,反之false
     */
    public boolean contains(LatLng latlng){
        return contains(latlng.longitude,latlng.latitude);
    }
    
    public double getXmin() {
        return xmin;
    }
    public double getXmax() {
        return xmax;
    }
    public double getYmin() {
        return ymin;
    }
    public double getYmax() {
        return ymax;
    }
    
    /**
     * 获取地图当前屏幕四个角所围成的矩形
     * @param mv 地图视图
     * @return 包含屏幕四个角的矩形
     */
    public static Rectangle getRectByScreen(MapView mv){
        // Before the view is laid out its width and height are 0, so all four corners project to
        // the same spot and the box has no area.
        int height = mv.getHeight();
        int width = mv.getWidth();
        
        Point pLeftTop = new Point(0,0);
        LatLng llat1 = mv.getMap().getProjection().fromScreenLocation(pLeftTop);
        
        Point pLeftBottom = new Point(0,height);
        LatLng llat2 = mv.getMap().getProjection().fromScreenLocation(pLeftBottom);
        
        Point pRightTop = new Point(width,0);
        LatLng llat3 = mv.getMap().getProjection().fromScreenLocation(pRightTop);
        
        Point pRightBottom = new Point(width,height);
        LatLng llat4 = mv.getMap().getProjection().fromScreenLocation(pRightBottom);
        
        // All four corners are used because on a rotated or tilted map any of them can hold the
        // extreme longitude or latitude; two build the box and extend adds the other two, giving
        // their bounding box.
        Rectangle rect = new Rectangle(llat1.longitude,llat1.latitude,llat2.longitude,llat2.latitude);
        rect.extend(llat3);
        rect.extend(llat4);
        return rect;
    }
    
    /**
     * 根据位置信息获取一个矩形边界
     * @param llat 位置信息
     * @param distance 距离
     * @return 返回一个矩形,单位为经纬度
     */
    public static Rectangle getRectByLocation(LatLng llat,double distance){
        // distance is added straight to degrees, so it is a half-width in coordinate units, not
        // meters; llat (30, 120) with 0.01 gives x 119.99..120.01 and y 29.99..30.01, and a
        // negative distance still gives a valid box because the constructor swaps the bounds.
        double xmin = llat.longitude-distance;
        double xmax = llat.longitude+distance;
        double ymin = llat.latitude - distance;
        double ymax = llat.latitude + distance;
        
        return new Rectangle(xmin,ymin,xmax,ymax);
    }
    
    /**
     * Same square as getRectByLocation, returned as four LatLng (latitude first) in the order
     * bottom-left, bottom-right, top-right, top-left, without repeating the first point.
     */
    public static List<LatLng> getRectLatLng(LatLng llat,double distance){
        List<LatLng> list = new ArrayList<LatLng>();
        double xmin = llat.longitude-distance;
        double xmax = llat.longitude+distance;
        double ymin = llat.latitude - distance;
        double ymax = llat.latitude + distance;
        list.add(new LatLng(ymin, xmin));
        list.add(new LatLng(ymin, xmax));
        list.add(new LatLng(ymax, xmax));
        list.add(new LatLng(ymax, xmin));
        return list;
    }
    
}
