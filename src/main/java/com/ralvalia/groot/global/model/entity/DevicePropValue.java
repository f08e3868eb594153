/*
 * Carries one snapshot of device readings and moves it between Android components as a Parcelable.
 * The readings are steps, calories, distance, power and sport duration, their targets, the last
 * heart rate and blood oxygen samples, and an update time. The parcel format is positional:
 * writeToParcel emits the fields in a fixed order. The Parcel constructor, used by CREATOR, and
 * readFromParcel, which refills an existing object, both consume the fields in that same order.
 * The two nested Parcelable classes follow the same pattern and are embedded through
 * writeParcelable and readParcelable, so each nested object is preceded by its class name in the
 * stream.
 */
package com.ralvalia.groot.global.model.entity;

import android.os.Parcel;
import android.os.Parcelable;

public class DevicePropValue implements Parcelable {
    /**
     * Used by the Android framework to rebuild instances, and it goes through the Parcel
     * constructor rather than readFromParcel.
     */
    public static final Parcelable.Creator<DevicePropValue> CREATOR = new Parcelable.Creator<DevicePropValue>() {
        @Override
        public DevicePropValue createFromParcel(Parcel source) {
            return new DevicePropValue(source);
        }

        @Override
        public DevicePropValue[] newArray(int size) {
            return new DevicePropValue[size];
        }
    };
    private int calories;
    private int distance;
    /**
     * May be null. writeParcelable then writes a null marker, and readParcelable returns null for
     * it, so the null survives a round trip.
     */
    private HealthHeartRate lastHeartRate;
    private HealthBloodOxygen lastBloodOxygen;
    private int power;
    private boolean miPcEnabled;
    private int step;
    private int targetStep;
    private int targetCalorie;
    private int targetDistance;
    private int sportDuration = 0;
    private int targetSportDuration = 0;
    /**
     * Declared last but written first in the parcel, before step; the order of declaration has no
     * effect on the stream.
     */
    private long updateTime;

    public DevicePropValue() {
    }

    public int getCalories() {
        return calories;
    }

    public int getDistance() {
        return distance;
    }

    public HealthBloodOxygen getLastBloodOxygen() {
        return lastBloodOxygen;
    }

    public HealthHeartRate getLastHeartRate() {
        return lastHeartRate;
    }

    public int getPower() {
        return power;
    }

    public int getSportDuration() {
        return sportDuration;
    }

    public int getStep() {
        return step;
    }

    public int getTargetCalorie() {
        return targetCalorie;
    }

    public int getTargetDistance() {
        return targetDistance;
    }

    public int getTargetSportDuration() {
        return targetSportDuration;
    }

