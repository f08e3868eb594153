/*
 * Drives an AMap location client from a LocationConfig and forwards each result to the shared
 * listener queue. The client and its option are built once, at construction. start registers this
 * object as the client listener and starts location, and stop stops it and unregisters. The same
 * client is reused on the next start. Error results are turned into null before listeners see
 * them, and in one-shot mode the first result stops the client.
 */
package com.ralvalia.mutimap.location.impl

import android.content.Context
import com.amap.api.location.AMapLocation
import com.amap.api.location.AMapLocationClient
import com.amap.api.location.AMapLocationClientOption
import com.amap.api.location.AMapLocationListener
import com.ralvalia.mutimap.location.comm.ILocationService
import com.ralvalia.mutimap.location.comm.ILocationService.Status.NONE
import com.ralvalia.mutimap.location.comm.ILocationService.Status.RUNNING
import com.ralvalia.mutimap.location.comm.ILocationService.Status.STOP
import com.ralvalia.mutimap.location.comm.IOnLocationChange
import com.ralvalia.mutimap.location.comm.LocationConfig
import java.util.concurrent.LinkedBlockingQueue

internal class ALocationService(
    context: Context,
    private val config: LocationConfig,
    private val queue: LinkedBlockingQueue<IOnLocationChange>): ILocationService(config), AMapLocationListener {

    private var status = NONE

    private val client= AMapLocationClient(context).apply {
        val option = AMapLocationClientOption().apply {
            locationMode = when (config.priority) {
                LocationConfig.Priority.LOW_ACCURACY -> {
                    AMapLocationClientOption.AMapLocationMode.Battery_Saving
                }
                LocationConfig.Priority.MIDDLE_ACCURACY -> {
                    AMapLocationClientOption.AMapLocationMode.Device_Sensors
                }
                LocationConfig.Priority.HIGH_ACCURACY -> {
                    AMapLocationClientOption.AMapLocationMode.Hight_Accuracy
                }
            }
            isLocationCacheEnable = false
            isMockEnable = false
            isGpsFirst = true

            // One-shot requests get the SignIn purpose and no interval. Continuous ones get the
            // Sport purpose, sensors and the configured interval, plus background location under
            // notificationId when a notification is given.
            if (config.onceLocation) {
                isOnceLocation = true
                locationPurpose = AMapLocationClientOption.AMapLocationPurpose.SignIn
            } else {
                locationPurpose = AMapLocationClientOption.AMapLocationPurpose.Sport
                isSensorEnable = true
                interval = config.interval
                if (config.notification != null) {
                    enableBackgroundLocation(config.notificationId, config.notification)
                }
            }
        }
        stopLocation()
        setLocationOption(option)
    }

    override fun start() {
        // Double-checked under the lock, so only a start from NONE or STOP registers the listener
        // and starts the client.
        if(status != RUNNING) {
            synchronized(this) {
                if(status != RUNNING) {
                    // Coming back from STOP, background location has to be enabled again because
                    // stop disabled it.
                    val resume = status == STOP
                    status = RUNNING
                    client.apply {
                        if (resume && !config.onceLocation && config.notification != null) {
                            enableBackgroundLocation(config.notificationId, config.notification)
                        }
                        setLocationListener(this@ALocationService)
                        startLocation()
                    }
                }
            }
        }
    }

    override fun stop() {
        // The client is kept, so a later start() starts it again (a sport resumed after a pause).
        if(client.isStarted && status == RUNNING) {
            synchronized(this) {
                if(client.isStarted && status == RUNNING) {
                    status = STOP
                    client.stopLocation()
                    client.unRegisterLocationListener(this)
                    if (!config.onceLocation && config.notification != null) {
                        client.disableBackgroundLocation(true)
                    }
                }
            }
        }
    }

    override fun onLocationChanged(location: AMapLocation?) {
        if(config.onceLocation) {
            // Stopping first means a one-shot client is already stopped and unregistered before
            // any listener code runs.
            stop()
        }
        // A null result or any non-zero errorCode reaches listeners as null, which
        // IOnLocationChange treats as a failure.
        val aLocation = if(location==null || location.errorCode!=0) null else ALocation(
            location
        )
        // Iterates the queue shared with LocationServices, so listeners added or removed there
        // take effect on the next result.
        queue.forEach {
            it.onLocationChanged(aLocation)
        }
    }
}
