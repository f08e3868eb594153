package com.caltenex.ble.conn.bean;

/*
 * Stand-in for the watch vendor's BLE SDK (com.caltenex), which no registry serves: the drink-water reminder: start, count, period (min) and cups so far.
 */
public class CRPDrinkWaterPeriodInfo {
    private boolean enable;
    private int startHour;
    private int startMinute;
    private int count;
    private int period;
    private int currentCups;

    public boolean f() {
        return enable;
    }

    public int getStartHour() {
        return startHour;
    }

    public int getStartMinute() {
        return startMinute;
    }

    public int getCount() {
        return count;
    }

    public int getPeriod() {
        return period;
    }

    public int getCurrentCups() {
        return currentCups;
    }

    public void g(int count) {
        this.count = count;
    }

    public void h(int currentCups) {
        this.currentCups = currentCups;
    }

    public void i(boolean enable) {
        this.enable = enable;
    }

    public void j(int period) {
        this.period = period;
    }

    public void k(int startHour) {
        this.startHour = startHour;
    }

    public void l(int startMinute) {
        this.startMinute = startMinute;
    }
}
