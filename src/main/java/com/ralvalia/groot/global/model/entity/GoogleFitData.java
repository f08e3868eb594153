/*
 * Groups plain value holders for fitness readings. Step, Distance and Calorie each carry an amount
 * over a start and end time span, and HeartRate carries one rate at one time. Those four use
 * public final fields set once in the constructor, so they cannot change after creation. Sleep
 * pairs a date string with a list of Stage intervals, and unlike the other holders it uses private
 * fields with setters. The outer class has no members of its own and serves only to group these
 * types.
 */
package com.ralvalia.groot.global.model.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * @Description: 在google fit data中的记录过程
 */
public class GoogleFitData {
    /**
     * Count of steps between startTime and endTime; this class does not fix the time unit of the
     * two longs.
     */
    public static class Step {
        public final long startTime;
        public final long endTime;
        public final int step;

        public Step(long startTime, long endTime, int step) {
            this.startTime = startTime;
            this.endTime = endTime;
            this.step = step;
        }
    }

    public static class Sleep {
        private String date;
        private List<Stage> stages;

        /**
         * Stores the given list as is, so later changes to that list show through getStages.
         */
        public Sleep(String date, List<Stage> stages) {
            this.date = date;
            this.stages = stages;
        }

        public String getDate() {
            return date == null ? "" : date;
        }

        /**
         * A null stages field yields a new empty list on each call that is not stored, so
         * additions to it are lost unless set back with setStages.
         */
        public List<Stage> getStages() {
            return stages == null ? new ArrayList<>() : stages;
        }

        public void setDate(String date) {
            this.date = date;
        }

        public void setStages(List<Stage> stages) {
            this.stages = stages;
        }

        /**
         * One interval of a sleep record with an int status code; this class defines no values or
         * meanings for status.
         */
        public static class Stage {
            private long start;
            private long end;
            private int status;

            public Stage(long start, long end, int status) {
                this.start = start;
                this.end = end;
                this.status = status;
            }

            public long getEnd() {
                return end;
            }

            public long getStart() {
                return start;
            }

            public int getStatus() {
                return status;
            }

            public void setEnd(long end) {
                this.end = end;
            }

            public void setStart(long start) {
                this.start = start;
            }

            public void setStatus(int status) {
                this.status = status;
            }
        }
    }

    public static class HeartRate {
        public final long time;
        public final int rate;

        public HeartRate(long time, int rate) {
            this.time = time;
            this.rate = rate;
        }
    }

    public static class Distance {
        public final long startTime;
        public final long endTime;
        public final float distance;

        public Distance(long startTime, long endTime, float distance) {
            this.startTime = startTime;
            this.endTime = endTime;
            this.distance = distance;
        }
    }

    public static class Calorie {
        public final long startTime;
        public final long endTime;
        public final float calorie;

        public Calorie(long startTime, long endTime, float calorie) {
            this.startTime = startTime;
            this.endTime = endTime;
            this.calorie = calorie;
        }
    }
}
