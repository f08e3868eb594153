/*
 * Common, parcelable view of one location fix that both the AMap and Google location wrappers
 * implement.
 */
package com.ralvalia.mutimap.location.comm

import android.os.Parcelable
import com.ralvalia.mutimap.map.comm.LatLng

interface ILocation: Parcelable {
    val bearing:Float
    val accuracy:Float
    val city:String
    val speed:Float
    val time:Long

    val latLng: LatLng
}
