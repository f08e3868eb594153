/*
 * Wraps the city_list array of a JSON reply so that Gson maps each entry to a WeatherCityInfo.
 */
package com.ralvalia.groot.global.model.entity;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * @function 天气城市列表
 */
public class WeatherCityInfoList {

    @SerializedName("city_list")
    private List<WeatherCityInfo> cityList;

    /**
     * Returns a new empty list when nothing was parsed, so adding to that result leaves this
     * object unchanged.
     */
    public List<WeatherCityInfo> getCityList() {
        return null == cityList ? new ArrayList<WeatherCityInfo>() : cityList;
    }

    public void setCityList(List<WeatherCityInfo> cityList) {
        this.cityList = cityList;
    }
}
