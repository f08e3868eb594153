/*
 * A mutable bean that pairs an alert type (START, RESTART or ABORT) with two ints, timeout and
 * version. alertType stays null until it is set, and neither int is checked.
 */
package com.ralvalia.ble.common.model.entity;

public class FindPhoneAlert {
    private AlertType alertType;
    private int timeout;
    private int version;

    public enum AlertType {
        START,
        RESTART,
        ABORT
    }

    public AlertType getAlertType() {
        return alertType;
    }

    public void setAlertType(AlertType alertType) {
        this.alertType = alertType;
    }

    public int getTimeout() {
        return timeout;
    }

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    public int getVersion() {
        return version;
    }

    public void setVersion(int version) {
        this.version = version;
    }
}
