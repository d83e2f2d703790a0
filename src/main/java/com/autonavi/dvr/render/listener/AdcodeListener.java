/*
 * Callback receiving an adcode lookup result along with the caller's tag.
 */
package com.autonavi.dvr.render.listener;

import com.autonavi.dvr.bean.AdcodeBean;

public interface AdcodeListener {
    void onAdcodeResult(AdcodeBean adcodeBean, Object tag);
}
