/*
 * Mutable latitude and longitude pair that can be passed through a Parcel; distanceTo hands the
 * work to MapUtils.calculateDistance.
 */
package com.ralvalia.mutimap.map.comm

import android.os.Parcel
import android.os.Parcelable
import com.ralvalia.mutimap.utils.MapUtils

class LatLng (var latitude:Double, var longitude:Double) :Parcelable{
    /**
     * 计算两个经纬度距离之间的距离
     */
    fun distanceTo(nextLatLng: LatLng): Float {
        return MapUtils.calculateDistance(this, nextLatLng)
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeDouble(latitude)
        parcel.writeDouble(longitude)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<LatLng> {
        override fun createFromParcel(parcel: Parcel): LatLng {
            return LatLng(parcel)
        }

        override fun newArray(size: Int): Array<LatLng?> {
            return arrayOfNulls(size)
        }
    }

    /**
     * Reads latitude and then longitude, the order writeToParcel writes them; changing either side
     * alone would swap the two values.
     */
    constructor(parcel: Parcel) : this(parcel.readDouble(), parcel.readDouble()) {
    }

}
