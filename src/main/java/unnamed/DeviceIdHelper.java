package unnamed;

import android.content.Context;

import com.ta.audid.Variables;
import com.ta.utdid2.device.UTDevice;
import com.ut.device.AidCallback;

/**
 * Static pass-throughs to the UTDevice and Variables singletons.
 */
public class DeviceIdHelper {
    public static String getUtdid(Context context) {
        return UTDevice.getUtdid(context);
    }

    @Deprecated
    public static String getUtdidForUpdate(Context context) {
        return UTDevice.getUtdidForUpdate(context);
    }

    public static void setAppkey2(String appkey) {
        Variables.getInstance().setAppkey(appkey);
    }

    public static void setAppChannel2(String channel) {
        Variables.getInstance().setAppChannel(channel);
    }

    /**
     * 设置日志开关
     */
    @Deprecated
    public static void setDebugMode(boolean enableDebug) {
        Variables.getInstance().setDebug(enableDebug);
    }

    /**
     * 设置Context
     */
    @Deprecated
    public static void initContext2(final Context context, final boolean black) {

        // A null context is ignored, leaving Variables without a context and old mode unchanged.
        if (context != null) {
            Variables.getInstance().initContext(context);
            Variables.getInstance().setOldMode(black);
        }
    }

    /**
     * 直接返回空字符串
     */
    @Deprecated
    public static String getDeprecatedId(String appKey, String appChannel, Context context) {
        return "";
    }

    /**
     * 已废弃，不执行任何操作
     */
    @Deprecated
    public static void requestId(String appKey, String appChannel, Context context, AidCallback aidCallback) {
    }
}
