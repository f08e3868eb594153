/*
 * Marker handle returned by IMap.addMarker; it declares no members.
 */
package com.ralvalia.mutimap.map.comm

interface IMarker {

}
