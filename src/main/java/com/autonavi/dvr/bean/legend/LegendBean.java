/*
 * Holds fee legend data for display. It has a map from price id to that id's list of price ranges,
 * plus two colour lists: one for linear price steps and one for status values. toString flattens
 * the ranges into a single debug line.
 */
package com.autonavi.dvr.bean.legend;

import java.util.List;
import java.util.Map;

/**
 * 获取任务费用分布
 */
public class LegendBean {

    //收费组成
    private Map<String,List<PriceRangeBean>> range;
    /**
     * 收费在线性变化中，相对应的颜色
     */
    private List<PriceColorBean> prices;
    /**
     * 收费在状态变化中，相对应的颜色
     */
    private List<StatusColorBean> statuses;



    public Map<String, List<PriceRangeBean>> getRange() {
        return range;
    }

    public void setRange(Map<String, List<PriceRangeBean>> range) {
        this.range = range;
    }

    public List<PriceColorBean> getPrices() {
        return prices;
    }

    public void setPrices(List<PriceColorBean> prices) {
        this.prices = prices;
    }

    public List<StatusColorBean> getStatuses() {
        return statuses;
    }

    public void setStatuses(List<StatusColorBean> statuses) {
        this.statuses = statuses;
    }

    /**
     * Returns an empty string, not even the header, when range is null. Each map entry writes
     * "priceId=<key> " and then every PriceRangeBean's own toString back to back, with no
     * separator, in the map's iteration order. For example, {"3": [a, b]} gives "[min,max)[price]
     * priceId=3 " followed by a then b.
     */
    @Override
    public String toString(){
        if(range==null){
            return "";
        }
        StringBuilder result = new StringBuilder();
        result.append("[min,max)[price]  ");
        for (Map.Entry<String, List<PriceRangeBean>> item: range.entrySet()) {
            String priceId= item.getKey();
            List<PriceRangeBean> priceRanges = item.getValue();
            result.append("priceId=");
            result.append(priceId);
            result.append(" ");
            for (PriceRangeBean priceRangeBean:priceRanges) {
                result.append(priceRangeBean.toString());
        }
        }
        return result.toString();
    }
}
