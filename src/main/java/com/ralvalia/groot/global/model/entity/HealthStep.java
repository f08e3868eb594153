/*
 * Holds step counts at four granularities: hourly entries (StepDay), dated entries for weeks and
 * months (StepWeek, StepMonth) and yearly totals (StepYear). Each list is replaced as a whole
 * through its setter. The list getters, and the string getters of the entry classes, turn a null
 * field into an empty value, so readers can loop or compare without null checks.
 */
package com.ralvalia.groot.global.model.entity;

import java.util.ArrayList;
import java.util.List;

public class HealthStep {

    private List<StepDay> day;
    private List<StepMonth> month;
    private List<StepWeek> week;
    private List<StepYear> year;

    /**
     * When day is null, this returns a new empty list on each call, and that list is not stored,
     * so adding to it changes nothing here; call setDay with a list to keep entries. The other
     * three list getters behave the same way.
     */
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
     * One hourly entry: hour is a plain int with no range check, and step is the count for that
     * hour.
     */
    public static class StepDay {
        private int hour;
        private int step;

        public StepDay() {
        }

        public StepDay(int hour, int step) {
            this.hour = hour;
            this.step = step;
        }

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
     * One dated entry for a month view; day is free text and reads back as "" when never set.
     */
    public static class StepMonth {
        private String day;
        private int step;

        public StepMonth() {

        }

        public StepMonth(String day, int step) {
            this.day = day;
            this.step = step;
        }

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

    public static class StepWeek {
        private String day;
        private int step;

        public StepWeek() {

        }

        public StepWeek(String day, int step) {
            this.day = day;
            this.step = step;
        }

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
     * Declares no constructor, so only the implicit no-arg one exists and both fields are filled
     * through the setters.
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
