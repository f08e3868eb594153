/*
 * Groups three device settings: a time zone setting with an auto flag, city and int offset, a
 * weather setting with an auto flag, city and id, and a choice between Celsius and Fahrenheit.
 * Each group is a separate object, set and read through plain accessors.
 */
package com.ralvalia.groot.global.model.entity;

public class DeviceUserConfig {
    private TimezoneConfig timezoneConfig;
    private WeatherConfig weatherConfig;
    /**
     * Has no default, so it stays null until set and callers must handle null.
     */
    private TemperatureType temperatureType;

    public TemperatureType getTemperatureType() {
        return temperatureType;
    }

    public TimezoneConfig getTimezoneConfig() {
        return timezoneConfig;
    }

    public WeatherConfig getWeatherConfig() {
        return weatherConfig;
    }

    public void setTemperatureType(TemperatureType temperatureType) {
        this.temperatureType = temperatureType;
    }

    public void setTimezoneConfig(TimezoneConfig timezoneConfig) {
        this.timezoneConfig = timezoneConfig;
    }

    public void setWeatherConfig(WeatherConfig weatherConfig) {
        this.weatherConfig = weatherConfig;
    }

    public enum TemperatureType {
        F, C
    }

    public static class TimezoneConfig {
        private boolean auto;
        private String city;
        /**
         * Defaults to 0 when never set, just as auto defaults to false.
         */
        private int offset;

        public String getCity() {
            // Returns an empty string instead of null, so callers can use the city without a null
            // check. WeatherConfig applies the same rule to its city and id.
            return null == city ? "" : city;
        }

        public int getOffset() {
            return offset;
        }

        public boolean isAuto() {
            return auto;
        }

        public void setAuto(boolean auto) {
            this.auto = auto;
        }

        public void setCity(String city) {
            this.city = city;
        }

        public void setOffset(int offset) {
            this.offset = offset;
        }
    }

    public static class WeatherConfig {
        private boolean auto;
        private String city;
        private String id;

        public String getCity() {
            return null == city ? "" : city;
        }

        public String getId() {
            return null == id ? "" : id;
        }

        public boolean isAuto() {
            return auto;
        }

        public void setAuto(boolean auto) {
            this.auto = auto;
        }

        public void setCity(String city) {
            this.city = city;
        }

        public void setId(String id) {
            this.id = id;
        }
    }
}
