package com.autonavi.gdorientationlib;

import com.autonavi.gdorientationlib.model.GDOrientationResult;

/**
 * Receives orientation results, or a note when a sample was rejected for low accuracy.
 */
public interface GDOrientationListener {
    void onAccuracyLow(String info);

    void onOrientationChanged(GDOrientationResult result);
}
