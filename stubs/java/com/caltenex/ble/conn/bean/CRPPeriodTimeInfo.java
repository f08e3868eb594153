package com.caltenex.ble.conn.bean;

/*
 * Stand-in for the watch vendor's BLE SDK (com.caltenex), which no registry serves: a daily period from start to end (hours and minutes).
 */
public class CRPPeriodTimeInfo {
    private int startHour;
    private int startMinute;
    private int endHour;
    private int endMinute;

    public int getStartHour() {
        return startHour;
    }

    public int getStartMinute() {
        return startMinute;
    }

    public int getEndHour() {
        return endHour;
    }

    public int getEndMinute() {
        return endMinute;
    }

    public void e(int endHour) {
        this.endHour = endHour;
    }

    public void f(int endMinute) {
        this.endMinute = endMinute;
    }

    public void g(int startHour) {
        this.startHour = startHour;
    }

    public void h(int startMinute) {
        this.startMinute = startMinute;
    }
}
