/*
 * A Parcelable that carries a single Country. writeToParcel writes it with writeParcelable, and
 * both the Parcel constructor and readFromParcel read it back with Country's class loader, so
 * adding a field means writing and reading it in the same order in all three places. CREATOR is
 * what Android uses to rebuild instances and arrays from a Parcel.
 */
package com.ralvalia.groot.user.model.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.ralvalia.groot.user.model.entity.LoginByPasswordResult.Country;

public class UserExtend implements Parcelable {
    private Country country;

    public UserExtend(){}

    public Country getCountry() {
        return country;
    }

    public void readFromParcel(Parcel source) {
        // Replaces the current country with the next parcelable in the parcel, reading exactly
        // what the Parcel constructor reads.
        country = source.readParcelable(Country.class.getClassLoader());
    }

    public void setCountry(Country country) {
        this.country = country;
    }

    @Override
    public int describeContents() {
        // 0 means the parcelled contents hold no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeParcelable accepts null, so a UserExtend without a country reads back with country
        // null.
        dest.writeParcelable(country, flags);
    }

    public UserExtend(Parcel source) {
        country = source.readParcelable(Country.class.getClassLoader());
    }

    public static final Parcelable.Creator<UserExtend> CREATOR = new Parcelable.Creator<UserExtend>(){

        @Override
        public UserExtend createFromParcel(Parcel source) {
            return new UserExtend(source);
        }

        @Override
        public UserExtend[] newArray(int size) {
            return new UserExtend[size];
        }
    };
}
