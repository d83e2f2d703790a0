/*
 * Serializable pair of one price-range list and its price colour list. Unlike LegendBean, the
 * ranges here are not grouped by price id.
 */
package com.autonavi.dvr.bean.legend;

import java.io.Serializable;
import java.util.List;

public class RangePriceBean implements Serializable {
    /**
     * Fixed serialVersionUID keeps serialized instances readable after recompiling.
     */
    private static final long serialVersionUID = 2387852005686933686L;
    private List<PriceRangeBean> range;
    private List<PriceColorBean> prices;

    public List<PriceRangeBean> getRange() {
        return range;
    }

    public void setRange(List<PriceRangeBean> range) {
        this.range = range;
    }

    public List<PriceColorBean> getPrices() {
        return prices;
    }

    public void setPrices(List<PriceColorBean> prices) {
        this.prices = prices;
    }
}
