package com.caltenex.ble.conn.bean;

/*
 * Stand-in for the watch vendor's BLE SDK (com.caltenex), which no registry serves: a notification for the watch: its text and type (0 call, 1 SMS, others apps).
 */
public class CRPMessageInfo {
    private String message;
    private int type;
    private int versionCode;
    private boolean flagF;
    private boolean flagH;

    public String getMessage() {
        return message;
    }

    public int getType() {
        return type;
    }

    public void f(boolean flag) {
        this.flagF = flag;
    }

    public void g(String message) {
        this.message = message;
    }

    public void h(boolean flag) {
        this.flagH = flag;
    }

    public void i(int type) {
        this.type = type;
    }

    public void j(int versionCode) {
        this.versionCode = versionCode;
    }
}
