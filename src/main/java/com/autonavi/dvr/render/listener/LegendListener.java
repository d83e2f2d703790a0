/*
 * Callback receiving a legend result along with the caller's tag.
 */
package com.autonavi.dvr.render.listener;

import com.autonavi.dvr.bean.legend.LegendBean;

public interface LegendListener {
    void onLegendResult(LegendBean legendBean, Object tag);
}
