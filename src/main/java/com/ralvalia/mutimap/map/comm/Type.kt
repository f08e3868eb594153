/*
 * Map display styles accepted by IMap.setMapType: UNKNOW, NORMAL and NIGHT.
 */
package com.ralvalia.mutimap.map.comm

enum class Type {
    UNKNOW,
    NORMAL,
    NIGHT
}
