package com.autonavi.dvr.constant;

import android.os.Environment;

import java.io.File;
import java.util.Arrays;
import java.util.List;

/**
 * App-wide constants.
 */
public final class CEConstant {

    /**
     * Folder of a task package's road-network download while it runs (id + ".download", ".zip",
     * ".deal"); the unpacked road DB is "p" + id + ".dat" under FileUtil.getDBRoadPath.
     */
    public static final String SAVE_FILE_PATH = Environment.getExternalStorageDirectory().getAbsolutePath()
            + File.separator + "dvr" + File.separator + "download" + File.separator;

    private CEConstant() {
    }

    /** How the user signed in; value is what UserInfo.mLoginMode stores. */
    public enum LoginMode {
        Login_Amap(1), Login_Taobao(2);

        public final int value;

        LoginMode(int value) {
            this.value = value;
        }
    }

    /** Shell commands that the device checks may run. */
    public static final class CommandCheck {
        /** A command containing any of these is refused. */
        public static final List<String> COMMAND_BLACK_LIST2 = Arrays.asList("rm ", "reboot", "shutdown", "mkfs", "dd ", "chmod", "kill");

        private CommandCheck() {
        }
    }
}
