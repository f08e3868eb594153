/*
 * Holds a heart rate reply for one of four periods, each in its own field. The day field holds an
 * Hour summary of per-hour RateHour points. The hour field holds a Minute summary of per-minute
 * RateMinute points. The week and month fields each hold a Day summary of per-day RateDay points.
 * Fields the reply does not carry stay null, so a caller reads the one matching its query and
 * checks it for null first.
 */
package com.ralvalia.groot.main.model.entity;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class HealthHeartRate {

    /**
     * Type names are one level finer than field names: the day field holds hourly points and the
     * hour field holds per-minute points. Keep that pairing when adding a period.
     */
    private Hour day;
    private Minute hour;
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

    /**
     * Summary for a day query; getList falls back to a new empty list when list is null.
     */
    public static class Hour {

        private int avg;
        private int rest;
        @SerializedName("resting_avg")
        private int restingAvg;
        private List<RateHour> list;

        public int getAvg() {
            return avg;
        }

        public List<RateHour> getList() {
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

        public void setList(List<RateHour> list) {
            this.list = list;
        }

        public void setRest(int rest) {
            this.rest = rest;
        }

        public void setRestingAvg(int restingAvg) {
            this.restingAvg = restingAvg;
        }

    }

    public static class RateHour {

        private int avg;
        /**
         * Each point is keyed by its int hour, not by a time string as RateMinute is.
         */
        private int hour;
        private int max;
        private int min;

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
    }


    /**
     * Shared by week and month, so a change here alters both. Its points are RateDay entries keyed
     * by a day string.
     */
    public static class Day {

        private int avg;
        private int rest;
        @SerializedName("resting_avg")
        private int restingAvg;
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

    public static class RateDay {

        private int avg;
        /**
         * day is kept as the string sent by the server; nothing here parses it into a date.
         */
        private String day;
        private int max;
        private int min;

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

    public static class Minute {

        private int avg;
        private int rest;
        @SerializedName("resting_avg")
        private int restingAvg;
        private List<RateMinute> list;

        public int getAvg() {
            return avg;
        }

        /**
         * Unlike the other summaries, this returns list as stored, so it is null when the reply
         * has no list. Check it before iterating.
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

        public void setAvg(int avg) {
            this.avg = avg;
        }

        public void setList(List<RateMinute> list) {
            this.list = list;
        }

        public void setRest(int rest) {
            this.rest = rest;
        }

        public void setRestingAvg(int restingAvg) {
            this.restingAvg = restingAvg;
        }

    }

    public static class RateMinute {

        private int avg;
        private int max;
        private int min;
        /**
         * Carries both an int minute and a time string, and getTime turns a null time into an
         * empty string.
         */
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

        /**
         * Returns this so a caller can set time and keep using the same point in one expression.
         * The other setters return nothing and cannot be chained.
         */
        public RateMinute setTime(String time) {
            this.time = time;
            return this;
        }

    }
}
