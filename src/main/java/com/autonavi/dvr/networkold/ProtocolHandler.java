package com.autonavi.dvr.networkold;

import android.os.Handler;

/**
 * Handler for the older protocol path: results arrive as messages on the main looper, and a
 * request reports its end through onSuccess or onError.
 */
public abstract class ProtocolHandler extends Handler {

    public abstract void onError(Throwable ex);

    public abstract void onSuccess();
}
