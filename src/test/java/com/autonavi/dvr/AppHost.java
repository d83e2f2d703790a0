package com.autonavi.dvr;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.autonavi.common.utils.SharedPreferencesUtil;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.Callable;

import static org.robolectric.Shadows.shadowOf;

/**
 * Plays the launcher's and the system's part under Robolectric: starts the manifest's
 * MAIN/LAUNCHER activity, runs the main looper, and brings up each screen that the shown
 * one starts, the way the system would. The device's own behaviour (settings, location service,
 * camera) is in HostDevice, active for every test and the start command.
 */
public final class AppHost {

    private Activity current;
    private final java.util.List<ActivityController<? extends Activity>> opened = new java.util.ArrayList<>();

    /**
     * SharedPreferencesUtil keeps its preferences object in a static field; each Robolectric test
     * has a new application, so the field is dropped to read that test's own file.
     */
    public static void resetPreferences() throws ReflectiveOperationException {
        Field prefs = SharedPreferencesUtil.class.getDeclaredField("mUserSp");
        prefs.setAccessible(true);
        prefs.set(null, null);
    }

    /** Runs the main looper until the condition holds (requests call back on other threads). */
    public static void await(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Starts the launcher activity (the Application is already created by Robolectric). */
    public Activity launch() throws ReflectiveOperationException {
        resetPreferences();
        android.content.Context app = org.robolectric.RuntimeEnvironment.getApplication();
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        return open(launcher);
    }

    /** Creates, starts and resumes the activity that the intent names. */
    @SuppressWarnings("unchecked")
    public Activity open(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
        opened.add(controller);
        current = controller.get();
        return current;
    }

    /** Ends every screen this host opened, newest first, as the system does when the app's task is removed. */
    public void close() {
        for (int i = opened.size() - 1; i >= 0; i--) {
            opened.get(i).close();
        }
        opened.clear();
    }

    /** Runs the main looper for the given time, then follows the screens started meanwhile. */
    public Activity run(Duration time) throws ClassNotFoundException {
        ShadowLooper.idleMainLooper(time.toMillis(), java.util.concurrent.TimeUnit.MILLISECONDS);
        Intent next;
        while (current != null && (next = shadowOf(current).getNextStartedActivity()) != null) {
            if (next.getComponent() == null) {
                break;
            }
            open(next);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return current;
    }

    public Activity current() {
        return current;
    }
}
