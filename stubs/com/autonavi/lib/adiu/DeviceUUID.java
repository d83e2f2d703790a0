package com.autonavi.lib.adiu;

import android.content.Context;
import android.provider.Settings;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

/**
 * Stand-in for the device-id library (not served): the device UUID is a name-based UUID of the
 * device's ANDROID_ID and package name, so it stays the same for this app on this device. The
 * query runs through the caller's AsynDelegate.
 */
public class DeviceUUID {

    private final Context context;
    private final AsynDelegate delegate;

    public DeviceUUID(Context context, AsynDelegate delegate) {
        this.context = context;
        this.delegate = delegate;
    }

    public void query(final QueryDeviceUuidCallback callback) {
        delegate.invoke(new Runnable() {
            @Override
            public void run() {
                String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
                String seed = androidId + "/" + context.getPackageName();
                callback.onQueryDeviceUuidFinish(UUID.nameUUIDFromBytes(seed.getBytes(StandardCharsets.UTF_8)).toString());
            }
        });
    }
}
