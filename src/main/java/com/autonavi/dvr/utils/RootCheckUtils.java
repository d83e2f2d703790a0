/*
 * Decides once per process whether the device looks rooted and caches the answer in a static
 * RootCheckResult. isSystemRooted first checks whether any file from a decrypted path list appears
 * in a shell directory listing, and only if none is found compares the /system/app listing against
 * a decrypted app name list. The cached result also carries mock-location and execution-status
 * fields that other code sets. allowAction combines these to decide whether an action may proceed,
 * and broadcasts a local dialog request when it may not. clearRootCheckResult drops the cache so
 * the next check runs again.
 */
package com.autonavi.dvr.utils;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import com.autonavi.dvr.R;
import com.autonavi.dvr.components.CEApplication;
import com.autonavi.dvr.constant.CEConstant;
import com.autonavi.dvr.log.LogBiz;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;

/**
 * @description 获取root工具类
 */
public final class RootCheckUtils {

    private static final LogBiz LOG_BIZ = new LogBiz("RootCheckUtils");

    /**
     * Null until isSystemRooted runs with an application context; while it is null, the status
     * getters return defaults and the setters do nothing.
     */
    private static RootCheckResult sCacheResult = null;

    private static final String STRING_TEST_KEYS = "test-keys";

    /**
     * Matches a whole build.tags line only when a newline comes both before and after it, so such
     * a line at the very start of the file is not found.
     */
    private static final Pattern PATTERN = Pattern.compile("\\n.*build.tags=.*\\n");

    public static final String LOCAL_BROAD_CAST_ROOT_DIALOG = "local_broad_cast_root_dialog";
    public static final int LOCAL_BROAD_CAST_SHOW_DIALOG = 1;


    public final static class RootCheckResult {
        /**
         * Set to true only by the constructor that takes a reason.
         */
        private boolean rooted = false;
        private String rootedReason;
        public boolean mocked = false; //此处为挂载模拟定位状态，用于各方法确认本次是否需要
        //0:需要判断本次是否允许定过位，用于在手机root状态下实况允许判断状态；
        //	1.单次允许成功结束
        //2:本次手机root状态不允许定位；
        public int executeStatus = 0; //实况事件执行状态，当手机操作在不需要Root的时候此字段为0，若需要，根据此字段判断本次任务是否进行
        //0:normal
        //1.allow
        //2.forbidden
        public static final int ROOT_STATUS_NORMAL = 0;
        public static final int ROOT_STATUS_ALLOW = 1;
        public static final int ROOT_STATUS_FORBIDDEN = 2;

        public RootCheckResult() {
        }

        /**
         * Every detected case builds its result through this constructor, so rootedReason is
         * non-null exactly when rooted is true.
         */
        public RootCheckResult(String rootedReason) {
            rooted = true;
            this.rootedReason = rootedReason;
        }

    }

    public static RootCheckResult isSystemRooted() {
        if (sCacheResult == null) {
            // Without a context, a fresh unrooted result is returned and nothing is cached, so a
            // later call retries the full check.
            if(CEApplication.mContext == null){
                LOG_BIZ.i("开启root检测，root：new RootCheckResult()");
                return new RootCheckResult();
            }
            sCacheResult = isRootFileExit(CEApplication.mContext);
            // The app listing check runs only when the file check found nothing.
            if (!sCacheResult.rooted) {
                sCacheResult = checkSystemAppIncludeRootApp(CEApplication.mContext);
            }
        }
        LOG_BIZ.i("开启root检测，root：" + (sCacheResult == null ? null : sCacheResult.rooted));
        return sCacheResult;
    }

