/*
 * Models sleep statistics for Gson. The field day holds one night's detail, and week and month
 * share AvgData, which holds averaged durations, a Score and a list of per-day entries. Snake_case
 * keys such as total_time or avg_deep_time map to camelCase fields through SerializedName; fields
 * without it, such as area, daylight and list, map by name. Score pairs a total with a PDetail of
 * numbered parts, and SleepStage marks one interval by status, start and end. Every getter returns
 * its field as stored, so missing objects and lists come back as null.
 */
package com.ralvalia.groot.global.model.entity;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * @Description: 睡眠数据
 */
public class HealthSleep {
    /**
     * One night's detail, read from the key "day", while week and month below hold averages over
     * longer spans.
     */
    private Day day;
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
     * Averages over a span, each read from an avg_-prefixed key, plus a score and one DayOfData
     * per day.
     */
    public static class AvgData {
        @SerializedName("avg_total_time")
        private int avgTotalTime;
        @SerializedName("avg_deep_time")
        private int avgDeepTime;
        @SerializedName("avg_light_time")
        private int avgLightTime;
        @SerializedName("avg_wake_time")
        private int avgWakeTime;
        @SerializedName("avg_eye_time")
        private int avgEyeTime;
        private Score score;
        /**
         * Read from the key "list"; getList returns it as is, so an absent list is null.
         */
        private List<DayOfData> list;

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
         * Returns this so calls can be chained; setList and the other setters here return void.
         */
        public AvgData setScore(Score score) {
            this.score = score;
            return this;
        }

        /**
         * One day inside an averaged span. Its SleepStage intervals come from the key "stage",
         * while Day reads the same type from "list".
         */
        public static class DayOfData {
            private String day;
            private int area;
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
     * One night in full: five durations from snake_case keys, the stage intervals, area, daylight
     * and a score.
     */
    public static class Day {
        @SerializedName("total_time")
        private int totalTime;
        @SerializedName("deep_time")
        private int deepTime;
        @SerializedName("light_time")
        private int lightTime;
        @SerializedName("wake_time")
        private int wakeTime;
        @SerializedName("eye_time")
        private int eyeTime;
        /**
         * Read from the key "list" and returned as is, so a night with no stages gives null, not
         * an empty list.
         */
        private List<SleepStage> list;
        private int area;
        private int daylight;
        private Score score;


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
     * The key p_total fills total and p_detail fills detail, so the JSON names differ from the
     * field names.
     */
    public static class Score {
        @SerializedName("p_total")
        private int total;
        @SerializedName("p_detail")
        private PDetail detail;

        public PDetail getDetail() {
            return detail;
        }

        public int getTotal() {
            return total;
        }

        public void setDetail(PDetail score) {
            this.detail = score;
        }

        public void setTotal(int total) {
            this.total = total;
        }

        /**
         * Five int parts mapped from JSON keys named like the fields; this class gives them no
         * meaning.
         */
        public static class PDetail {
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
     * Start and end are ints here, while the sleep stages in GoogleFitData and HealthSleepResult
     * use longs; this class does not fix their unit or the meaning of status.
     */
    public static class SleepStage {
        private int status;
        private int start;
        private int end;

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
