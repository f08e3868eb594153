/*
 * Holds what is known about the media now playing: track text, timing, volume and a playback
 * State, with plain getters and setters that do no checks.
 */
package com.ralvalia.groot.global.device.model;

public class MusicInfo {
    /**
     * Unlike several other models here, the string getters in this class return null as is rather
     * than substituting an empty string.
     */
    private String title;
    private String artist;
    private String album;
    /**
     * duration and position are boxed Longs that start at 0L; their setters accept null and the
     * getters then return null, so unboxing a result needs a null check.
     */
    private Long duration = 0L;
    private Long position = 0L;
    private int maxVolume;
    private int volume;
    /**
     * Starts as null, not NONE, until setState is called.
     */
    private State state;
    private String pkgName;
    private String appName;

    public MusicInfo() {

    }

    public String getAlbum() {
        return album;
    }

    public String getAppName() {
        return appName;
    }

    public String getArtist() {
        return artist;
    }

    public Long getDuration() {
        return duration;
    }

    public int getMaxVolume() {
        return maxVolume;
    }

    public String getPkgName() {
        return pkgName;
    }

    public Long getPosition() {
        return position;
    }

    public State getState() {
        return state;
    }

    public String getTitle() {
        return title;
    }

    public int getVolume() {
        return volume;
    }

    public void setAlbum(String album) {
        this.album = album;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }

    public void setDuration(Long duration) {
        this.duration = duration;
    }

    public void setMaxVolume(int maxVolume) {
        this.maxVolume = maxVolume;
    }

    public void setPkgName(String pkgName) {
        this.pkgName = pkgName;
    }

    public void setPosition(Long position) {
        this.position = position;
    }

    public void setState(State state) {
        this.state = state;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setVolume(int volume) {
        this.volume = volume;
    }

    public enum State {
        //空状态
        NONE,
        //停止
        STOPPED,
        //暂停
        PAUSED,
        //播放中
        PLAYING
    }
}
