/*
 * Wraps a Google Maps Polyline so GIMapImpl.addPolyline can return it as an IPolyline.
 */
package com.ralvalia.mutimap.map.impl

import com.google.android.gms.maps.model.Polyline
import com.ralvalia.mutimap.map.comm.IPolyline

class GPolyline(private val polyline: Polyline) : IPolyline
