/*
 * Holds the device's run state as three ints: a main state, a sport id and a track. It provides
 * named constants for main state values and a toString for logging.
 */
package com.ralvalia.groot.global.model.entity;

public class DeviceRunState {
    /**
     * 待机 0
     */
    public static final int STATE_IDLE = 0;
    /**
     * 运行 1
     */
    public static final int STATE_RUNNING = 1;
    /**
     * 升级中 2
     */
    public static final int STATE_OTA = 2;
    public static final int STATE_SE = 3;
    /**
     * 设置日期 4
     */
    public static final int STATE_UPDATE_DATE = 4;
    /**
     * 修复资源 5
     */
    public static final int STATE_REPAIR_RES = 5;
    /**
     * 加载资源 6
     */
    public static final int STATE_LOADING = 6;

    /**
     * Holds a main state value such as the STATE_ constants. setMainState stores any int without
     * checking, so values outside 0 to 6 pass through.
     */
    private int mainState;
    private int sportId;
    private int track;

    public int getMainState() {
        return mainState;
    }

    public int getSportId() {
        return sportId;
    }

    public int getTrack() {
        return track;
    }

    public void setMainState(int mainState) {
        this.mainState = mainState;
    }

    public void setSportId(int sportId) {
        this.sportId = sportId;
    }

    public void setTrack(int track) {
        this.track = track;
    }

    @Override
    public String toString() {
        return "DeviceRunState{" +
                "mainState=" + mainState +
                ", sportId=" + sportId +
                ", track=" + track +
                '}';
    }
}
