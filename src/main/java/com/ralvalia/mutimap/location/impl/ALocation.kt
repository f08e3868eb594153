/*
 * Wraps an AMap fix as an ILocation, reading bearing, accuracy, speed, time and coordinates from
 * it on each access, and carries five address strings beside it. writeToParcel and the parcel
 * constructor use the same order: the wrapped fix first, then adminArea, country, city, district
 * and feature. The two must change together.
 */
package com.ralvalia.mutimap.location.impl

import android.os.Parcel
import android.os.Parcelable
import com.amap.api.location.AMapLocation
import com.ralvalia.mutimap.location.comm.ILocation
import com.ralvalia.mutimap.map.comm.LatLng

class ALocation(private val location: AMapLocation) :ILocation {
    var adminArea = ""
    var country = ""
    /**
     * Stays empty unless a caller sets it, because nothing in this class fills the address fields
     * from the fix.
     */
    override var city = ""
    var district = ""
    var feature = ""

    /**
     * A missing fix in the parcel becomes an empty AMapLocation and missing strings become empty,
     * so reading never yields null fields.
     */
    constructor(parcel: Parcel) : this(parcel.readParcelable<AMapLocation>(AMapLocation::class.java.classLoader) ?: AMapLocation("")) {
        adminArea = parcel.readString() ?: ""
        country = parcel.readString() ?: ""
        city = parcel.readString() ?: ""
        district = parcel.readString() ?: ""
        feature = parcel.readString() ?: ""
    }

    override val bearing: Float
        get() = location.bearing
    override val accuracy: Float
        get() = location.accuracy
    override val speed: Float
        get() = location.speed
    override val time: Long
        get() = location.time

    override val latLng: LatLng
        get() = LatLng(location.latitude, location.longitude)

    override fun toString(): String {
        return super.toString()
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeParcelable(location, flags)
        parcel.writeString(adminArea)
        parcel.writeString(country)
        parcel.writeString(city)
        parcel.writeString(district)
        parcel.writeString(feature)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<ALocation> {
        override fun createFromParcel(parcel: Parcel): ALocation {
            return ALocation(parcel)
        }

        override fun newArray(size: Int): Array<ALocation?> {
            return arrayOfNulls(size)
        }
    }
}
