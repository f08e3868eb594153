/*
 * Holds a city's weather as nested beans: the city fields, a list of daily entries with date, sun
 * times, temperature range, condition text and aqi, and a list of hourly entries with time,
 * temperature, humidity, wind, UV index and condition text. Only cityUnit has a setter, so every
 * other field is read-only to callers.
 */
package com.ralvalia.groot.global.model.entity;

import java.util.List;

/**
 * The weather of one city as the server sends it for the device: daily and hourly forecasts, all
 * values as text. cityUnit is the temperature unit the app sets before pushing it.
 */
public class WatchWeatherInfo {
    private String id;
    private String name;
    /**
     * Kept as a string and not parsed here.
     */
    private String time_zone;
    /**
     * Stays 0 until setCityUnit is called; nothing in this class converts a temperature by it.
     */
    private int cityUnit;
    /**
     * Both lists are returned as stored, so they are null when absent and callers must check
     * before iterating.
     */
    private List<DayBean> day;
    private List<HourBean> hour;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getTime_zone() {
        return time_zone;
    }

    public int getCityUnit() {
        return cityUnit;
    }

    public void setCityUnit(int cityUnit) {
        this.cityUnit = cityUnit;
    }

    public List<DayBean> getDay() {
        return day;
    }

    public List<HourBean> getHour() {
        return hour;
    }

    public static class DayBean {
        /**
         * Every value, numbers included, is text, so callers parse what they need.
         */
        private String fxDate;
        private String sunrise;
        private String sunset;
        private String tempMax;
        private String tempMin;
        private String textType;
        private String aqi;

        public String getFxDate() {
            return fxDate;
        }

        public String getSunrise() {
            return sunrise;
        }

        public String getSunset() {
            return sunset;
        }

        public String getTempMax() {
            return tempMax;
        }

        public String getTempMin() {
            return tempMin;
        }

        public String getTextType() {
            return textType;
        }

        public String getAqi() {
            return aqi;
        }
    }

    public static class HourBean {
        private String fxTime;
        private String temp;
        private String humidity;
        private String windSpeed;
        private String uvIndex;
        private String textType;

        public String getFxTime() {
            return fxTime;
        }

        public String getTemp() {
            return temp;
        }

        public String getHumidity() {
            return humidity;
        }

        public String getWindSpeed() {
            return windSpeed;
        }

        public String getUvIndex() {
            return uvIndex;
        }

        public String getTextType() {
            return textType;
        }
    }
}
