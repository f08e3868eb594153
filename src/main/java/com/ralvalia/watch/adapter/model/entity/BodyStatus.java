/*
 * Holds one recorded stretch of the wearer's state as plain mutable beans: a Type, a step count
 * for the day, and thirteen record slots. Each slot wraps a shared Common block of totals and
 * heart-rate samples, and most of the workout kinds also carry a list of their own per-sample
 * Point class. The Type enum turns the watch's numbers into constants through from(), which yields
 * null for any number outside its table. Nothing here parses, validates or links fields: type and
 * the record slots are set independently. Every bean starts with zero numbers, false flags, null
 * references and empty lists until a caller fills it.
 */
package com.ralvalia.watch.adapter.model.entity;

import java.util.ArrayList;
import java.util.List;

/**
 * One stretch of the wearer's state the watch recorded, with the detail of its type.
 */
public class BodyStatus {
    /**
     * The kinds of stretch, numbered as the watch numbers them.
     */
    public enum Type {
        /**
         * The numbers run from 1 to 14 with no gaps or repeats, so from() maps each of them to
         * exactly one constant. A new constant needs an unused number, because from() returns the
         * first declared match.
         */
        REST(1),
        LITE_ACTIVITY(2),
        STEP(3),
        BRISK_WALK(4),
        SLEEP_LITE(5),
        RUN(6),
        OUTDOOR_RIDE(7),
        INDOOR_RIDE(8),
        INDOOR_RUN(9),
        INDOOR_WALK(10),
        OUTDOOR_WALK(11),
        INDOOR_SWIM(12),
        YOGA(13),
        FREE_TRAINING(14);

        /**
         * getNumber() returns this value. Unlike ordinal(), which starts at 0, it is 1 for REST
         * and keeps its value if the constants are reordered.
         */
        private final int number;

        /**
         * Enum constructors are implicitly private, so the only numbers that exist are the
         * fourteen given to the constants above.
         */
        Type(int number) {
            this.number = number;
        }

        public int getNumber() {
            return number;
        }

        /**
         * The type of a number, or null for one this app doesn't know.
         */
        public static Type from(int number) {
            // Linear scan over values(), which builds a fresh array on each call; with fourteen
            // constants the cost is small. For example, from(7) compares REST through RUN and
            // returns OUTDOOR_RIDE on the seventh comparison.
            for (Type type : values()) {
                if (type.number == number) {
                    return type;
                }
            }
            // Reached for any number without a constant, such as 0, 15 or a negative value.
            // Callers must check for null before switching on the result or calling getNumber().
            return null;
        }
    }

    /**
     * Null until setType is called, and setType(Type.from(n)) leaves it null when n has no
     * constant.
     */
    private Type type;
    /**
     * Kept on the outer object beside the per-stretch records. It is an int defaulting to 0, so an
     * unset value can't be told apart from a real zero.
     */
    private int todayStep;
    /**
     * One slot per record kind. All start null and are filled independently, so more than one may
     * be set at once and none has to agree with type; readers should null-check the slot they
     * pick.
     */
    private RestStatusRecord restStatusRecord;
    private LiteActivityStatusRecord liteActivityStatusRecord;
    private StepStatusRecord stepStatusRecord;
    private BriskWalkStatusRecord briskWalkStatusRecord;
    private SleepLiteStatusRecord sleepLiteStatusRecord;
    private RunStatusRecord runStatusRecord;
    private OutdoorBikeStatusRecord outdoorBikeStatusRecord;
    private IndoorBikeStatusRecord indoorBikeStatusRecord;
    private IndoorRunStatusRecord indoorRunStatusRecord;
    private OutdoorWalkStatusRecord outdoorWalkStatusRecord;
    private IndoorSwimmingStatusRecord indoorSwimmingStatusRecord;
    private YogaStatusRecord yogaStatusRecord;
    private FreeTrainingStatusRecord freeTrainingStatusRecord;

    public Type getType() {
        return type;
    }

    /**
     * Stores the constant only. It does not clear or fill any record slot, so changing the type
     * after a record was set leaves that record in place.
     */
    public void setType(Type type) {
        this.type = type;
    }

