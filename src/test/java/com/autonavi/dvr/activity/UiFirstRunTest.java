package com.autonavi.dvr.activity;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.autonavi.common.utils.SharedPreferencesUtil;
import com.autonavi.dvr.AppHost;
import com.autonavi.dvr.R;
import com.autonavi.dvr.utils.Utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * J1: launcher → Splash → Statement (agree) → Guide → Login on the first run; a second start goes
 * from Splash straight to Login. Disagree only leaves.
 */
@RunWith(RobolectricTestRunner.class)
public class UiFirstRunTest {

    @Before
    public void setUp() throws Exception {
        AppHost.resetPreferences();
    }

    @Test
    public void firstRunShowsStatementAndGuideThenLoginAndSecondStartSkipsThem() throws Exception {
        AppHost host = new AppHost();
        host.launch();
        Activity statement = host.run(Duration.ofSeconds(2));
        assertEquals(StatementActivity.class, statement.getClass());
        assertEquals(View.VISIBLE, statement.findViewById(R.id.confirm_line).getVisibility());

        statement.findViewById(R.id.agree_btn).performClick();
        assertTrue(statement.isFinishing());
        String version = Utils.getVersion();
        assertEquals("protocolguid" + version, SharedPreferencesUtil.getValueWithKey("protocolguid"));
        Intent toGuide = shadowOf(statement).getNextStartedActivity();
        assertEquals(GuideActivity.class.getName(), toGuide.getComponent().getClassName());
        assertEquals("splash", toGuide.getStringExtra("sourcename"));

        Activity guide = host.open(toGuide);
        ViewPager pager = (ViewPager) guide.findViewById(R.id.guide_viewpager);
        int last = pager.getAdapter().getCount() - 1;
        pager.setCurrentItem(last, false);
        ShadowLooper.idleMainLooper();
        View lastPage = null;
        for (int i = 0; i < pager.getChildCount(); i++) {
            if (pager.getChildAt(i).hasOnClickListeners()) {
                lastPage = pager.getChildAt(i);
            }
        }
        lastPage.performClick();
        assertTrue(guide.isFinishing());
        assertEquals("newsguid" + version, SharedPreferencesUtil.getValueWithKey("newsguid"));
        assertEquals(LoginAmapActivity.class.getName(),
                shadowOf(guide).getNextStartedActivity().getComponent().getClassName());

        // second start: the agreement and the guide of this version were seen
        Activity splash = new AppHost().launch();
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertEquals(LoginAmapActivity.class.getName(),
                shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void disagreeLeavesWithoutStoringTheAgreement() throws Exception {
        AppHost host = new AppHost();
        host.launch();
        Activity statement = host.run(Duration.ofSeconds(2));
        statement.findViewById(R.id.disagree_btn).performClick();
        assertTrue(statement.isFinishing());
        assertNull(shadowOf(statement).getNextStartedActivity());
        assertEquals("", SharedPreferencesUtil.getValueWithKey("protocolguid"));
    }
}
