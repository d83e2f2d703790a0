package com.autonavi.common.network.eagleeye;

import android.os.Process;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * 生成请求头EagleEye-TraceId的值：进程号(16进制) + 毫秒时间戳 + 4位自增序号，每次请求不同
 */
public class TraceIdGenerator {

    private static final AtomicInteger SEQUENCE = new AtomicInteger(1000);

    public static String generate() {
        int seq = SEQUENCE.getAndIncrement();
        if (seq > 9000) {
            SEQUENCE.set(1000);
        }
        return String.format("%08x%d%d", Process.myPid(), System.currentTimeMillis(), seq);
    }
}
