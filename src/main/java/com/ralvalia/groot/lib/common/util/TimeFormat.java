package com.ralvalia.groot.lib.common.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Dates as text: times are epoch seconds when formatted (formatTime) and epoch milliseconds when
 * parsed (format, getTimeInMillis, getStringToLong), in the phone's time zone.
 */
public class TimeFormat {

    /**
     * Formats epoch seconds with the pattern.
     */
    public static String formatTime(long seconds, String pattern) {
        return new SimpleDateFormat(pattern, LocaleUtil.getDefault()).format(new Date(seconds * 1000));
    }

    /**
     * A duration in seconds as "HH:mm:ss".
     */
    public static String formatDuration(long seconds) {
        return String.format(Locale.US, "%02d:%02d:%02d", seconds / 3600, seconds % 3600 / 60, seconds % 60);
    }

    /**
     * Parses the text with the pattern into epoch milliseconds; 0 if it does not parse.
     */
    public static long format(String time, String pattern) {
        return getTimeInMillis(time, pattern);
    }

    public static long getTimeInMillis(String time, String pattern) {
        try {
            return new SimpleDateFormat(pattern, Locale.US).parse(time).getTime();
        } catch (ParseException | NullPointerException e) {
            return 0;
        }
    }

    /**
     * Epoch milliseconds of a date or date-time as the weather service writes them ("2021-11-15",
     * "2021-11-15T15:00+08:00") or of a clock time today ("06:30"); 0 if none fits.
     */
    public static long getStringToLong(String time) {
        String[] patterns = {"yyyy-MM-dd'T'HH:mmXXX", "yyyy-MM-dd'T'HH:mm:ssXXX", "yyyy-MM-dd'T'HH:mm",
                "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd"};
        for (String pattern : patterns) {
            SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
            format.setLenient(false);
            try {
                return format.parse(time).getTime();
            } catch (ParseException | NullPointerException ignored) {
            }
        }
        Date clock;
        try {
            clock = new SimpleDateFormat("HH:mm", Locale.US).parse(time);
        } catch (ParseException | NullPointerException e) {
            return 0;
        }
        Calendar today = Calendar.getInstance();
        Calendar at = Calendar.getInstance();
        at.setTime(clock);
        today.set(Calendar.HOUR_OF_DAY, at.get(Calendar.HOUR_OF_DAY));
        today.set(Calendar.MINUTE, at.get(Calendar.MINUTE));
        today.set(Calendar.SECOND, 0);
        today.set(Calendar.MILLISECOND, 0);
        return today.getTimeInMillis();
    }

    /**
     * Compares two dates written in one pattern ("yyyy-MM-dd"): 1 if the first is later, -1 if
     * earlier, 0 if the same.
     */
    public static int compare(String first, String second) {
        return Integer.signum(first.compareTo(second));
    }

    /**
     * The am text before noon, else the pm text.
     */
    public static String formatScope(int hourOfDay, String am, String pm) {
        return hourOfDay < 12 ? am : pm;
    }

    /**
     * The seven days of the week holding the date, from Monday or from Sunday.
     */
    public static List<String> getWeekDayList(boolean startMonday, String date, String pattern) {
        Calendar calendar = Calendar.getInstance();
        calendar.setFirstDayOfWeek(startMonday ? Calendar.MONDAY : Calendar.SUNDAY);
        calendar.setTimeInMillis(getTimeInMillis(date, pattern));
        calendar.set(Calendar.DAY_OF_WEEK, calendar.getFirstDayOfWeek());
        return dayList(calendar, 7, pattern);
    }

    /**
     * Every day of the month holding the date.
     */
    public static List<String> getMonthDayList(String date, String pattern) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(getTimeInMillis(date, pattern));
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        return dayList(calendar, calendar.getActualMaximum(Calendar.DAY_OF_MONTH), pattern);
    }

    private static List<String> dayList(Calendar from, int days, String pattern) {
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
        List<String> list = new ArrayList<>();
        for (int i = 0; i < days; i++) {
            list.add(format.format(from.getTime()));
            from.add(Calendar.DAY_OF_MONTH, 1);
        }
        return list;
    }
}
