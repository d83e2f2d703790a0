package com.autonavi.dvr.utils;

import java.math.BigDecimal;

/**
 * 小数处理
 */
public class DecimalUtil {

    /** Rounds half up to the given number of decimals, e.g. (2.345, 2) gives 2.35. */
    public static double formatDecimal(double value, int scale) {
        return new BigDecimal(Double.toString(value)).setScale(scale, BigDecimal.ROUND_HALF_UP).doubleValue();
    }
}
