package com.autonavi.dvr.bean;

import java.util.List;

/**
 * 完成率及其分段
 */
public class RatesBean {

    private float rate;
    private List<RateBean> rates;

    public float getRate() {
        return rate;
    }

    public void setRate(float rate) {
        this.rate = rate;
    }

    public List<RateBean> getRates() {
        return rates;
    }

    public void setRates(List<RateBean> rates) {
        this.rates = rates;
    }
}
