/*
 * Wraps one long, nextCheckTime, with a getter and setter; it reads 0 until set.
 */
package com.autonavi.dvr.bean;

public class NextCheckTime {
    private long nextCheckTime;

    public long getNextCheckTime() {
        return nextCheckTime;
    }

    public void setNextCheckTime(long nextCheckTime) {
        this.nextCheckTime = nextCheckTime;
    }
}
