/*
 * Fetches the map legend from the network, keeps the latest one as JSON in shared preferences, and
 * derives price-range and status-color views from it. getLegend(listener, tag) starts a request
 * carrying a ClassHolder as its tag; onFinish saves the first returned legend and reports it,
 * while an empty response or an error reports the stored legend instead. The readers parse the
 * stored JSON on each call and fall back to a built-in default legend when parsing yields nothing.
 */
package com.autonavi.dvr.render.manager;

import android.content.Context;
import android.text.TextUtils;

import com.autonavi.common.network.api.ErrorBean;
import com.autonavi.common.network.api.ResponseListener;
import com.autonavi.common.utils.GsonUtil;
import com.autonavi.common.utils.SharedPreferencesUtil;
import com.autonavi.dvr.bean.legend.ColorBean;
import com.autonavi.dvr.bean.legend.LegendBean;
import com.autonavi.dvr.bean.legend.PriceColorBean;
import com.autonavi.dvr.bean.legend.PriceRangeBean;
import com.autonavi.dvr.bean.legend.RangePriceBean;
import com.autonavi.dvr.bean.legend.StatusColorBean;
import com.autonavi.dvr.bean.legend.StatusesPriceBean;
import com.autonavi.dvr.network.RequestBiz;
import com.autonavi.dvr.render.listener.LegendListener;
import com.autonavi.dvr.render.road.RoadBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 查询我的底图图例
 */
public class LegendManager implements ResponseListener<LegendBean> {
    private static LegendManager instance;
    private static RequestBiz requestBiz;
    /**
     * Preferences key under which saveLegend writes and every reader looks up the legend JSON.
     */
    private static final String LEDEND_KEY = "price_legend";

    /**
     * Each call replaces the shared RequestBiz with one built from the given context; only the
     * first call creates the instance.
     */
    public static synchronized LegendManager getInstance(Context context) {
        requestBiz = new RequestBiz(context);
        if (instance == null) {
            instance = new LegendManager();
        }
        return instance;
    }

    private LegendManager() {
    }

    public void getLegend(LegendListener legendListener, Object tag) {
        ClassHolder holder = new ClassHolder(legendListener, tag);
        requestBiz.getLegend(this, holder);
    }

    @Override
    public void onFinish(List<LegendBean> list, Object tag) {
        ClassHolder holder = (ClassHolder) tag;
        // An empty answer leaves the saved legend as it is.
        if (list == null || list.isEmpty()) {
            if (holder.legendListener != null) {
                holder.legendListener.onLegendResult(getLegend(), holder.tag);
            }
            return;
        }
        // Only the first bean is kept; it overwrites any previously saved legend before the
        // listener hears of it.
        LegendBean legendBean = list.get(0);
        saveLegend(legendBean);
        if (holder.legendListener != null) {
            holder.legendListener.onLegendResult(legendBean, holder.tag);
        }
    }

    /**
     * Errors still produce a result: the stored legend, or the default one when none parses.
     */
    @Override
    public void onError(ErrorBean errorBean, Object tag) {
        ClassHolder holder = (ClassHolder) tag;
        LegendBean myLegend = getLegend();
        if (holder.legendListener != null) {
            holder.legendListener.onLegendResult(myLegend, holder.tag);
        }
    }

    private void saveLegend(LegendBean legendBean) {
        SharedPreferencesUtil.setValues(LEDEND_KEY, GsonUtil.javaToJson(legendBean, LegendBean.class));
    }

    @Deprecated
    public LegendBean getLegend() {
        // Parses on every call; whenever parsing yields null the default legend is returned, so
        // this method never returns null.
        String svalue = SharedPreferencesUtil.getValueWithKey(LEDEND_KEY);
        LegendBean legendBean = GsonUtil.jsonObjToJava(svalue, LegendBean.class);
        if (legendBean == null) {
            legendBean = getDefaultLegend();
        }
        return legendBean;
    }

