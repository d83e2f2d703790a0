/*
 * Carries fDistance together with two coordinate pairs, (dbx1, dby1) and (dbx2, dby2); every value
 * starts at 0 and the class computes nothing itself.
 */
package com.autonavi.dvr.model;

public class Distance {
    /**
     * Set independently of the points, so it matches them only if the caller keeps it that way.
     */
    private float fDistance;
    private double dbx1;
    private double dby1;
    private double dbx2;
    private double dby2;
    
    public float getfDistance() {
        return fDistance;
    }
    public void setfDistance(float fDistance) {
        this.fDistance = fDistance;
    }
    public double getDbx1() {
        return dbx1;
    }
    public void setDbx1(double dbx1) {
        this.dbx1 = dbx1;
    }
    public double getDby1() {
        return dby1;
    }
    public void setDby1(double dby1) {
        this.dby1 = dby1;
    }
    public double getDbx2() {
        return dbx2;
    }
    public void setDbx2(double dbx2) {
        this.dbx2 = dbx2;
    }
    public double getDby2() {
        return dby2;
    }
    public void setDby2(double dby2) {
        this.dby2 = dby2;
    }
    
}
