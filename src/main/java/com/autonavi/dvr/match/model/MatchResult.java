/*
 * Result of matching a position to a road, with public fields that callers assign directly;
 * taskid, nodedistance and taskclass start at -1.
 */
package com.autonavi.dvr.match.model;

public class MatchResult {

    public boolean isUnkown = false;
    public boolean isNewRoad = false;
    /**
     * Stays -1 unless a caller assigns a task.
     */
    public long taskid = -1;
    public int taskDir = 0;
    public float nodedistance = -1;
    public int taskclass = -1; //道路类型
    public boolean lockTask = false;   //道路过期或截锁，返回true
    
}
