/*
 * Holds one heartbeat reading of version, battery, step count, sports mode and latest heart rate,
 * with setters returning this so they can be chained.
 */
package com.ralvalia.groot.device.band.model.entity;

public class HeartbeatData {
    private String ver;
    /**
     * The numeric fields start at the preset values 2, 3, 4 and 5 until a setter replaces them;
     * getVer returns an empty string while ver is null.
     */
    private int bat = 2;
    private int step = 3;
    private int sportsMode = 4;
    private int heartRateLatest = 5;

    public int getBat() {
        return bat;
    }

    public int getHeartRateLatest() {
        return heartRateLatest;
    }

    public int getSportsMode() {
        return sportsMode;
    }

    public int getStep() {
        return step;
    }

    public String getVer() {
        return ver==null?"":ver;
    }

    public HeartbeatData setBat(int bat) {
        this.bat = bat;
        return this;
    }

    public HeartbeatData setHeartRateLatest(int heartRateLatest) {
        this.heartRateLatest = heartRateLatest;
        return this;
    }

    public HeartbeatData setSportsMode(int sportsMode) {
        this.sportsMode = sportsMode;
        return this;
    }

    public HeartbeatData setStep(int step) {
        this.step = step;
        return this;
    }

    public HeartbeatData setVer(String ver) {
        this.ver = ver;
        return this;
    }

}
