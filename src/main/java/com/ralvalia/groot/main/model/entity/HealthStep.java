/*
 * Holds step counts grouped four ways: hourly entries for a day, day-labelled entries for the week
 * and the month, and year-labelled totals. When a field is null, its list getter returns a fresh
 * empty ArrayList, so callers can iterate without checks. That empty list is not stored back,
 * though, so items added to it are lost.
 */
package com.ralvalia.groot.main.model.entity;

import java.util.ArrayList;
import java.util.List;

public class HealthStep {
    /**
     * Each list stays null until it is set or filled from data; only the getters hide that.
     */
    private List<StepDay> day;
    private List<StepMonth> month;
    private List<StepWeek> week;
    private List<StepYear> year;

    public List<StepDay> getDay() {
        return day == null ? new ArrayList<>() : day;
    }

    public List<StepMonth> getMonth() {
        return month == null ? new ArrayList<>() : month;
    }

    public List<StepWeek> getWeek() {
        return week == null ? new ArrayList<>() : week;
    }

    public List<StepYear> getYear() {
        return year == null ? new ArrayList<>() : year;
    }

    public void setDay(List<StepDay> day) {
        this.day = day;
    }

    public void setMonth(List<StepMonth> month) {
        this.month = month;
    }

    public void setWeek(List<StepWeek> week) {
        this.week = week;
    }

    public void setYear(List<StepYear> year) {
        this.year = year;
    }

    /**
     * One hour's entry in the day list; hour and step are plain ints with no range check.
     */
    public static class StepDay {
        private int hour;
        private int step;

        public int getHour() {
            return hour;
        }

        public int getStep() {
            return step;
        }

        public void setHour(int hour) {
            this.hour = hour;
        }

        public void setStep(int step) {
            this.step = step;
        }
    }

    /**
     * Week and month entries have the same shape, a string day label plus a step count, and getDay
     * returns "" for a null label.
     */
    public static class StepWeek {
        private String day;
        private int step;

        public String getDay() {
            return day == null ? "" : day;
        }

        public int getStep() {
            return step;
        }

        public void setDay(String day) {
            this.day = day;
        }

        public void setStep(int step) {
            this.step = step;
        }
    }

    public static class StepMonth {
        private String day;
        private int step;

        public String getDay() {
            return day == null ? "" : day;
        }

        public int getStep() {
            return step;
        }

        public void setDay(String day) {
            this.day = day;
        }

        public void setStep(int step) {
            this.step = step;
        }
    }

    /**
     * The year label is kept as a string, and getYear returns "" when it is null.
     */
    public static class StepYear {
        private int step;
        private String year;

        public int getStep() {
            return step;
        }

        public String getYear() {
            return year == null ? "" : year;
        }

        public void setStep(int step) {
            this.step = step;
        }

        public void setYear(String year) {
            this.year = year;
        }
    }
}
