/*
 * Forwards statistics events to a single StatInterface installed with setStat, and every call is
 * dropped silently while none is set. Each method copies the static field to a local before
 * checking it, so a concurrent setStat(null) cannot cause a NullPointerException between the check
 * and the call.
 */
package com.xiaomi.phonenum.utils;

import java.util.Map;

public class StatUtil {
    private static StatInterface mStatInterface;

    public static void setStat(StatInterface statInterface) {
        mStatInterface = statInterface;
    }


    public static void statCountEvent(String event, String summary) {
        statCountEvent(event, summary, null);
    }

    public static void statHttpTime(String event, long time) {
        StatInterface statInterface = mStatInterface;
        if (null == statInterface) {
            return;
        }
        statInterface.statHttpTime(event, time);
    }

    public static void statCountEvent(String event, String summary, Map<String, String> data) {
        StatInterface statInterface = mStatInterface;
        if (null == statInterface) {
            return;
        }
        statInterface.statCountEvent(event, summary, data);
    }
}
