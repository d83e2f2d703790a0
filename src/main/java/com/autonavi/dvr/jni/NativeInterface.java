package com.autonavi.dvr.jni;

import com.autonavi.common.log.Logger;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.ByteBuffer;

public class NativeInterface {

    private final static Logger log = Logger.getLogger(NativeInterface.class.getSimpleName());

    private final String devier = "@@@@";

    // libNativeInterface cannot be loaded on a JVM, so its container-file functions are written
    // here in Java: one open file per instance, every write appended at its end.
    private RandomAccessFile largeFile;

    private String errorStr = "";

    /** Opens or creates the file for appending: 0 on success, -1 on failure or when one is open. */
    private synchronized int native_createLargeFile(final String path) {
        if (largeFile != null) {
            errorStr = "large file already open";
            return -1;
        }
        try {
            largeFile = new RandomAccessFile(path, "rw");
            largeFile.seek(largeFile.length());
            return 0;
        } catch (IOException e) {
            errorStr = e.toString();
            return -1;
        }
    }

    /** Appends dataLength bytes; returns the offset they were written at, or -1. */
    private synchronized long native_insertSmallFile(final byte[] data, final long dataLength) {
        if (largeFile == null) {
            errorStr = "no large file open";
            return -1;
        }
        try {
            long offset = largeFile.length();
            largeFile.seek(offset);
            largeFile.write(data, 0, (int) dataLength);
            return offset;
        } catch (IOException | IndexOutOfBoundsException e) {
            errorStr = e.toString();
            return -1;
        }
    }

    /** Appends x as a 4-byte big-endian int. */
    private long native_insertIntToFile(long x) {
        return native_insertSmallFile(ByteBuffer.allocate(4).putInt((int) x).array(), 4);
    }

    /** Appends the two numbers as 4-byte big-endian ints, then the data. */
    private long native_insertFile(long number1, long number2, final byte[] data) {
        if (native_insertIntToFile(number1) == -1 || native_insertIntToFile(number2) == -1) {
            return -1;
        }
        return native_insertSmallFile(data, data.length);
    }

    private synchronized void native_closeLargeFile() {
        if (largeFile != null) {
            try {
                largeFile.close();
            } catch (IOException e) {
                errorStr = e.toString();
            }
            largeFile = null;
        }
    }

    private String native_getErrorStr() {
        return errorStr;
    }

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
