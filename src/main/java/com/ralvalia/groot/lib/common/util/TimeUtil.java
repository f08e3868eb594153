/*
 * Formats epoch milliseconds in UTC, using the default locale for names.
 */
package com.ralvalia.groot.lib.common.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class TimeUtil {

    /**
     * Formats epoch milliseconds with the pattern, in UTC.
     */
    public static String formatUTC(long millis, String pattern) {
        SimpleDateFormat format = new SimpleDateFormat(pattern, LocaleUtil.getDefault());
        // Without this the formatter uses the phone's zone; with it, 0 ms with "yyyy-MM-dd" gives
        // 1970-01-01 on any phone.
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date(millis));
    }
}
