/*
 * Wraps an Android Location as an ILocation, passing bearing, accuracy, speed, time and
 * coordinates through and adding five address fields. The geocoding constructor fills those fields
 * once from a reverse lookup. The parcel constructor and writeToParcel restore and save them in
 * the same order: the fix first, then adminArea, country, city, district and feature.
 */
package com.ralvalia.mutimap.location.impl

import android.location.Geocoder
import android.location.Location
import android.os.Parcel
import android.os.Parcelable
import android.util.Log
import com.ralvalia.mutimap.location.comm.ILocation
import com.ralvalia.mutimap.map.comm.LatLng

internal class GLocation : ILocation {
    /**
     * Starts as an empty-provider Location, and both constructors replace it.
     */
    private var location: Location = Location("")
    var adminArea = ""
    var country = ""
    override var city = ""
    var district = ""
    var feature = ""

    companion object CREATOR : Parcelable.Creator<GLocation> {
        override fun createFromParcel(parcel: Parcel): GLocation {
            return GLocation(parcel)
        }

        override fun newArray(size: Int): Array<GLocation?> {
            return arrayOfNulls(size)
        }
    }

    constructor(parcel: Parcel) {
        location = parcel.readParcelable<Location>(Location::class.java.classLoader) ?: Location("")
        adminArea = parcel.readString() ?: ""
        country = parcel.readString() ?: ""
        city = parcel.readString() ?: ""
        district = parcel.readString() ?: ""
        feature = parcel.readString() ?: ""
    }

    constructor(location: Location, geocode: Geocoder) {
        this.location = location
        try {
            // Asks for at most one address and uses the first non-null entry; a null list or no
            // entry leaves every address field empty.
            geocode.getFromLocation(location.latitude, location.longitude, 1)?.find {
                it != null
            }?.apply {
                // The label is needed because Address also has adminArea. The other Address
                // getters have different names, so country, city, district and feature resolve to
                // this GLocation.
                this@GLocation.adminArea = this.adminArea?:""
                country = this.countryName?:""
                city = this.locality?:""
                district = this.subLocality?:""
                feature = this.featureName?:""
            }
        }catch (e:Exception) {
            Log.e("GLocation", "geocode.getFromLocation Exception:${e.localizedMessage}")
            e.printStackTrace()
        }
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
}
