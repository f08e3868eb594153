/*
 * Distance data that extends HealthDataDomain with a float total and a list of Item entries, each
 * an int offset with a float value. The parcel code appends these fields after whatever the base
 * class writes, and both readers let the base class read its part first. The base part and the
 * subclass part must therefore stay in the same order on both sides.
 */
package com.ralvalia.groot.global.model.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class DistanceDomain extends HealthDataDomain {

    private float total;
    private List<Item> items;

    public DistanceDomain() {
    }

    public List<Item> getItems() {
        // A null list yields a new empty list that is not stored, so adding to it does not change
        // this object; use setItems instead.
        return null == items ? new ArrayList<>() : items;
    }

    public float getTotal() {
        return total;
    }

    public void setItems(List<Item> items) {
        this.items = items;
    }

    public void setTotal(float total) {
        this.total = total;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void readFromParcel(Parcel source) {
        super.readFromParcel(source);
        this.total = source.readFloat();
        // Creates a new list for readList to fill, replacing any earlier items. The Item class
        // loader lets the framework rebuild each entry from the class name written with it.
        this.items = new ArrayList<>();
        source.readList(this.items, Item.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeFloat(this.total);
        // writeList writes each Item through its Parcelable support. A null list goes out with a
        // negative count and reads back as an empty list.
        dest.writeList(this.items);
    }

    public DistanceDomain(Parcel in) {
        super(in);
        this.total = in.readFloat();
        this.items = new ArrayList<>();
        in.readList(this.items, Item.class.getClassLoader());
    }

    public static final Parcelable.Creator<DistanceDomain> CREATOR = new Parcelable.Creator<DistanceDomain>() {
        @Override
        public DistanceDomain createFromParcel(Parcel source) {
            return new DistanceDomain(source);
        }

        @Override
        public DistanceDomain[] newArray(int size) {
            return new DistanceDomain[size];
        }
    };

    /**
     * Writes offset before value, an int followed by a float.
     */
    public static class Item implements Parcelable {
        private int offset;
        private float value;

        public Item() {
        }

        public int getOffset() {
            return offset;
        }

        public float getValue() {
            return value;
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

        public void readFromParcel(Parcel source) {
            this.offset = source.readInt();
            this.value = source.readFloat();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(this.offset);
            dest.writeFloat(this.value);
        }

        public Item(Parcel in) {
            this.offset = in.readInt();
            this.value = in.readFloat();
        }

        public static final Parcelable.Creator<Item> CREATOR = new Parcelable.Creator<Item>() {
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
