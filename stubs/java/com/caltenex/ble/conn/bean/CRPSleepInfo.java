package com.caltenex.ble.conn.bean;

import java.util.List;

/*
 * Stand-in for the watch vendor's BLE SDK (com.caltenex), which no registry serves: a night's sleep; times and durations in minutes.
 */
public class CRPSleepInfo {
    private final int totalTime;
    private final int restfulTime;
    private final int lightTime;
    private final int soberTime;
    private final List<DetailBean> details;

    public CRPSleepInfo(int totalTime, int restfulTime, int lightTime, int soberTime, List<DetailBean> details) {
        this.totalTime = totalTime;
        this.restfulTime = restfulTime;
        this.lightTime = lightTime;
        this.soberTime = soberTime;
        this.details = details;
    }

    public List<DetailBean> a() {
        return details;
    }

    public int b() {
        return lightTime;
    }

    public int c() {
        return restfulTime;
    }

    public int d() {
        return soberTime;
    }

    public int e() {
        return totalTime;
    }

    /** One segment: start and end in minutes of the day, its length, and its kind (2 deep, 1 light, 0 awake). */
    public static class DetailBean {
        private final int startTime;
        private final int endTime;
        private final int totalTime;
        private final int type;

        public DetailBean(int startTime, int endTime, int totalTime, int type) {
            this.startTime = startTime;
            this.endTime = endTime;
            this.totalTime = totalTime;
            this.type = type;
        }

        public int a() {
            return endTime;
        }

        public int b() {
            return startTime;
        }

        public int c() {
            return totalTime;
        }

        public int d() {
            return type;
        }
    }
}
