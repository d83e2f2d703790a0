package com.ut.device;

/**
 * Stand-in for the outside device-id library's callback type (used as a type only by the app).
 */
public interface AidCallback {
}
