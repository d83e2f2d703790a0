package com.autonavi.dvr.bean.legend;

import java.io.Serializable;

/**
 * 完成率区间 [min, max) 对应的价格
 */
public class PriceRangeBean implements Serializable {

    private static final long serialVersionUID = 1L;

    private float min;
    private float max;
    private float price;

    public PriceRangeBean(float min, float max, float price) {
        this.min = min;
        this.max = max;
        this.price = price;
    }

    public float getMin() {
        return min;
    }

    public float getMax() {
        return max;
    }

    public float getPrice() {
        return price;
    }
}