    public int getTodayStep() {
        return todayStep;
    }

    public void setTodayStep(int todayStep) {
        this.todayStep = todayStep;
    }

    /**
     * Each record getter returns the stored reference, not a copy, so edits to the returned record
     * show up in this BodyStatus. It returns null when the matching setter was never called.
     */
    public RestStatusRecord getRestStatusRecord() {
        return restStatusRecord;
    }

    /**
     * Each record setter keeps the caller's object by reference and accepts null, which empties
     * the slot again.
     */
    public void setRestStatusRecord(RestStatusRecord restStatusRecord) {
        this.restStatusRecord = restStatusRecord;
    }

    public LiteActivityStatusRecord getLiteActivityStatusRecord() {
        return liteActivityStatusRecord;
    }

    public void setLiteActivityStatusRecord(LiteActivityStatusRecord liteActivityStatusRecord) {
        this.liteActivityStatusRecord = liteActivityStatusRecord;
    }

    public StepStatusRecord getStepStatusRecord() {
        return stepStatusRecord;
    }

    public void setStepStatusRecord(StepStatusRecord stepStatusRecord) {
        this.stepStatusRecord = stepStatusRecord;
    }

    public BriskWalkStatusRecord getBriskWalkStatusRecord() {
        return briskWalkStatusRecord;
    }

    public void setBriskWalkStatusRecord(BriskWalkStatusRecord briskWalkStatusRecord) {
        this.briskWalkStatusRecord = briskWalkStatusRecord;
    }

    public SleepLiteStatusRecord getSleepLiteStatusRecord() {
        return sleepLiteStatusRecord;
    }

    public void setSleepLiteStatusRecord(SleepLiteStatusRecord sleepLiteStatusRecord) {
        this.sleepLiteStatusRecord = sleepLiteStatusRecord;
    }

    public RunStatusRecord getRunStatusRecord() {
        return runStatusRecord;
    }

    public void setRunStatusRecord(RunStatusRecord runStatusRecord) {
        this.runStatusRecord = runStatusRecord;
    }

    /**
     * The outdoor bike slot holds a different class from the run and outdoor walk slots even
     * though their points share one field list. A record of one kind therefore can't be placed in
     * another kind's slot.
     */
    public OutdoorBikeStatusRecord getOutdoorBikeStatusRecord() {
        return outdoorBikeStatusRecord;
    }

    public void setOutdoorBikeStatusRecord(OutdoorBikeStatusRecord outdoorBikeStatusRecord) {
        this.outdoorBikeStatusRecord = outdoorBikeStatusRecord;
    }

    public IndoorBikeStatusRecord getIndoorBikeStatusRecord() {
        return indoorBikeStatusRecord;
    }

    public void setIndoorBikeStatusRecord(IndoorBikeStatusRecord indoorBikeStatusRecord) {
        this.indoorBikeStatusRecord = indoorBikeStatusRecord;
    }

    public IndoorRunStatusRecord getIndoorRunStatusRecord() {
        return indoorRunStatusRecord;
    }

    public void setIndoorRunStatusRecord(IndoorRunStatusRecord indoorRunStatusRecord) {
        this.indoorRunStatusRecord = indoorRunStatusRecord;
    }

    public OutdoorWalkStatusRecord getOutdoorWalkStatusRecord() {
        return outdoorWalkStatusRecord;
    }

    public void setOutdoorWalkStatusRecord(OutdoorWalkStatusRecord outdoorWalkStatusRecord) {
        this.outdoorWalkStatusRecord = outdoorWalkStatusRecord;
    }

    public IndoorSwimmingStatusRecord getIndoorSwimmingStatusRecord() {
        return indoorSwimmingStatusRecord;
    }

    public void setIndoorSwimmingStatusRecord(IndoorSwimmingStatusRecord indoorSwimmingStatusRecord) {
        this.indoorSwimmingStatusRecord = indoorSwimmingStatusRecord;
    }

    public YogaStatusRecord getYogaStatusRecord() {
        return yogaStatusRecord;
    }

    public void setYogaStatusRecord(YogaStatusRecord yogaStatusRecord) {
        this.yogaStatusRecord = yogaStatusRecord;
    }

