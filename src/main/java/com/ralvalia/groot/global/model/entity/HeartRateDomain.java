/*
 * Heart-rate summary (total, amount, max, min, resting rate) plus a list of offset/value samples,
 * built from JSON or passed between Android components as a Parcelable. Parcelling first delegates
 * to HealthDataDomain, so its fields come first in the parcel. This class's fields follow in a
 * fixed order, which readFromParcel and the Parcel constructor must read back identically. Item
 * samples are parcelled as a typed list through their own CREATOR.
 */
package com.ralvalia.groot.global.model.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class HeartRateDomain extends HealthDataDomain {
    private int total;
    private int amount;
    private int max;
    private int min;

    /**
     * Gson reads either resting_rate or restingRate from input; resting_rate is the name it writes
     * on output.
     */
    @SerializedName(value = "resting_rate", alternate = {"restingRate"})
    private int restingRate;
    private List<Item> items;

    public int getAmount() {
        return amount;
    }

    /**
     * A null items field yields a fresh, unstored empty list, so edits to it are lost; use
     * setItems to keep samples.
     */
    public List<Item> getItems() {
        return items == null ? new ArrayList<>() : items;
    }

    public int getMax() {
        return max;
    }

    public int getMin() {
        return min;
    }

    public int getRestingRate() {
        return restingRate;
    }

    public int getTotal() {
        return total;
    }

    /**
     * Re-fills an existing instance. After the superclass state, the reads must mirror
     * writeToParcel exactly (total, amount, max, min, restingRate, items), or every later value is
     * read from the wrong position.
     */
    @Override
    public void readFromParcel(Parcel in) {
        super.readFromParcel(in);
        total = in.readInt();
        amount = in.readInt();
        max = in.readInt();
        min = in.readInt();
        restingRate = in.readInt();
        items = in.createTypedArrayList(Item.CREATOR);
    }

    public void setAmount(int amount) {
        this.amount = amount;
    }

    public void setItems(List<Item> items) {
        this.items = items;
    }

    public void setMax(int max) {
        this.max = max;
    }

    public void setMin(int min) {
        this.min = min;
    }

    public void setRestingRate(int restingRate) {
        this.restingRate = restingRate;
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
        dest.writeInt(restingRate);
        // writeTypedList writes a -1 length marker for a null list, and createTypedArrayList turns
        // that back into null, so a null items field comes back as null after the round trip.
        dest.writeTypedList(items);
    }

    public HeartRateDomain() {
    }

    /**
     * Uses the same read sequence as readFromParcel; the two must be changed together.
     */
    public HeartRateDomain(Parcel in) {
        super(in);
        total = in.readInt();
        amount = in.readInt();
        max = in.readInt();
        min = in.readInt();
        restingRate = in.readInt();
        items = in.createTypedArrayList(Item.CREATOR);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<HeartRateDomain> CREATOR = new Creator<HeartRateDomain>() {
        @Override
        public HeartRateDomain createFromParcel(Parcel source) {
            return new HeartRateDomain(source);
        }

        @Override
        public HeartRateDomain[] newArray(int size) {
            return new HeartRateDomain[size];
        }
    };

    /**
     * One heart-rate sample: an offset, the measured value and whether it was taken at rest.
     */
    public static class Item implements Parcelable {

        public Item() {

        }

        /**
         * 偏差
         */
        private int offset;

        /**
         * 心率值
         */
        private int value;

        /**
         * Gson accepts either is_resting or isResting in input.
         */
        @SerializedName(value = "is_resting", alternate = {"isResting"})
        private boolean isResting;

        public Item(int offset, int value) {
            this.offset = offset;
            this.value = value;
        }

        public Item(int offset, int value, boolean isResting) {
            this.offset = offset;
            this.value = value;
            this.isResting = isResting;
        }

        public int getOffset() {
            return offset;
        }

        public int getValue() {
            return value;
        }

        public boolean isResting() {
            return isResting;
        }

        public void readFromParcel(Parcel in) {
            offset = in.readInt();
            value = in.readInt();
            isResting = in.readByte() != 0;
        }

        public void setOffset(int offset) {
            this.offset = offset;
        }

        public void setResting(boolean resting) {
            isResting = resting;
        }

        public void setValue(int value) {
            this.value = value;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(offset);
            dest.writeInt(value);
            // The boolean is stored as one byte, 1 for true and 0 for false; both readers treat
            // any nonzero byte as true.
            dest.writeByte((byte) (isResting ? 1 : 0));
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public Item(Parcel in) {
            offset = in.readInt();
            value = in.readInt();
            isResting = in.readByte() != 0;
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
}
