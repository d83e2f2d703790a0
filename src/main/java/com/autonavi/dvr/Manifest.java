/*
 * Holds two custom permission names as string constants, each prefixed with the application
 * package.
 */
package com.autonavi.dvr;

public final class Manifest {
    public static final class permission {
        public static final String MIPUSH_RECEIVE = "com.autonavi.dvr.permission.MIPUSH_RECEIVE";
        public static final String MY_BROADCAST_RECEIVE = "com.autonavi.dvr.permission.MY_BROADCAST_RECEIVE";

    }
}
