/*
 * User preferences as a mutable bean: a nested TimezoneConfig, a nested WeatherConfig and a
 * temperature unit from the C/F enum. Both nested configs pair an auto flag with a city string;
 * the timezone one adds an int offset and the weather one a string id. The nested objects are held
 * by reference and stay null until set.
 */
package com.ralvalia.ble.common.model.entity;

public class UserConfig {
    private TimezoneConfig timezoneConfig;
    private WeatherConfig weatherConfig;
    private TemperatureType temperatureType;

    public enum TemperatureType {
        C,
        F
    }

    public TimezoneConfig getTimezoneConfig() {
        return timezoneConfig;
    }

    public void setTimezoneConfig(TimezoneConfig timezoneConfig) {
        this.timezoneConfig = timezoneConfig;
    }

    public WeatherConfig getWeatherConfig() {
        return weatherConfig;
    }

    public void setWeatherConfig(WeatherConfig weatherConfig) {
        this.weatherConfig = weatherConfig;
    }

    public TemperatureType getTemperatureType() {
        return temperatureType;
    }

    public void setTemperatureType(TemperatureType temperatureType) {
        this.temperatureType = temperatureType;
    }

    public static class TimezoneConfig {
        /**
         * Defaults to false. Nothing here clears or ignores city when auto is on.
         */
        private boolean auto;
        private String city;
        /**
         * An int with no unit or range enforced here.
         */
        private int offset;

        public boolean isAuto() {
            return auto;
        }

        public void setAuto(boolean auto) {
            this.auto = auto;
        }

        public String getCity() {
            return city;
        }

        public void setCity(String city) {
            this.city = city;
        }

        public int getOffset() {
            return offset;
        }

        public void setOffset(int offset) {
            this.offset = offset;
        }
    }

    public static class WeatherConfig {
        private boolean auto;
        private String city;
        /**
         * A string kept separately from city. Neither one is checked against the other.
         */
        private String id;

        public boolean isAuto() {
            return auto;
        }

        public void setAuto(boolean auto) {
            this.auto = auto;
        }

        public String getCity() {
            return city;
        }

        public void setCity(String city) {
            this.city = city;
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }
    }
}
