/*
 * Holds a sleep result reply: averages across the range, a score with its detail values, the tz
 * string, and one SleepsBean per entry in sleeps, each with its own sleep_items segments. Gson's
 * SerializedName maps the snake_case response keys onto the camelCase fields. The collection
 * getters return a new empty list when the field is null, so callers can iterate without a null
 * check. Adding to that returned list stores nothing.
 */
package com.ralvalia.groot.main.model.entity;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class DeviceHealthSleep {

    /**
     * Each avg_ key has its own field. The five averages are ints kept as sent, with no unit
     * conversion here.
     */
    @SerializedName("avg_deep_time")
    private int avgDeepTime;
    @SerializedName("avg_eye_time")
    private int avgEyeTime;
    @SerializedName("avg_light_time")
    private int avgLightTime;
    @SerializedName("avg_total_time")
    private int avgTotalTime;
    @SerializedName("avg_wake_time")
    private int avgWakeTime;
    /**
     * Null when the reply carries no score. getScore returns it unchanged, unlike getSleeps.
     */
    private ScoreBean score;
    private List<SleepsBean> sleeps;
    /**
     * Kept as the raw string from the reply; nothing here parses or applies it.
     */
    private String tz;

    public int getAvgDeepTime() {
        return avgDeepTime;
    }

    public int getAvgEyeTime() {
        return avgEyeTime;
    }

    public int getAvgLightTime() {
        return avgLightTime;
    }

    public int getAvgTotalTime() {
        return avgTotalTime;
    }

    public int getAvgWakeTime() {
        return avgWakeTime;
    }

    public ScoreBean getScore() {
        return score;
    }

    /**
     * A null sleeps yields a fresh empty ArrayList on each call, so two calls return different
     * objects and anything added to them is lost. setSleeps is the only way to store a list.
     */
    public List<SleepsBean> getSleeps() {
        return sleeps == null ? new ArrayList<>() : sleeps;
    }

    public String getTz() {
        return tz;
    }

    public void setAvgDeepTime(int avgDeepTime) {
        this.avgDeepTime = avgDeepTime;
    }

    public void setAvgEyeTime(int avgEyeTime) {
        this.avgEyeTime = avgEyeTime;
    }

    public void setAvgLightTime(int avgLightTime) {
        this.avgLightTime = avgLightTime;
    }

    public void setAvgTotalTime(int avgTotalTime) {
        this.avgTotalTime = avgTotalTime;
    }

    public void setAvgWakeTime(int avgWakeTime) {
        this.avgWakeTime = avgWakeTime;
    }

    public void setScore(ScoreBean score) {
        this.score = score;
    }

    public void setSleeps(List<SleepsBean> sleeps) {
        this.sleeps = sleeps;
    }

    public void setTz(String tz) {
        this.tz = tz;
    }

    public static class ScoreBean {

        @SerializedName("p_detail")
        private PDetailBean pDetail;
        @SerializedName("p_total")
        private int pTotal;

        public PDetailBean getpDetail() {
            return pDetail;
        }

        public int getpTotal() {
            return pTotal;
        }

        public void setpDetail(PDetailBean pDetail) {
            this.pDetail = pDetail;
        }

        public void setpTotal(int pTotal) {
            this.pTotal = pTotal;
        }

        /**
         * Holds p1, p2, p3, p5 and p6 only. There is no p4 field, so a p4 value in the reply has
         * nowhere to go.
         */
        public static class PDetailBean {

            private int p1;
            private int p2;
            private int p3;
            private int p5;
            private int p6;

            public int getP1() {
                return p1;
            }

            public int getP2() {
                return p2;
            }

            public int getP3() {
                return p3;
            }

            public int getP5() {
                return p5;
            }

            public int getP6() {
                return p6;
            }

            public void setP1(int p1) {
                this.p1 = p1;
            }

            public void setP2(int p2) {
                this.p2 = p2;
            }

            public void setP3(int p3) {
                this.p3 = p3;
            }

            public void setP5(int p5) {
                this.p5 = p5;
            }

            public void setP6(int p6) {
                this.p6 = p6;
            }
        }
    }

    public static class SleepsBean {

        /**
         * date stays as the reply's string and is separate from the int start and end times. Like
         * the durations, those times are ints whose meaning comes from the server, and nothing
         * here converts them.
         */
        private String date;
        @SerializedName("deep_duration")
        private int deepDuration;
        @SerializedName("end_time")
        private int endTime;
        @SerializedName("eye_duration")
        private int eyeDuration;
        @SerializedName("light_duration")
        private int lightDuration;
        @SerializedName("sleep_items")
        private List<SleepItemsBean> sleepItems;
        @SerializedName("start_time")
        private int startTime;
        @SerializedName("total_duration")
        private int totalDuration;
        @SerializedName("wake_duration")
        private int wakeDuration;

        public String getDate() {
            return date;
        }

        public int getDeepDuration() {
            return deepDuration;
        }

        public int getEndTime() {
            return endTime;
        }

        public int getEyeDuration() {
            return eyeDuration;
        }

        public int getLightDuration() {
            return lightDuration;
        }

        /**
         * Uses the same empty-list fallback as getSleeps, so a night with no sleep_items reads as
         * zero segments.
         */
        public List<SleepItemsBean> getSleepItems() {
            return sleepItems == null ? new ArrayList<>() : sleepItems;
        }

        public int getStartTime() {
            return startTime;
        }

        public int getTotalDuration() {
            return totalDuration;
        }

        public int getWakeDuration() {
            return wakeDuration;
        }

        public void setDate(String date) {
            this.date = date;
        }

        public void setDeepDuration(int deepDuration) {
            this.deepDuration = deepDuration;
        }

        public void setEndTime(int endTime) {
            this.endTime = endTime;
        }

        public void setEyeDuration(int eyeDuration) {
            this.eyeDuration = eyeDuration;
        }

        public void setLightDuration(int lightDuration) {
            this.lightDuration = lightDuration;
        }

        public void setSleepItems(List<SleepItemsBean> sleepItems) {
            this.sleepItems = sleepItems;
        }

        public void setStartTime(int startTime) {
            this.startTime = startTime;
        }

        public void setTotalDuration(int totalDuration) {
            this.totalDuration = totalDuration;
        }

        public void setWakeDuration(int wakeDuration) {
            this.wakeDuration = wakeDuration;
        }

        public static class SleepItemsBean {

            /**
             * One segment of a night: start, end, duration and a status code whose values are not
             * interpreted here.
             */
            private int duration;
            private int end;
            private int start;
            private int status;

            public int getDuration() {
                return duration;
            }

            public int getEnd() {
                return end;
            }

            public int getStart() {
                return start;
            }

            public int getStatus() {
                return status;
            }

            public void setDuration(int duration) {
                this.duration = duration;
            }

            public void setEnd(int end) {
                this.end = end;
            }

            public void setStart(int start) {
                this.start = start;
            }

            public void setStatus(int status) {
                this.status = status;
            }
        }
    }
}
