package com.autonavi.dvr;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/**
 * The start command (see README): boots the app under Robolectric as a launcher does and prints
 * which screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void start() throws Exception {
        AppHost host = new AppHost();
        host.launch();
        Activity shown = host.run(Duration.ofSeconds(Long.getLong("start.seconds", 5)));
        System.out.println("Screen shown: " + shown.getClass().getName());
    }
}