    /**
     * Picks the range list stored under the level as a string key, paired with the legend's
     * prices. Example: with ranges only under "0" and "1", level 3 finds nothing, so the result
     * takes the default legend's single "0" range while keeping the stored prices.
     */
    public RangePriceBean getRangePrices(int level) {
        String svalue = SharedPreferencesUtil.getValueWithKey(LEDEND_KEY);
        LegendBean legendBean = GsonUtil.jsonObjToJava(svalue, LegendBean.class);
        if (legendBean == null) {
            legendBean = getDefaultLegend();
        }
        RangePriceBean rangePriceBean = new RangePriceBean();
        if (legendBean != null && legendBean.getRange() != null && legendBean.getRange().get(String.valueOf(level)) != null) {
            rangePriceBean.setRange(legendBean.getRange().get(String.valueOf(level)));
            rangePriceBean.setPrices(legendBean.getPrices());
        }
        if (rangePriceBean.getRange() == null) {
            rangePriceBean.setRange(getDefaultLegend().getRange().get("0"));
            rangePriceBean.setPrices(legendBean.getPrices());
        }
        return rangePriceBean;
    }

    /**
     * Pairs the legend's status colors with its prices, taken from the stored legend or the
     * default one.
     */
    public StatusesPriceBean getStatusPrices() {
        String svalue = SharedPreferencesUtil.getValueWithKey(LEDEND_KEY);
        LegendBean legendBean = GsonUtil.jsonObjToJava(svalue, LegendBean.class);
        if (legendBean == null) {
            legendBean = getDefaultLegend();
        }
        StatusesPriceBean statusesPriceBean = new StatusesPriceBean();
        statusesPriceBean.setStatuses(legendBean.getStatuses());
        statusesPriceBean.setPrices(legendBean.getPrices());
        return statusesPriceBean;
    }

    /**
     * True whenever any non-empty legend string is stored.
     */
    public boolean isLegendExist(String cityAdcode) {
        String svalue = SharedPreferencesUtil.getValueWithKey(LEDEND_KEY);
        return !TextUtils.isEmpty(svalue);
    }

    /**
     * Built fresh on each call: one range list under key "0" with a single entry, seven prices
     * sharing one color (zero and six task levels), and three statuses each with its own color.
     */
    private LegendBean getDefaultLegend() {
        LegendBean legendBean = new LegendBean();
        List<PriceRangeBean> priceRangeList = new ArrayList<>();
        priceRangeList.add(new PriceRangeBean(0f, 1f, 0f));
        Map<String, List<PriceRangeBean>> rangeMap = new HashMap<>(16);
        rangeMap.put("0", priceRangeList);
        legendBean.setRange(rangeMap);

        List<PriceColorBean> prices = new ArrayList<>();
        ColorBean colorBean = new ColorBean(50, 50, 50, 255);
        prices.add(new PriceColorBean(0f, colorBean));
        prices.add(new PriceColorBean(RoadBean.TaskLevel.TASK_LIGHT.value(), colorBean));
        prices.add(new PriceColorBean(RoadBean.TaskLevel.TASK_ERROR_SELECT.value(), colorBean));
        prices.add(new PriceColorBean(RoadBean.TaskLevel.TASK_ERROR.value(), colorBean));
        prices.add(new PriceColorBean(RoadBean.TaskLevel.TASK_PERSONAL.value(), colorBean));
        prices.add(new PriceColorBean(RoadBean.TaskLevel.TASK_INVALID.value(), colorBean));
        prices.add(new PriceColorBean(RoadBean.TaskLevel.TASK_MAJOR.value(), colorBean));
        legendBean.setPrices(prices);

        List<StatusColorBean> statusColorBeens = new ArrayList<>();
        statusColorBeens.add(new StatusColorBean(3, new ColorBean(0, 0, 255, 255)));
        statusColorBeens.add(new StatusColorBean(5, new ColorBean(0, 255, 0, 255)));
        statusColorBeens.add(new StatusColorBean(6, new ColorBean(255, 0, 0, 255)));
        legendBean.setStatuses(statusColorBeens);
        return legendBean;
    }

    /**
     * Carries the listener and the caller's tag through the request so the response callbacks can
     * route the result back.
     */
    static class ClassHolder {
        LegendListener legendListener;
        Object tag;

        public ClassHolder(LegendListener legendListener, Object tag) {
            this.legendListener = legendListener;
            this.tag = tag;
        }
    }
}
