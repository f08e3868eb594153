/*
 * Holds a sleep report that Gson parses from JSON. The report has averages of deep, eye, light,
 * wake and total time, a ScoreBean with a total number and a PDetailBean of detail values, a
 * string tz, and a list of SleepsBean records. Each SleepsBean record carries its own durations,
 * start and end times and a list of SleepItemsBean segments. Gson fills the fields directly, so
 * each @SerializedName value is the JSON key, and a field without the annotation uses its own name
 * as the key. The getters return what was parsed; only the two list getters add behaviour, by
 * substituting empty lists when a list was not parsed.
 */
package com.ralvalia.groot.global.model.entity;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * 睡眠
 */
public class DeviceHealthSleep {
    /**
     * The int fields keep 0 when their key is absent from the JSON, so a zero here cannot be told
     * apart from a missing value.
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
     * Stays null when the JSON has no score object, and getScore returns that null as it is,
     * unlike the list getters.
     */
    private ScoreBean score;
    /**
     * May be null after parsing when the key is absent; read it through getSleeps to get a
     * non-null list.
     */
    private List<SleepsBean> sleeps;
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

    public List<SleepsBean> getSleeps() {
        // Creates and stores an empty list on the first call when none was parsed. Later calls
        // therefore return the same instance, and items added to it stay in this object.
        if (null == sleeps) sleeps = new ArrayList<>();
        return sleeps;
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

    /**
     * Score block read from the score key, pairing the number under p_total with the object under
     * p_detail.
     */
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
         * Has no annotations, so each field is read from the JSON key equal to its name, and a key
         * that is not present leaves that field at 0.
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

    /**
     * One record in the sleeps list, holding its own durations, start_time and end_time as ints
     * and its segments under sleep_items. The date is kept as a plain string and is not parsed.
     */
    public static class SleepsBean {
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

        public List<SleepItemsBean> getSleepItems() {
            // Unlike getSleeps, a null field yields a new empty list on every call, and that list
            // is not stored. Adding to it therefore leaves this record unchanged; use
            // setSleepItems to attach segments.
            return (null == sleepItems) ? new ArrayList<>() : sleepItems;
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

        /**
         * One segment of a record, with start, end and duration as ints plus an int status, each
         * read from the key of the same name. None of the three times is derived from the others,
         * so each holds whatever the JSON contained.
         */
        public static class SleepItemsBean {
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
