package com.autonavi.dvr.bean.legend;

import java.io.Serializable;

/**
 * 价格及其图例颜色
 */
public class PriceColorBean implements Serializable {

    private static final long serialVersionUID = 1L;

    private float price;
    private ColorBean color;

    public PriceColorBean(float price, ColorBean color) {
        this.price = price;
        this.color = color;
    }

    public float getPrice() {
        return price;
    }

    public ColorBean getColor() {
        return color;
    }
}