    public FreeTrainingStatusRecord getFreeTrainingStatusRecord() {
        return freeTrainingStatusRecord;
    }

    public void setFreeTrainingStatusRecord(FreeTrainingStatusRecord freeTrainingStatusRecord) {
        this.freeTrainingStatusRecord = freeTrainingStatusRecord;
    }

    /**
     * Fields every record kind shares, reached through each record's common reference. All numbers
     * are ints defaulting to 0, and this class sets no units for them; no ordering between
     * startTime and endTime is enforced here.
     */
    public static class Common {
        private int startTime;
        private int endTime;
        /**
         * Starts as an empty mutable ArrayList, so samples can be appended through
         * getHeartRateRecords() without a null check, unless setHeartRateRecords(null) was called.
         */
        private List<HeartRateSpO2Record> heartRateRecords = new ArrayList<>();
        private int calorie;
        private int distance;
        private int longSit;
        /**
         * sessionId, total, sn, deviation and daylight are stored exactly as given; this class
         * attaches no meaning or range to them.
         */
        private int sessionId;
        private int total;
        private int sn;
        private int deviation;
        private int daylight;

        public int getStartTime() {
            return startTime;
        }

        public void setStartTime(int startTime) {
            this.startTime = startTime;
        }

        public int getEndTime() {
            return endTime;
        }

        public void setEndTime(int endTime) {
            this.endTime = endTime;
        }

        /**
         * Returns the live list, so adding to it changes this Common; callers that need a snapshot
         * must copy it.
         */
        public List<HeartRateSpO2Record> getHeartRateRecords() {
            return heartRateRecords;
        }

        /**
         * Keeps the given list itself, so later changes the caller makes to that list appear here.
         * Passing null replaces the default empty list.
         */
        public void setHeartRateRecords(List<HeartRateSpO2Record> heartRateRecords) {
            this.heartRateRecords = heartRateRecords;
        }

        public int getCalorie() {
            return calorie;
        }

        public void setCalorie(int calorie) {
            this.calorie = calorie;
        }

        public int getDistance() {
            return distance;
        }

        public void setDistance(int distance) {
            this.distance = distance;
        }

        public int getLongSit() {
            return longSit;
        }

        public void setLongSit(int longSit) {
            this.longSit = longSit;
        }

        public int getSessionId() {
            return sessionId;
        }

        public void setSessionId(int sessionId) {
            this.sessionId = sessionId;
        }

        public int getTotal() {
            return total;
        }

        public void setTotal(int total) {
            this.total = total;
        }

        public int getSn() {
            return sn;
        }

        public void setSn(int sn) {
            this.sn = sn;
        }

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

        /**
         * One sample in which a single int, rate, carries either a heart-rate or an SpO2 reading.
         * Readers must check measureType before interpreting rate.
         */
        public static class HeartRateSpO2Record {
            private int rate;
            private int time;
            /**
             * Null until set, in which case the kind of the sample is unknown.
             */
            private MeasureType measureType;
            /**
             * Defaults to false, so a sample never marked reads as not resting.
             */
            private boolean resting;

            /**
             * The four constants pair a measure with a mode. Unlike Type, they carry no number, so
             * there is no lookup from a raw value in this class.
             */
            public enum MeasureType {
                MANUAL_HEART_RATE,
                AUTO_HEART_RATE,
                MANUAL_SpO2,
                AUTO_SpO2
            }

            public int getRate() {
                return rate;
            }

            public void setRate(int rate) {
                this.rate = rate;
            }

            public int getTime() {
                return time;
            }

            public void setTime(int time) {
                this.time = time;
            }

            public MeasureType getMeasureType() {
                return measureType;
            }

            public void setMeasureType(MeasureType measureType) {
                this.measureType = measureType;
            }

            public boolean isResting() {
                return resting;
            }

            public void setResting(boolean resting) {
                this.resting = resting;
            }
        }
    }

    /**
     * A rest stretch: the shared Common block plus a step count. The lite activity, step and brisk
     * walk records have this same two-field shape but are separate classes, so one can't be
     * assigned to another's slot.
     */
    public static class RestStatusRecord {
        /**
         * Null until setCommon is called, although Common has a usable no-argument constructor.
         * This holds for every record below, so readers of getCommon() must check for null.
         */
        private Common common;
        private int step;

