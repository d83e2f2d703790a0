package com.autonavi.dvr.rebuild.inter;

import android.graphics.Bitmap;

/**
 * Receives one picture taken for an error report.
 */
public interface PreviewCallBack {
    void callback(Bitmap bitmap);
}
