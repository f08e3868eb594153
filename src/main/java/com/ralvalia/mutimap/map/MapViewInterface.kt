/*
 * Lifecycle calls that a host screen passes on to a map view, plus getMapAsync, which hands over
 * the ready IMap through OnAsyncMapListener.
 */
package com.ralvalia.mutimap.map

import android.os.Bundle
import com.ralvalia.mutimap.map.callbacks.OnAsyncMapListener

interface MapViewInterface {

    fun onLowMemory()

    fun onSaveInstanceState(outState: Bundle)

    fun onDestroy()

    fun onStart()

    fun onStop()

    fun onResume()

    fun onPause()

    fun getMapAsync(listener: OnAsyncMapListener)
}