        public Common getCommon() {
            return common;
        }

        public void setCommon(Common common) {
            this.common = common;
        }

        public int getStep() {
            return step;
        }

        public void setStep(int step) {
            this.step = step;
        }
    }

    /**
     * The step count sits beside Common rather than inside it, because Common has no step field of
     * its own.
     */
    public static class LiteActivityStatusRecord {
        private Common common;
        private int step;

        public Common getCommon() {
            return common;
        }

        public void setCommon(Common common) {
            this.common = common;
        }

        public int getStep() {
            return step;
        }

        public void setStep(int step) {
            this.step = step;
        }
    }

    /**
     * This step is distinct from BodyStatus.todayStep, which lives on the outer object; nothing
     * here sums the records into it.
     */
    public static class StepStatusRecord {
        private Common common;
        private int step;

        public Common getCommon() {
            return common;
        }

        public void setCommon(Common common) {
            this.common = common;
        }

        public int getStep() {
            return step;
        }

        public void setStep(int step) {
            this.step = step;
        }
    }

    /**
     * Keeps only Common and step, with no Point list, unlike the run and walk records below.
     */
    public static class BriskWalkStatusRecord {
        private Common common;
        private int step;

        public Common getCommon() {
            return common;
        }

        public void setCommon(Common common) {
            this.common = common;
        }

        public int getStep() {
            return step;
        }

        public void setStep(int step) {
            this.step = step;
        }
    }

    /**
     * Carries version and type beside Common and step. Its type is a raw int, separate from
     * BodyStatus.Type and not converted through Type.from(), so the two may hold unrelated
     * numbers.
     */
    public static class SleepLiteStatusRecord {
        private Common common;
        /**
         * Stored as given with no range check, and 0 when never set.
         */
        private int version;
        private int type;
        private int step;

        public Common getCommon() {
            return common;
        }

        public void setCommon(Common common) {
            this.common = common;
        }

        public int getVersion() {
            return version;
        }

        public void setVersion(int version) {
            this.version = version;
        }

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }

        public int getStep() {
            return step;
        }

