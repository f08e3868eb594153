/*
 * Mutable snapshot of the current track: text fields, a length, a playback state, a volume level
 * with its upper bound, and a position, each read and written through plain accessors with no
 * validation.
 */
package com.ralvalia.watch.adapter.model.entity;

/**
 * What the phone is playing, shown on the watch.
 */
public class MusicInfo {
    private String title;
    private String artist;
    private String album;
    /**
     * Held as a long while playTime is an int; no unit or conversion between the two is applied
     * here.
     */
    private long duration;
    /**
     * Null until set; no default state is assumed.
     */
    private PlayState playState;
    private int currentVolume;
    /**
     * Nothing keeps currentVolume at or below maxVolume, and both start at 0.
     */
    private int maxVolume;
    private int playTime;

    public enum PlayState {
        PLAY,
        PAUSE,
        STOP
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getArtist() {
        return artist;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }

    public String getAlbum() {
        return album;
    }

    public void setAlbum(String album) {
        this.album = album;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public PlayState getPlayState() {
        return playState;
    }

    public void setPlayState(PlayState playState) {
        this.playState = playState;
    }

    public int getCurrentVolume() {
        return currentVolume;
    }

    public void setCurrentVolume(int currentVolume) {
        this.currentVolume = currentVolume;
    }

    public int getMaxVolume() {
        return maxVolume;
    }

    public void setMaxVolume(int maxVolume) {
        this.maxVolume = maxVolume;
    }

    public int getPlayTime() {
        return playTime;
    }

    public void setPlayTime(int playTime) {
        this.playTime = playTime;
    }
}
