/*
 * Step data record built on HealthDataDomain, holding a total plus a list of offset/value items.
 * writeToParcel writes the superclass state, then total, then items. Both readFromParcel and the
 * Parcel constructor must read in that same order after the superclass part. Items use a fixed
 * two-int layout.
 */
package com.ralvalia.groot.global.model.entity;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class StepDomain extends HealthDataDomain {

    private int total;
    private List<Item> items;

    /**
     * The null fallback returns a new empty list that is not stored, so adding to it leaves this
     * record unchanged; use setItems to attach a list.
     */
    public List<Item> getItems() {
        return items == null ? new ArrayList<>() : items;
    }

    public int getTotal() {
        return total;
    }

    /**
     * Refills an existing instance, reading the superclass part first, then total, then items,
     * exactly as the Parcel constructor does.
     */
    @Override
    public void readFromParcel(Parcel parcel) {
        super.readFromParcel(parcel);
        total = parcel.readInt();
        // A null items list written by writeTypedList reads back as null here, though getItems
        // hides that from callers.
        items = parcel.createTypedArrayList(Item.CREATOR);
    }

    public void setItems(List<Item> items) {
        this.items = items;
    }

    public void setTotal(int total) {
        this.total = total;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        super.writeToParcel(parcel, i);
        parcel.writeInt(total);
        parcel.writeTypedList(items);
    }

    public static final Parcelable.Creator<StepDomain> CREATOR = new Parcelable.Creator<StepDomain>() {

        @Override
        public StepDomain createFromParcel(Parcel parcel) {
            return new StepDomain(parcel);
        }

        @Override
        public StepDomain[] newArray(int i) {
            return new StepDomain[i];
        }
    };

    /**
     * Must stay in step with readFromParcel and writeToParcel; reading items before total would
     * misread both values.
     */
    public StepDomain(Parcel parcel) {
        super(parcel);
        total = parcel.readInt();
        items = parcel.createTypedArrayList(Item.CREATOR);
    }

    public StepDomain() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Written and read as offset then value, two ints each, which StepDomain's writeTypedList and
     * createTypedArrayList calls rely on.
     */
    public static class Item implements Parcelable {

        private int offset;
        private int value;

        public Item(int offset, int value) {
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

        public Item() {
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
