/*
 * Binds an AMap MapView to the ViewImpl lifecycle and supplies an AIMapImpl once the view's map
 * exists. Lifecycle hooks forward to the MapView except onStart and onStop, which do nothing.
 * getMapAsync reads view.map from a Pool task until it is non-null, then builds and caches the
 * wrapper so later calls get it at once.
 */
package com.ralvalia.mutimap.map.impl

import android.os.Bundle
import com.amap.api.maps.MapView
import com.ralvalia.mutimap.map.ViewImpl
import com.ralvalia.mutimap.map.callbacks.OnAsyncMapListener
import com.ralvalia.mutimap.threadPool.Pool

class AMapImpl(private val view: MapView) : ViewImpl(view) {
    private var impl: AIMapImpl? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        view.onCreate(savedInstanceState)
    }

    override fun onResume() {
        view.onResume()
    }

    override fun onPause() {
        view.onPause()
    }

    override fun onStart() {}
    override fun onStop() {}
    override fun onDestroy() {
        view.onDestroy()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        view.onSaveInstanceState(outState)
    }

    override fun onLowMemory() {
        view.onLowMemory()
    }

    override fun getMapAsync(listener: OnAsyncMapListener) {
        if (impl != null) {
            listener.onMapReady(impl!!)
            return
        }

        // The looper captured here receives the posted block below, so the wrapper is built and
        // the listener called there, not inside the polling task.
        val callerLooper = Pool.getCurrentLooper()
        Pool.submit {
            // 地图未就绪时持续轮询
            var amap = view.map
            while (amap == null) {
                amap = view.map
            }

            Pool.postToLooper(callerLooper) {
                impl = AIMapImpl(amap, view.context)
                listener.onMapReady(impl!!)
            }
        }
    }

}
