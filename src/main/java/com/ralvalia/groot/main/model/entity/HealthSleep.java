/*
 * Holds a parsed sleep report in three views: one day's detail, plus averaged data for the week
 * and for the month. Gson fills the nested classes from JSON, using @SerializedName for snake_case
 * keys and the field name for all other keys. Day and AvgData.DayOfData both carry SleepStage
 * lists, and Day and AvgData share the Score type. Nothing here is validated or derived: absent
 * JSON keys leave int fields at 0 and object or list fields null, and every getter returns the
 * stored value unchanged.
 */
package com.ralvalia.groot.main.model.entity;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class HealthSleep {
    /**
     * Null when the JSON has no day object; getDay supplies no default, so callers must check it
     * before reading nested fields.
     */
    private Day day;
    /**
     * Week and month both use AvgData, so each carries the same averaged fields, per-day list and
     * score.
     */
    private AvgData week;
    private AvgData month;

    public Day getDay() {
        return day;
    }

    public AvgData getMonth() {
        return month;
    }

    public AvgData getWeek() {
        return week;
    }

    public void setDay(Day day) {
        this.day = day;
    }

    public void setMonth(AvgData month) {
        this.month = month;
    }

    public void setWeek(AvgData week) {
        this.week = week;
    }

    /**
     * Detail of a single day: stage durations, the stage timeline in list, and the score. The time
     * fields are stored exactly as received, and nothing here checks that the deep, light, eye and
     * wake times add up to totalTime.
     */
    public static class Day{
        private int area;
        private int daylight;
        @SerializedName("deep_time")
        private int deepTime;
        @SerializedName("eye_time")
        private int eyeTime;
        @SerializedName("light_time")
        private int lightTime;
        /**
         * Stage segments for the day, kept in the order they arrive; null if the key is absent.
         */
        private List<SleepStage> list;
        /**
         * Null if the payload omits score; getScore returns it without a fallback.
         */
        private Score score;
        @SerializedName("total_time")
        private int totalTime;
        @SerializedName("wake_time")
        private int wakeTime;

        public int getArea() {
            return area;
        }

        public int getDaylight() {
            return daylight;
        }

        public int getDeepTime() {
            return deepTime;
        }

        public int getEyeTime() {
            return eyeTime;
        }

        public int getLightTime() {
            return lightTime;
        }

        public List<SleepStage> getList() {
            return list;
        }

        public Score getScore() {
            return score;
        }

        public int getTotalTime() {
            return totalTime;
        }

        public int getWakeTime() {
            return wakeTime;
        }

        public void setArea(int area) {
            this.area = area;
        }

        public void setDaylight(int daylight) {
            this.daylight = daylight;
        }

        public void setDeepTime(int deepTime) {
            this.deepTime = deepTime;
        }

        public void setEyeTime(int eyeTime) {
            this.eyeTime = eyeTime;
        }

        public void setLightTime(int lightTime) {
            this.lightTime = lightTime;
        }

        public void setList(List<SleepStage> list) {
            this.list = list;
        }

        public void setScore(Score score) {
            this.score = score;
        }

        public void setTotalTime(int totalTime) {
            this.totalTime = totalTime;
        }

        public void setWakeTime(int wakeTime) {
            this.wakeTime = wakeTime;
        }
    }

    /**
     * Aggregate over several days; the avg_ fields arrive precomputed in the JSON and are not
     * computed from list here.
     */
    public static class AvgData{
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
         * One entry per day in the period, each with its own stage timeline under the stage key.
         */
        private List<DayOfData> list;
        private Score score;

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

        public List<DayOfData> getList() {
            return list;
        }

        public Score getScore() {
            return score;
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

        public void setList(List<DayOfData> list) {
            this.list = list;
        }

        /**
         * Unlike the other setters, returns this so further calls can be chained onto it.
         */
        public AvgData setScore(Score score) {
            this.score = score;
            return this;
        }

        public static class DayOfData{
            private int area;
            /**
             * Day label kept as the raw JSON string; no date parsing happens here.
             */
            private String day;
            private int daylight;
            private List<SleepStage> stage;

            public int getArea() {
                return area;
            }

            public String getDay() {
                return day;
            }

            public int getDaylight() {
                return daylight;
            }

            public List<SleepStage> getStage() {
                return stage;
            }

            public void setArea(int area) {
                this.area = area;
            }

            public void setDay(String day) {
                this.day = day;
            }

            public void setDaylight(int daylight) {
                this.daylight = daylight;
            }

            public void setStage(List<SleepStage> stage) {
                this.stage = stage;
            }
        }

    }

    /**
     * Score shared by Day and AvgData: the total arrives under p_total and the breakdown under
     * p_detail.
     */
    public static class Score{

        @SerializedName("p_detail")
        private PDetail detail;
        @SerializedName("p_total")
        private int total;

        public PDetail getDetail() {
            return detail;
        }

        public int getTotal() {
            return total;
        }

        public void setDetail(PDetail detail) {
            this.detail = detail;
        }

        public void setTotal(int total) {
            this.total = total;
        }

        /**
         * Breakdown values are read by field name from the JSON keys p1, p2, p3, p5 and p6; any of
         * these keys absent from the payload leaves its field at 0.
         */
        public static class PDetail{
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
     * One segment of the sleep timeline: start and end bound it and status is an integer code. All
     * three are copied from JSON unchanged, with no check that start precedes end.
     */
    public static class SleepStage{
        private int end;
        private int start;
        private int status;

        public int getEnd() {
            return end;
        }

        public int getStart() {
            return start;
        }

        public int getStatus() {
            return status;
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
