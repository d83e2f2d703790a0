/*
 * Serializable pair of the status colour list and the linear price colour list, with plain
 * accessors and no logic.
 */
package com.autonavi.dvr.bean.legend;

import java.io.Serializable;
import java.util.List;

public class StatusesPriceBean  implements Serializable {
    /**
     * The explicit serialVersionUID keeps Java serialization compatible across builds of this
     * class.
     */
    private static final long serialVersionUID = -625329547970268438L;

   private List<StatusColorBean> statuses;
    /**
     * 收费在线性变化中，相对应的颜色
     */
    private List<PriceColorBean> prices;

    public List<StatusColorBean> getStatuses() {
        return statuses;
    }

    public void setStatuses(List<StatusColorBean> statuses) {
        this.statuses = statuses;
    }

    public List<PriceColorBean> getPrices() {
        return prices;
    }

    public void setPrices(List<PriceColorBean> prices) {
        this.prices = prices;
    }
}
