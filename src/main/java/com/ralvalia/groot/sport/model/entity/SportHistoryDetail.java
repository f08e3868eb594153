/*
 * Wraps one sport history record in a Run, which extends SportRecordDomain and adds swimming,
 * heart-rate and track fields whose JSON keys are set through Gson annotations. Many Run getters
 * ignore their own deserialized fields and return values from the inherited record instead, so
 * callers read the inherited data. Heart-rate zones and the route track are derived from inherited
 * sections and locations on first access, then cached in fields. Main-style and per-segment style
 * codes from 0 to 5 are turned into R.string ids by the same switch, written out in both getters.
 */
package com.ralvalia.groot.sport.model.entity;

import com.google.gson.annotations.SerializedName;
import com.ralvalia.groot.global.model.entity.SportLocation;
import com.ralvalia.groot.global.model.entity.SportRecordDomain;
import com.ralvalia.groot.sport.ui.R;

import java.util.ArrayList;
import java.util.List;

public class SportHistoryDetail {
    /**
     * The only instance state; null until setRun assigns it, and getRun returns it as is.
     */
    private Run detail;

    /**
     * Numeric style codes matched in getMainStyle and SwimStyleItem.getStyleCode; a value outside
     * 0 to 5 matches no case.
     */
    private static final int STYLE_UNKNOWN = 0;
    private static final int STYLE_BUTTERFLY = 1;
    private static final int STYLE_BACK = 2;
    private static final int STYLE_FREE = 3;
    private static final int STYLE_FROG = 4;
    private static final int STYLE_MIX = 5;

    public Run getRun() {
        return detail;
    }

    public void setRun(Run detail) {
        this.detail = detail;
    }

    public static class Run extends SportRecordDomain {
        @SerializedName("number_of_strokes")
        private int numberOfStrokes;
        @SerializedName("avg_swolf")
        private int swolf;
        @SerializedName("total_distance")
        private int totalDistance;
        @SerializedName("total_calorie")
        private int totalCalorie;
        @SerializedName("total_time")
        private int totalTime;
        @SerializedName("total_pace")
        private int totalPace;

        private float speed;
        @SerializedName("total_heart_rate")
        private int totalHeartRate;

        private String type;

        @SerializedName("heart_rate_max")
        private int heartRateMax;
        /**
         * Reads the inherited maximum heart rate, and the heart_rate_max field above is not
         * consulted; the minimum getter below works the same way.
         */
        public int getHeartRateMax() {
            return getMaxHeartRate();
        }

        @SerializedName("heart_rate_min")
        private int heartRateMin;
        public int getHeartRateMin() {
            return getMinHeartRate();
        }

        private HeartRateRange heartRateRange;
        public HeartRateRange getHeartRateRange() {
            // Built only once, and only when the inherited sections array has exactly six entries.
            // Index 0 is skipped and entries 1 to 5 become warm-up, hiit, aerobic, anaerobic and
            // maximum, so sections {s0,s1,s2,s3,s4,s5} give warmUp = s1 and maximum = s5. With a
            // missing array or any other length the method returns null, and once built the cached
            // range no longer follows later changes to the sections.
            if (heartRateRange == null && getHeartRateSections() != null && getHeartRateSections().length == 6) {
                heartRateRange = new HeartRateRange();
                heartRateRange.setWarmUp(getHeartRateSections()[1]);
                heartRateRange.setHiit(getHeartRateSections()[2]);
                heartRateRange.setAerobic(getHeartRateSections()[3]);
                heartRateRange.setAnaerobic(getHeartRateSections()[4]);
                heartRateRange.setMaximum(getHeartRateSections()[5]);
            }
            return heartRateRange;
        }


        /**
         * Five heart-rate zone values, filled from the inherited sections by getHeartRateRange;
         * warm_up is the JSON key for warmUp, and the other keys match the field names.
         */
        public static class HeartRateRange {
            @SerializedName("warm_up")
            private int warmUp;
            private int hiit;
            private int aerobic;
            private int anaerobic;
            private int maximum;

