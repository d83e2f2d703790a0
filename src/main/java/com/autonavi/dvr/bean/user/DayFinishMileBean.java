/*
 * Pairs a count of finished miles with a long finishTime value, and is Serializable so it can be
 * serialized inside ExecuteProgressBean's list of daily progress.
 */
package com.autonavi.dvr.bean.user;

import java.io.Serializable;

public class DayFinishMileBean implements Serializable {
    private float finishedMiles;
    private long finishTime;

    public long getFinishTime() {
        return finishTime;
    }

    public void setFinishTime(long finishTime) {
        this.finishTime = finishTime;
    }

    public float getFinishedMiles() {
        return finishedMiles;
    }

    public void setFinishedMiles(float finishedMiles) {
        this.finishedMiles = finishedMiles;
    }
}
