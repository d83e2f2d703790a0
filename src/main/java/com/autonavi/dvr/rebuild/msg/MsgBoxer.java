package com.autonavi.dvr.rebuild.msg;

import com.autonavi.dvr.rebuild.inter.IMsgCallBack;

import java.lang.ref.WeakReference;
import java.util.EnumMap;
import java.util.Map;

/**
 * Hands commands between the parts of the app: one receiver per Type, delivered at once on the
 * sender's thread. A command for a type with no receiver is dropped.
 */
public class MsgBoxer {

    public enum Type {
        MAIN, MAIN_ACTIVITY, RENDER, EXECUTE, TRACK_UPLOAD_ACTIVITY
    }

    public enum COMMAND {
        REFRESH, HIGHT_LIGHT, HIGHT_LIGHT_CANCEL, STOPTRAVEL_HIGHT_LIGHT_CANCEL,
        ERROR_SELECT, ERROR_UNSELECT, ERROR_CANCEL,
        ERROR_NODE_ADD, ERROR_NODE_REMOVE, ERROR_NODE_UPDATE, ERROR_FINISH,
        NEW_TRACK_UPLOAD, EXCEPTION_STOP_COLLECT, NOUSER_STOP_COLLECT,
        GO_TO_MY_TASK_FRAGMENT, READ_INVALID_IMAGE, UPDATE_OFFLINE_DATA, TRACK_UPLOAD_REFRESH_DATA
    }

    private static final MsgBoxer instance = new MsgBoxer();

    // Weak, as the callers register through WeakReferences: a page that is gone is not kept.
    private final Map<Type, WeakReference<IMsgCallBack>> receivers = new EnumMap<>(Type.class);

    private MsgBoxer() {
    }

    public static MsgBoxer getInstance() {
        return instance;
    }

    public synchronized void register(Type type, IMsgCallBack callBack) {
        receivers.put(type, new WeakReference<>(callBack));
    }

    public synchronized void unregister(Type type) {
        receivers.remove(type);
    }

    public void handle(Type type, COMMAND command, int arg1, int arg2, Object obj) {
        IMsgCallBack callBack;
        synchronized (this) {
            WeakReference<IMsgCallBack> ref = receivers.get(type);
            callBack = ref == null ? null : ref.get();
        }
        if (callBack != null) {
            callBack.callback(command, arg1, arg2, obj);
        }
    }
}
