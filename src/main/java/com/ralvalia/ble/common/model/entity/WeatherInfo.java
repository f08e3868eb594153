/*
 * A tree of mutable beans: WeatherInfo holds a city name and one WeatherDetail. WeatherDetail
 * holds two ints and two series, SectionWeather and DailyWeather, and each series carries its own
 * city name and item list. Senders fill the lists in place through the getters or replace them
 * through the setters. Nothing in the tree converts units, checks ranges or keeps the three city
 * names in step.
 */
package com.ralvalia.ble.common.model.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * The weather the phone sends the watch for one city: hourly items and daily items.
 */
public class WeatherInfo {
    /**
     * The top-level name, null until set. This differs from the two nested cityName fields, which
     * are initialised so they are not null.
     */
    private String cityName;
    /**
     * Null until set, so code that reads getWeatherDetail on a fresh object gets null and must
     * check for it before reaching either series.
     */
    private WeatherDetail weatherDetail;

    public String getCityName() {
        return cityName;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public WeatherDetail getWeatherDetail() {
        return weatherDetail;
    }

    public void setWeatherDetail(WeatherDetail weatherDetail) {
        this.weatherDetail = weatherDetail;
    }

    /**
     * Both series references are null until set, so a detail can carry only one of them.
     */
    public static class WeatherDetail {
        /**
         * Stored as given. Nothing in the tree uses it to adjust other values.
         */
        private int deviation;
        private int daylight;
        private SectionWeather sectionWeather;
        private DailyWeather dailyWeather;

        public int getDeviation() {
            return deviation;
        }

        public void setDeviation(int deviation) {
            this.deviation = deviation;
        }

        public int getDaylight() {
            return daylight;
        }

        public void setDaylight(int daylight) {
            this.daylight = daylight;
        }

        public SectionWeather getSectionWeather() {
            return sectionWeather;
        }

        public void setSectionWeather(SectionWeather sectionWeather) {
            this.sectionWeather = sectionWeather;
        }

        public DailyWeather getDailyWeather() {
            return dailyWeather;
        }

        public void setDailyWeather(DailyWeather dailyWeather) {
            this.dailyWeather = dailyWeather;
        }

        /**
         * A series made of an interval, a start time and an ordered list of SectionItem. Nothing
         * here fixes the interval's unit or checks that the list matches it.
         */
        public static class SectionWeather {
            private int interval;
            /**
             * Held as an int, unlike the long sunrise and sunset times of each item, so the two
             * kinds of time value have different widths.
             */
            private int startTime;
            /**
             * Initialised so getCityName returns a non-null string on a fresh object. setCityName
             * can still store null.
             */
            private String cityName = "";
            /**
             * Starts as an empty list. getItems returns this same list, so anything added through
             * it is kept; setItems swaps the reference without copying and can leave it null.
             */
            private List<SectionItem> items = new ArrayList<>();

            public int getInterval() {
                return interval;
            }

            public void setInterval(int interval) {
                this.interval = interval;
            }

            public int getStartTime() {
                return startTime;
            }

            public void setStartTime(int startTime) {
                this.startTime = startTime;
            }

            public String getCityName() {
                return cityName;
            }

            public void setCityName(String cityName) {
                this.cityName = cityName;
            }

            public List<SectionItem> getItems() {
                return items;
            }

            public void setItems(List<SectionItem> items) {
                this.items = items;
            }

            /**
             * Has no timestamp of its own besides sunrise and sunset, so only its index in items
             * tells it apart from its neighbours.
             */
            public static class SectionItem {
                /**
                 * Every reading is an int, so any fractional value must be rounded before it is
                 * set.
                 */
                private int temperature;
                private int humidity;
                private int uv;
                private int windSpeed;
                private long sunriseTime;
                private long sunsetTime;
                /**
                 * An int code; this class maps no meaning to its values and checks none.
                 */
                private int type;

                public int getTemperature() {
                    return temperature;
                }

                public void setTemperature(int temperature) {
                    this.temperature = temperature;
                }

                public int getHumidity() {
                    return humidity;
                }

                public void setHumidity(int humidity) {
                    this.humidity = humidity;
                }

                public int getUv() {
                    return uv;
                }

                public void setUv(int uv) {
                    this.uv = uv;
                }

                public int getWindSpeed() {
                    return windSpeed;
                }

                public void setWindSpeed(int windSpeed) {
                    this.windSpeed = windSpeed;
                }

                public long getSunriseTime() {
                    return sunriseTime;
                }

                public void setSunriseTime(long sunriseTime) {
                    this.sunriseTime = sunriseTime;
                }

                public long getSunsetTime() {
                    return sunsetTime;
                }

                public void setSunsetTime(long sunsetTime) {
                    this.sunsetTime = sunsetTime;
                }

                public int getType() {
                    return type;
                }

                public void setType(int type) {
                    this.type = type;
                }
            }
        }

        /**
         * The daily series: a first date as an int, its own city name and an ordered list of
         * DailyItem, each with its own int date.
         */
        public static class DailyWeather {
            /**
             * Stored apart from the items' dates. Nothing checks that the first item's date equals
             * it.
             */
            private int firstDateTime;
            private String cityName = "";
            /**
             * Empty at first. The getter returns the live list, and the setter replaces it by
             * reference.
             */
            private List<DailyItem> items = new ArrayList<>();

            public int getFirstDateTime() {
                return firstDateTime;
            }

            public void setFirstDateTime(int firstDateTime) {
                this.firstDateTime = firstDateTime;
            }

            public String getCityName() {
                return cityName;
            }

            public void setCityName(String cityName) {
                this.cityName = cityName;
            }

            public List<DailyItem> getItems() {
                return items;
            }

            public void setItems(List<DailyItem> items) {
                this.items = items;
            }

            public static class DailyItem {
                private int date;
                private int type;
                /**
                 * Nothing keeps max at or above min, so a pair such as max 12 and min 18 is stored
                 * as given.
                 */
                private int maxTemperature;
                private int minTemperature;
                private int aqi;

                public int getDate() {
                    return date;
                }

                public void setDate(int date) {
                    this.date = date;
                }

                public int getType() {
                    return type;
                }

                public void setType(int type) {
                    this.type = type;
                }

                public int getMaxTemperature() {
                    return maxTemperature;
                }

                public void setMaxTemperature(int maxTemperature) {
                    this.maxTemperature = maxTemperature;
                }

                public int getMinTemperature() {
                    return minTemperature;
                }

                public void setMinTemperature(int minTemperature) {
                    this.minTemperature = minTemperature;
                }

                public int getAqi() {
                    return aqi;
                }

                public void setAqi(int aqi) {
                    this.aqi = aqi;
                }
            }
        }
    }
}
