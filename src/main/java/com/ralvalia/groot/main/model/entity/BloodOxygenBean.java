/*
 * Holds a blood oxygen reply: an average, the latest reading, and readings either grouped by key
 * in days or held in one flat list. Both collections start empty, so they read as empty rather
 * than null unless a setter stores null. Latest and Data are plain holders with no logic.
 */
package com.ralvalia.groot.main.model.entity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BloodOxygenBean {

    private int avg;
    /**
     * Stays null until set, so callers must check it before reading time or value.
     */
    private Latest latest;
    /**
     * Keys are strings whose format comes from the response, and each key maps to its own list of
     * Data entries.
     */
    private Map<String, List<Data>> days = new HashMap<>();
    private List<Data> list = new ArrayList<>();

    public int getAvg() {
        return avg;
    }

    public Map<String, List<Data>> getDays() {
        return days;
    }

    public Latest getLatest() {
        return latest;
    }

    public List<Data> getList() {
        return list;
    }

    public void setAvg(int avg) {
        this.avg = avg;
    }

    public void setDays(Map<String, List<Data>> days) {
        this.days = days;
    }

    public void setLatest(Latest latest) {
        this.latest = latest;
    }

    public void setList(List<Data> list) {
        this.list = list;
    }

    public static class Latest {

        private long time;
        private int value;

        public long getTime() {
            return time;
        }

        public int getValue() {
            return value;
        }

        public void setTime(long time) {
            this.time = time;
        }

        public void setValue(int value) {
            this.value = value;
        }
    }

    public static class Data {

        /**
         * Each entry carries avg, max and min plus a day string and a time value. Any field never
         * set keeps 0 or null.
         */
        private int avg;
        private String day;
        private int max;
        private int min;
        private long time;

        public int getAvg() {
            return avg;
        }

        public String getDay() {
            return day;
        }

        public int getMax() {
            return max;
        }

        public int getMin() {
            return min;
        }

        public long getTime() {
            return time;
        }

        public void setAvg(int avg) {
            this.avg = avg;
        }

        public void setDay(String day) {
            this.day = day;
        }

        public void setMax(int max) {
            this.max = max;
        }

        public void setMin(int min) {
            this.min = min;
        }

        public void setTime(long time) {
            this.time = time;
        }
    }
}
