/*
 * Wraps an AMap Marker so AIMapImpl.addMarker can return it as an IMarker.
 */
package com.ralvalia.mutimap.map.impl

import com.amap.api.maps.model.Marker
import com.ralvalia.mutimap.map.comm.IMarker

class AMarker(private val marker: Marker) : IMarker
