package com.autonavi.dvr;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
    public static final boolean DEBUG = Boolean.parseBoolean("false");
    public static final String APPLICATION_ID = "com.autonavi.dvr";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "";
    public static final int VERSION_CODE = 69;
    public static final String VERSION_NAME = "7.3.0";
    public static final boolean IS_PRODUCTION = true;
    public static final boolean IS_CHECK_MOCK_LOCATION_OPEN = true;
    public static final boolean IS_CHECK_ROOT = true;
}
