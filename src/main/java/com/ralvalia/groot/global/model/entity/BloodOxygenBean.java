/*
 * Holds blood oxygen statistics: an overall average, per-day entries (Data) with average, maximum
 * and minimum, and per-hour entries (Hour) with the same three values plus an hour field. Values
 * enter only through the setters and leave through the getters.
 */
package com.ralvalia.groot.global.model.entity;

import java.util.ArrayList;
import java.util.List;

public class BloodOxygenBean {

    private int avg;
    /**
     * Both lists start empty, but setList and setHours can store null.
     */
    private List<Data> list = new ArrayList<>();
    private List<Hour> hours = new ArrayList<>();
    
    public BloodOxygenBean() {}

    public int getAvg() {
        return avg;
    }

    public void setAvg(int avg) {
        this.avg = avg;
    }

    public List<Hour> getHours() {
        // When null is stored, each call returns a new empty list that is not kept, so items added
        // to it are lost.
        return hours == null ? new ArrayList<>() : hours;
    }

    public void setHours(List<Hour> hours) {
        this.hours = hours;
    }

    public List<Data> getList() {
        return list == null ? new ArrayList<>() : list;
    }

    public void setList(List<Data> list) {
        this.list = list;
    }
    
    /**
     * One hour's readings; hour is stored as given, with no range check.
     */
    public static class Hour {
        private int avg;
        private int max;
        private int hour;
        private int min;

        public int getAvg() {
            return avg;
        }

        public void setAvg(int avg) {
            this.avg = avg;
        }

        public int getHour() {
            return hour;
        }

        public void setHour(int hour) {
            this.hour = hour;
        }

        public int getMax() {
            return max;
        }

        public void setMax(int max) {
            this.max = max;
        }

        public int getMin() {
            return min;
        }

        public void setMin(int min) {
            this.min = min;
        }
    }
    
    /**
     * One day's readings; day is a string kept as given, and getDay may return null.
     */
    public static class Data {
        private String day;
        private int avg;
        private int max;
        private int min;

        public int getAvg() {
            return avg;
        }

        public void setAvg(int avg) {
            this.avg = avg;
        }

        public String getDay() {
            return day;
        }

        public void setDay(String day) {
            this.day = day;
        }

        public int getMax() {
            return max;
        }

        public void setMax(int max) {
            this.max = max;
        }

        public int getMin() {
            return min;
        }

        public void setMin(int min) {
            this.min = min;
        }
    }
}
