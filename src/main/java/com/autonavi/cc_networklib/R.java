package com.autonavi.cc_networklib;

public final class R {
    private R() {
    }

    public static final class string {
        private string() {
        }

        public static final int app_name = 0x7f0d009c;
    }

    public static final class layout {
        private layout() {
        }

        public static final int network_activity_main = 0x7f0b0085;
    }
}
