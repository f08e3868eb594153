/*
 * A mutable holder of three ints: main state, sport id and track. Each is set and read through
 * plain accessors, and nothing here validates them or ties them together.
 */
package com.ralvalia.ble.common.model.entity;

public class DeviceRunState {
    private int mainState;
    private int sportId;
    private int track;

    public int getMainState() {
        return mainState;
    }

    public void setMainState(int mainState) {
        this.mainState = mainState;
    }

    public int getSportId() {
        return sportId;
    }

    public void setSportId(int sportId) {
        this.sportId = sportId;
    }

    public int getTrack() {
        return track;
    }

    public void setTrack(int track) {
        this.track = track;
    }
}
