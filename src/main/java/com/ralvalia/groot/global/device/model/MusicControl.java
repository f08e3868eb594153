/*
 * Carries one media command and a volume int. volume is stored alongside every command, including
 * PLAY or NEXT, and nothing here ties it to VOLUME or checks its range.
 */
package com.ralvalia.groot.global.device.model;

public class MusicControl {

    public enum Cmd {
        PLAY,
        PAUSE,
        PREVIOUS,
        NEXT,
        VOLUME
    }

    public Cmd cmd;
    public int volume;

    public Cmd getCmd() {
        return cmd;
    }

    public int getVolume() {
        return volume;
    }

    public void setCmd(Cmd cmd) {
        this.cmd = cmd;
    }

    public void setVolume(int volume) {
        this.volume = volume;
    }

    @Override
    public String toString() {
        return "MusicControl{" +
                "cmd=" + cmd +
                ", volume=" + volume +
                '}';
    }
}
