/*
 * Gson model of a weather reply for one city: a city_id and a list of Daily entries, each with a
 * date and separate day, night and realtime readings. Unlike WeatherCityInfo, these getters return
 * null for absent fields, so callers must check daily and each nested object before use.
 */
package com.ralvalia.groot.global.model.entity;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class WeatherInfo {

    @SerializedName("city_id")
    private String cityId;
    private List<Daily> daily;

    public String getCityId() {
        return cityId;
    }

    public List<Daily> getDaily() {
        return daily;
    }

    public void setCityId(String cityId) {
        this.cityId = cityId;
    }

    public void setDaily(List<Daily> daily) {
        this.daily = daily;
    }

    /**
     * Fields without SerializedName use their own names as JSON keys: date, day, night and
     * realtime.
     */
    public static class Daily {
        private String date;
        private Day day;
        private Night night;
        private Realtime realtime;

        public String getDate() {
            return date;
        }

        public Day getDay() {
            return day;
        }

        public Night getNight() {
            return night;
        }

        public Realtime getRealtime() {
            return realtime;
        }

        public void setDate(String date) {
            this.date = date;
        }

        public void setDay(Day day) {
            this.day = day;
        }

        public void setNight(Night night) {
            this.night = night;
        }

        public void setRealtime(Realtime realtime) {
            this.realtime = realtime;
        }

        /**
         * Day and Night have the same shape. temp is a double so fractional readings parse, and
         * type is an int code whose values are not defined here.
         */
        public static class Day {
            private double temp;
            private int type;

            public double getTemp() {
                return temp;
            }

            public int getType() {
                return type;
            }

            public void setTemp(double temp) {
                this.temp = temp;
            }

            public void setType(int type) {
                this.type = type;
            }
        }

        public static class Night {
            private double temp;
            private int type;

            public double getTemp() {
                return temp;
            }

            public int getType() {
                return type;
            }

            public void setTemp(double temp) {
                this.temp = temp;
            }

            public void setType(int type) {
                this.type = type;
            }
        }

        public static class Realtime {
            /**
             * Realtime adds aqi to temp and type. All three fields are primitives, so a key
             * missing from the JSON leaves 0, which cannot be told apart from a real reading of 0.
             */
            private int aqi;
            private double temp;
            private int type;

            public int getAqi() {
                return aqi;
            }

            public double getTemp() {
                return temp;
            }

            public int getType() {
                return type;
            }

            public void setAqi(int aqi) {
                this.aqi = aqi;
            }

            public void setTemp(double temp) {
                this.temp = temp;
            }

            public void setType(int type) {
                this.type = type;
            }
        }
    }
}
