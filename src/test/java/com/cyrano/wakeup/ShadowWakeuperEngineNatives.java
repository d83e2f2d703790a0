package com.cyrano.wakeup;

import com.cyrano.voicewakeuper.core.WakeuperEngine;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * Test-side engine in place of libAurora's natives: reports the keyword on every
 * KEYWORD_EVERY-th 300 ms chunk.
 */
@Implements(WakeuperEngine.class)
public class ShadowWakeuperEngineNatives {
    static final int KEYWORD_EVERY = 3;
    static final AtomicInteger chunks = new AtomicInteger();
    static volatile boolean initialized;
    static volatile int lastLength;

    @Implementation
    protected static void __staticInitializer__() {
    }

    @Implementation
    protected static void createWakeuper() {
    }

    @Implementation
    protected static boolean initWakeuper() {
        initialized = true;
        return true;
    }

    @Implementation
    protected static void setOptionString(String key, String value) {
    }

    @Implementation
    protected static void setOptionInt(String key, int value) {
    }

    @Implementation
    protected static void setOptions(String[] keys, String[] values) {
    }

    @Implementation
    protected static void startUtt() {
    }

    @Implementation
    protected static void endUtt() {
    }

    @Implementation
    protected static int processAudio(byte[] data, int len) {
        lastLength = len;
        return chunks.incrementAndGet() % KEYWORD_EVERY == 0 ? 0 : 1;
    }

    @Implementation
    protected static String getResult() {
        return "xiaogao";
    }

    @Implementation
    protected static void destroyWakeuper() {
        initialized = false;
    }
}
