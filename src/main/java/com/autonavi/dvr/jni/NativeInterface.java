package com.autonavi.dvr.jni;

import com.autonavi.common.log.Logger;

public class NativeInterface {

    private final static Logger log = Logger.getLogger(NativeInterface.class.getSimpleName());

    private final String devier = "@@@@";

    static {
        System.loadLibrary("NativeInterface");
    }

    private native int native_createLargeFile(final String path);

    private native long native_insertSmallFile(final byte[] data, final long dataLength);

    private native long native_insertIntToFile(long x);

    private native long native_insertFile(long number1, long number2, final byte[] data);

    private native void native_closeLargeFile();

    private native String native_getErrorStr();

    public int NativeCreateFile(final String path) {
        return native_createLargeFile(path);
    }

    public long NativeInsertSmallFile(final byte[] data, final long dataLength) {
        return native_insertSmallFile(data, dataLength);
    }

    public long NativeInsertIntToFile(long x) {
        return native_insertIntToFile(x);
    }

    public long NativeInsertFile(long picid, long count, final byte[] data) {
        return native_insertFile(picid, count, data);
    }

    public long NativeInsertFile(int picid, byte[] data) {
        byte[] x = devier.getBytes();
        long x1 = NativeInsertSmallFile(x, x.length);
        long x2 = NativeInsertIntToFile(picid);
        long x3 = NativeInsertIntToFile(data.length);
        long x4 = NativeInsertSmallFile(data, data.length);

        if (Logger.DBG) {
            log.e("picId:" + picid + ",data:" + data.length);
            log.e("x1:" + x1 + "x2:" + x2 + "x3:" + x3 + "x4:" + x4);
        }
        if (x1 == -1 || x2 == -1 || x3 == -1 || x4 == -1)
            return -1;
        else
            return 0;

    }

    public void NativeCloseLargeFile() {
        native_closeLargeFile();
    }

    public String NativeGetErrorStr() {
        return native_getErrorStr();
    }
}
