/*
 * Map providers that MapView can host, each with the integer used by the mapType XML attribute.
 */
package com.ralvalia.mutimap

enum class MapType constructor(val value: Int) {
    AMAP(0), GMAP(1);
}
