/*
 * A FrameLayout that hosts either an AMap or a Google map view behind ViewImpl, and forwards
 * getMapAsync and every lifecycle call to the current one. The constructor reads the mapType XML
 * attribute, then createImpl builds the matching child view and adds it. Assigning mapType later
 * swaps implementations at runtime. The new map is brought to resumed state before the old one is
 * torn down. The host must forward its own lifecycle calls, starting with onCreate, for the map to
 * work.
 */
package com.ralvalia.mutimap

import android.content.Context
import android.os.Bundle
import android.util.AttributeSet
import android.widget.FrameLayout

import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.ralvalia.mutimap.map.MapViewInterface
import com.ralvalia.mutimap.map.ViewImpl
import com.ralvalia.mutimap.map.callbacks.OnAsyncMapListener
import com.ralvalia.mutimap.map.impl.AMapImpl
import com.ralvalia.mutimap.map.impl.GMapImpl
import com.amap.api.maps.MapView as AMapView
import com.google.android.gms.maps.MapView as GMapView

class MapView : FrameLayout, MapViewInterface {
    var mapType: MapType = MapType.AMAP
        set(value) {
            // The constructor sets the type before any implementation exists
            if (!::impl.isInitialized || field == value) {
                field = value
                return
            }
            val old = impl
            val implNew = createImpl(value)
            // The new map is restored from the old one's saved state. It is driven to resumed
            // while the old view is still attached. Only then is the old view removed, paused,
            // stopped and destroyed.
            implNew.onCreate(old.savedInstanceState)
            implNew.onStart()
            implNew.onResume()
            field = value
            removeView(old.mapView)
            old.onPause()
            old.onStop()
            old.onDestroy()
            impl = implNew
        }
    private lateinit var impl: ViewImpl

    constructor(context: Context, attrs: AttributeSet?) : this(context, attrs, 0) {

    }

    constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : super(context, attrs, defStyleAttr) {
        val array = context.obtainStyledAttributes(attrs, R.styleable.MapView)
        // This assignment runs while impl is uninitialized, so the setter only stores the value.
        // An attribute integer matching no MapType makes first throw NoSuchElementException.
        mapType = MapType.values().first {
            it.value == array.getInt(
                R.styleable.MapView_mapType, MapType.AMAP.value
            )
        }
        array.recycle()
        impl = createImpl(mapType)
    }

    override fun getMapAsync(callback: OnAsyncMapListener) {
        impl.getMapAsync(callback)
    }

    fun createImpl(mapType: MapType): ViewImpl {
        val impl: ViewImpl = when (mapType) {
            MapType.AMAP -> {
                AMapImpl(AMapView(context))
            }
            // Without Google Play services an AMap view is used, though the mapType field still
            // holds GMAP.
            MapType.GMAP -> if (GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS) GMapImpl(
                GMapView(context)
            ) else AMapImpl(AMapView(context))
        }
        // Each call adds a new child view, so the setter must remove the old view itself.
        addView(impl.mapView)
        return impl
    }

    fun onCreate(savedInstanceState: Bundle?) = impl.onCreate(savedInstanceState)
    override fun onDestroy() = impl.onDestroy()
    override fun onLowMemory() = impl.onLowMemory()
    override fun onPause() = impl.onPause()
    override fun onResume() = impl.onResume()
    override fun onSaveInstanceState(outState: Bundle) = impl.onSaveInstanceState(outState)
    override fun onStart() = impl.onStart()
    override fun onStop() = impl.onStop()
}
