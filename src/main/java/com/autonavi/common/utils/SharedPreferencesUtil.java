/*
 * Persists small settings in Android SharedPreferences. Most methods go through the private
 * init(), which lazily opens one private file named configuration_file using the Context stored by
 * init(Context). That public init must therefore run before any of them, or the lazy open
 * dereferences a null Context. The Md5 helpers instead open a separate file, filejoint_shared,
 * with the Context passed to each call. Every write uses commit(), which saves before returning,
 * and its boolean result is dropped; the public String constants are key names for the generic
 * getters and setters.
 */
package com.autonavi.common.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SharedPreferencesUtil {
    // 消息推送最新的经纬度
    public static final String PUSH_LAT = "push_lat";
    public static final String PUSH_LON = "push_lon";
    
    public static final String FILEJOINT_SHARED = "filejoint_shared";
    public static final String FIRST_INSTALL = "firstinstall";

    public static final String EXEC_TIME = "exec_time";
    public static final String APP_VERSION = "app_version";
    public static final String TAKE_PACKAGE_DIALOG = "take_package_dialog";

    //记录taobao的session创建时间
    public static final String TAOBAO_SESSION_DATE = "taobao_session_date";
    public static final String MUTLI_USER = "mutli_user";
    public static final String STOKEN = "stoken";
    public static final String CAMERA_FOCUS_MODE = "car_errands_camera_focus_mode";
    public static final String MAINTAB_GUID = "maintabguid";
    public static final String NEWBIE_GUID = "newsguid";
    public static final String PROTOCOL_GUID = "protocolguid";
    public static final String TASK_GUID = "taskguid";
    public static final String INVALID_IMAGE_COUNT = "invalidImageCount";
    public static final String CITY_CODE = "city_code";

    // adcode更新
    public static final String ADCODES_UPDATE = "adcodes";
    public static final String LATLNG_STRING = "latlngstring";
    // 定位方式
    public static final String LOCATE_WAY = "locate_way";
    // 低端机型黑名单
    public static final String PHONE_MODEL_BLACKLIST = "phoneModelBlacklist";
    //保存adiu 
    public static final String ADIU = "adiu";
    //道路编码的更新时间
    public static final String ROADCITY_UPDATE_TIME = "roadcity_update_time";
    // 保存本地位置信息mac地址
    public static final String MAC_ADDRESS = "mac_address";
    public static final String SCREENCENTER_LAST_LAT = "screencenterlast_lat";	// 屏幕中心点上一次的纬度
    public static final String SCREENCENTER_LAST_LON = "screencenterlast_lon";	// 屏幕中心点上一次的经度
    
    //模拟定位
    public static final String LOCATION_MOCK = "location_mock";
    
    public static final String IDNUMBER_CHECK = "idnumber_check";

    public static final String CURRENT_STORAGE_PATH = "current_storage_path";

    //用户配置项的sp文件名
    private static final String CONFIGURATION_SP_FILE_NAME = "configuration_file";
    private static final String FIX_CAMERA_PREVIEW_SIZE = "fix_camera_preview_size";
    private static final String FIX_CAMERA_PHOTO_SIZE = "fix_camera_photo_size";
    private static final String BANNER_URLS = "banner_urls";
    private static final String BANNER_TIP = "banner_displayweight_tip";

    //存取key-values的sp文件
    private static SharedPreferences mUserSp;
    private static Context mContext;

    public static void init(Context context) {
        // Only stores the Context; the preferences file is opened on the first read or write.
        mContext = context;
    }

    private static void init() {
        // Synchronizing on the class makes concurrent first calls assign the handle once; mode 0
        // is Context.MODE_PRIVATE.
        synchronized (SharedPreferencesUtil.class) {
            if (mUserSp == null) {
                mUserSp = mContext.getSharedPreferences(CONFIGURATION_SP_FILE_NAME, 0);
            }
        }
    }

    public static String getUserName(String userName) {
        init();
        // The argument is used as the key, not as a value; a missing key yields an empty string.
        return mUserSp.getString(userName, "");
    }

    public static String getStoken() {
        init();
        return mUserSp.getString(STOKEN, "");
    }

    public static void setBannerUrls(String[] urls) {
        init();
        // Joins with commas and then deletes the last comma, e.g. {"a","b"} becomes "a,b," and
        // then "a,b"; an empty array stores an empty string. A URL containing a comma would be
        // split apart again by getBannerUrls.
        StringBuilder result = new StringBuilder();
        for (String url : urls) {
            result.append(url);
            result.append(",");
        }
        if (result.length() > 0) {
            result.deleteCharAt(result.lastIndexOf(","));
        }
        mUserSp.edit().putString(BANNER_URLS, result.toString()).commit();
    }

    public static List<String> getBannerUrls() {
        init();
        String urls = mUserSp.getString(BANNER_URLS, "");
        List<String> result = new ArrayList<String>();
        // String.split on an empty stored value returns one empty element, so with nothing saved
        // the list holds [""] rather than being empty.
        Collections.addAll(result, urls.split(","));
        return result;
    }

    public static void setBannerTip(int tip) {
        init();
        mUserSp.edit().putInt(BANNER_TIP, tip).commit();
    }

    public static int getBannerTip() {
        init();
        // -1 is returned when no tip has been saved.
        return mUserSp.getInt(BANNER_TIP, -1);
    }

    public static String getFixCameraPhotoSize() {
        init();
        // null, not an empty string, means no fixed size has been saved, so callers can tell an
        // unset value from a stored one.
        return mUserSp.getString(FIX_CAMERA_PHOTO_SIZE, null);
    }

    public static void setFixCameraPhotoSize(String fixCameraPhotoSize) {
        init();
        mUserSp.edit().putString(FIX_CAMERA_PHOTO_SIZE, fixCameraPhotoSize).commit();
    }

    public static String getFixCameraPreviewSize() {
        init();
        return mUserSp.getString(FIX_CAMERA_PREVIEW_SIZE, null);
    }

    public static void setFixCameraPreviewSize(String fixCameraPreviewSize) {
        init();
        mUserSp.edit().putString(FIX_CAMERA_PREVIEW_SIZE, fixCameraPreviewSize).commit();
    }

    public static void removeCameraPreviewSize() {
        init();
        mUserSp.edit().remove(FIX_CAMERA_PREVIEW_SIZE).commit();
    }

    public static void removeCameraPhotoSize() {
        init();
        mUserSp.edit().remove(FIX_CAMERA_PHOTO_SIZE).commit();
    }

    // 读取文件的md5值
    public static String getFileMd5Value(String key, Context context) {
        // Reads its own file through the given Context, so it needs no prior call to
        // init(Context).
        SharedPreferences settings = context.getSharedPreferences(FILEJOINT_SHARED, 0);
        return settings.getString(key, ""); // 不存在时返回空串
    }

    public static void saveFileMd5Values(String key, String appValue, Context context) {
        SharedPreferences settings = context.getSharedPreferences(FILEJOINT_SHARED, 0);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(key, appValue);
        editor.commit(); // 提交编辑的内容
    }

    /**
     * 参信息保存本地配置
     */
    public static void setValues(String key, String value) {
        init();
        mUserSp.edit().putString(key, value).commit();
    }

    /**
     * 从本地配置中根据key取值
     */
    public static String getValueWithKey(String key) {
        init();
        return mUserSp.getString(key, "");
    }

    public static void setValues(String key, int value) {
        putIntValue(key, value);
    }

    public static void putIntValue(String key, int value) {
        init();
        mUserSp.edit().putInt(key, value).commit();
    }

    public static int getIntValue(String key) {
        init();
        // An absent key reads as 0, which cannot be told apart from a stored 0.
        return mUserSp.getInt(key, 0);
    }

    public static void putLongValue(String key, long value) {
        init();
        mUserSp.edit().putLong(key, value).commit();
    }

    public static long getLongValue(String key) {
        init();
        // An absent key reads as -1.
        return mUserSp.getLong(key, -1);
    }

    /**
     * 保存接单状态
     * @param userName
     * @param status
     * @param money
     */
    public static void setIncomingStatus(String userName, String status, double money) {
        init();
        // The stored userName is whatever getUserName finds under the key named by the argument
        // (empty string if none), not the argument itself. The three values go through separate
        // commits, so an interruption between them can leave them out of step.
        mUserSp.edit().putString("userName", getUserName(userName)).commit();
        mUserSp.edit().putString("incomingStatus", status).commit();
        // A negative money skips the write and leaves any earlier money value in place.
        if (money < 0) return;
        mUserSp.edit().putString("money", String.valueOf(money)).commit();
    }

    /**
     * 获取保存的接单状态
     * @return
     */
    public static Map<String, String> getIncomingStatus() {
        init();

        Map<String, String> content = new HashMap<String, String>();

        try {
            // Keys never written come back as null, and HashMap accepts null values, so the map
            // holds all three keys; the null return below is reached only if a read throws, e.g. a
            // ClassCastException when one of these keys holds a non-String value.
            String userName = mUserSp.getString("userName", null);
            String status = mUserSp.getString("incomingStatus", null);
            String money = mUserSp.getString("money", null);
            content.put("userName", userName);
            content.put("incomingStatus", status);
            content.put("money", money);
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
        return content;
    }

    public static String getMacAddress() {
        init();
        // null means no MAC address has been saved.
        return mUserSp.getString(MAC_ADDRESS, null);
    }
    
    public static void setMacAddress(String macAddress) {
        init();
        mUserSp.edit().putString(MAC_ADDRESS, macAddress).commit();
    }   
    
    public static String getIdNumberCheck() {
        init();
        // Defaults to the string "0" when never set.
        return mUserSp.getString(IDNUMBER_CHECK, "0");
    }

    public static void setIdNumberCheck(String isCheck) {
        init();
        mUserSp.edit().putString(IDNUMBER_CHECK, isCheck).commit();
    }

    public static void setAdiu(String adiu) {
        init();
        mUserSp.edit().putString(ADIU, adiu).commit();
    }

    public static String getAdiu() {
        init();
        return mUserSp.getString(ADIU, "");
    }
}
