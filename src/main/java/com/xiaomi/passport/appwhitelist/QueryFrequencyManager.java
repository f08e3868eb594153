/*
 * Limits how often each package may be checked per day, keeping a count and a timestamp per
 * package in a static in-memory map backed by shared preferences. checkFrequency serializes
 * callers per package through a lock object and loads the stored record on first use. When the
 * stored record is from an earlier day, it starts a fresh one. It returns whether the count before
 * this call was under 1000, and saves the count plus one.
 */
package com.xiaomi.passport.appwhitelist;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

public class QueryFrequencyManager {

    /**
     * Stores each package's record as JSON under "query_frequency_" followed by the package name;
     * load gives null when nothing is stored.
     */
    public static class SPUtil extends SPUtilBase {
        private SPUtil() {}

        private String getKey(String packageName) {
            return String.format("query_frequency_%s", packageName);
        }

        private QueryFrequency load(String packageName) {
            return QueryFrequency.fromString(getString(getKey(packageName)));
        }

        private void save(String packageName, QueryFrequency queryFrequency) {
            saveString(getKey(packageName), queryFrequency.toString());
        }
    }

    public static class QueryFrequency {
        @SerializedName("frequency")
        public final int frequency;

        @SerializedName("ms")
        public final long ms;

        /**
         * A fresh record has zero queries and is stamped with the current time, which fixes the
         * day it counts for.
         */
        public QueryFrequency() {
            this(0, System.currentTimeMillis());
        }

        public static QueryFrequency fromString(String json) {
            Gson gson = new Gson();
            return gson.fromJson(json, QueryFrequency.class);
        }

        /**
         * Keeps the original timestamp, so the record stays tied to the day on which it was
         * started.
         */
        public QueryFrequency copyIncremented() {
            return new QueryFrequency(frequency + 1, ms);
        }

        private static final long MS_PER_DAY = TimeUnit.DAYS.toMillis(1);

        public boolean isForToday() {
            // Days are whole 86,400,000 ms blocks since the epoch, so the day changes at UTC
            // midnight. Example: ms 90,000,000 falls in day 1, the same day as a current time of
            // 100,000,000.
            return ms / MS_PER_DAY == System.currentTimeMillis()/ MS_PER_DAY;
        }

        @Override
        public String toString() {
            Gson gson = new Gson();
            return gson.toJson(this);
        }

        private QueryFrequency(int frequency, long ms) {
            this.frequency = frequency;
            this.ms = ms;
        }
    }

    private final SPUtil spUtil = new SPUtil();

    private static final Integer MAX_QUERIES_PER_DAY = 1000;

    /**
     * Static, so all instances share the per-package locks and counts; putIfAbsent makes every
     * thread lock the same object for a given package.
     */
    private static ConcurrentHashMap<String, Object> queryFrequencyLocks = new ConcurrentHashMap<String, Object>();
    private static Map<String, QueryFrequency> queryFrequencyMap = Collections.synchronizedMap(new HashMap<String, QueryFrequency>());

    public boolean checkFrequency(String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            return false;
        }
        queryFrequencyLocks.putIfAbsent(packageName, new Object());
        synchronized (queryFrequencyLocks.get(packageName)) {
            QueryFrequency queryFrequency = queryFrequencyMap.get(packageName);
            if (queryFrequency == null) {
                queryFrequency = spUtil.load(packageName);
                queryFrequencyMap.put(packageName, queryFrequency);
            }
            if (queryFrequency == null || !queryFrequency.isForToday()) {
                queryFrequency = new QueryFrequency();
                queryFrequencyMap.put(packageName, new QueryFrequency());
            }
            try {
                // Uses the count before incrementing. A fresh day allows counts 0 through 999,
                // which is 1000 calls, and the 1001st call returns false.
                return queryFrequency.frequency < MAX_QUERIES_PER_DAY;
            } finally {
                // Counts every call, denied ones included, and persists the new count.
                queryFrequency = queryFrequency.copyIncremented();
                queryFrequencyMap.put(packageName, queryFrequency);
                spUtil.save(packageName, queryFrequency);
            }
        }
    }
}
