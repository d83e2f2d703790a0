package com.ta.audid;

import android.content.Context;

/**
 * Stand-in for the outside device-id library's settings holder: keeps what the app sets.
 */
public class Variables {
    private static final Variables INSTANCE = new Variables();
    private String appkey;
    private String appChannel;
    private boolean debug;
    private Context context;
    private boolean oldMode;

    public static Variables getInstance() {
        return INSTANCE;
    }

    public void setAppkey(String appkey) {
        this.appkey = appkey;
    }

    public void setAppChannel(String appChannel) {
        this.appChannel = appChannel;
    }

    public void setDebug(boolean debug) {
        this.debug = debug;
    }

    public void initContext(Context context) {
        this.context = context.getApplicationContext();
    }

    public void setOldMode(boolean oldMode) {
        this.oldMode = oldMode;
    }
}