            public int getAerobic() {
                return aerobic;
            }

            public int getAnaerobic() {
                return anaerobic;
            }
            public int getHiit() {
                return hiit;
            }
            public int getMaximum() {
                return maximum;
            }
            public int getWarmUp() {
                return warmUp;
            }
            public void setAerobic(int aerobic) {
                this.aerobic = aerobic;
            }
            public void setAnaerobic(int anaerobic) {
                this.anaerobic = anaerobic;
            }
            public void setHiit(int hiit) {
                this.hiit = hiit;
            }
            public void setMaximum(int maximum) {
                this.maximum = maximum;
            }
            public void setWarmUp(int warmUp) {
                this.warmUp = warmUp;
            }
        }

        private int laps;
        public int getLaps() {
            return laps;
        }
        public void setLaps(int laps) {
            this.laps = laps;
        }

        @SerializedName("pool_length")
        private int poolLength;
        public int getPoolLength() {
            return poolLength;
        }
        public void setPoolLength(int poolLength) {
            this.poolLength = poolLength;
        }

        @SerializedName("main_style")
        private int mainStyle;
        /**
         * Returns a string resource id, not the stored code: codes 0 to 5 each select an R.string
         * id and cache it in styleStringId. For any other code no case matches and the last cached
         * id is returned, which is 0 if no valid code was seen before.
         */
        public int getMainStyle() {
            switch (mainStyle) {
                case STYLE_UNKNOWN:
                    styleStringId = R.string.K;
                    break;
                case STYLE_BUTTERFLY:
                    styleStringId = R.string.G;
                    break;
                case STYLE_BACK:
                    styleStringId = R.string.F;
                    break;
                case STYLE_FREE:
                    styleStringId = R.string.H;
                    break;
                case STYLE_FROG:
                    styleStringId = R.string.I;
                    break;
                case STYLE_MIX:
                    styleStringId = R.string.J;
                    break;
            }
            return styleStringId;
        }
        public void setMainStyle(int mainStyle) {
            this.mainStyle = mainStyle;
        }

        /**
         * One point of the route, built by getTrack from an inherited SportLocation; the JSON keys
         * long and lat map to longitude and latitude.
         */
        public static class Track {
            @SerializedName("long")
            private double longitude;
            @SerializedName("lat")
            private double latitude;
            private float speed;
            private long time;
            private float bear;  // 转向角度
            private boolean pause;

            public float getBear() {
                return bear;
            }

            public double getLatitude() {
                return latitude;
            }

            public double getLongitude() {
                return longitude;
            }

            public float getSpeed() {
                return speed;
            }

            public long getTime() {
                return time;
            }

            public boolean isPause() {
                return pause;
            }

            public void setBear(float bear) {
                this.bear = bear;
            }

            public void setLatitude(double latitude) {
                this.latitude = latitude;
            }

            public void setLongitude(double longitude) {
                this.longitude = longitude;
            }

            public void setPause(boolean pause) {
                this.pause = pause;
            }

            public void setSpeed(float speed) {
                this.speed = speed;
            }

            public void setTime(long time) {
                this.time = time;
            }
        }

        private List<Track> track;
        public List<Track> getTrack() {
            // Converted on the first call and cached, so later changes to the inherited locations
            // are not reflected unless setTrack replaces the list, and setTrack(null) makes the
            // next call rebuild it. A null locations list yields a cached empty list, never null;
            // lon becomes longitude and the other fields are copied one to one.
            if (track == null) {
                track = new ArrayList<>();
                List<SportLocation> locations = getLocations();
                if (locations != null) {
                    for (SportLocation location : locations) {
                        Track t = new Track();
                        t.setLatitude(location.getLat());
                        t.setLongitude(location.getLon());
                        t.setPause(location.isPause());
                        t.setTime(location.getTime());
                        t.setSpeed(location.getSpeed());
                        t.setBear(location.getBear());
                        track.add(t);
                    }
                }
            }
            return track;
        }
        public void setTrack(List<Track> track) {
            this.track = track;
        }

