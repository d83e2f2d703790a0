/*
 * Reads and writes small app settings in Android SharedPreferences files. Most flags and strings
 * live in the "cd_info" file returned by getSpf(Context); device report values, the guide flag,
 * per-mode guide files and the plugin color, description and rate files each use their own file.
 * Every getter reopens its file through the Context on each call and stores the instance in a
 * static field that only remembers the last one returned. Writers use commit(), so each write
 * completes synchronously before the method returns. Most "is first" flags read true until the
 * matching setter writes false.
 */
package com.autonavi.dvr.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.text.TextUtils;

import java.io.File;

public class PrefUtils {

    /**
     * Reassigned by both getSpf overloads, so it points at whichever file, "cd_info" or a
     * caller-named one, was opened last.
     */
    private static SharedPreferences spf;
    private static SharedPreferences mPluginUserSpf;
    private static SharedPreferences mPluginColorsspf;
    private static SharedPreferences mPluginHighPerspf;
    private static SharedPreferences mPluginPerDescspf;
    private static SharedPreferences mPluginAppDescspf;

    /**
     * 保存设备上报信息
     *
     * @param key      保存标识
     */
    public static void saveDeviceReportDate(Context mContext, String key, String value) {

        // This local variable shadows the static spf field, so the field is left unchanged here;
        // values go to the "device" file under the caller's key.
        SharedPreferences spf = mContext.getSharedPreferences("device",
                Context.MODE_PRIVATE);
        if (spf != null) {
            Editor editor = spf.edit();
            editor.putString(key, value);
            editor.commit();
        }
    }

    /**
     * 读取客户端上报时间
     *
     * @param key      保存标识
     */
    public static String getDeviceReportDate(Context mContext, String key) {
        SharedPreferences spf = mContext.getSharedPreferences("device",
                Context.MODE_PRIVATE);
        if (spf != null) {
            // A missing key reads as "", the same value returned when no file is obtained.
            return spf.getString(key, "");
        }
        return "";
    }

    /**
     * 判断数组是否包含某一字符串
     */
    public static boolean arrayContains(String[] array, String str) {
        // The array must be non-null and hold no null elements, since each element's equals is
        // called; a null str never matches and yields false.
        for (String element : array) {
            if (element.equals(str))
                return true;
        }
        return false;
    }

    /**
     * 保存我的指南模块的消息是否为新消息标识
     */
    public static void changeGuideNewState(Context mContext, boolean isNew) {
        // The guide flag uses its own file rather than cd_info. isGuideNew reads the same file and
        // key, and defaults to true until this writes false.
        Editor editor = mContext.getSharedPreferences("new_function_ver90", Context.MODE_PRIVATE)
                .edit();
        editor.putBoolean("new_guide", isNew);
        editor.commit();
    }

    /**
     * 保存热点事件消息是否为新消息标识
     */
    public static void changeHotEventNewState(Context mContext, boolean isNew) {
        // Read back by isHotEventNew, which defaults to false when this has never been called.
        getSpf(mContext).edit().putBoolean("isHotEventNew", isNew).commit();

    }

    /**
     * 保存热点问题消息是否为新消息标识
     */
    public static void changeHotQuestionNewState(Context mContext, boolean isNew) {
        getSpf(mContext).edit().putBoolean("isHotQuestionNew", isNew).commit();

    }

    /***
     * 清除数据
     */

    public static void clearAddressHistory(Context mContext) {
        // Writes an empty string instead of removing the key, so getAddressHistory returns "" both
        // before any save and after clearing.
        saveAddressHistory(mContext, "");
    }

    public static String getAddressHistory(Context mContext) {
        return getSpf(mContext).getString("inputHistory", "");

    }

    /*******
     * 获取图片文件
     */
    public static File getPicFile(Context context, String key) {
        // The key names a cd_info entry holding a file path. When none is stored the method
        // returns null rather than a File, and a stored path is wrapped without checking that the
        // file exists.
        String filePath = getSpf(context).getString(key, "");
        File filePic = null;
        if (!TextUtils.isEmpty(filePath)) {
            filePic = new File(filePath);
        }
        return filePic;
    }


