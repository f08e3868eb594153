/*
 * Models heart-rate statistics at several resolutions for Gson. The field day holds an Hour
 * summary with per-hour RateHour rows, the field hour holds a Minute summary with per-minute
 * RateMinute rows, and week and month each hold a Day summary with per-day RateDay rows. Each
 * summary carries avg, a resting average read from resting_avg, rest, and its row list. A RateHour
 * can hold its own RateMinute list. Null handling differs between types: the Hour and Day lists
 * and RateHour's minutes fall back to a new empty list, while Minute.getList and RateDay.getDay
 * return null when absent.
 */
package com.ralvalia.groot.global.model.entity;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * @Description: 心率数据
 */
public class HealthHeartRate {
    /**
     * Read from the JSON key "day", but typed Hour: a single day is broken into hourly rows.
     */
    private Hour day;

    /**
     * Read from the key "hour" and typed Minute: a single hour is broken into per-minute rows.
     */
    private Minute hour;

    /**
     * Month and week share the Day type, each holding one row per calendar day.
     */
    private Day month;
    private Day week;
    public Hour getDay() {
        return day;
    }

    public Minute getHour() {
        return hour;
    }

    public Day getMonth() {
        return month;
    }

    public Day getWeek() {
        return week;
    }

    public void setDay(Hour day) {
        this.day = day;
    }

    public void setHour(Minute hour) {
        this.hour = hour;
    }

    public void setMonth(Day month) {
        this.month = month;
    }

    public void setWeek(Day week) {
        this.week = week;
    }


    public static class Minute {
        private int avg;
        @SerializedName("resting_avg")
        private int restingAvg;
        private int rest;
        private List<RateMinute> list;

        public int getAvg() {
            return avg;
        }

        /**
         * Unlike Hour.getList and Day.getList, this returns the raw field, so callers get null
         * when the JSON had no list.
         */
        public List<RateMinute> getList() {
            return list;
        }


        public int getRest() {
            return rest;
        }

        public int getRestingAvg() {
            return restingAvg;
        }

        public void setRest(int rest) {
            this.rest = rest;
        }


        public void setAvg(int avg) {
            this.avg = avg;
        }

        public void setRestingAvg(int restingAvg) {
            this.restingAvg = restingAvg;
        }

        public void setList(List<RateMinute> list) {
            this.list = list;
        }
    }

    public static class Hour {
        private int avg;
        private int rest;
        @SerializedName("resting_avg")
        private int restingAvg;
        private List<RateHour> list;

        public int getAvg() {
            return avg;
        }

        public int getRest() {
            return rest;
        }

        public int getRestingAvg() {
            return restingAvg;
        }

        public void setRest(int rest) {
            this.rest = rest;
        }


        public void setAvg(int avg) {
            this.avg = avg;
        }


        public void setRestingAvg(int restingAvg) {
            this.restingAvg = restingAvg;
        }

        /**
         * A null list yields a new empty list that is not stored; use setList to keep additions.
         */
        public List<RateHour> getList() {
            return list == null ? new ArrayList<>() : list;
        }

        public void setList(List<RateHour> list) {
            this.list = list;
        }
    }


    public static class Day {
        private int avg;
        @SerializedName("resting_avg")
        private int restingAvg;

        private int rest;
        private List<RateDay> list;

        public int getAvg() {
            return avg;
        }

        public List<RateDay> getList() {
            return list == null ? new ArrayList<>() : list;
        }

        public int getRest() {
            return rest;
        }

        public int getRestingAvg() {
            return restingAvg;
        }

        public void setAvg(int avg) {
            this.avg = avg;
        }

        public void setList(List<RateDay> list) {
            this.list = list;
        }

        public void setRest(int rest) {
            this.rest = rest;
        }

        public void setRestingAvg(int restingAvg) {
            this.restingAvg = restingAvg;
        }
    }

    /**
     * One minute's statistics. It holds both an int minute and a time string; only getTime
     * replaces null, with "".
     */
    public static class RateMinute {
        private int avg;
        private int max;
        private int min;
        private int minute;
        private String time;

        public int getAvg() {
            return avg;
        }

        public int getMax() {
            return max;
        }

        public int getMin() {
            return min;
        }

        public int getMinute() {
            return minute;
        }

        public String getTime() {
            return time == null ? "" : time;
        }

        /**
         * Returns this so calls can be chained; the other setters here return void.
         */
        public RateMinute setTime(String time) {
            this.time = time;
            return this;
        }

        public void setAvg(int avg) {
            this.avg = avg;
        }

        public void setMax(int max) {
            this.max = max;
        }

        public void setMin(int min) {
            this.min = min;
        }

        public void setMinute(int minute) {
            this.minute = minute;
        }
    }

    public static class RateHour {
        private int hour;
        private int max;
        private int min;
        private int avg;
        /**
         * No annotation, so Gson maps this from the key "rateMinutes". setRateMinutes stores the
         * given list as is, and getRateMinutes replaces null with a new empty list that is not
         * kept.
         */
        private List<RateMinute> rateMinutes;

        public int getAvg() {
            return avg;
        }

        public int getHour() {
            return hour;
        }

        public int getMax() {
            return max;
        }

        public int getMin() {
            return min;
        }

        public List<RateMinute> getRateMinutes() {
            return rateMinutes == null ? new ArrayList<>() : rateMinutes;
        }

        public void setAvg(int avg) {
            this.avg = avg;
        }

        public void setHour(int hour) {
            this.hour = hour;
        }

        public void setMax(int max) {
            this.max = max;
        }

        public void setMin(int min) {
            this.min = min;
        }

        public void setRateMinutes(List<RateMinute> list) {
            this.rateMinutes = list;
        }
    }

    public static class RateDay {
        private int max;
        private int min;
        private String day;
        private int avg;

        public int getAvg() {
            return avg;
        }

        /**
         * Returns the raw string, so a missing day comes back as null, not "".
         */
        public String getDay() {
            return day;
        }

        public int getMax() {
            return max;
        }

        public int getMin() {
            return min;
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
    }
}
