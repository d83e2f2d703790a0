package com.autonavi.dvr.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * 日期工具
 */
public class DateUtil {

    private static final long ONE_MINUTE = 60 * 1000L;
    private static final long ONE_HOUR = 60 * ONE_MINUTE;
    private static final long ONE_DAY = 24 * ONE_HOUR;

    /** @return today as yyyy-MM-dd */
    public static String getNowDate() {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date());
    }

    /** @return yyyy-MM-dd HH:mm:ss */
    public static String getFormatDate(long time) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date(time));
    }

    /** The day before the given time at 24:00, e.g. 2024-05-10 00:00 gives "2024-05-09 24:00". */
    public static String formatDateToLastDay24Hour(long time) {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date(time - ONE_DAY)) + " 24:00";
    }

    /** Time left until the given time: {days, hours, minutes}. */
    public static int[] getTimeOffset(long time) {
        return getTimeOffset(time, true);
    }

    /**
     * @param toFuture true: time left until the given time; false: time passed since it
     * @return {days, hours, minutes}, negative when the time lies on the other side of now
     */
    public static int[] getTimeOffset(long time, boolean toFuture) {
        long offset = toFuture ? time - System.currentTimeMillis() : System.currentTimeMillis() - time;
        return new int[]{(int) (offset / ONE_DAY), (int) (offset % ONE_DAY / ONE_HOUR),
                (int) (offset % ONE_HOUR / ONE_MINUTE)};
    }

    /** @param sunUpTime hours of the day, e.g. 5.5 gives "05:30" */
    public static String getSunUpTime(double sunUpTime) {
        return formatHour(sunUpTime);
    }

    /** @param sunDownTime hours of the day, e.g. 19.25 gives "19:15" */
    public static String getSunDownTime(double sunDownTime) {
        return formatHour(sunDownTime);
    }

    /**
     * Whether the calendar's time of day lies between sunrise and sunset (hours of the day). In a
     * zone far from the place the window crosses midnight: sunrise is then later than sunset.
     */
    public static boolean isTakePhotoTimer(Calendar calendar, double sunDownTime, double sunUpTime) {
        double hour = calendar.get(Calendar.HOUR_OF_DAY) + calendar.get(Calendar.MINUTE) / 60.0
                + calendar.get(Calendar.SECOND) / 3600.0;
        return sunUpTime <= sunDownTime ? hour >= sunUpTime && hour <= sunDownTime
                : hour >= sunUpTime || hour <= sunDownTime;
    }

    private static String formatHour(double hours) {
        int minutes = (int) Math.round(hours * 60);
        return String.format(Locale.CHINA, "%02d:%02d", minutes / 60 % 24, minutes % 60);
    }
}