    /**
     * 获取正常状态下插件的颜色值（通过背景名称和颜色标识）
     */
    public static String getPluginColorNormal(Context context, String bgName, String colorFlag) {
        // This fallback is returned when either argument is empty, when no entry exists, or when
        // the normal part is blank.
        String colorValue = "#e6e6e6";
        if (TextUtils.isEmpty(bgName) || TextUtils.isEmpty(colorFlag)) {
            return colorValue;
        }

        SharedPreferences spf = getPluginColorsSpf(context);
        // Entries are keyed by bgName and colorFlag joined with no separator, so "a"+"bc" and
        // "ab"+"c" share one key.
        String value = spf.getString(bgName + colorFlag, null);
        if (TextUtils.isEmpty(value)) {
            return colorValue;
        } else {
            // The pipe is escaped because split takes a regex. For example, "#ffffff|#cccccc"
            // gives ["#ffffff", "#cccccc"] and returns "#ffffff", while "|#cccccc" has an empty
            // first part, so the default is returned.
            String[] split = value.split("\\|"); // 正常状态|点击状态
            if(!TextUtils.isEmpty(split[0])){
                return split[0];
            }
        }

        return colorValue;
    }


    /**
     * 获取点击状态下插件的颜色值（通过背景名称和颜色标识）
     */
    public static String getPluginColorPressed(Context context, String bgName, String colorFlag) {
        String colorValue = "#d7d5d5";
        if (TextUtils.isEmpty(bgName) || TextUtils.isEmpty(colorFlag)) {
            return colorValue;
        }

        SharedPreferences spf = getPluginColorsSpf(context);
        String value = spf.getString(bgName + colorFlag, null);
        if (TextUtils.isEmpty(value)) {
            return colorValue;
        } else {
            String[] split = value.split("\\|"); // 正常状态|点击状态
            // The length check matters because split drops trailing empty strings. For example,
            // "#ffffff|" yields only ["#ffffff"], so this falls back to the default pressed color.
            if(split.length > 1 && !TextUtils.isEmpty(split[1])){
                return split[1];
            }
        }

        return colorValue;
    }


    /**
     * 获取插件用户数描述
     */
    public static String getPluginPerDesc(Context context, String appName, String pluginName) {
        // res is returned only when an argument is empty; otherwise the stored string comes back,
        // or null if appName has no entry. pluginName only takes part in the emptiness check, and
        // the lookup key is appName alone.
        String res = "最高每个";
        if (TextUtils.isEmpty(appName) || TextUtils.isEmpty(pluginName))
            return res;

        SharedPreferences spf = getPluginPerDescSpf(context);
        return spf.getString(appName, null);
    }

    /**
     * 获取插件应用描述
     */
    public static String getPluginAppDesc(Context context, String appName, String pluginName) {
        // Follows the same pattern as getPluginPerDesc: the default text is returned only for
        // empty arguments, and otherwise the stored value or null is returned, looked up by
        // appName alone.
        String res =  "无描述";
        if (TextUtils.isEmpty(appName) || TextUtils.isEmpty(pluginName))
            return res;

        SharedPreferences spf = getPluginAppDescSpf(context);
        return spf.getString(appName, null);
    }

    /**
     * 插件公里最高提供
     */
    public static float getPluginHighPer(Context context, String appName, String pluginName) {
        float res = 0;
        if (TextUtils.isEmpty(appName) || TextUtils.isEmpty(pluginName))
            return res;

        SharedPreferences spf = getPluginHighPerSpf(context);
        // Returns 0 both for empty arguments and for an appName with no stored float.
        float value = spf.getFloat(appName, 0);

        return value;
    }


    /**
     * 获取spf
     */

    public static SharedPreferences getSpf(Context context) {
        // The "cd_info" file backs most flags in this class, and the instance is also kept in the
        // static spf field.
        spf = context.getSharedPreferences("cd_info",
                0x0004);

        return spf;
    }


    /**
     * 获取用户权限保存位置
     *
     * @param userId
     */
    public static SharedPreferences getPluginUserSpf(Context context, String userId) {
        // Each userId gets its own preferences file named after it, so different users' entries
        // never share a file.
        mPluginUserSpf = context.getSharedPreferences(userId, Context.MODE_PRIVATE);
        return mPluginUserSpf;
    }

