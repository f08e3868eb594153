/*
 * Energy data that extends HealthDataDomain with increase, decrease, max and min ints and a list
 * of Level ranges, each a float ratio with an int from and to. The parcel layout is the base class
 * part, then increase, decrease, max and min, then the list. writeToParcel, readFromParcel and the
 * Parcel constructor must all keep that order. A separate Item class holds an int offset and an
 * int value and has no parcel support.
 */
package com.ralvalia.groot.global.model.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class EnergyDomain extends HealthDataDomain {

    private int increase;
    private int decrease;
    private int max;
    private int min;
    private List<Level> levels;

    public EnergyDomain() {
    }

    public int getDecrease() {
        return decrease;
    }

    public int getIncrease() {
        return increase;
    }

    public List<Level> getLevels() {
        // Returns a new empty list when none is set and does not store it, so changes to it are
        // lost; call setLevels instead.
        return null == levels ? new ArrayList<>() : levels;
    }

    public int getMax() {
        return max;
    }

    public int getMin() {
        return min;
    }

    public void setDecrease(int decrease) {
        this.decrease = decrease;
    }

    public void setIncrease(int increase) {
        this.increase = increase;
    }

    public void setLevels(List<Level> levels) {
        this.levels = levels;
    }

    public void setMax(int max) {
        this.max = max;
    }

    public void setMin(int min) {
        this.min = min;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void readFromParcel(Parcel source) {
        // The base class reads first because writeToParcel wrote its part first; reversing either
        // side would shift every later field.
        super.readFromParcel(source);
        this.increase = source.readInt();
        this.decrease = source.readInt();
        this.max = source.readInt();
        this.min = source.readInt();
        // Replaces any existing levels with the entries read from the parcel. A list that was
        // written as null reads back as an empty list.
        this.levels = new ArrayList<>();
        source.readList(this.levels, Level.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(this.increase);
        dest.writeInt(this.decrease);
        dest.writeInt(this.max);
        dest.writeInt(this.min);
        // Each Level is written with its class name through its Parcelable support, and readList
        // resolves that name with Level's class loader.
        dest.writeList(this.levels);
    }

    public EnergyDomain(Parcel in) {
        super(in);
        this.increase = in.readInt();
        this.decrease = in.readInt();
        this.max = in.readInt();
        this.min = in.readInt();
        this.levels = new ArrayList<>();
        in.readList(this.levels, Level.class.getClassLoader());
    }

    public static final Parcelable.Creator<EnergyDomain> CREATOR = new Parcelable.Creator<EnergyDomain>() {
        @Override
        public EnergyDomain createFromParcel(Parcel source) {
            return new EnergyDomain(source);
        }

        @Override
        public EnergyDomain[] newArray(int size) {
            return new EnergyDomain[size];
        }
    };

    /**
     * Range entry parcelled as ratio, from, to. The float comes first, so a reader that starts
     * with an int would misread all three.
     */
    public static class Level implements Parcelable {
        private float ratio;
        private int from;
        private int to;

        public Level() {
        }

        public int getFrom() {
            return from;
        }

        public float getRatio() {
            return ratio;
        }

        public int getTo() {
            return to;
        }

        public void setFrom(int from) {
            this.from = from;
        }

        public void setRatio(float ratio) {
            this.ratio = ratio;
        }

        public void setTo(int to) {
            this.to = to;
        }

        @Override
        public void writeToParcel(Parcel parcel, int flags) {
            parcel.writeFloat(ratio);
            parcel.writeInt(from);
            parcel.writeInt(to);
        }

        /**
         * Refills an existing Level in write order; the Parcel constructor does the same for
         * CREATOR.
         */
        public void readFromParcel(Parcel source) {
            this.ratio = source.readFloat();
            this.from = source.readInt();
            this.to = source.readInt();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public Level(Parcel source) {
            this.ratio = source.readFloat();
            this.from = source.readInt();
            this.to = source.readInt();
        }

        public static final Parcelable.Creator<Level> CREATOR = new Parcelable.Creator<Level>() {
            @Override
            public Level createFromParcel(Parcel source) {
                return new Level(source);
            }

            @Override
            public Level[] newArray(int size) {
                return new Level[size];
            }
        };
    }

    /**
     * Plain pair of an int offset and an int value with no Parcel support, unlike Level. The
     * fields of EnergyDomain do not refer to it.
     */
    public static class Item {
        private int offset;
        private int value;

        public Item() {
        }

        public int getOffset() {
            return offset;
        }

        public int getValue() {
            return value;
        }

        public void setOffset(int offset) {
            this.offset = offset;
        }

        public void setValue(int value) {
            this.value = value;
        }
    }
}
