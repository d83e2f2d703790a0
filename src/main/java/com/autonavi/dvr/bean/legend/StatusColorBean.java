package com.autonavi.dvr.bean.legend;

import java.io.Serializable;

/**
 * 任务状态及其图例颜色
 */
public class StatusColorBean implements Serializable {

    private static final long serialVersionUID = 1L;

    private int status;
    private ColorBean color;

    public StatusColorBean(int status, ColorBean color) {
        this.status = status;
        this.color = color;
    }

    public int getStatus() {
        return status;
    }

    public ColorBean getColor() {
        return color;
    }
}
