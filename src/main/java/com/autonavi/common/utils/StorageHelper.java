/*
 * Resolves where the app keeps files and inspects storage volumes. The path getters build
 * "<root>/<DATA_PATH>/", using primary external storage as root when it is mounted and the app's
 * internal files directory otherwise, so init(String) must set DATA_PATH first. Volume listing and
 * mount checks call StorageManager's getVolumePaths and getVolumeState by reflection, while the
 * pre-4.0 variant parses vold.fstab. getStoragePath reads and may rewrite the saved storage path
 * through SharedPreferencesUtil, which needs its own Context set beforehand.
 */
package com.autonavi.common.utils;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.os.storage.StorageManager;
import android.text.TextUtils;

import com.autonavi.common.log.Logger;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class StorageHelper {
    private static final Logger log = Logger.getLogger("StorageHelper");

    /**
     * Directory name appended under the storage root; while unset, string concatenation inserts
     * the text "null" into every path.
     */
    private static String DATA_PATH; // 数据存放路径名称



    /**
     * Keys of the maps returned by getSDCardInfo and getSDCardInfoBelow14.
     */
    static String SDCARD_INTERNAL = "internal";
    static String SDCARD_EXTERNAL = "external";

    public static void init(String id) {
        DATA_PATH = id;
    }

    public static boolean initDirectory(Context context) {
        // mkdir creates only the last path segment, so this returns false if the parent is
        // missing; an existing directory counts as success.
        String path = getAppDataPath(context);
        File file = new File(path);
        if (file.exists() || file.mkdir()) {
            return true;
        } else {
            return false;
        }
    }
    
    /**
     * 获取SD卡剩余空间大小
     * @param path 目录
     * @return sd卡剩余空间(MB)
     */
    public static double getSDFreeSize(String path) {
        // Mount state is checked for primary external storage whatever path is given; -1 means
        // either an unmounted card or a StatFs failure such as a bad path.
        int avaliableBlocks = 0;
        long size = 0;
        try {
            if (!isExistSd()) {
                if (Logger.DBG) {
                    log.e("sd卡不存在");
                }
                return -1;
            }
            // 取得sdcard文件路径
            StatFs statFs = new StatFs(path);
            size = statFs.getBlockSize();
            avaliableBlocks = statFs.getAvailableBlocks();
        } catch (Exception e) {
            if (Logger.DBG) {
                log.e("getSDFreeSize Exception", e);
            }
            return -1;
        }
        // 可用空间
        double sizeMB = (size * avaliableBlocks);
        return  sizeMB / 1024 / 1024;
    }

    /**
     * 获取SD卡总空间大小
     * @param path 目录
     * @return sd卡总空间(MB)
     */
    public static double getSDAllSize(String path) {
        long size = 0;
        int blockCount = 0;
        try {
            if (!isExistSd()) {
                if (Logger.DBG) {
                    log.e("sd卡不存在");
                }
                return -1;
            }
            // 取得sdcard文件路径
            StatFs statFs = new StatFs(path);
            size = statFs.getBlockSize();
            blockCount = statFs.getBlockCount();
        } catch (Exception e) {
            if (Logger.DBG) {
                log.e("getSDAllSize Exception", e);
            }
            return -1;
        }
        // 总空间
        double sizeMB = (size * blockCount);
        return sizeMB / 1024 / 1024;
    }

    /**
     * sd卡路径是否可写
     * @param path 目录
     * @return
     */
    public static boolean isSDEnable(String path) {
        boolean isEnable = false;
        File root = new File(path);
        // Writability is the only test; a missing directory reads as not writable.
        if (root.canWrite()) {
            isEnable = true;
        }
        return isEnable;
    }

    /**
     * SD卡是否存在
     * @return TRUE, 存在；FALSE，不存在
     */
    public static boolean isExistSd() {
        // Checks only primary external storage, not secondary volumes.
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    /**
     * 获取所有的sd卡路径,存入List<String>中
     */
    public static List<String> getAllSDPath(Context mContext) {

        // Returns null when the system reports no volumes, but an empty list when reflection fails
        // or no volume is both writable and mounted, so callers must handle both.
        List<String> paths = new ArrayList<String>();
        try {
            // 调用系统级服务类的方法，这个方法可以用反射取出。
            StorageManager sm = (StorageManager) mContext.getSystemService(Context.STORAGE_SERVICE);
            Class<?>[] paramClasses = {};
            // getVolumePaths is not part of the public SDK, hence reflection; a platform without
            // it lands in the NoSuchMethodException branch.
            Method getVolumePathsMethod = StorageManager.class.getMethod("getVolumePaths", paramClasses);
            Object[] params = {};
            Object invoke = getVolumePathsMethod.invoke(sm, params);
            String[] paths2 = (String[]) invoke;
            if (paths2 == null || paths2.length <= 0) {
                return null;
            }

            for (int i = 0; i < paths2.length; i++) {
                String temp = paths2[i];
                File f = new File(temp);
                // A volume is kept only if it is writable and getVolumeState reports it mounted.
                if (f.canWrite() ) {
                    if(checkSDCardMount14(mContext, paths2[i])) {
                        paths.add(paths2[i]);
                    }
                }
            }
        } catch (IllegalAccessException e) {
            if (Logger.DBG) {
                log.e("IllegalAccessException Exception", e);
            }
        } catch (IllegalArgumentException e) {
            if (Logger.DBG) {
                log.e("IllegalArgumentException Exception", e);
            }
        } catch (InvocationTargetException e) {
            if (Logger.DBG) {
                log.e("InvocationTargetException Exception", e);
            }
        } catch (NoSuchMethodException e) {
            if (Logger.DBG) {
                log.e("NoSuchMethodException Exception", e);
            }
        }

        return paths;
    }

    /**
     * 检测4.0以上版本sd卡装载状态
     * @param mContext
     * @param path
     * @return
     */
    public static boolean checkSDCardMount14(Context mContext, String path) {
        // Returns false for a null path, for any state other than mounted, and when the reflective
        // call throws.
        if (null == path) {
            return false;
        }
        // 调用系统级服务类的方法，这个方法可以用反射取出。
        StorageManager sm = (StorageManager) mContext.getSystemService(Context.STORAGE_SERVICE);
        String state;
        try {
            Method getVolumeStateMethod = sm.getClass().getMethod("getVolumeState", String.class);
            state = (String) getVolumeStateMethod.invoke(sm, path);
            if (Environment.MEDIA_MOUNTED.equals(state)) {
                return true;
            } else {
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 判断是内置存储卡，还是扩展SD卡
     * 
     * @param mPath 存储卡路径
     * @return 如果是扩展sd卡返回"扩展SD卡"；
     *         如果是内置存储卡返回"内置存储卡"
     */
    public static String getSdPathAlias(String mPath) {
        // The path must equal the primary storage's absolute path exactly, so a trailing separator
        // makes it count as external; both labels end in a newline.
        if (Environment.getExternalStorageDirectory().getAbsolutePath().equals(mPath)) {
            return "内置存储卡\n";
        } else {
            return "扩展SD卡\n";
        }
    }

    /**
     * Returns a message string, not a path, when primary storage is unmounted, so the result is
     * not always a directory.
     */
    public static String getStoragePath() {
        if (!isExistSd()) {
            return "sdCard not exist!";
        }
        // Read before the version check, but from Android 4.4 (KitKat) on the saved path is
        // ignored and primary storage is always returned.
        String currenctStoragePath = SharedPreferencesUtil
                .getValueWithKey(SharedPreferencesUtil.CURRENT_STORAGE_PATH);
        // android4.4及以上
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            return Environment.getExternalStorageDirectory().getAbsolutePath();
        }
        // On older releases an unset saved path falls back to primary storage without saving it,
        // while a saved path that is no longer writable is replaced and the fallback persisted.
        if (TextUtils.isEmpty(currenctStoragePath)) {
            currenctStoragePath = Environment.getExternalStorageDirectory()
                    .getAbsolutePath();
        } else {
            File storagefile = new File(currenctStoragePath);
            if (!storagefile.canWrite()) {
                currenctStoragePath = Environment.getExternalStorageDirectory().getAbsolutePath();
                SharedPreferencesUtil.setValues(SharedPreferencesUtil.CURRENT_STORAGE_PATH, currenctStoragePath);
            }
        }
        return currenctStoragePath;
    }

    public static String getFileUploadListPath(Context context) {
        String profile;
        // Built the same way as getOfflineDataPath, getLogPath and getAppDataPath, each ending in
        // a separator; none of them creates the directory.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            profile = Environment.getExternalStorageDirectory() + File.separator
                + DATA_PATH + File.separator;
        } else {
            profile = context.getFilesDir().getAbsolutePath() + File.separator
                + DATA_PATH + File.separator;
        }
        return profile;
    }

    /**
     * 离线数据存放路径<br>
     * 注：若sd卡挂载，存放在sd卡的数据目录下。若未挂载，存放在应用的files目录下
     * @return 离线数据存放路径
     */
    public static String getOfflineDataPath(Context context) {
        String path;
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            path = Environment.getExternalStorageDirectory() + File.separator
                    + DATA_PATH + File.separator;
        } else {
            path = context.getFilesDir().getAbsolutePath() + File.separator
                    + DATA_PATH + File.separator;
        }

        return path;
    }

    /**
     * 日志存放路径<br>
     * 注：若sd卡挂载，日志存放在sd卡的数据目录下。若未挂载，存放在应用的files目录下
     * @return log日志存放路径
     */
    public static String getLogPath(Context context) {
        String path;
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            path = Environment.getExternalStorageDirectory() + File.separator
                    + DATA_PATH + File.separator;
        } else {
            path = context.getFilesDir().getAbsolutePath() + File.separator
                    + DATA_PATH + File.separator;
            if (Logger.DBG) {
                log.i("sd卡未挂载，日志存储位置：" + path);
            }
        }

        return path;
    }

    /**
     * 存放路径<br>
     * 注：若sd卡挂载，存放在sd卡的数据目录下。若未挂载，存放在应用的files目录下
     * @return 应用数据存放路径
     */
    public static String getAppDataPath(Context context) {
        String path;
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            path = Environment.getExternalStorageDirectory() + File.separator + DATA_PATH + File.separator;
        } else {
            path = context.getFilesDir().getAbsolutePath() + File.separator + DATA_PATH + File.separator;
            if (Logger.DBG) {
                log.i("sd卡未挂载，日志存储位置：" + path);
            }
        }

        return path;
    }

    /**
     * 4.0以下版本获取可用的sd卡信息
     * 
     * @return
     */
    public static HashMap<String, SDCardInfo> getSDCardInfoBelow14() {
        HashMap<String, SDCardInfo> sdCardInfo = new HashMap<String, SDCardInfo>();
        List<String> dev_mount = null;
        try {
            // Environment.getRootDirectory() is the system partition root, so this reads its
            // etc/vold.fstab and keeps only lines starting with dev_mount. If opening fails,
            // dev_mount stays null and the map comes back empty.
            BufferedReader bufferedReader = new BufferedReader(new FileReader(
                    Environment.getRootDirectory().getAbsoluteFile() + File.separator + "etc" + File.separator
                            + "vold" + ".fstab"));
            dev_mount = new ArrayList<String>();
            String s = "";
            while ((s = bufferedReader.readLine()) != null) {
                if (s.startsWith("dev_mount")) {
                    dev_mount.add(s);
                }
            }
            bufferedReader.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        for (int i = 0; dev_mount != null && i < dev_mount.size(); i++) {
            SDCardInfo info = new SDCardInfo();
            String msg = dev_mount.get(i);
            // Fields are split on single spaces, so "dev_mount sdcard /mnt/sdcard auto" gives
            // label sdcard and mount point /mnt/sdcard; a line with fewer than three fields throws
            // ArrayIndexOutOfBoundsException, which is not caught here.
            String[] args = msg.split(" ");
            String label = args[1];
            String mount_point = args[2];
            info.setLabel(label);
            info.setMountPoint(mount_point);

            // The entry matching primary storage becomes the internal card with mount state from
            // Environment; another /mnt entry becomes the external card. A later matching line
            // overwrites an earlier one under the same key, and mount points elsewhere are
            // skipped.
            if (info.getMountPoint().equals(Environment.getExternalStorageDirectory().getAbsolutePath())) {
                info.setMounted(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED));
                sdCardInfo.put(SDCARD_INTERNAL, info);
            } else if (info.getMountPoint().startsWith("/mnt")
                    && !info.getMountPoint().equals(Environment.getExternalStorageDirectory().getAbsolutePath())) {
                // The external card's mount state is probed on disk: an existing temp entry counts
                // as mounted, otherwise a temp directory is created and removed again, and failing
                // to create it marks the card unmounted.
                File test = new File(info.getMountPoint() + File.separator + "temp");
                if (test.exists()) // 不知道为什么，有些扩展卡能创建，但是调用exist一直是false
                {
                    info.setMounted(true);
                } else {
                    if (test.mkdir()) {
                        test.delete();
                        info.setMounted(true);
                    } else {
                        info.setMounted(false);
                    }
                }
                sdCardInfo.put(SDCARD_EXTERNAL, info);
            }
        }

        return sdCardInfo;
    }

    /**
     * 4.0及以上版本可用的sd卡信息
     * 
     * @param context
     * @return
     */
    public static HashMap<String, SDCardInfo> getSDCardInfo(Context context) {
        HashMap<String, SDCardInfo> sdCardInfo = new HashMap<String, SDCardInfo>();
        String[] mounts = null;
        try {
            StorageManager sm = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
            // A reflection failure leaves mounts null and the result empty.
            Method getVolumePathsMethod = sm.getClass().getMethod("getVolumePaths");
            mounts = (String[]) getVolumePathsMethod.invoke(sm);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (mounts != null && mounts.length > 0) {
            String min = null;
            // The first reported volume is taken as internal and the second as external; further
            // volumes are ignored, and mount state comes from checkSDCardMount14.
            min = mounts[0];
            SDCardInfo info = new SDCardInfo();
            info.setMountPoint(min);
            info.setMounted(checkSDCardMount14(context, min));
            sdCardInfo.put(SDCARD_INTERNAL, info);

            if (mounts.length >= 2) {
                String max = null;
                max = mounts[1];
                SDCardInfo info2 = new SDCardInfo();
                info2.setMountPoint(mounts[1]);
                info2.setMounted(checkSDCardMount14(context, max));
                sdCardInfo.put(SDCARD_EXTERNAL, info2);
            }
        }
        return sdCardInfo;
    }

    /**
     * 获取SD卡路径
     * 
     * @return SD卡路径
     */
    public static String getSdStorageDirectory() {
        // Returns null instead of a path when primary storage is not mounted.
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            return Environment.getExternalStorageDirectory()
                    .getAbsolutePath();
        }
        return null;
    }

}
