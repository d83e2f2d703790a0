/*
 * Hands out one shared CeLocation per LocationType, built lazily on its first request.
 */
package com.autonavi.dvr.location;

public class CeLocationFactory {
    private CeLocationFactory() {
    }

    private static CeLocation amapLocation, gpsLocation;

    public static CeLocation createLocation(LocationType locationType) {
        CeLocation location = null;
        try {
            switch (locationType) {
                case AMAP:
                    if (amapLocation == null) {
                        amapLocation = new LocationAmap();
                    }
                    location = amapLocation;
                    break;
                case GPS:
                    if (gpsLocation == null) {
                        gpsLocation = new LocationGps();
                    }
                    location = gpsLocation;
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return location;
    }

}
