/*
 * Binds a Google Maps MapView to the ViewImpl lifecycle, forwarding every hook including onStart
 * and onStop, and supplies a GIMapImpl once the view's map is ready. The wrapper is built in the
 * MapView.getMapAsync callback and cached, so later calls return it at once.
 */
package com.ralvalia.mutimap.map.impl

import android.os.Bundle
import com.google.android.gms.maps.MapView
import com.ralvalia.mutimap.map.ViewImpl
import com.ralvalia.mutimap.map.callbacks.OnAsyncMapListener

class GMapImpl(val view: MapView) : ViewImpl(view) {
    private var impl: GIMapImpl? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        view.onCreate(savedInstanceState)
    }

    override fun onResume() {
        view.onResume()
    }

    override fun onPause() {
        view.onPause()
    }

    override fun onStart() {
        view.onStart()
    }

    override fun onStop() {
        view.onStop()
    }

    override fun onDestroy() {
        view.onDestroy()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        view.onSaveInstanceState(outState)
    }

    override fun onLowMemory() {
        view.onLowMemory()
    }

    override fun getMapAsync(listener: OnAsyncMapListener) {
        if (impl != null) {
            listener.onMapReady(impl!!)
            return
        }

        // Calls made before this callback fires each register a callback and each builds a
        // GIMapImpl, with the last one staying cached.
        view.getMapAsync { googleMap ->
            impl = GIMapImpl(googleMap, view.context)
            listener.onMapReady(impl!!)
        }
    }
}
