/*
 * Line handle returned by IMap.addPolyline; it declares no members.
 */
package com.ralvalia.mutimap.map.comm

interface IPolyline {

}
