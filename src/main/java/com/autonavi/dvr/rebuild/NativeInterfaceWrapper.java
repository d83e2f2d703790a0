/*
 * Single shared wrapper that serialises calls into the native large-file interface. create opens a
 * file, closing and retrying once on failure. insertFile writes a record and returns the native
 * result, and closeFile closes the large file. Synchronized methods on the one instance keep these
 * native calls from overlapping between threads, and its logger uses the AbstractTaskController
 * tag.
 */
package com.autonavi.dvr.rebuild;

import com.autonavi.common.log.Logger;
import com.autonavi.dvr.jni.NativeInterface;

/**
 * 对native提供的文件操作接口做的封装
 */
class NativeInterfaceWrapper {
    private static final Logger log = Logger.getLogger("AbstractTaskController");

    NativeInterface nativeInterface; //native 操作文件实例；

    private NativeInterfaceWrapper() {
        nativeInterface = new NativeInterface();
    }

    /**
     * volatile lets the double-checked lazy init in getInstance publish a fully constructed
     * instance.
     */
    private static volatile NativeInterfaceWrapper instance = null;

    public static NativeInterfaceWrapper getInstance() {
        if (instance == null) {
            synchronized (NativeInterfaceWrapper.class) {
                if (instance == null) {
                    instance = new NativeInterfaceWrapper();
                }
            }
        }
        return instance;
    }
    /**
     * 创建大文件，失败时关闭后重试一次
     *
     * @return true：成功
     */
    public synchronized boolean create(String fileName) {
        // A result of 0 means success; any other code closes the current large file and retries
        // once with the same name.
        int ret = nativeInterface.NativeCreateFile(fileName);
        if (ret != 0) {
            nativeInterface.NativeCloseLargeFile();
            ret = nativeInterface.NativeCreateFile(fileName);
            if (ret != 0) {
                log.i("db create fail！rtn:" + ret);

                return false;
            } else {
                log.i("db create success！" + "mBigFileName:" + fileName);
                return true;
            }
        } else {
            log.i("db create success！" + "mBigFileName:" + fileName);
            return true;
        }
    }

    public synchronized long insertFile(byte[] data, int length) {
        // Gives -1 when no native instance exists, the same failure value callers test for.
        if (nativeInterface != null) {
            return nativeInterface.NativeInsertSmallFile(data, length);
        }
        return -1;
    }

    public String getErrorCode() {
        return nativeInterface.NativeGetErrorStr();
    }

    public synchronized void closeFile() {
        nativeInterface.NativeCloseLargeFile();
    }
}
