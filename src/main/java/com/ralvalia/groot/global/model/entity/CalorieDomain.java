/*
 * Carries calorie data: a total and a list of Item entries, each pairing an offset with a value,
 * on top of the fields inherited from HealthDataDomain. It travels between components as a
 * Parcelable. The superclass fields are written first, then total, then items, and both
 * readFromParcel and the Parcel constructor read them back in that order.
 */
package com.ralvalia.groot.global.model.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class CalorieDomain extends HealthDataDomain {

    private int total;
    /**
     * Null until set or unparceled. getItems hides this by returning a new empty list on each
     * call, and that list is not stored.
     */
    private List<Item> items;

    public CalorieDomain() {}

    public List<Item> getItems() {
        return items == null ? new ArrayList<>() : items;
    }

    public int getTotal() {
        return total;
    }

    public void setItems(List<Item> items) {
        this.items = items;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    @Override
    public void readFromParcel(Parcel parcel) {
        // The superclass part must be read first because writeToParcel writes it first; reading
        // total before it would consume a superclass value.
        super.readFromParcel(parcel);
        total = parcel.readInt();
        // A fresh list makes items non-null after reading, even if null was written.
        items = new ArrayList<>();
        parcel.readList(items, Item.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        super.writeToParcel(parcel, i);
        parcel.writeInt(total);
        parcel.writeList(items);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Reads total and items itself after super(parcel) rather than calling readFromParcel. Any
     * change to the field order must be made here, in readFromParcel and in writeToParcel
     * together.
     */
    public CalorieDomain(Parcel parcel) {
        super(parcel);
        total = parcel.readInt();
        items = new ArrayList<>();
        parcel.readList(items, Item.class.getClassLoader());
    }

    public static final Parcelable.Creator<CalorieDomain> CREATOR = new Parcelable.Creator<CalorieDomain>() {
        @Override
        public CalorieDomain createFromParcel(Parcel parcel) {
            return new CalorieDomain(parcel);
        }

        @Override
        public CalorieDomain[] newArray(int i) {
            return new CalorieDomain[i];
        }
    };

    /**
     * One calorie sample: offset and value are plain ints with no unit or range checks, written
     * and read in the order offset, value.
     */
    public static class Item implements Parcelable {
        private int offset;
        private int value;

        public Item() {}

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

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel parcel, int i) {
            parcel.writeInt(offset);
            parcel.writeInt(value);
        }

        public void readFromParcel(Parcel parcel) {
            offset = parcel.readInt();
            value = parcel.readInt();
        }

        public Item(Parcel parcel) {
            readFromParcel(parcel);
        }

        public static final Creator<Item> CREATOR = new Creator<Item>() {
            @Override
            public Item createFromParcel(Parcel parcel) {
                return new Item(parcel);
            }

            @Override
            public Item[] newArray(int i) {
                return new Item[i];
            }
        };
    }
}
