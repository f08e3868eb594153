package com.ralvalia.groot.base.ui.abs;

/**
 * Only onArrival must be overridden. The other callbacks default to doing nothing.
 */
public abstract class ActivityCallback {

    /**
     * Callback when navigation successed.
     */
    public abstract void onArrival();

    /**
     * Callback after lose your way.
     */
    public void onLost() {
    }

    /**
     * Callback when the location you want to go has found.
     */
    public void onFound() {
    }

    /**
     * Callback after interrupted.
     */
    public void onInterrupt() {
    }
}
