/*
 * One on/off setting, named by Type; enable defaults to false and type stays null until set.
 */
package com.ralvalia.watch.adapter.model.entity;

public class SwitchSetting {
    private Type type;
    private boolean enable;

    public enum Type {
        MUSIC_CONTROL,
        CAMERA_CONTROL,
        TODAY_REPORT_PUSH
    }

    public Type getType() {
        return type;
    }

    public void setType(Type type) {
        this.type = type;
    }

    public boolean isEnable() {
        return enable;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }
}
