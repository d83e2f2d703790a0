package com.autonavi.lib.adiu;

/**
 * Stand-in for the device-id library's thread hook: the caller decides where the query runs.
 */
public interface AsynDelegate {
    void invoke(Runnable runnable);
}