        public void setStep(int step) {
            this.step = step;
        }
    }

    /**
     * A run stretch: Common plus a list of per-sample Points. The list starts empty and is
     * returned live by getPoints().
     */
    public static class RunStatusRecord {
        private Common common;
        /**
         * Initialized to an empty ArrayList so points can be added straight through getPoints().
         * setPoints stores the caller's list itself, and passing null brings back the need for a
         * null check.
         */
        private List<Point> points = new ArrayList<>();

        public Common getCommon() {
            return common;
        }

        public void setCommon(Common common) {
            this.common = common;
        }

        public List<Point> getPoints() {
            return points;
        }

        public void setPoints(List<Point> points) {
            this.points = points;
        }

        /**
         * Each record kind has its own nested Point. This one and the Points of the outdoor bike
         * and outdoor walk records declare identical fields yet are unrelated types, so converting
         * between them means copying each field.
         */
        public static class Point {
            private int time;
            private int step;
            private int heartRate;
            private int calorie;
            private int distance;
            /**
             * gpsStatus and pauseStatus default to false, and the coordinates default to 0.0, when
             * never set.
             */
            private boolean gpsStatus;
            /**
             * Coordinates are held as doubles with no range check, so any value the caller sets is
             * kept.
             */
            private double longitude;
            private double latitude;
            private boolean pauseStatus;

            public int getTime() {
                return time;
            }

            public void setTime(int time) {
                this.time = time;
            }

            public int getStep() {
                return step;
            }

            public void setStep(int step) {
                this.step = step;
            }

            public int getHeartRate() {
                return heartRate;
            }

            public void setHeartRate(int heartRate) {
                this.heartRate = heartRate;
            }

            public int getCalorie() {
                return calorie;
            }

            public void setCalorie(int calorie) {
                this.calorie = calorie;
            }

            public int getDistance() {
                return distance;
            }

            public void setDistance(int distance) {
                this.distance = distance;
            }

            public boolean isGpsStatus() {
                return gpsStatus;
            }

            public void setGpsStatus(boolean gpsStatus) {
                this.gpsStatus = gpsStatus;
            }

            public double getLongitude() {
                return longitude;
            }

            public void setLongitude(double longitude) {
                this.longitude = longitude;
            }

            public double getLatitude() {
                return latitude;
            }

            public void setLatitude(double latitude) {
                this.latitude = latitude;
            }

            public boolean isPauseStatus() {
                return pauseStatus;
            }

            public void setPauseStatus(boolean pauseStatus) {
                this.pauseStatus = pauseStatus;
            }
        }
    }

    /**
     * Shaped like the run record: Common plus its own Point list, starting empty.
     */
    public static class OutdoorBikeStatusRecord {
        private Common common;
        private List<Point> points = new ArrayList<>();

        public Common getCommon() {
            return common;
        }

        public void setCommon(Common common) {
            this.common = common;
        }

        public List<Point> getPoints() {
            return points;
        }

        public void setPoints(List<Point> points) {
            this.points = points;
        }

        /**
         * Same fields as the run Point. A change to one of these Point classes doesn't carry over
         * to the others, so field lists meant to match must be edited in each.
         */
        public static class Point {
            private int time;
            private int step;
            private int heartRate;
            private int calorie;
            private int distance;
            private boolean gpsStatus;
            private double longitude;
            private double latitude;
            private boolean pauseStatus;

            public int getTime() {
                return time;
            }

            public void setTime(int time) {
                this.time = time;
            }

            public int getStep() {
                return step;
            }

            public void setStep(int step) {
                this.step = step;
            }

            public int getHeartRate() {
                return heartRate;
            }

            public void setHeartRate(int heartRate) {
                this.heartRate = heartRate;
            }

            public int getCalorie() {
                return calorie;
            }

            public void setCalorie(int calorie) {
                this.calorie = calorie;
            }

            public int getDistance() {
                return distance;
            }

            public void setDistance(int distance) {
                this.distance = distance;
            }

            public boolean isGpsStatus() {
                return gpsStatus;
            }

            public void setGpsStatus(boolean gpsStatus) {
                this.gpsStatus = gpsStatus;
            }

            public double getLongitude() {
                return longitude;
            }

            public void setLongitude(double longitude) {
                this.longitude = longitude;
            }

            public double getLatitude() {
                return latitude;
            }

            public void setLatitude(double latitude) {
                this.latitude = latitude;
            }

            public boolean isPauseStatus() {
                return pauseStatus;
            }

            public void setPauseStatus(boolean pauseStatus) {
                this.pauseStatus = pauseStatus;
            }
        }
    }

    /**
     * Same layout as the run and outdoor bike records, with its own Point type and an empty
     * starting list.
     */
    public static class OutdoorWalkStatusRecord {
        private Common common;
        private List<Point> points = new ArrayList<>();

        public Common getCommon() {
            return common;
        }

        public void setCommon(Common common) {
            this.common = common;
        }

        public List<Point> getPoints() {
            return points;
        }

        public void setPoints(List<Point> points) {
            this.points = points;
        }

        public static class Point {
            private int time;
            private int step;
            private int heartRate;
            private int calorie;
            private int distance;
            private boolean gpsStatus;
            private double longitude;
            private double latitude;
            private boolean pauseStatus;

            public int getTime() {
                return time;
            }

            public void setTime(int time) {
                this.time = time;
            }

            public int getStep() {
                return step;
            }

            public void setStep(int step) {
                this.step = step;
            }

            public int getHeartRate() {
                return heartRate;
            }

            public void setHeartRate(int heartRate) {
                this.heartRate = heartRate;
            }

            public int getCalorie() {
                return calorie;
            }

            public void setCalorie(int calorie) {
                this.calorie = calorie;
            }

            public int getDistance() {
                return distance;
            }

            public void setDistance(int distance) {
                this.distance = distance;
            }

            public boolean isGpsStatus() {
                return gpsStatus;
            }

            public void setGpsStatus(boolean gpsStatus) {
                this.gpsStatus = gpsStatus;
            }

            public double getLongitude() {
                return longitude;
            }

            public void setLongitude(double longitude) {
                this.longitude = longitude;
            }

            public double getLatitude() {
                return latitude;
            }

            public void setLatitude(double latitude) {
                this.latitude = latitude;
            }

            public boolean isPauseStatus() {
                return pauseStatus;
            }

            public void setPauseStatus(boolean pauseStatus) {
                this.pauseStatus = pauseStatus;
            }
        }
    }

    /**
     * Its Point drops distance, GPS and coordinates, keeping time, step, heart rate, calorie and
     * the pause flag.
     */
    public static class IndoorBikeStatusRecord {
        private Common common;
        private List<Point> points = new ArrayList<>();

        public Common getCommon() {
            return common;
        }

        public void setCommon(Common common) {
            this.common = common;
        }

        public List<Point> getPoints() {
            return points;
        }

        public void setPoints(List<Point> points) {
            this.points = points;
        }

        public static class Point {
            private int time;
            private int step;
            private int heartRate;
            private int calorie;
            /**
             * Defaults to false, so a point whose pause flag was never set reads as not paused.
             */
            private boolean pauseStatus;

            public int getTime() {
                return time;
            }

            public void setTime(int time) {
                this.time = time;
            }

            public int getStep() {
                return step;
            }

            public void setStep(int step) {
                this.step = step;
            }

            public int getHeartRate() {
                return heartRate;
            }

            public void setHeartRate(int heartRate) {
                this.heartRate = heartRate;
            }

            public int getCalorie() {
                return calorie;
            }

            public void setCalorie(int calorie) {
                this.calorie = calorie;
            }

            public boolean isPauseStatus() {
                return pauseStatus;
            }

            public void setPauseStatus(boolean pauseStatus) {
                this.pauseStatus = pauseStatus;
            }
        }
    }

    /**
     * Its Point has no GPS or coordinates but adds stepFreq beside distance.
     */
    public static class IndoorRunStatusRecord {
        private Common common;
        private List<Point> points = new ArrayList<>();

        public Common getCommon() {
            return common;
        }

        public void setCommon(Common common) {
            this.common = common;
        }

        public List<Point> getPoints() {
            return points;
        }

        public void setPoints(List<Point> points) {
            this.points = points;
        }

        public static class Point {
            private int time;
            private int step;
            private int heartRate;
            private int calorie;
            private int distance;
            /**
             * A plain int stored as given, 0 when unset. It is not derived here from step and
             * time.
             */
            private int stepFreq;
            private boolean pauseStatus;

            public int getTime() {
                return time;
            }

            public void setTime(int time) {
                this.time = time;
            }

            public int getStep() {
                return step;
            }

            public void setStep(int step) {
                this.step = step;
            }

            public int getHeartRate() {
                return heartRate;
            }

            public void setHeartRate(int heartRate) {
                this.heartRate = heartRate;
            }

            public int getCalorie() {
                return calorie;
            }

            public void setCalorie(int calorie) {
                this.calorie = calorie;
            }

            public int getDistance() {
                return distance;
            }

            public void setDistance(int distance) {
                this.distance = distance;
            }

            public int getStepFreq() {
                return stepFreq;
            }

            public void setStepFreq(int stepFreq) {
                this.stepFreq = stepFreq;
            }

            public boolean isPauseStatus() {
                return pauseStatus;
            }

            public void setPauseStatus(boolean pauseStatus) {
                this.pauseStatus = pauseStatus;
            }
        }
    }

    /**
     * Its Point keeps step and distance and adds strokesCnt, swolf and swimmingPosture, all plain
     * ints defaulting to 0.
     */
    public static class IndoorSwimmingStatusRecord {
        private Common common;
        private List<Point> points = new ArrayList<>();

        public Common getCommon() {
            return common;
        }

        public void setCommon(Common common) {
            this.common = common;
        }

        public List<Point> getPoints() {
            return points;
        }

        public void setPoints(List<Point> points) {
            this.points = points;
        }

        public static class Point {
            private int time;
            private int step;
            private int heartRate;
            private int calorie;
            private int distance;
            private int strokesCnt;
            private int swolf;
            /**
             * A raw int with no enum or lookup here, so this class gives its values no meaning; it
             * reads 0 when never set.
             */
            private int swimmingPosture;
            private boolean pauseStatus;

            public int getTime() {
                return time;
            }

            public void setTime(int time) {
                this.time = time;
            }

            public int getStep() {
                return step;
            }

            public void setStep(int step) {
                this.step = step;
            }

            public int getHeartRate() {
                return heartRate;
            }

            public void setHeartRate(int heartRate) {
                this.heartRate = heartRate;
            }

            public int getCalorie() {
                return calorie;
            }

            public void setCalorie(int calorie) {
                this.calorie = calorie;
            }

            public int getDistance() {
                return distance;
            }

            public void setDistance(int distance) {
                this.distance = distance;
            }

            public int getStrokesCnt() {
                return strokesCnt;
            }

            public void setStrokesCnt(int strokesCnt) {
                this.strokesCnt = strokesCnt;
            }

            public int getSwolf() {
                return swolf;
            }

            public void setSwolf(int swolf) {
                this.swolf = swolf;
            }

            public int getSwimmingPosture() {
                return swimmingPosture;
            }

            public void setSwimmingPosture(int swimmingPosture) {
                this.swimmingPosture = swimmingPosture;
            }

            public boolean isPauseStatus() {
                return pauseStatus;
            }

            public void setPauseStatus(boolean pauseStatus) {
                this.pauseStatus = pauseStatus;
            }
        }
    }

    /**
     * Its Point has the same five fields as the indoor bike and free training Points but remains a
     * separate type.
     */
    public static class YogaStatusRecord {
        private Common common;
        private List<Point> points = new ArrayList<>();

        public Common getCommon() {
            return common;
        }

        public void setCommon(Common common) {
            this.common = common;
        }

        public List<Point> getPoints() {
            return points;
        }

        public void setPoints(List<Point> points) {
            this.points = points;
        }

        public static class Point {
            private int time;
            private int step;
            private int heartRate;
            private int calorie;
            private boolean pauseStatus;

            public int getTime() {
                return time;
            }

            public void setTime(int time) {
                this.time = time;
            }

            public int getStep() {
                return step;
            }

            public void setStep(int step) {
                this.step = step;
            }

            public int getHeartRate() {
                return heartRate;
            }

            public void setHeartRate(int heartRate) {
                this.heartRate = heartRate;
            }

            public int getCalorie() {
                return calorie;
            }

            public void setCalorie(int calorie) {
                this.calorie = calorie;
            }

            public boolean isPauseStatus() {
                return pauseStatus;
            }

            public void setPauseStatus(boolean pauseStatus) {
                this.pauseStatus = pauseStatus;
            }
        }
    }

    /**
     * Like yoga, it carries time, step, heart rate, calorie and the pause flag in each point, next
     * to the shared Common block.
     */
    public static class FreeTrainingStatusRecord {
        private Common common;
        private List<Point> points = new ArrayList<>();

        public Common getCommon() {
            return common;
        }

        public void setCommon(Common common) {
            this.common = common;
        }

        public List<Point> getPoints() {
            return points;
        }

        public void setPoints(List<Point> points) {
            this.points = points;
        }

        /**
         * This Point is declared again here rather than shared, so code handling yoga and free
         * training points needs a branch or a copy for each type.
         */
        public static class Point {
            private int time;
            private int step;
            private int heartRate;
            private int calorie;
            private boolean pauseStatus;

            public int getTime() {
                return time;
            }

            public void setTime(int time) {
                this.time = time;
            }

            public int getStep() {
                return step;
            }

            public void setStep(int step) {
                this.step = step;
            }

            public int getHeartRate() {
                return heartRate;
            }

            public void setHeartRate(int heartRate) {
                this.heartRate = heartRate;
            }

            public int getCalorie() {
                return calorie;
            }

            public void setCalorie(int calorie) {
                this.calorie = calorie;
            }

            public boolean isPauseStatus() {
                return pauseStatus;
            }

            public void setPauseStatus(boolean pauseStatus) {
                this.pauseStatus = pauseStatus;
            }
        }
    }
}
