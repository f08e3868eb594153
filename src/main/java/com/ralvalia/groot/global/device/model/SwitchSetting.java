package com.ralvalia.groot.global.device.model;

/**
 * One on/off switch of the device, named by its type.
 */
public class SwitchSetting {
    public Type type;
    public boolean enable;

    public Type getType() {
        return type;
    }

    public boolean isEnable() {
        return enable;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }

    public enum Type {
        MUSIC_CONTROL,
        CAMERA_CONTROL,
        TODAY_REPORT_PUSH
    }
}