        private double area;

        private int daylight;


        /**
         * One per-style segment of a swim, read from the JSON style array.
         */
        public static class SwimStyleItem {
            @SerializedName("number_of_strokes")
            private int numberOfStrokes;
            @SerializedName("style_code")
            private int styleCode;
            private int swolf;
            private int pace;
            private int distance;
            private int duration;
            private int styleId; // 根据styleCode计算

            public int getDistance() {
                return distance;
            }

            public int getDuration() {
                return duration;
            }

            public int getNumberOfStrokes() {
                return numberOfStrokes;
            }

            public int getPace() {
                return pace;
            }

            public int getStyleCode() {
                // Like getMainStyle, returns an R.string id rather than the raw code and caches it
                // in styleId; an unmatched code returns the previous id, 0 at first.
                switch (styleCode) {
                    case STYLE_UNKNOWN:
                        styleId = R.string.K;
                        break;
                    case STYLE_BUTTERFLY:
                        styleId = R.string.G;
                        break;
                    case STYLE_BACK:
                        styleId = R.string.F;
                        break;
                    case STYLE_FREE:
                        styleId = R.string.H;
                        break;
                    case STYLE_FROG:
                        styleId = R.string.I;
                        break;
                    case STYLE_MIX:
                        styleId = R.string.J;
                        break;
                }
                return styleId;
            }

            public int getSwolf() {
                return swolf;
            }

            public void setDistance(int distance) {
                this.distance = distance;
            }

            public void setDuration(int duration) {
                this.duration = duration;
            }

            public void setNumberOfStrokes(int numberOfStrokes) {
                this.numberOfStrokes = numberOfStrokes;
            }

            public void setPace(int pace) {
                this.pace = pace;
            }

            public void setStyleCode(int styleCode) {
                this.styleCode = styleCode;
            }

            public void setSwolf(int swolf) {
                this.swolf = swolf;
            }
        }

        @SerializedName("style")
        private List<SwimStyleItem> swimStyleList;

        public List<SwimStyleItem> getSwimStyleList() {
            // When no list was set, a new empty list is returned on every call, so items added to
            // it are not kept.
            return swimStyleList == null ? new ArrayList<>() : swimStyleList;
        }

        /**
         * Delegates to the inherited average speed; the speed field is not read.
         */
        public float getSpeed() {
            return getAvgSpeed();
        }

        private int styleStringId; // 根据mainStyle计算

        public void setNumberOfStrokes(int numberOfStrokes) {
            this.numberOfStrokes = numberOfStrokes;
        }

        public int getNumberOfStrokes() {
            return numberOfStrokes;
        }

        public int getSwolf() {
            return swolf;
        }

        public void setSwolf(int swolf) {
            this.swolf = swolf;
        }

        public int getTotalCalorie() {
            // Integer division of the inherited calorie value by 1000 drops the remainder: 2500
            // gives 2 and 999 gives 0.
            return getCalorie() / 1000;
        }

        /**
         * This and the next three totals delegate to inherited getters for distance, average heart
         * rate, average pace and duration, not to their own fields.
         */
        public int getTotalDistance() {
            return getDistance();
        }

        public int getTotalHeartRate() {
            return getAvgHeartRate();
        }

        public int getTotalPace() {
            return getAvgPace();
        }

        public int getTotalTime() {
            return getDuration();
        }

        public void setSwimStyleList(List<SwimStyleItem> swimStyleList) {
            this.swimStyleList = swimStyleList;
        }


        /**
         * Returns the inherited training type name instead of the type field.
         */
        public String getType() {
           return getTrainingTypeName();
        }

    }


}
