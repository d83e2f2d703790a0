/*
 * Adds one static DataCache shared by every instance and subclass, so clearCache, clearTrack and
 * getCache act on that same cache without needing an instance.
 */
package com.autonavi.dvr.persistence.wrapper;

import android.content.Context;

import com.autonavi.dvr.persistence.cache.DataCache;

public class CacheWrapper extends BaseWrapper {
    protected static DataCache cache = new DataCache();

    protected CacheWrapper(Context context) {
        super(context);
    }

    public static void clearCache() {
        cache.clear();
    }

    public static void clearTrack() {
        cache.clearTrack();
    }

    public static DataCache getCache() {
        return cache;
    }
}
