/*
 * Holds one recorded workout, read from JSON by Gson and passed between Android components as a
 * Parcelable. The @SerializedName keys map the snake_case JSON fields onto the members. The four
 * nested offset/value types carry the per-sample series for pace, stamina, altitude and heart
 * rate. Parceling follows one fixed sequence: writeToParcel writes the superclass state first and
 * then every field in a set order. The Parcel constructor and readFromParcel must read back in
 * exactly that order, so a field added to one of the three methods must be added at the same
 * position in the other two.
 */
package com.ralvalia.groot.global.model.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class SportRecordDomain extends DataDomain {
    /**
     * With no annotation, the JSON key comes from Gson's naming policy, which by default is the
     * field name itself. That applies here to id and also to duration, calorie, distance, step,
     * effect, stamina, paces, staminas and altitudes.
     */
    private long id;
    @SerializedName("training_id")
    private int trainingId;
    @SerializedName("training_type_name")
    private String trainingTypeName;
    @SerializedName("training_type")
    private int trainingType;
    @SerializedName("start_time")
    private int startTime;
    @SerializedName("end_time")
    private int endTime;
    @SerializedName("locations")
    private List<SportLocation> locations;
    private int duration;

    private int calorie;
    private int distance;
    private int step;
    @SerializedName("step_frequency")
    private int stepFrequency;
    @SerializedName("step_strides")
    private int stepStrides;

    @SerializedName("max_heart_rate")
    private int maxHeartRate;
    @SerializedName("min_heart_rate")
    private int minHeartRate;
    @SerializedName("avg_heart_rate")
    private int avgHeartRate;
    @SerializedName("heart_rate_sections")
    private int[] heartRateSections;
    @SerializedName("heart_rates")
    private List<HeartRate> heartRates;
    /**
     * When reading JSON, Gson accepts either interval or heart_rate_interval for this field, while
     * serialization always writes interval.
     */
    @SerializedName(value = "interval", alternate = "heart_rate_interval")
    private int interval;

    /**
     * Like interval, avgSpeed here and avgPace below accept either the avg_ or the average_ key on
     * input and are written under the avg_ key.
     */
    @SerializedName(value = "avg_speed", alternate = "average_speed")
    private float avgSpeed;
    @SerializedName(value = "avg_pace", alternate = "average_pace")
    private int avgPace;
    /**
     * paceKm holds boxed Integers rather than a Parcelable type, so it is parceled with
     * writeList/readList instead of the typed-list calls used for paces and the other series.
     */
    @SerializedName("pace_km")
    private List<Integer> paceKm;
    /**
     * paces, staminas, altitudes and heartRates hold the nested offset/value types defined below.
     * Each is parceled as a typed list through that type's CREATOR.
     */
    private List<Pace> paces;

    @SerializedName("max_vo2")
    private int maxVO2;
    private float effect;
    private int stamina;
    private List<Stamina> staminas;
    @SerializedName("recovery_duration")
    private int recoveryDuration;
    @SerializedName("calorie_ratio")
    private int[] calorieRatio;

    /**
     * Gson builds this object through the public no-argument constructor, so these -1 initial
     * values for the three altitude totals remain when their keys are missing from the JSON. A -1
     * can therefore come from an absent key, while a 0 came from the data.
     */
    @SerializedName("altitude_up")
    private float altitudeUp = -1F;
    @SerializedName("altitude_down")
    private float altitudeDown = -1F;
    @SerializedName("altitude_highest")
    private float altitudeHighest = -1F;
    private List<Altitude> altitudes;

    /**
     * ltHeartRate likewise starts at -1 and keeps it when lt_heart_rate is absent, while ltPace
     * has no initializer and stays 0.
     */
    @SerializedName("lt_heart_rate")
    private int ltHeartRate = -1;
    @SerializedName("lt_pace")
    private int ltPace;

    /**
     * Gson creates instances through this constructor, which is why the field initializers above
     * take effect for parsed records. The Parcel constructor further down is the other way an
     * instance is built.
     */
    public SportRecordDomain() {
    }

    public float getAltitudeDown() {
        return altitudeDown;
    }

    public float getAltitudeHighest() {
        return altitudeHighest;
    }

    public float getAltitudeUp() {
        return altitudeUp;
    }

    public List<Altitude> getAltitudes() {
        return altitudes;
    }

    public int getAvgHeartRate() {
        return avgHeartRate;
    }

    public int getAvgPace() {
        return avgPace;
    }

    public float getAvgSpeed() {
        return avgSpeed;
    }

    public int getCalorie() {
        return calorie;
    }

    public int[] getCalorieRatio() {
        return calorieRatio;
    }

    public int getDistance() {
        return distance;
    }

    public int getDuration() {
        return duration;
    }

    public float getEffect() {
        return effect;
    }

    public int getEndTime() {
        return endTime;
    }

    public int[] getHeartRateSections() {
        return heartRateSections;
    }

    /**
     * Returns a new empty list when heartRates is null, so callers need no null check. That list
     * is not stored, so adding to it leaves the record unchanged until setHeartRates is called.
     */
    public List<HeartRate> getHeartRates() {
        return heartRates == null ? new ArrayList<>() : heartRates;
    }

    public long getId() {
        return id;
    }

    public int getInterval() {
        return interval;
    }

    /**
     * Unlike getHeartRates and getPaceKm, this getter and the ones for paces, staminas and
     * altitudes return null as is when the field is unset.
     */
    public List<SportLocation> getLocations() {
        return locations;
    }

    public int getLtHeartRate() {
        return ltHeartRate;
    }

    public int getLtPace() {
        return ltPace;
    }

    public int getMaxHeartRate() {
        return maxHeartRate;
    }

    public int getMaxVO2() {
        return maxVO2;
    }

    public int getMinHeartRate() {
        return minHeartRate;
    }

    /**
     * Same null fallback as getHeartRates: an unset paceKm yields a new, unstored empty list.
     */
    public List<Integer> getPaceKm() {
        return paceKm == null ? new ArrayList<>() : paceKm;
    }

    public List<Pace> getPaces() {
        return paces;
    }

    public int getRecoveryDuration() {
        return recoveryDuration;
    }

    public int getStamina() {
        return stamina;
    }

    public List<Stamina> getStaminas() {
        return staminas;
    }

    public int getStartTime() {
        return startTime;
    }

    public int getStep() {
        return step;
    }

    public int getStepFrequency() {
        return stepFrequency;
    }

    public int getStepStrides() {
        return stepStrides;
    }

    public int getTrainingId() {
        return trainingId;
    }

    public int getTrainingType() {
        return trainingType;
    }

    public String getTrainingTypeName() {
        return trainingTypeName;
    }


    /**
     * Refills an existing instance from a parcel positioned at the start of writeToParcel output,
     * calling super.readFromParcel first to match the superclass part written first. The Parcel
     * constructor repeats this sequence instead of calling this method, so both copies must be
     * edited together.
     */
    @Override
    public void readFromParcel(Parcel parcel) {
        super.readFromParcel(parcel);
        id = parcel.readLong();
        trainingId = parcel.readInt();
        trainingTypeName = parcel.readString();
        trainingType = parcel.readInt();
        startTime = parcel.readInt();
        endTime = parcel.readInt();
        // createTypedArrayList returns null when writeTypedList was given null, so a null
        // locations list comes back as null. The same holds for the other typed lists and for
        // heartRateSections and calorieRatio, which go through writeIntArray/createIntArray.
        locations = parcel.createTypedArrayList(SportLocation.CREATOR);
        duration = parcel.readInt();
        calorie = parcel.readInt();
        distance = parcel.readInt();
        step = parcel.readInt();
        stepFrequency = parcel.readInt();
        stepStrides = parcel.readInt();
        maxHeartRate = parcel.readInt();
        minHeartRate = parcel.readInt();
        avgHeartRate = parcel.readInt();
        heartRateSections = parcel.createIntArray();
        heartRates = parcel.createTypedArrayList(HeartRate.CREATOR);
        interval = parcel.readInt();
        avgSpeed = parcel.readFloat();
        avgPace = parcel.readInt();
        // readList fills the list it is given rather than returning one, so paceKm is first set to
        // a new empty list. A null paceKm passed to writeList therefore reads back as an empty
        // list, not null.
        paceKm = new ArrayList<>();
        parcel.readList(paceKm, Integer.class.getClassLoader());
        paces = parcel.createTypedArrayList(Pace.CREATOR);
        maxVO2 = parcel.readInt();
        effect = parcel.readFloat();
        stamina = parcel.readInt();
        staminas = parcel.createTypedArrayList(Stamina.CREATOR);
        recoveryDuration = parcel.readInt();
        calorieRatio = parcel.createIntArray();
        altitudeUp = parcel.readFloat();
        altitudeDown = parcel.readFloat();
        altitudeHighest = parcel.readFloat();
        altitudes = parcel.createTypedArrayList(Altitude.CREATOR);
        ltHeartRate = parcel.readInt();
        ltPace = parcel.readInt();
    }

    public void setAltitudeDown(float altitudeDown) {
        this.altitudeDown = altitudeDown;
    }

    public void setAltitudeHighest(float altitudeHighest) {
        this.altitudeHighest = altitudeHighest;
    }

    public void setAltitudeUp(float altitudeUp) {
        this.altitudeUp = altitudeUp;
    }

    public void setAltitudes(List<Altitude> altitudes) {
        this.altitudes = altitudes;
    }

    public void setAvgHeartRate(int avgHeartRate) {
        this.avgHeartRate = avgHeartRate;
    }

    public void setAvgPace(int avgPace) {
        this.avgPace = avgPace;
    }

    public void setAvgSpeed(float avgSpeed) {
        this.avgSpeed = avgSpeed;
    }

    public void setCalorie(int calorie) {
        this.calorie = calorie;
    }

    public void setCalorieRatio(int[] calorieRatio) {
        this.calorieRatio = calorieRatio;
    }

    public void setDistance(int distance) {
        this.distance = distance;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void setEffect(float effect) {
        this.effect = effect;
    }

    public void setEndTime(int endTime) {
        this.endTime = endTime;
    }

    public void setHeartRateSections(int[] heartRateSections) {
        this.heartRateSections = heartRateSections;
    }

    public void setHeartRates(List<HeartRate> heartRates) {
        this.heartRates = heartRates;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setInterval(int interval) {
        this.interval = interval;
    }

    public void setLocations(List<SportLocation> locations) {
        this.locations = locations;
    }

    public void setLtHeartRate(int ltHeartRate) {
        this.ltHeartRate = ltHeartRate;
    }

    public void setLtPace(int ltPace) {
        this.ltPace = ltPace;
    }

    public void setMaxHeartRate(int maxHeartRate) {
        this.maxHeartRate = maxHeartRate;
    }

    public void setMaxVO2(int maxVO2) {
        this.maxVO2 = maxVO2;
    }

    public void setMinHeartRate(int minHeartRate) {
        this.minHeartRate = minHeartRate;
    }

    public void setPaceKm(List<Integer> paceKm) {
        this.paceKm = paceKm;
    }

    public void setPaces(List<Pace> paces) {
        this.paces = paces;
    }

    public void setRecoveryDuration(int recoveryDuration) {
        this.recoveryDuration = recoveryDuration;
    }

    public void setStamina(int stamina) {
        this.stamina = stamina;
    }

    public void setStaminas(List<Stamina> staminas) {
        this.staminas = staminas;
    }

    public void setStartTime(int startTime) {
        this.startTime = startTime;
    }

    public void setStep(int step) {
        this.step = step;
    }

    public void setStepFrequency(int stepFrequency) {
        this.stepFrequency = stepFrequency;
    }

    public void setStepStrides(int stepStrides) {
        this.stepStrides = stepStrides;
    }

    public void setTrainingId(int trainingId) {
        this.trainingId = trainingId;
    }

    public void setTrainingType(int trainingType) {
        this.trainingType = trainingType;
    }

    public void setTrainingTypeName(String trainingTypeName) {
        this.trainingTypeName = trainingTypeName;
    }


    /**
     * Writes the superclass state and then each field in the order that readFromParcel and the
     * Parcel constructor read them. The flags argument i is only passed to the superclass.
     */
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        super.writeToParcel(parcel, i);
        parcel.writeLong(id);
        parcel.writeInt(trainingId);
        parcel.writeString(trainingTypeName);
        parcel.writeInt(trainingType);
        parcel.writeInt(startTime);
        parcel.writeInt(endTime);
        // writeTypedList writes the element count, or -1 for null, then each element through its
        // own writeToParcel. This is why each nested type below needs a matching CREATOR for the
        // read side.
        parcel.writeTypedList(locations);
        parcel.writeInt(duration);
        parcel.writeInt(calorie);
        parcel.writeInt(distance);
        parcel.writeInt(step);
        parcel.writeInt(stepFrequency);
        parcel.writeInt(stepStrides);
        parcel.writeInt(maxHeartRate);
        parcel.writeInt(minHeartRate);
        parcel.writeInt(avgHeartRate);
        parcel.writeIntArray(heartRateSections);
        parcel.writeTypedList(heartRates);
        parcel.writeInt(interval);
        parcel.writeFloat(avgSpeed);
        parcel.writeInt(avgPace);
        parcel.writeList(paceKm);
        parcel.writeTypedList(paces);
        parcel.writeInt(maxVO2);
        parcel.writeFloat(effect);
        parcel.writeInt(stamina);
        parcel.writeTypedList(staminas);
        parcel.writeInt(recoveryDuration);
        parcel.writeIntArray(calorieRatio);
        parcel.writeFloat(altitudeUp);
        parcel.writeFloat(altitudeDown);
        parcel.writeFloat(altitudeHighest);
        parcel.writeTypedList(altitudes);
        parcel.writeInt(ltHeartRate);
        parcel.writeInt(ltPace);
    }

    /**
     * Required by Parcelable so the framework can rebuild instances. createFromParcel goes through
     * the Parcel constructor, not readFromParcel.
     */
    public static final Parcelable.Creator<SportRecordDomain> CREATOR = new Parcelable.Creator<SportRecordDomain>() {

        @Override
        public SportRecordDomain createFromParcel(Parcel parcel) {
            return new SportRecordDomain(parcel);
        }

        @Override
        public SportRecordDomain[] newArray(int i) {
            return new SportRecordDomain[i];
        }
    };

    /**
     * Mirrors readFromParcel read for read. super(parcel) comes first because the superclass part
     * precedes these fields in the parcel, and reordering any line here shifts every later field
     * onto the wrong bytes.
     */
    public SportRecordDomain(Parcel parcel) {
        super(parcel);
        id = parcel.readLong();
        trainingId = parcel.readInt();
        trainingTypeName = parcel.readString();
        trainingType = parcel.readInt();
        startTime = parcel.readInt();
        endTime = parcel.readInt();
        locations = parcel.createTypedArrayList(SportLocation.CREATOR);
        duration = parcel.readInt();
        calorie = parcel.readInt();
        distance = parcel.readInt();
        step = parcel.readInt();
        stepFrequency = parcel.readInt();
        stepStrides = parcel.readInt();
        maxHeartRate = parcel.readInt();
        minHeartRate = parcel.readInt();
        avgHeartRate = parcel.readInt();
        heartRateSections = parcel.createIntArray();
        heartRates = parcel.createTypedArrayList(HeartRate.CREATOR);
        interval = parcel.readInt();
        avgSpeed = parcel.readFloat();
        avgPace = parcel.readInt();
        paceKm = new ArrayList<>();
        parcel.readList(paceKm, Integer.class.getClassLoader());
        paces = parcel.createTypedArrayList(Pace.CREATOR);
        maxVO2 = parcel.readInt();
        effect = parcel.readFloat();
        stamina = parcel.readInt();
        staminas = parcel.createTypedArrayList(Stamina.CREATOR);
        recoveryDuration = parcel.readInt();
        calorieRatio = parcel.createIntArray();
        altitudeUp = parcel.readFloat();
        altitudeDown = parcel.readFloat();
        altitudeHighest = parcel.readFloat();
        altitudes = parcel.createTypedArrayList(Altitude.CREATOR);
        ltHeartRate = parcel.readInt();
        ltPace = parcel.readInt();
    }

    /**
     * Returns 0 because no field holds a file descriptor.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * One pace sample, written and read as two ints, offset then value. The outer writeTypedList
     * and createTypedArrayList calls depend on this fixed two-int layout.
     */
    public static class Pace implements Parcelable {

        private int offset;
        private int value;

        public int getOffset() {
            return offset;
        }

        public int getValue() {
            return value;
        }

        /**
         * The Parcel constructor delegates here, so this method and writeToParcel are the only two
         * places whose field order must stay in step.
         */
        public void readFromParcel(Parcel parcel) {
            offset = parcel.readInt();
            value = parcel.readInt();
        }

        public void setOffset(int offset) {
            this.offset = offset;
        }

        public void setValue(int value) {
            this.value = value;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel parcel, int i) {
            parcel.writeInt(offset);
            parcel.writeInt(value);
        }

        public Pace() {
        }

        /**
         * Builds a sample straight from the parcel through readFromParcel, keeping the read order
         * in one place.
         */
        public Pace(Parcel parcel) {
            readFromParcel(parcel);
        }

        public static final Creator<Pace> CREATOR = new Creator<Pace>() {
            @Override
            public Pace createFromParcel(Parcel parcel) {
                return new Pace(parcel);
            }

            @Override
            public Pace[] newArray(int i) {
                return new Pace[i];
            }
        };
    }

    /**
     * Same two-int offset/value layout as Pace, used for the staminas series.
     */
    public static class Stamina implements Parcelable {

        private int offset;
        private int value;

        public int getOffset() {
            return offset;
        }

        public int getValue() {
            return value;
        }

        public void readFromParcel(Parcel parcel) {
            offset = parcel.readInt();
            value = parcel.readInt();
        }

        public void setOffset(int offset) {
            this.offset = offset;
        }

        public void setValue(int value) {
            this.value = value;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel parcel, int i) {
            parcel.writeInt(offset);
            parcel.writeInt(value);
        }

        public Stamina() {
        }

        public Stamina(Parcel parcel) {
            readFromParcel(parcel);
        }

        public static final Creator<Stamina> CREATOR = new Creator<Stamina>() {
            @Override
            public Stamina createFromParcel(Parcel parcel) {
                return new Stamina(parcel);
            }

            @Override
            public Stamina[] newArray(int i) {
                return new Stamina[i];
            }
        };
    }

    /**
     * 海拔数据
     */
    public static class Altitude implements Parcelable {

        /**
         * Unlike the other series types, value here is a float, so it is written with writeFloat
         * and read with readFloat. Using int calls on either side would misread the parcel.
         */
        private int offset;
        private float value;

        public int getOffset() {
            return offset;
        }

        public float getValue() {
            return value;
        }

        public void readFromParcel(Parcel parcel) {
            offset = parcel.readInt();
            value = parcel.readFloat();
        }

        public void setOffset(int offset) {
            this.offset = offset;
        }

        public void setValue(float value) {
            this.value = value;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel parcel, int i) {
            parcel.writeInt(offset);
            parcel.writeFloat(value);
        }

        public Altitude() {

        }

        public Altitude(Parcel parcel) {
            readFromParcel(parcel);
        }

        public static final Creator<Altitude> CREATOR = new Creator<Altitude>() {
            @Override
            public Altitude createFromParcel(Parcel parcel) {
                return new Altitude(parcel);
            }

            @Override
            public Altitude[] newArray(int i) {
                return new Altitude[i];
            }
        };

    }

    /**
     * A heart rate sample with the same two-int layout as Pace. Besides the no-argument and Parcel
     * constructors, it has an (offset, value) constructor for building samples directly in code.
     */
    public static class HeartRate implements Parcelable {
        private int offset;
        private int value;

        public HeartRate(int offset, int value) {
            this.offset = offset;
            this.value = value;
        }

        public int getOffset() {
            return offset;
        }

        public int getValue() {
            return value;
        }

        public void readFromParcel(Parcel parcel) {
            offset = parcel.readInt();
            value = parcel.readInt();
        }

        public void setOffset(int offset) {
            this.offset = offset;
        }

        public void setValue(int value) {
            this.value = value;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel parcel, int i) {
            parcel.writeInt(offset);
            parcel.writeInt(value);
        }

        public HeartRate() {

        }

        public HeartRate(Parcel parcel) {
            readFromParcel(parcel);
        }

        public static final Creator<HeartRate> CREATOR = new Creator<HeartRate>() {
            @Override
            public HeartRate createFromParcel(Parcel parcel) {
                return new HeartRate(parcel);
            }

            @Override
            public HeartRate[] newArray(int i) {
                return new HeartRate[i];
            }
        };
    }


}
