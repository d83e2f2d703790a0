/*
 * Plain mutable holder for seven values (int rc, dir and linkType, a String xys, and long gid,
 * fnode and tnode), each reached only through its own getter and setter.
 */
package com.autonavi.dvr.bean;

/**
 * Has only the implicit no-arg constructor and no checks, so every field reads 0 or null until
 * set, and each setter accepts any value.
 */
public class AttrBean {
    private int rc;
    private int dir;
    private String xys;
    private long gid;
    private long fnode;
    private long tnode;
    private int linkType;
    public int getRc() {
        return rc;
    }
    public void setRc(int rc) {
        this.rc = rc;
    }
    public int getDir() {
        return dir;
    }
    public void setDir(int dir) {
        this.dir = dir;
    }
    public String getXys() {
        return xys;
    }
    public void setXys(String xys) {
        this.xys = xys;
    }
    public long getGid() {
        return gid;
    }
    public void setGid(long gid) {
        this.gid = gid;
    }
    public long getFnode() {
        return fnode;
    }
    public void setFnode(long fnode) {
        this.fnode = fnode;
    }
    public long getTnode() {
        return tnode;
    }
    public void setTnode(long tnode) {
        this.tnode = tnode;
    }
    public int getLinkType() {
        return linkType;
    }
    public void setLinkType(int linkType) {
        this.linkType = linkType;
    }
}
