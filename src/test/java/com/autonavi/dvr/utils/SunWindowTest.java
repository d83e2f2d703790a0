package com.autonavi.dvr.utils;

import org.junit.After;
import org.junit.Test;

import java.util.Calendar;
import java.util.TimeZone;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The collecting window from sunrise to sunset, in the device's zone, also across midnight. */
public class SunWindowTest {

    private final TimeZone zone = TimeZone.getDefault();

    @After
    public void tearDown() {
        TimeZone.setDefault(zone);
    }

    private static Calendar at(int hour, int minute) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.MINUTE, minute);
        calendar.set(Calendar.SECOND, 0);
        return calendar;
    }

    @Test
    public void aWindowWithinTheDayAndOneAcrossMidnight() {
        // sunrise 05:30, sunset 19:15
        assertTrue(DateUtil.isTakePhotoTimer(at(12, 0), 19.25, 5.5));
        assertFalse(DateUtil.isTakePhotoTimer(at(20, 0), 19.25, 5.5));
        assertFalse(DateUtil.isTakePhotoTimer(at(3, 0), 19.25, 5.5));
        // sunrise 23:30, sunset 08:51 (Beijing's day on a UTC device)
        assertTrue(DateUtil.isTakePhotoTimer(at(23, 45), 8.85, 23.5));
        assertTrue(DateUtil.isTakePhotoTimer(at(2, 0), 8.85, 23.5));
        assertFalse(DateUtil.isTakePhotoTimer(at(12, 0), 8.85, 23.5));
    }

    @Test
    public void beijingDaylightCountsInEveryDeviceZone() {
        for (String id : new String[]{"Asia/Shanghai", "UTC", "America/Los_Angeles", "Pacific/Kiritimati"}) {
            TimeZone.setDefault(TimeZone.getTimeZone(id));
            double sunset = SunDownAndUpUtil.getSunDownOrUpTimeFromLatAndLng(39.9, 116.4, 1);
            double sunrise = SunDownAndUpUtil.getSunDownOrUpTimeFromLatAndLng(39.9, 116.4, 0);
            // noon and midnight in Beijing, told in the device's zone
            Calendar noon = Calendar.getInstance(TimeZone.getTimeZone("Asia/Shanghai"));
            noon.set(Calendar.HOUR_OF_DAY, 12);
            Calendar device = Calendar.getInstance();
            device.setTimeInMillis(noon.getTimeInMillis());
            assertTrue(id, DateUtil.isTakePhotoTimer(device, sunset, sunrise));
            device.setTimeInMillis(noon.getTimeInMillis() + 12 * 3600 * 1000L);
            assertFalse(id, DateUtil.isTakePhotoTimer(device, sunset, sunrise));
        }
    }
}
