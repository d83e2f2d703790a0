/*
 * Serializable pair of floats, progress and rate, set together through the two-argument
 * constructor or singly through setters; no range is enforced.
 */
package com.autonavi.dvr.bean;

import java.io.Serializable;

public class RateBean implements Serializable {
    private float progress;
    private float rate;

    public RateBean() {
    }

    public RateBean(float progress, float rate) {
        this.progress = progress;
        this.rate = rate;
    }

    public float getProgress() {
        return progress;
    }

    public void setProgress(float progress) {
        this.progress = progress;
    }

    public float getRate() {
        return rate;
    }

    public void setRate(float rate) {
        this.rate = rate;
    }
}
