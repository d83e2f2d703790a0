/*
 * Holds one double, taskMiles, behind a getter and setter; it starts at 0.
 */
package com.autonavi.dvr.bean;

public class GeneralTaskBean {
    private double taskMiles;

    public void setTaskMiles(double taskMiles){
        this.taskMiles = taskMiles;
    }

    public double getTaskMiles(){
        return taskMiles;
    }
}
