/*
 * Serializable result holding an int confirm code and a description; the fixed serialVersionUID
 * keeps serialized forms readable while the fields stay compatible.
 */
package com.autonavi.dvr.bean;

import java.io.Serializable;

public class RootMachineBean implements Serializable {
    private static final long serialVersionUID = -8455521043835180765L;
    private int confirm;
    private String desc;

    public int getConfirm() {
        return confirm;
    }

    public void setConfirm(int confirm) {
        this.confirm = confirm;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }
}
