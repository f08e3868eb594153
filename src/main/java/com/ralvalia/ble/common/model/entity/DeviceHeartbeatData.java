/*
 * Holds one periodic report: a version string, power, step count, latest heart rate and sports
 * mode. Each setter returns this, so a report can be built in one chained expression, e.g. new
 * DeviceHeartbeatData().setPower(80).setStep(1200). Unset ints stay 0 and the version stays null.
 */
package com.ralvalia.ble.common.model.entity;

/**
 * The watch's periodic report.
 */
public class DeviceHeartbeatData {
    private String version;
    private int power;
    private int step;
    private int heartRateLatest;
    /**
     * Sports mode is a raw int. No meaning is given to its values here.
     */
    private int sportsMode;

    public String getVersion() {
        return version;
    }

    public DeviceHeartbeatData setVersion(String version) {
        this.version = version;
        return this;
    }

    public int getPower() {
        return power;
    }

    public DeviceHeartbeatData setPower(int power) {
        this.power = power;
        return this;
    }

    public int getStep() {
        return step;
    }

    public DeviceHeartbeatData setStep(int step) {
        this.step = step;
        return this;
    }

    public int getHeartRateLatest() {
        return heartRateLatest;
    }

    public DeviceHeartbeatData setHeartRateLatest(int heartRateLatest) {
        this.heartRateLatest = heartRateLatest;
        return this;
    }

    public int getSportsMode() {
        return sportsMode;
    }

    public DeviceHeartbeatData setSportsMode(int sportsMode) {
        this.sportsMode = sportsMode;
        return this;
    }
}
