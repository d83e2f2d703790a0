/*
 * Resolves a coordinate to an adcode, either from an in-memory cache or through a network request.
 * getAdcode wraps the caller's point, flag, listener and tag in a ClassHolder and sends it as the
 * request tag, so onFinish and onError can recover them and answer the right listener. Only
 * results for points flagged as city centers are cached, and only after a successful response, so
 * lookups for ordinary points always go to the network.
 */
package com.autonavi.dvr.render.manager;

import android.content.Context;

import com.amap.api.maps.model.LatLng;
import com.autonavi.common.network.api.ErrorBean;
import com.autonavi.common.network.api.ResponseListener;
import com.autonavi.dvr.bean.AdcodeBean;
import com.autonavi.dvr.database.DatabaseManager;
import com.autonavi.dvr.network.RequestBiz;
import com.autonavi.dvr.render.listener.AdcodeListener;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 查询当前城市
 */
public class CityManager implements ResponseListener<AdcodeBean> {
    private static CityManager instance;
    private static RequestBiz requestBiz;
    private Map<LatLng, AdcodeBean> adcodeMap = new HashMap<>();

    /**
     * Each call rebuilds the shared static RequestBiz from the given context, while the instance
     * itself is created only once.
     */
    public static CityManager getInstance(Context context) {
        requestBiz = new RequestBiz(context);
        if (instance == null) {
            instance = new CityManager();
        }
        return instance;
    }

    private CityManager() {
    }

    /**
     * A cache hit answers synchronously before returning; otherwise the result arrives later
     * through onFinish or onError. Requests for the same uncached center point made before the
     * first response arrives each go to the network.
     */
    public void getAdcode(LatLng latLng, boolean isCityCentralPoint, AdcodeListener adcodeListener, Object tag) {
        ClassHolder holder = new ClassHolder(latLng, isCityCentralPoint, adcodeListener, tag);
        if (isCityCentralPoint) {
            AdcodeBean adcodeBean = getAdcodeFromMap(latLng);
            if (adcodeBean != null) {
                adcodeListener.onAdcodeResult(adcodeBean, tag);
                return;
            }
        }
        requestBiz.getAdcode(latLng.longitude, latLng.latitude, this, holder);
    }

    /**
     * Scans all entries and matches on exact equality of both coordinates, so a point differing
     * even in the last decimal misses.
     */
    private AdcodeBean getAdcodeFromMap(LatLng latLng) {
        for (Map.Entry<LatLng, AdcodeBean> entry : adcodeMap.entrySet()) {
            LatLng key = entry.getKey();
            AdcodeBean value = entry.getValue();
            if (key.latitude == latLng.latitude
                    && key.longitude == latLng.longitude) {
                return value;
            }
        }
        return null;
    }

    public static boolean isDownloadOfflineRoads(String adcode) {
        return DatabaseManager.getInstance().getDownloadCity(adcode) != null;
    }

    /**
     * Only the first bean of the list is used; an empty or null list reports null to the listener.
     */
    @Override
    public void onFinish(List<AdcodeBean> list, Object tag) {
        ClassHolder holder = (ClassHolder) tag;
        if (list == null || list.size() == 0) {
            if (holder.adcodeListener != null) {
                holder.adcodeListener.onAdcodeResult(null, holder.tag);
            }
            return;
        }
        AdcodeBean adcodeBean = list.get(0);
        if (holder.isCityCentralPoint) {
            adcodeMap.put(holder.latLng, adcodeBean);
        }
        if (holder.adcodeListener != null) {
            holder.adcodeListener.onAdcodeResult(adcodeBean, holder.tag);
        }
    }

    @Override
    public void onError(ErrorBean errorBean, Object tag) {
        ClassHolder holder = (ClassHolder) tag;
        if (holder.adcodeListener != null) {
            holder.adcodeListener.onAdcodeResult(null, holder.tag);
        }
    }

    static class ClassHolder {
        boolean isCityCentralPoint;
        LatLng latLng;
        AdcodeListener adcodeListener;
        Object tag;

        public ClassHolder(LatLng latLng, boolean isCityCentralPoint, AdcodeListener adcodeListener, Object tag) {
            this.latLng = latLng;
            this.isCityCentralPoint = isCityCentralPoint;
            this.adcodeListener = adcodeListener;
            this.tag = tag;
        }
    }
}
