package com.taobao.accs;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.util.Log;

import com.taobao.agoo.TaobaoBaseIntentService;

/**
 * Stand-in for the Taobao ACCS push channel (not served by any registry): remembers which user
 * this device is bound to for pushes, and hands a message posted to it (push) to the app's
 * receiving service; no connection to a push service is made.
 */
public class ACCSManager {

    private static volatile String boundUser;

    public static void bindUser(Context context, String userId) {
        boundUser = userId;
        Log.d("ACCSManager", "bindUser " + userId);
    }

    public static void unbindUser(Context context) {
        Log.d("ACCSManager", "unbindUser " + boundUser);
        boundUser = null;
    }

    /** The user bound last, or null after unbindUser. */
    public static String getBoundUser() {
        return boundUser;
    }

    /**
     * Delivers a message as the channel does: starts the service that the app's manifest declares
     * as its receiver (a TaobaoBaseIntentService) with the message JSON in the extra "body".
     * Returns false when the app declares none.
     */
    public static boolean push(Context context, String body) throws PackageManager.NameNotFoundException {
        ServiceInfo[] services = context.getPackageManager()
                .getPackageInfo(context.getPackageName(), PackageManager.GET_SERVICES).services;
        for (ServiceInfo service : services == null ? new ServiceInfo[0] : services) {
            try {
                if (TaobaoBaseIntentService.class.isAssignableFrom(
                        Class.forName(service.name, false, context.getClassLoader()))) {
                    context.startService(new Intent().setClassName(context, service.name)
                            .putExtra(TaobaoBaseIntentService.EXTRA_COMMAND, TaobaoBaseIntentService.COMMAND_MESSAGE)
                            .putExtra("body", body));
                    return true;
                }
            } catch (ClassNotFoundException e) {
                Log.w("ACCSManager", "declared service missing: " + service.name);
            }
        }
        return false;
    }
}
