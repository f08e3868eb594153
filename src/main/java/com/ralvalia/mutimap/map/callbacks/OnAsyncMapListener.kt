/*
 * Callback that receives the IMap when getMapAsync has one ready.
 */
package com.ralvalia.mutimap.map.callbacks

import com.ralvalia.mutimap.map.IMap

interface OnAsyncMapListener {
    fun onMapReady(map: IMap)
}
