/*
 * Describes a marker for IMap.addMarker: a required position plus title, snippet, icon, stacking
 * order, anchor and display flags. Defaults include zIndex -1, anchor (1, 0.5), alpha 1 and
 * rotation 0. The Parcel constructor must read the fields in exactly the order writeToParcel
 * writes them, or values end up in the wrong fields.
 */
package com.ralvalia.mutimap.map.comm

import android.graphics.Bitmap
import android.os.Parcel
import android.os.Parcelable

class MarkConfig(var position: LatLng) : Parcelable {
    var title: String? = null
    var snippet: String? = null
    var icon: Bitmap? = null
    /**
     * Private, and reached through getZIndex and setZIndex; it starts at -1.
     */
    private var zIndex = -1
    var visible: Boolean = true
    var anchorU: Float = 1f
    var anchorV: Float = 0.5f
    var flat: Boolean = false
    var draggable: Boolean = false

    var alpha: Float = 1f
    var rotation: Float = 0f
    var elevation: Float = 0f

    /**
     * Sets both anchor values together; for example, setAnchor(0.5f, 1f) replaces the defaults 1
     * and 0.5.
     */
    fun setAnchor(anchorU: Float, anchorV: Float) {
        this.anchorU = anchorU
        this.anchorV = anchorV
    }

    fun getZIndex(): Int {
        return zIndex
    }

    fun setZIndex(zIndex: Int) {
        this.zIndex = zIndex
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeParcelable(position, flags)
        parcel.writeFloat(anchorU)
        parcel.writeFloat(anchorV)
        parcel.writeFloat(alpha)
        // Booleans take one byte each, 1 for true and 0 for false; reading treats any nonzero byte
        // as true.
        parcel.writeByte(if (draggable) 1 else 0)
        parcel.writeString(snippet)
        // icon may be null; writeParcelable stores a null marker, and readParcelable gives null
        // back.
        parcel.writeParcelable(icon, flags)
        parcel.writeInt(zIndex)
        parcel.writeString(title)
        parcel.writeByte(if (visible) 1 else 0)
        parcel.writeByte(if (flat) 1 else 0)
        parcel.writeFloat(rotation)
        parcel.writeFloat(elevation)
    }

    override fun describeContents(): Int {
        return 0
    }

    companion object CREATOR : Parcelable.Creator<MarkConfig> {
        override fun createFromParcel(parcel: Parcel): MarkConfig {
            return MarkConfig(parcel)
        }

        override fun newArray(size: Int): Array<MarkConfig?> {
            return arrayOfNulls(size)
        }
    }

    /**
     * A position that reads back as null is replaced by LatLng(0.0, 0.0).
     */
    constructor(parcel: Parcel) : this(parcel.readParcelable(LatLng::class.java.classLoader) ?: LatLng(0.0, 0.0)) {
        anchorU = parcel.readFloat()
        anchorV = parcel.readFloat()
        alpha = parcel.readFloat()
        draggable = parcel.readByte() != 0.toByte()
        snippet = parcel.readString()
        icon = parcel.readParcelable(Bitmap::class.java.classLoader)
        zIndex = parcel.readInt()
        title = parcel.readString()
        visible = parcel.readByte() != 0.toByte()
        flat = parcel.readByte() != 0.toByte()
        rotation = parcel.readFloat()
        elevation = parcel.readFloat()
    }
}