    public int getTargetStep() {
        return targetStep;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public boolean isMiPcEnabled() {
        return miPcEnabled;
    }

    public void setCalories(int calories) {
        this.calories = calories;
    }

    public void setDistance(int distance) {
        this.distance = distance;
    }

    public void setLastBloodOxygen(HealthBloodOxygen lastBloodOxygen) {
        this.lastBloodOxygen = lastBloodOxygen;
    }

    public void setLastHeartRate(HealthHeartRate lastHeartRate) {
        this.lastHeartRate = lastHeartRate;
    }

    public void setMiPcEnabled(boolean miPcEnabled) {
        this.miPcEnabled = miPcEnabled;
    }

    /**
     * Returns this so the call can be chained, unlike the other setters of this class, which
     * return void.
     */
    public DevicePropValue setPower(int power) {
        this.power = power;
        return this;
    }

    public void setSportDuration(int sportDuration) {
        this.sportDuration = sportDuration;
    }

    public void setStep(int step) {
        this.step = step;
    }

    public void setTargetCalorie(int targetCalorie) {
        this.targetCalorie = targetCalorie;
    }

    public void setTargetDistance(int targetDistance) {
        this.targetDistance = targetDistance;
    }

    public void setTargetSportDuration(int targetSportDuration) {
        this.targetSportDuration = targetSportDuration;
    }

    public void setTargetStep(int targetStep) {
        this.targetStep = targetStep;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    @Override
    public int describeContents() {
        // Returns 0 because no field holds a file descriptor; every field is a primitive or a
        // Parcelable built only from primitives.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order is the parcel layout: updateTime, step, calories, distance, heart rate, blood
        // oxygen, power, the enabled flag, the three targets, sportDuration, then
        // targetSportDuration. A field added or moved here must be changed the same way in both
        // readers, or every later field is read from the wrong position.
        dest.writeLong(this.updateTime);
        dest.writeInt(this.step);
        dest.writeInt(this.calories);
        dest.writeInt(this.distance);
        // The same flags are passed down to the nested objects' writeToParcel.
        dest.writeParcelable(this.lastHeartRate, flags);
        dest.writeParcelable(this.lastBloodOxygen, flags);
        dest.writeInt(this.power);
        // The flag is stored as a byte, 1 for true and 0 for false, and the readers treat any
        // nonzero byte as true.
        dest.writeByte(this.miPcEnabled ? (byte) 1 : (byte) 0);
        dest.writeInt(this.targetStep);
        dest.writeInt(this.targetCalorie);
        dest.writeInt(this.targetDistance);
        dest.writeInt(this.sportDuration);
        dest.writeInt(this.targetSportDuration);
    }

    /**
     * Refills this existing object from a parcel positioned at the start of a DevicePropValue and
     * overwrites every field. It repeats the constructor's steps, so both must stay in step with
     * writeToParcel.
     */
    public void readFromParcel(Parcel source) {
        this.updateTime = source.readLong();
        this.step = source.readInt();
        this.calories = source.readInt();
        this.distance = source.readInt();
        // Each nested type's class loader is passed so the framework can load the class named in
        // the stream.
        this.lastHeartRate = source.readParcelable(HealthHeartRate.class.getClassLoader());
        this.lastBloodOxygen = source.readParcelable(HealthBloodOxygen.class.getClassLoader());
        this.power = source.readInt();
        this.miPcEnabled = source.readByte() != 0;
        this.targetStep = source.readInt();
        this.targetCalorie = source.readInt();
        this.targetDistance = source.readInt();
        this.sportDuration = source.readInt();
        this.targetSportDuration = source.readInt();

    }

    /**
     * Parcel constructor behind CREATOR, reading the same sequence as readFromParcel.
     */
    public DevicePropValue(Parcel in) {
        this.updateTime = in.readLong();
        this.step = in.readInt();
        this.calories = in.readInt();
        this.distance = in.readInt();
        this.lastHeartRate = in.readParcelable(HealthHeartRate.class.getClassLoader());
        this.lastBloodOxygen = in.readParcelable(HealthBloodOxygen.class.getClassLoader());
        this.power = in.readInt();
        this.miPcEnabled = in.readByte() != 0;
        this.targetStep = in.readInt();
        this.targetCalorie = in.readInt();
        this.targetDistance = in.readInt();
        this.sportDuration = in.readInt();
        this.targetSportDuration = in.readInt();

    }

    /**
     * Blood oxygen sample parcelled as value, time, max, min in that order, with time written as a
     * long. Its Parcel constructor and readFromParcel must follow writeToParcel exactly.
     */
    public static class HealthBloodOxygen implements Parcelable {
        public static final Parcelable.Creator<HealthBloodOxygen> CREATOR = new Parcelable.Creator<HealthBloodOxygen>() {
            @Override
            public HealthBloodOxygen createFromParcel(Parcel source) {
                return new HealthBloodOxygen(source);
            }

            @Override
            public HealthBloodOxygen[] newArray(int size) {
                return new HealthBloodOxygen[size];
            }
        };
        private int value;
        private long time;
        private int max;
        private int min;


        public HealthBloodOxygen() {
        }

        public int getMax() {
            return max;
        }

        public int getMin() {
            return min;
        }

        public long getTime() {
            return time;
        }

        public int getValue() {
            return value;
        }

        public void setMax(int max) {
            this.max = max;
        }

        public void setMin(int min) {
            this.min = min;
        }

        public void setTime(long time) {
            this.time = time;
        }

        public void setValue(int value) {
            this.value = value;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(this.value);
            dest.writeLong(this.time);
            dest.writeInt(this.max);
            dest.writeInt(this.min);
        }

        /**
         * Refills an existing sample in the same order that writeToParcel uses.
         */
        public void readFromParcel(Parcel source) {
            this.value = source.readInt();
            this.time = source.readLong();
            this.max = source.readInt();
            this.min = source.readInt();

        }

        public HealthBloodOxygen(Parcel in) {
            this.value = in.readInt();
            this.time = in.readLong();
            this.max = in.readInt();
            this.min = in.readInt();

        }

    }

    /**
     * Heart rate sample parcelled as lastHeartRate, time, max, min in that order, the same layout
     * as HealthBloodOxygen.
     */
    public static class HealthHeartRate implements Parcelable {
        public static final Parcelable.Creator<HealthHeartRate> CREATOR = new Parcelable.Creator<HealthHeartRate>() {
            @Override
            public HealthHeartRate createFromParcel(Parcel source) {
                return new HealthHeartRate(source);
            }

            @Override
            public HealthHeartRate[] newArray(int size) {
                return new HealthHeartRate[size];
            }
        };
        private int lastHeartRate;
        private long time;
        private int max;
        private int min;


        public HealthHeartRate() {
        }

        public int getLastHeartRate() {
            return lastHeartRate;
        }

        public int getMax() {
            return max;
        }

        public int getMin() {
            return min;
        }

        public long getTime() {
            return time;
        }

        /**
         * setLastHeartRate and setTime return this so a sample can be built in one chained
         * expression; setMax and setMin return void and cannot be chained.
         */
        public HealthHeartRate setLastHeartRate(int lastHeartRate) {
            this.lastHeartRate = lastHeartRate;
            return this;
        }

        public void setMax(int max) {
            this.max = max;
        }

        public void setMin(int min) {
            this.min = min;
        }

        public HealthHeartRate setTime(long time) {
            this.time = time;
            return this;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(this.lastHeartRate);
            dest.writeLong(this.time);
            dest.writeInt(this.max);
            dest.writeInt(this.min);
        }

        public void readFromParcel(Parcel source) {
            this.lastHeartRate = source.readInt();
            this.time = source.readLong();
            this.max = source.readInt();
            this.min = source.readInt();

        }

        /**
         * Reads the four fields in write order and is the constructor CREATOR calls.
         */
        public HealthHeartRate(Parcel in) {
            this.lastHeartRate = in.readInt();
            this.time = in.readLong();
            this.max = in.readInt();
            this.min = in.readInt();

        }

    }
}