    /**
     * 获取插件颜色值保存位置
     */
    public static SharedPreferences getPluginColorsSpf(Context context) {
        // This file holds the "normal|pressed" strings read by getPluginColorNormal and
        // getPluginColorPressed.
        mPluginColorsspf = context.getSharedPreferences("PluginColors", Context.MODE_PRIVATE);
        return mPluginColorsspf;
    }

    /**
     * 获取插件每公里提供最高费用的保存位置
     */
    public static SharedPreferences getPluginHighPerSpf(Context context) {
        mPluginHighPerspf = context.getSharedPreferences("PluginHighPer", Context.MODE_APPEND);
        return mPluginHighPerspf;
    }

    /**
     * 获取插件用户描述的保存位置
     */
    public static SharedPreferences getPluginPerDescSpf(Context context) {
        mPluginPerDescspf = context.getSharedPreferences("PluginPerDesc", Context.MODE_APPEND);
        return mPluginPerDescspf;
    }

    /**
     * 获取插件应用描述的保存位置
     */
    public static SharedPreferences getPluginAppDescSpf(Context context) {
        mPluginAppDescspf = context.getSharedPreferences("PluginAppDesc", Context.MODE_APPEND);
        return mPluginAppDescspf;
    }

    /**
     * Opens a file named by key rather than cd_info. isFirstOpenGuide and setFirstOpenGuide use it
     * with mode + "_auth", so each mode keeps its guide flag in a separate file.
     */
    public static SharedPreferences getSpf(Context context, String key) {
        spf = context.getSharedPreferences(key,
                Context.MODE_PRIVATE);
        return spf;
    }

    /**
     * 判断是否是第一次进入主页面
     */
    public static boolean isFirstInMainTab(Context context) {
        // Defaults to true until setFirstInMainTabFlag writes false.
        return getSpf(context).getBoolean("in_maintab", true);
    }

    /**
     * 判断是否是第一次点击某功能的使用说明
     *
     * @param mode
     */
    public static boolean isFirstOpenGuide(Context context, String mode) {
        // Reads "firstClick_example" from the per-mode file; it stays true until setFirstOpenGuide
        // runs for the same mode.
        return getSpf(context, mode + "_auth").getBoolean(
                "firstClick_example", true);
    }

    /**
     * 判断是否该界面已经展示小红点
     *
     * @param mode
     */
    public static boolean isFirstShowMessageNew(Context context, String mode) {
        // The key is mode plus a suffix in cd_info, so each mode tracks its own flag; it stays
        // true until setFirstOpenMessage writes false for that mode.
        return getSpf(context).getBoolean(mode + "_message", true);
    }

    /**
     * 判断是否该界面已经展示小红点
     *
     * @param mode
     */
    public static boolean isFirstOpenNewGuide(Context context, String mode) {
        // Paired with setFirstOpenNewGuide through the "_newGuide" suffix.
        return getSpf(context).getBoolean(mode + "_newGuide", true);
    }

    /**
     * 判断是否该界面已经展示小红点
     *
     * @param mode
     */
    public static boolean isFirstOpenGoldShop(Context context, String mode) {
        // Paired with setFirstOpenGoldShop through the "_goldShop" suffix.
        return getSpf(context).getBoolean(mode + "_goldShop", true);
    }


    /**
     * 判断是否该界面已经展示小红点
     *
     * @param mode
     */
    public static boolean isFirstOpenMyAppeal(Context context, String mode) {
        // Paired with setFirstOpenMyAppeal through the "_myAppeal" suffix.
        return getSpf(context).getBoolean(mode + "_myAppeal", true);
    }


    /**
     * 判断是否该界面已经展示小红点
     *
     * @param mode
     */
    public static boolean isFirstOpenOfflineMap(Context context, String mode) {
        // Paired with setFirstOpenOffLine; both use the "_offline_map" suffix.
        return getSpf(context).getBoolean(mode + "_offline_map", true);
    }


    /**
     * 判断是否该界面已经展示小红点
     *
     * @param mode
     */
    public static boolean isFirstOpenGoodEvaluate(Context context, String mode) {
        // Paired with setFirstOpenGoodEvaluate through the "_evaluate" suffix.
        return getSpf(context).getBoolean(mode + "_evaluate", true);


    }

