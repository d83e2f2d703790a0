/*
 * Plain holder for an int rtn and four doubles (score, successLength, failureLength and
 * goingLength), each behind its own getter and setter.
 */
package com.autonavi.dvr.bean;

/**
 * No total or ratio is derived and nothing relates the three lengths to each other, so callers
 * combine them themselves; every value starts at 0.
 */
public class CommonTaskInfoBean {
    private int rtn;
    private double score;
    private double successLength;
    private double failureLength;
    private double goingLength;

    public int getRtn() {
        return rtn;
    }

    public void setRtn(int rtn) {
        this.rtn = rtn;
    }

    public double getScore() {
        return score;
    }

    public void setScore(double score) {
        this.score = score;
    }

    public double getSuccessLength() {
        return successLength;
    }

    public void setSuccessLength(double successLength) {
        this.successLength = successLength;
    }

    public double getFailureLength() {
        return failureLength;
    }

    public void setFailureLength(double failureLength) {
        this.failureLength = failureLength;
    }

    public double getGoingLength() {
        return goingLength;
    }

    public void setGoingLength(double goingLength) {
        this.goingLength = goingLength;
    }
}
