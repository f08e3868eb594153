/*
 * Line style for addPolyline; visible defaults to true and geodesic to false.
 */
package com.ralvalia.mutimap.map.comm

class DrawLinesConfig(var color: Int, var width: Float) {
    var visible: Boolean = true
    var geodesic: Boolean = false
}
