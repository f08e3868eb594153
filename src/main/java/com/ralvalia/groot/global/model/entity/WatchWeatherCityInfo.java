package com.ralvalia.groot.global.model.entity;

/**
 * A city found by name for the watch's weather: its location id, name and the two levels of
 * region above it.
 */
public class WatchWeatherCityInfo {
    private String id;
    private String name;
    private String adm1;
    private String adm2;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getAdm1() {
        return adm1;
    }

    public String getAdm2() {
        return adm2;
    }
}
