/*
 * Wraps a Google Maps Marker so GIMapImpl.addMarker can return it as an IMarker.
 */
package com.ralvalia.mutimap.map.impl

import com.google.android.gms.maps.model.Marker
import com.ralvalia.mutimap.map.comm.IMarker

class GMarker(private val marker: Marker) : IMarker
