/*
 * Pairs a player command with a volume; both fields are kept whatever the command, cmd starts null
 * and volume 0, and toString prints the two.
 */
package com.ralvalia.watch.adapter.model.entity;

public class MusicControl {
    private Cmd cmd;
    /**
     * Kept as given even when cmd is not VOLUME; no range is checked.
     */
    private int volume;

    public enum Cmd {
        PLAY,
        PAUSE,
        PREVIOUS,
        NEXT,
        VOLUME
    }

    public Cmd getCmd() {
        return cmd;
    }

    public void setCmd(Cmd cmd) {
        this.cmd = cmd;
    }

    public int getVolume() {
        return volume;
    }

    public void setVolume(int volume) {
        this.volume = volume;
    }

    @Override
    public String toString() {
        return "MusicControl{cmd=" + cmd + ", volume=" + volume + "}";
    }
}
