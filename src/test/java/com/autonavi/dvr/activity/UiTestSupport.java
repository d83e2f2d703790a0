package com.autonavi.dvr.activity;

import com.autonavi.common.utils.SharedPreferencesUtil;

import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * SharedPreferencesUtil keeps its preferences object in a static field; each Robolectric test has
 * a new application, so the field is dropped before a test to read that test's own file. A
 * request a test sends is waited for, so that its answer is not delivered into the next test.
 */
final class UiTestSupport {

    private UiTestSupport() {
    }

    static void reset() throws Exception {
        Field field = SharedPreferencesUtil.class.getDeclaredField("mUserSp");
        field.setAccessible(true);
        field.set(null, null);
    }

    /** Runs the main looper until a request sent on another thread has called back (10 s at most). */
    static boolean await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            if (done.getAsBoolean()) {
                return true;
            }
            Thread.sleep(50);
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
        }
        return false;
    }
}
