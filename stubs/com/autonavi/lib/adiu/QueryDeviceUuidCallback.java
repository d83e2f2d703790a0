package com.autonavi.lib.adiu;

/**
 * Stand-in for the device-id library's result callback.
 */
public interface QueryDeviceUuidCallback {
    void onQueryDeviceUuidFinish(String uuid);
}
