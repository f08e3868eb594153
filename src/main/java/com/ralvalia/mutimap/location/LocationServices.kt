/*
 * Picks one location backend from the requested map type, forwards start and stop to it, and owns
 * the listener queue that the backend notifies. AMAP always uses the AMap backend. GMAP uses the
 * Google backend only when Play services report SUCCESS, and otherwise falls back to AMap. A null
 * type uses the merged backend. Both objects hold the same queue, so adding or removing listeners
 * here changes who the running backend calls.
 */
package com.ralvalia.mutimap.location

import android.content.Context
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.ralvalia.mutimap.MapType
import com.ralvalia.mutimap.location.comm.ILocationService
import com.ralvalia.mutimap.location.comm.IOnLocationChange
import com.ralvalia.mutimap.location.comm.LocationConfig
import com.ralvalia.mutimap.location.impl.ALocationService
import com.ralvalia.mutimap.location.impl.GLocationService
import com.ralvalia.mutimap.location.impl.MergeLocationService
import java.util.concurrent.LinkedBlockingQueue

class LocationServices(context: Context, type: MapType?= null,
    config: LocationConfig = LocationConfig(LocationConfig.Priority.HIGH_ACCURACY, 2000L)):
    ILocationService(config) {

    /**
     * Declared before delegate so that it already exists when the initializer below passes it to
     * the chosen backend.
     */
    private val listeners = LinkedBlockingQueue<IOnLocationChange>();
    private val delegate:ILocationService =
        when(type) {
            MapType.AMAP -> {
                ALocationService(context, config, listeners)
            }

            MapType.GMAP -> {
                // Any availability result other than SUCCESS routes a GMAP request to the AMap
                // backend instead.
                if (GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS) {
                    GLocationService(context, config, listeners)
                } else {
                    ALocationService(context, config, listeners)
                }
            }

            else -> {
                MergeLocationService(context, config, listeners)
            }
        }

    companion object {

        /**
         * 获取默认的LocationServices
         */
        @JvmStatic
        fun getInstance(context: Context):LocationServices {
            // One-shot, high-accuracy config with a 2000 ms interval and no map type, so the
            // merged backend is chosen.
            val config = LocationConfig(
                LocationConfig.Priority.HIGH_ACCURACY,
                2000L
            )
            config.onceLocation = true
            return getInstance(context, null, config)
        }

        /**
         * 获取指定类型的LocationServices
         */
        @JvmStatic
        fun getInstance(context: Context, type: MapType):LocationServices {
            // A null config makes the constructor use its default: high accuracy, 2000 ms,
            // continuous updates.
            return getInstance(context, type, null)
        }

        /**
         * 获取指定配置的LocationServices
         */
        @JvmStatic
        fun getInstance(context: Context, type: MapType?, config: LocationConfig?):LocationServices {
            return when {
                config == null -> {
                    LocationServices(context, type)
                }
                config.onceLocation -> {
                    LocationServices(context, type, config)
                }
                else -> {
                    LocationServices(context, type, config)
                }
            }
        }

        /**
         * 请求一次定位
         */
        @JvmStatic
        fun requestLocation(context: Context, onChange: IOnLocationChange) {
            // Each call builds and starts a new one-shot service, so repeated calls each run their
            // own backend.
            val service = getInstance(context)
            service.addListener(onChange)
            service.start()
        }
    }

    override fun start() {
        delegate.start()
    }
    override fun stop() {
        delegate.stop()
    }

    fun addListener(onChange: IOnLocationChange) {
        listeners.offer(onChange)
    }

    fun removeListener(onChange: IOnLocationChange) {
        listeners.remove(onChange)
    }
}
