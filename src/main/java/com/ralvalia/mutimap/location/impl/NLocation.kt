/*
 * Wraps an Android Location as an ILocation and adds five text fields that start empty. The
 * getters read straight from the wrapped Location, except city, which returns address.
 * writeToParcel and the Parcel constructor must keep the same order: the Location first, then
 * sourceName, provider, address, description and remark.
 */
package com.ralvalia.mutimap.location.impl

import android.location.Location
import android.os.Parcel
import android.os.Parcelable
import com.ralvalia.mutimap.location.comm.ILocation
import com.ralvalia.mutimap.map.comm.LatLng

class NLocation(val location: Location) :ILocation{
    var sourceName:String = ""
    var provider:String = ""
    var address:String = ""
    var description:String = ""
    var remark:String = ""

    /**
     * A missing Location becomes a new Location with an empty provider, and null strings become
     * empty, so no field ends up null.
     */
    constructor(parcel: Parcel) : this(parcel.readParcelable(Location::class.java.classLoader) ?: Location("")) {
        sourceName = parcel.readString() ?: ""
        provider = parcel.readString() ?: ""
        address = parcel.readString() ?: ""
        description = parcel.readString() ?: ""
        remark = parcel.readString() ?: ""
    }

    override val accuracy: Float
        get() = location.accuracy
    override val bearing: Float
        get() = location.bearing
    override val speed: Float
        get() = location.speed
    override val time: Long
        get() = location.time
    override val city: String
        get() = address
    /**
     * Builds a new LatLng on each read, so changing it does not touch the wrapped Location.
     */
    override val latLng: LatLng
        get() = LatLng(location.latitude, location.longitude)

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeParcelable(location, flags)
        parcel.writeString(sourceName)
        parcel.writeString(provider)
        parcel.writeString(address)
        parcel.writeString(description)
        parcel.writeString(remark)
    }

    override fun describeContents(): Int {
        return 0
    }

    /**
     * Named CREATOR so Android's Parcelable mechanism can find it when it rebuilds an NLocation
     * from a parcel.
     */
    companion object CREATOR : Parcelable.Creator<NLocation> {
        override fun createFromParcel(parcel: Parcel): NLocation {
            return NLocation(parcel)
        }

        override fun newArray(size: Int): Array<NLocation?> {
            return arrayOfNulls(size)
        }
    }

}