    /**
     * 判断我的指南模块的消息是否为新消息
     */
    public static boolean isGuideNew(Context mContext) {
        return mContext.getSharedPreferences("new_function_ver90", Context.MODE_PRIVATE)
                .getBoolean("new_guide", true);
    }

    public static boolean isHotEventNew(Context mContext) {
        // Unlike isGuideNew, the hot event and hot question flags default to false when never
        // written.
        return getSpf(mContext).getBoolean("isHotEventNew", false);
    }

    public static boolean isHotQuestionNew(Context mContext) {
        return getSpf(mContext).getBoolean("isHotQuestionNew", false);
    }


    /**
     * 保存本地验证码 验证码相关
     *
     * @param verifycode
     * @param gettime
     */
    public static void saveVerifyCodeInfo(Context mContext, String mobile,
                                          String verifycode, String gettime) {
        // Each value is saved with its own commit, so the three keys are written one after another
        // rather than in a single edit.
        getSpf(mContext).edit().putString("verifycode", verifycode).commit();

        getSpf(mContext).edit().putString("gettime", gettime).commit();

        getSpf(mContext).edit().putString("mobile", mobile).commit();
    }


    /**
     * 添加第一次进入主页面标记
     */
    public static void setFirstInMainTabFlag(Context context) {
        Editor editor = getSpf(context).edit();
        editor.putBoolean("in_maintab", false);
        editor.commit();
    }

    /**
     * 添加第一次功能使用说明标记
     */
    public static void setFirstOpenGuide(Context context, String mode) {
        // The same mode must be passed as to isFirstOpenGuide for the flag to be read back.
        Editor editor = getSpf(context, mode + "_auth").edit();
        editor.putBoolean("firstClick_example", false);
        editor.commit();
    }

    /**
     * 添加该界面已展示小红点标记
     */
    public static void setFirstOpenMessage(Context context, String mode) {
        Editor editor = getSpf(context).edit();
        editor.putBoolean(mode + "_message", false);
        editor.commit();
    }

    /**
     * 添加该界面已展示小红点标记
     */
    public static void setFirstOpenNewGuide(Context context, String mode) {
        Editor editor = getSpf(context).edit();
        editor.putBoolean(mode + "_newGuide", false);
        editor.commit();
    }

    /**
     * 添加该界面已展示小红点标记
     */
    public static void setFirstOpenGoldShop(Context context, String mode) {
        Editor editor = getSpf(context).edit();
        editor.putBoolean(mode + "_goldShop", false);
        editor.commit();
    }

    /**
     * 添加该界面已展示小红点标记
     */
    public static void setFirstOpenMyAppeal(Context context, String mode) {
        Editor editor = getSpf(context).edit();
        editor.putBoolean(mode + "_myAppeal", false);
        editor.commit();
    }

    /**
     * 添加该界面已展示小红点标记
     */
    public static void setFirstOpenOffLine(Context context, String mode) {
        Editor editor = getSpf(context).edit();
        editor.putBoolean(mode + "_offline_map", false);
        editor.commit();
    }


    /**
     * 添加该界面已展示小红点标记
     */
    public static void setFirstOpenGoodEvaluate(Context context, String mode) {
        Editor editor = getSpf(context).edit();
        editor.putBoolean(mode + "_evaluate", false);
        editor.commit();
    }

    /**
     * 保存地址搜索历史
     *
     * @param stringBuffer
     */
    private static void saveAddressHistory(Context context,
                                           String stringBuffer) {
        // Overwrites the whole history string; nothing here appends to earlier entries.
        getSpf(context).edit().putString("inputHistory", stringBuffer).commit();

    }


    /**
     * 获取签到信息
     *
     * @param taskID
     */
    public static String getSignInData(Context mContext, String taskID) {
        // The key is taskID followed by "SignInData", so each task has its own entry, and "" is
        // returned when nothing was saved.
        String signData = getSpf(mContext)
                .getString(taskID + "SignInData", "");
        return signData;
    }

    /**
     * 保存签到信息
     *
     * @param taskID
     */
    public static void saveSignInData(Context mContext, String taskID,
                                      String signInData) {
        Editor editor = getSpf(mContext).edit();
        // Replaces any earlier sign-in data stored for this taskID.
        editor.putString(taskID + "SignInData", signInData);
        editor.commit();
    }

}
