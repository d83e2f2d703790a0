package com.autonavi.dvr.rebuild.util;

/**
 * What the execute screen shows: 1 map, 2 full preview, 3 sample shot, 4 error-report shot,
 * 5 photo review.
 */
public class ViewState {
    private volatile int state = 1;

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }
}
