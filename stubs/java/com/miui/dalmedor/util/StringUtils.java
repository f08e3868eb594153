/*
 * Stand-in for the card-service SDK's string helper (not served): re-formats a date string from
 * one pattern to another; text that doesn't parse is returned as it is.
 */
package com.miui.dalmedor.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class StringUtils {
    public static String formatDateFromString(String date, String fromPattern, String toPattern) {
        if (date == null) {
            return null;
        }
        try {
            return new SimpleDateFormat(toPattern, Locale.US).format(new SimpleDateFormat(fromPattern, Locale.US).parse(date));
        } catch (ParseException e) {
            return date;
        }
    }
}
