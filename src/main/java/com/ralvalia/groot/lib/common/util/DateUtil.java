package com.ralvalia.groot.lib.common.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Days written "yyyy-MM-dd", in the phone's time zone.
 */
public class DateUtil {
    private static final String DAY = "yyyy-MM-dd";

    private static SimpleDateFormat dayFormat() {
        return new SimpleDateFormat(DAY, Locale.US);
    }

    /**
     * Today moved by the number of days (-1 is yesterday).
     */
    public static String getTodayOffset(int days) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_MONTH, days);
        return dayFormat().format(calendar.getTime());
    }

    /**
     * Every day from start to end, both included.
     */
    public static List<String> getDays(String start, String end) {
        List<String> days = new ArrayList<>();
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(getStringToDate(start, DAY));
        long last = getStringToDate(end, DAY);
        while (calendar.getTimeInMillis() <= last) {
            days.add(dayFormat().format(calendar.getTime()));
            calendar.add(Calendar.DAY_OF_MONTH, 1);
        }
        return days;
    }

    /**
     * Epoch milliseconds of the text in the pattern; 0 if it does not parse.
     */
    public static long getStringToDate(String text, String pattern) {
        try {
            return new SimpleDateFormat(pattern, Locale.US).parse(text).getTime();
        } catch (ParseException | NullPointerException e) {
            return 0;
        }
    }

    /**
     * The day a sleep starting at the time (epoch seconds) is counted on, as epoch seconds of its
     * midnight: a sleep starting at or after the hour counts for the next day.
     */
    public static long belongSleepDate(long startSeconds, int hour) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(startSeconds * 1000);
        if (calendar.get(Calendar.HOUR_OF_DAY) >= hour) {
            calendar.add(Calendar.DAY_OF_MONTH, 1);
        }
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis() / 1000;
    }

    /**
     * The UTC offset, in milliseconds, written at the end of a date-time ("...T06:30+08:00" gives
     * 28800000); the phone's offset now if the text has none.
     */
    public static long calculateTimeZoneOffset(String dateTime) {
        if (dateTime != null && dateTime.matches(".*[+-]\\d{2}:\\d{2}$")) {
            String zone = dateTime.substring(dateTime.length() - 6);
            long minutes = Integer.parseInt(zone.substring(1, 3)) * 60L + Integer.parseInt(zone.substring(4));
            return (zone.charAt(0) == '-' ? -minutes : minutes) * 60_000L;
        }
        return TimeZone.getDefault().getOffset(System.currentTimeMillis());
    }

    /**
     * True if the phone's time zone is on daylight saving time at that date-time.
     */
    public static boolean isDaylightTime(String dateTime) {
        long millis = TimeFormat.getStringToLong(dateTime);
        return TimeZone.getDefault().inDaylightTime(new Date(millis == 0 ? System.currentTimeMillis() : millis));
    }

    public static boolean isToday(long millis) {
        return dayFormat().format(new Date(millis)).equals(getTodayOffset(0));
    }

    /**
     * True if now lies between the two times, in epoch seconds, both included.
     */
    public static boolean isBetween(long startSeconds, long endSeconds) {
        long now = System.currentTimeMillis() / 1000;
        return now >= startSeconds && now <= endSeconds;
    }

    /**
     * Minutes since midnight now.
     */
    public static int getOffsetMinute() {
        Calendar calendar = Calendar.getInstance();
        return calendar.get(Calendar.HOUR_OF_DAY) * 60 + calendar.get(Calendar.MINUTE);
    }
}
