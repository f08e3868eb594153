/*
 * Base holder for a map view that keeps the wrapped View and a saved Bundle; subclasses supply
 * onCreate and every MapViewInterface call.
 */
package com.ralvalia.mutimap.map

import android.os.Bundle
import android.view.View

abstract class ViewImpl(_mapView: View) : MapViewInterface {
    var savedInstanceState: Bundle? = null
    val mapView: View = _mapView

    abstract fun onCreate(savedInstanceState: Bundle?)
}
