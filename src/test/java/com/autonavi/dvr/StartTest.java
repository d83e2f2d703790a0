package com.autonavi.dvr;

import android.app.Activity;

import com.autonavi.dvr.activity.SplashActivity;
import com.autonavi.dvr.activity.StatementActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void firstRunGoesFromLauncherThroughSplashToStatement() throws Exception {
        AppHost host = new AppHost();
        assertEquals(SplashActivity.class, host.launch().getClass());
        Activity shown = host.run(Duration.ofSeconds(2));
        assertEquals(StatementActivity.class, shown.getClass());
    }
}
