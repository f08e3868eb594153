package com.ralvalia.groot.global.util;

import android.text.format.DateFormat;

import com.ralvalia.groot.global.AppRuntime;

import java.text.ParseException;
import java.text.SimpleDateFormat;

public class TimeUtil {

    /**
     * Follows the phone's 12/24-hour setting.
     */
    public static boolean is12HourFormat() {
        return !DateFormat.is24HourFormat(AppRuntime.application);
    }

    /**
     * Whole minutes from start to end, both read with the given format.
     */
    public static int getMinutesBetween(String start, String end, SimpleDateFormat format) throws ParseException {
        return (int) ((format.parse(end).getTime() - format.parse(start).getTime()) / 60000L);
    }
}
