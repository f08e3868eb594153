/*
 * Wraps an AMap Polyline so AIMapImpl.addPolyline can return it as an IPolyline.
 */
package com.ralvalia.mutimap.map.impl

import com.amap.api.maps.model.Polyline
import com.ralvalia.mutimap.map.comm.IPolyline

class APolyline(private val polyline: Polyline) : IPolyline
