/*
 * Reports whether mock locations look enabled. A stored "location_mock" value of "Enabled" skips
 * detection and reports false; otherwise check probes the system by trying to register and enable
 * a GPS test provider.
 */
package com.autonavi.dvr.utils;

import android.content.Context;
import android.location.Criteria;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import com.autonavi.common.utils.SharedPreferencesUtil;

public class SettingsUtil {
    public static boolean isMockLocationOpen(Context context) {
        String mock_location = SharedPreferencesUtil.getValueWithKey("location_mock");
        if (!TextUtils.isEmpty(mock_location) && TextUtils.equals(mock_location, "Enabled")) {
            return false;
        } else {

            return check(context);
        }
    }



    public static boolean check(final Context ctx) {
        boolean isMockLocation = true;
        // Detection is skipped, and false returned, only when the ALLOW_MOCK_LOCATION setting is 0
        // on API level 22 or lower; on newer levels the probe always runs.
        boolean needCheck =
                !((Settings.Secure.getInt(ctx.getContentResolver(),
                        Settings.Secure.ALLOW_MOCK_LOCATION, 0) == 0) && Build.VERSION.SDK_INT <= 22);
        if (needCheck) {
            // check whether a gps test provider can be installed using api
            try {
                LocationManager locMgr = (LocationManager) ctx.getSystemService(Context.LOCATION_SERVICE);
                // If every test provider call succeeds, the result stays true and a GPS test
                // provider is left registered and enabled.
                locMgr.setTestProviderEnabled(LocationManager.GPS_PROVIDER, true);
                LocationProvider gpsProvider = locMgr.getProvider(LocationManager.GPS_PROVIDER);
                if (gpsProvider != null) {
                    locMgr.addTestProvider(gpsProvider.getName(),
                            gpsProvider.requiresNetwork(), gpsProvider.requiresSatellite(),
                            gpsProvider.requiresCell(), gpsProvider.hasMonetaryCost(),
                            gpsProvider.supportsAltitude(), gpsProvider.supportsSpeed(),
                            gpsProvider.supportsBearing(), gpsProvider.getPowerRequirement(),
                            gpsProvider.getAccuracy());
                } else {
                    locMgr.addTestProvider(LocationManager.GPS_PROVIDER,
                            true, true, false, false, true,
                            true, true, Criteria.POWER_HIGH, Criteria.ACCURACY_FINE);
                }
                locMgr.setTestProviderEnabled(LocationManager.GPS_PROVIDER, true);
                locMgr.setTestProviderStatus(LocationManager.GPS_PROVIDER,
                        LocationProvider.AVAILABLE, null, System.currentTimeMillis());
            } catch (final Exception e) {
                // A failure is read as mock locations being off only when the ALLOW_MOCK_LOCATION
                // setting is 0; with a non-zero setting the result stays true.
                if (Settings.Secure.getInt(ctx.getContentResolver(),
                        Settings.Secure.ALLOW_MOCK_LOCATION, 0) == 0) {
                    isMockLocation = false;
                }
            }
        } else {
            isMockLocation = false;
        }
        return isMockLocation;
    }


}
