/*
 * Declares no members beyond those inherited from AnyConfig.
 */
package com.autonavi.cc_networklib.retrofitplugin;

import com.autonavi.cc_networklib.core.AnyConfig;

public class GDNetworkConfig extends AnyConfig {
}
