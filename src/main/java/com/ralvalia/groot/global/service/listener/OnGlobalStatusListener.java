package com.ralvalia.groot.global.service.listener;

/**
 * The device's global status, as DeviceCenter reports its state changes (and DeviceService passes
 * them on). Each listener overrides the events it needs.
 */
public abstract class OnGlobalStatusListener {
    public void onConnecting() {
    }

    public void onConnected() {
    }

    public void onDisconnected() {
    }

    public void onBind() {
    }

    public void onUnbind() {
    }

    public void onBleOpen() {
    }

    public void onBleClose() {
    }

    /**
     * No device is bound.
     */
    public void onEmpty() {
    }

    public void onFailure() {
    }

    public void onReady() {
    }

    public void onRefresh() {
    }

    public void onSync() {
    }

    public void onSwitch() {
    }

    public void onReset() {
    }
}
