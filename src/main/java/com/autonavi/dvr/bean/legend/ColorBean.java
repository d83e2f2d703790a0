package com.autonavi.dvr.bean.legend;

import android.graphics.Color;

import java.io.Serializable;

/**
 * 图例颜色，各分量 0-255
 */
public class ColorBean implements Serializable {

    private static final long serialVersionUID = 1L;

    private int r;
    private int g;
    private int b;
    private int a;

    public ColorBean(int r, int g, int b, int a) {
        this.r = r;
        this.g = g;
        this.b = b;
        this.a = a;
    }

    public int toColor() {
        return Color.argb(a, r, g, b);
    }
}
