/*
 * Counts occurrences of key in source, starting each new search one character after the last match
 * so overlapping matches count: "aaa" with key "aa" gives 2, and an empty source gives 0.
 */
package com.autonavi.dvr.persistence.util;

import android.text.TextUtils;

public class StringUtils {
    public static int count(final String source, final String key) {
        if (TextUtils.isEmpty(source)) {
            return 0;
        }
        int cnt = 0;
        int pos = -1;
        while (true) {
            pos = source.indexOf(key, pos + 1);
            if (pos >= 0) {
                ++cnt;
            } else {
                break;
            }
        }
        return cnt;
    }
}
