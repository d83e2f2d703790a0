package com.autonavi.dvr;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * Plays the launcher's and the system's part under Robolectric: starts the manifest's
 * MAIN/LAUNCHER activity, runs the main looper, and brings up each screen that the shown
 * one starts, the way the system would.
 */
public final class AppHost {

    private Activity current;

    /** Starts the launcher activity (the Application is already created by Robolectric). */
    public Activity launch() throws ClassNotFoundException {
        android.content.Context app = org.robolectric.RuntimeEnvironment.getApplication();
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        return open(launcher);
    }

    /** Creates, starts and resumes the activity that the intent names. */
    @SuppressWarnings("unchecked")
    public Activity open(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
        current = controller.get();
        return current;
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
