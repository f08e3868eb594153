/*
 * Stress-measurement summary (monitored durations, extremes and per-level time shares) that
 * extends DataDomain and is passed between Android components as a Parcelable. The outer object
 * parcels the superclass state first, then total, amount, max, min and the Level list, and both
 * readers must keep that order. Level and Item are separate Parcelable entries; of the two, only
 * Level is held in the outer object's fields.
 */
package com.ralvalia.groot.global.model.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * 压力数据
 */

public class PressureDomain extends DataDomain {

    /**
     * 	监测总时长
     */
    private int total;

    /**
     * 	监测时长
     */
    private int amount;

    /**
     * 	压力最大值
     */
    private int max;

    /**
     * 	压力最小值
     */
    private int min;

    /**
     * 	各等级压力时长占比
     */
    private List<Level> levels;


    public int getAmount() {
        return amount;
    }

    /**
     * A null levels field yields a fresh empty list that is not stored, so additions to it are
     * lost; use setLevels to keep levels.
     */
    public List<Level> getLevels() {
        return levels == null ? new ArrayList<>() : levels;
    }

    public int getMax() {
        return max;
    }

    public int getMin() {
        return min;
    }

    public int getTotal() {
        return total;
    }

    /**
     * Re-reads an existing instance in the order writeToParcel writes; any mismatch shifts every
     * value that follows.
     */
    @Override
    public void readFromParcel(Parcel in) {
        super.readFromParcel(in);
        total = in.readInt();
        amount = in.readInt();
        max = in.readInt();
        min = in.readInt();
        levels = in.createTypedArrayList(Level.CREATOR);
    }

    public void setAmount(int amount) {
        this.amount = amount;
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

    public void setTotal(int total) {
        this.total = total;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeInt(total);
        dest.writeInt(amount);
        dest.writeInt(max);
        dest.writeInt(min);
        // A null list is written as a -1 marker and comes back null from createTypedArrayList.
        dest.writeTypedList(levels);
    }

    public PressureDomain() {
    }

    /**
     * Uses the same sequence as readFromParcel; change both together.
     */
    public PressureDomain(Parcel in) {
        super(in);
        total = in.readInt();
        amount = in.readInt();
        max = in.readInt();
        min = in.readInt();
        levels = in.createTypedArrayList(Level.CREATOR);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android uses CREATOR to rebuild instances and arrays from a parcel; it delegates to the
     * Parcel constructor.
     */
    public static final Creator<PressureDomain> CREATOR = new Creator<PressureDomain>() {
        @Override
        public PressureDomain createFromParcel(Parcel source) {
            return new PressureDomain(source);
        }

        @Override
        public PressureDomain[] newArray(int size) {
            return new PressureDomain[size];
        }
    };


    /**
     * A single timed stress reading, parcelled as two ints: offset, then value.
     */
    public static class Item implements Parcelable {

        public Item() {

        }

        /**
         * 时间偏差
         */
        private int offset;

        /**
         * 压力值
         */
        private int value;

        public int getOffset() {
            return offset;
        }

        public int getValue() {
            return value;
        }

        public void readFromParcel(Parcel in) {
            offset = in.readInt();
            value = in.readInt();
        }

        public void setOffset(int offset) {
            this.offset = offset;
        }

        public void setValue(int value) {
            this.value = value;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(offset);
            dest.writeInt(value);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public Item(Parcel in) {
            offset = in.readInt();
            value = in.readInt();
        }

        public static final Creator<Item> CREATOR = new Creator<Item>() {
            @Override
            public Item createFromParcel(Parcel source) {
                return new Item(source);
            }

            @Override
            public Item[] newArray(int size) {
                return new Item[size];
            }
        };
    }


    /**
     * One interval bucket together with its share of the monitored time.
     */
    public static class Level implements Parcelable {

        public Level() {

        }

        /**
         * 压力值所在区间左边界
         */
        private int from;

        /**
         * 压力值所在区间右边界
         */
        private int to;

        /**
         * 该区间时长占总时长的比例
         */
        private float ratio;


        public int getFrom() {
            return from;
        }

        public float getRatio() {
            return ratio;
        }

        public int getTo() {
            return to;
        }

        /**
         * The parcel order here is ratio, from, to, which differs from the field declaration order
         * and must match writeToParcel. For example, a bucket from 0 to 29 with ratio 0.25 is
         * written as 0.25f, 0, 29 and read back in that sequence.
         */
        public void readFromParcel(Parcel in) {
            ratio = in.readFloat();
            from = in.readInt();
            to = in.readInt();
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
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeFloat(ratio);
            dest.writeInt(from);
            dest.writeInt(to);
        }

        /**
         * Uses the same ratio-first order as readFromParcel.
         */
        public Level(Parcel in) {
            ratio = in.readFloat();
            from = in.readInt();
            to = in.readInt();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * createTypedArrayList uses this CREATOR to rebuild each bucket in levels.
         */
        public static final Creator<Level> CREATOR = new Creator<Level>() {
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


}
