package com.autonavi.gdorientationlib;

/**
 * An orientation listener that is also told whether its registration worked (error codes: see
 * GDOrientationManager.registOrientationDegressListener).
 */
public interface GDOrientationRegisterListener extends GDOrientationListener {
    void onRegistSuccess();

    void onRegistError(int status);
}