    private static RootCheckResult isRootFileExit(final Context context) {
        String paths = null;

        // 由于检查root完全依赖系统资源文件
        try {
            // Any decryption exception leaves paths null, and the check below then treats the
            // device as not rooted.
            paths = DesClass.decryptString(context.getString(R.string.system_file_check));
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
        } catch (IllegalBlockSizeException e) {
            e.printStackTrace();
        } catch (BadPaddingException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        if (TextUtils.isEmpty(paths)) {
            // 如果检测逻辑都未执行到，认为手机未root
            return new RootCheckResult();
        }else {
            // 需要检查文件是否存在，由于部分手机系统有shell的黑名单机制(可能会阻止shell对invisible文件的访问行为，此处只检查可见文件)
            String[] splitFilePath = paths.split(" ");
            // Paths are separated by single spaces, and each one is checked by listing its parent
            // directory.
            for (String path : splitFilePath) {
                File file = new File(path);
                List<String> container = executeCommand(String.format("ls %s | grep %s",
                        file.getParent(), file.getName()));
                if (container != null && container.size() > 0) {
                    for (String item : container) {
                        // Only an output line equal to the file name counts, so a line that merely
                        // contains the name does not mark the device rooted.
                        if (item.equals(file.getName())){
                            String exp = String.format("存在文件%s", path);
                            LOG_BIZ.i(exp);
                            return new RootCheckResult(exp);
                        }
                    }
                }
            }
        }
        return new RootCheckResult();
    }

    private static RootCheckResult trySomeCommand() {
        // 使用su命令测试
        List<String> container = executeCommand(String.format("su"));
        // The device counts as rooted if su prints any line of standard output; a null result from
        // a blocked or failed command counts as not rooted.
        if (container != null && container.size() > 0) {
            LOG_BIZ.i("use su command change to root successfully.");
            return new RootCheckResult("use su command change to root successfully.");
        }

        // 使用id命令检查进程属主
        container = executeCommand("id");
        if (container != null && container.size() > 0)
            for (String line : container) {
                // For example, a line "uid=0(root) gid=0(root)" starts with uid and contains root,
                // so it marks the device rooted.
                if (line.startsWith("uid") && line.toLowerCase().contains("root")) {
                    LOG_BIZ.i("we use id command check the uid is root.");
                    return new RootCheckResult("we use id command check the uid is root.");
                }
            }
        return new RootCheckResult();

    }

    /**
     * 检测system/app/下是否存在root应用
     * 由于部分手机系统有shell的黑名单机制(可能会阻止shell对invisible文件的访问行为，此处只检查可见文件)
     */
    private static RootCheckResult checkSystemAppIncludeRootApp(final Context context) {
        String apps = null;
        try {
            apps = DesClass.decryptString(context.getString(R.string.system_app_check));
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
        } catch (IllegalBlockSizeException e) {
            e.printStackTrace();
        } catch (BadPaddingException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // A failed decryption here yields a rooted result with an error reason, unlike the file
        // check, which treats the same failure as not rooted.
        if (apps != null) {
            String[] appArray = apps.split(" ");
            List<String> container = executeCommand(String.format("ls /system/app/"));
            if (container != null && container.size() > 0) {
                StringBuilder builder = new StringBuilder();
                for (String item : container) {
                    builder.append(item);
                    builder.append(" ");
                }
                // Joining the entries with spaces lets one substring search cover all of them. The
                // listing is lowercased but the names are not, so a name with uppercase letters
                // never matches. For example, the listing "Foo.apk" becomes "foo.apk " and matches
                // the name "foo".
                String s = builder.toString();

                for (String item : appArray) {
                    if (s.toLowerCase().contains(item)){
                        String exp = String.format("system/app下存在%s应用", item);
                        LOG_BIZ.i(exp);
                        return new RootCheckResult(exp);
                    }
                }
            }
        } else{
            return new RootCheckResult("获取应用列表异常");
        }

        return new RootCheckResult();
    }

    /**
     * 检测/system/build.prop文件中是否包括字符串"test-keys".
     */
    private static RootCheckResult checkBuildProp() {
        File buildProp = new File("/system/build.prop");
        if (buildProp.exists()) {
            FileInputStream is = null;
            try {
                is = new FileInputStream("/system/build.prop");
                // Reads the file in one call with a buffer sized by available(); a read returning
                // -1 leaves the result unrooted.
                byte[] bt = new byte[is.available()];
                if (is.read(bt) != -1) {
                    String string = new String(bt);
                    Matcher matcher = null;
                    if (PATTERN != null) {
                        matcher = PATTERN.matcher(string);
                    }
                    if (matcher != null && matcher.find()) {
                        string = string.substring(matcher.start(), matcher.end());
                        if (string.contains(STRING_TEST_KEYS)) {
                            LOG_BIZ.i("The android is used Android Open Source Project.");
                            return new RootCheckResult("The android is used Android Open Source Project.");
                        }
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return new RootCheckResult();
    }

    private RootCheckUtils() {
    }

    //实况是否允许定位，用于各方法确认状态
    public static void setExectueStatus(int status) {
        // Has no effect before isSystemRooted has cached a result.
        if (sCacheResult != null)
            sCacheResult.executeStatus = status;
    }

    private static int getExectueStatus() {
        if (sCacheResult != null)
            return sCacheResult.executeStatus;

        // With no cached result, this reads as ROOT_STATUS_NORMAL.
        return 0;
    }

    //是否为模拟定位状态，用于订阅时挂载
    public static void setMockStatus(boolean status) {
        if (sCacheResult != null)
            sCacheResult.mocked = status;
    }

    public static boolean getMockStatus() {
        if (sCacheResult != null)
            return sCacheResult.mocked;

        return false;
    }

    public static boolean getRootStatus() {
        if (sCacheResult != null)
            return sCacheResult.rooted;

        return false;
    }

    public static String getsRootedReason() {
        // Returns "" when there is no cached result, and null when the cached result is not
        // rooted.
        return (sCacheResult == null) ? "" : sCacheResult.rootedReason;
    }

    /**
     * 本次允许定位
     */
    public static boolean allowAction() {
        boolean isAllow = false;
        int status = getExectueStatus();
        // An explicit FORBIDDEN or ALLOW status overrides every other check. In the normal case
        // the action is allowed only when the device is not mocked, not rooted, and the secure
        // setting "mock_location" reads exactly "0"; a missing setting (null) therefore blocks the
        // action.
        switch (status) {
            case RootCheckResult.ROOT_STATUS_FORBIDDEN:
                isAllow = false;
                break;
            case RootCheckResult.ROOT_STATUS_ALLOW:
                isAllow = true;
                break;
            default:
                boolean isMocked = getMockStatus();
                boolean rooted = getRootStatus();
                if (!isMocked && !rooted
                        && "0".equals(Settings.Secure.getString(CEApplication.mContext.getContentResolver(), "mock_location")))
                    isAllow = true;
                break;
        }
        // Every refusal, whichever branch caused it, sends the local broadcast with the extra
        // "dialog" set to LOCAL_BROAD_CAST_SHOW_DIALOG, so each call that returns false posts one
        // request.
        if (!isAllow) {
            LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(CEApplication.mContext);
            Intent localIntent = new Intent(LOCAL_BROAD_CAST_ROOT_DIALOG);
            localIntent.putExtra("dialog", LOCAL_BROAD_CAST_SHOW_DIALOG);
            localBroadcastManager.sendBroadcast(localIntent);
        }

        return isAllow;
    }

    private static ArrayList<String> executeCommand(final String commandString) {
        ArrayList<String> resContainer = new ArrayList<>();

        Process process;
        try {
            // Returns null without running anything when the command contains any blacklisted
            // entry, and also when exec throws; callers check for null before using the list.
            for (String item : CEConstant.CommandCheck.COMMAND_BLACK_LIST2) {
                if (commandString.contains(item)) {
                    LOG_BIZ.i("CommandCheck failure, command = " + commandString + "; black list item = " + item);
                    return null;
                }
            }
            process = Runtime.getRuntime().exec(commandString);
        } catch (Exception e) {
            return null;
        }

        BufferedWriter os = new BufferedWriter(new OutputStreamWriter(
                process.getOutputStream()));

        BufferedReader in = new BufferedReader(new InputStreamReader(
                process.getInputStream()));

        try {
            String res;
            // Only standard output is collected, read to the end of the stream. The streams are
            // closed and the process destroyed afterwards, even if reading fails.
            while ((res = in.readLine()) != null) {
                resContainer.add(res);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                os.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            try {
                in.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            process.destroy();
        }

        return resContainer;
    }

    public static void clearRootCheckResult() {
        // After this, isSystemRooted runs the checks again, and any mocked or executeStatus values
        // set earlier are lost.
        if (sCacheResult != null) {
            sCacheResult = null;
        }
    }
}
