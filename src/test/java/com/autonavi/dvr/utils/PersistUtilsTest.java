package com.autonavi.dvr.utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Calendar;
import java.util.TimeZone;
import java.util.zip.ZipFile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/** The rules of the utilities the jobs rest on: dates, sunrise and sunset, ID numbers, zip. */
@RunWith(RobolectricTestRunner.class)
public class PersistUtilsTest {

    @Test
    public void datesFormatAndCountDown() {
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Shanghai"));
        Calendar may10 = Calendar.getInstance();
        may10.clear();
        may10.set(2024, Calendar.MAY, 10, 0, 0, 0);
        assertEquals("2024-05-09 24:00", DateUtil.formatDateToLastDay24Hour(may10.getTimeInMillis()));
        assertEquals("2024-05-10 00:00:00", DateUtil.getFormatDate(may10.getTimeInMillis()));
        int[] left = DateUtil.getTimeOffset(System.currentTimeMillis() + (2 * 24 + 3) * 3600 * 1000L + 90 * 1000L);
        assertEquals(Arrays.toString(new int[]{2, 3, 1}), Arrays.toString(left));
        assertEquals(1, DateUtil.getTimeOffset(System.currentTimeMillis() - 25 * 3600 * 1000L, false)[0]);
        assertEquals("05:30", DateUtil.getSunUpTime(5.5));
        Calendar evening = Calendar.getInstance();
        evening.set(Calendar.HOUR_OF_DAY, 20);
        evening.set(Calendar.MINUTE, 0);
        assertFalse(DateUtil.isTakePhotoTimer(evening, 19.25, 5.5));
        evening.set(Calendar.HOUR_OF_DAY, 12);
        assertTrue(DateUtil.isTakePhotoTimer(evening, 19.25, 5.5));
    }

    @Test
    public void sunRisesInTheMorningAndSetsInTheEvening() {
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Shanghai"));
        double up = SunDownAndUpUtil.getSunDownOrUpTimeFromLatAndLng(39.9, 116.4, 0);
        double down = SunDownAndUpUtil.getSunDownOrUpTimeFromLatAndLng(39.9, 116.4, 1);
        // Beijing: sunrise between 04:45 (June) and 07:40 (January), sunset between 16:45 and 19:50
        assertTrue("sunrise " + up, up > 4.7 && up < 7.7);
        assertTrue("sunset " + down, down > 16.7 && down < 19.9);
        // day length follows the season: sunrise + sunset is about twice the solar noon (~12:10)
        assertEquals(24.4, up + down, 0.7);
    }

    @Test
    public void idNumbersAreChecked() throws Exception {
        assertEquals(IdCardVerification.VALIDITY, IdCardVerification.IDCardValidate("11010519491231002X"));
        assertEquals(IdCardVerification.VALIDITY, IdCardVerification.IDCardValidate("110105491231002"));
        assertEquals("身份证无效，不是合法的身份证号码", IdCardVerification.IDCardValidate("110105194912310021"));
        assertEquals("身份证生日无效。", IdCardVerification.IDCardValidate("110105194902310021"));
        assertEquals("身份证地区编码错误。", IdCardVerification.IDCardValidate("990105194912310028"));
    }

    @Test
    public void filesAreZippedAndAStopAbortsTheZip() throws Exception {
        File dir = Files.createTempDirectory("zip").toFile();
        File a = new File(dir, "a.log");
        try (FileOutputStream out = new FileOutputStream(a)) {
            out.write("track".getBytes("UTF-8"));
        }
        File zip = new File(dir, "out.zip");
        ZipUtil.setStopZipFlag(false);
        ZipUtil.zipFiles(Arrays.asList(a), zip, null);
        try (ZipFile read = new ZipFile(zip)) {
            assertEquals(5, read.getEntry("a.log").getSize());
        }
        ZipUtil.setStopZipFlag(true);
        try {
            ZipUtil.zipFiles(Arrays.asList(a), new File(dir, "stopped.zip"), null);
            fail();
        } catch (IOException expected) {
            ZipUtil.setStopZipFlag(false);
        }
    }
}
