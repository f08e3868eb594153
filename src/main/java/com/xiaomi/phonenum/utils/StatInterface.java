package com.xiaomi.phonenum.utils;

import java.util.Map;

/** Receives the phone-number helpers' statistics events (set with StatUtil.setStat). */
public interface StatInterface {
    void statHttpTime(String event, long time);

    void statCountEvent(String event, String summary, Map<String, String> data);
}
