/* Stand-in for the AMap map SDK (not available): the SDK's global settings. */
package com.amap.api.maps;

public final class MapsInitializer {
    /** Folder for the map cache. */
    public static String sdcardDir;

    private MapsInitializer() {
    }
}
