package com.autonavi.dvr.location;

import android.location.Location;

public interface OnLocationChangeListener {

    /**
     * 偏转后的gps定位信息
     *
     * @param location       偏转后的位置
     * @param nativeLocation 原始位置
     */
    void onLocationChanged(Location location, Location nativeLocation);

    /**
     * 卫星状态
     *
     * @param count 卫星个数
     */
    void onGpsStatusChanged(int count);

    /**
     * nmea
     *
     * @param timestamp 由RMC语句解析出的时间
     */
    void onNmeaReceived(long timestamp);

    /**
     * LocationGps calls this with code 0 and the provider's name when a provider is disabled.
     */
    void onFail(int code, String msg);
}
