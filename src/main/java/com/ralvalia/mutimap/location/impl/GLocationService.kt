/*
 * Polls the fused location provider on a java.util.Timer. Each tick asks for one current location
 * at the configured priority and delivers the result to the shared listener queue. A request still
 * pending from the previous tick is cancelled and reported as null before the next one is issued.
 * Results are built into GLocation, geocoder lookup included, on the looper from
 * Pool.getGLocationLooper, then handed to listeners on the looper taken from
 * Pool.getCurrentLooper. start acts only from NONE and stop cancels the timer, so a stopped
 * instance cannot start again.
 */
package com.ralvalia.mutimap.location.impl

import android.annotation.SuppressLint
import android.content.Context
import android.location.Geocoder
import android.util.Log
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationRequest.PRIORITY_BALANCED_POWER_ACCURACY
import com.google.android.gms.location.LocationRequest.PRIORITY_HIGH_ACCURACY
import com.google.android.gms.location.LocationRequest.PRIORITY_LOW_POWER
import com.google.android.gms.location.LocationServices
import com.google.android.gms.tasks.CancellationTokenSource
import com.ralvalia.mutimap.location.comm.ILocationService
import com.ralvalia.mutimap.location.comm.ILocationService.Status.NONE
import com.ralvalia.mutimap.location.comm.ILocationService.Status.RUNNING
import com.ralvalia.mutimap.location.comm.ILocationService.Status.STOP
import com.ralvalia.mutimap.location.comm.IOnLocationChange
import com.ralvalia.mutimap.location.comm.LocationConfig
import com.ralvalia.mutimap.threadPool.Pool
import java.util.Timer
import java.util.TimerTask
import java.util.concurrent.LinkedBlockingQueue

@SuppressLint("MissingPermission")
internal class GLocationService(
    private val context: Context,
    private val config: LocationConfig,
    private val queue: LinkedBlockingQueue<IOnLocationChange>): ILocationService(config) {
    private val tag = GLocationService::class.java.simpleName
    private val locationClient: FusedLocationProviderClient =
        LocationServices.getFusedLocationProviderClient(context)
    private val lock = Object()
    private val timer = Timer()
    private val timerTask = object : TimerTask() {
        override fun run() {
            requestCurrentLocation()
        }
    }
    private val geocoder = Geocoder(context)
    private var status = NONE
    @Volatile
    private var cancellationSource: CancellationTokenSource? = null
    private val priorityCode:Int = when(config.priority) {
        LocationConfig.Priority.HIGH_ACCURACY -> PRIORITY_HIGH_ACCURACY
        LocationConfig.Priority.MIDDLE_ACCURACY -> PRIORITY_BALANCED_POWER_ACCURACY
        LocationConfig.Priority.LOW_ACCURACY -> PRIORITY_LOW_POWER
    }

    init {
        locationClient.setMockMode(config.mockMode)
    }

    override fun start() {
        if(status == NONE) {
            synchronized(lock) {
                if(status == NONE) {
                    status = RUNNING
                    // The first tick runs at once and then every interval ms; with the default
                    // 2000 ms, requests go out at 0, 2000 and 4000 ms and so on.
                    timer.scheduleAtFixedRate(timerTask, 0, config.interval)
                }
            }
        }
    }

    override fun stop() {
        if(status == RUNNING) {
            synchronized(lock) {
                if(status == RUNNING) {
                    status = STOP
                    timerTask.cancel()
                    timer.cancel()
                }
            }
        }
    }

    private fun requestCurrentLocation():Unit {
        val source = CancellationTokenSource()
        // A source still set here means the previous request has not succeeded yet, so it is
        // cancelled and listeners receive null for it.
        cancellationSource?.apply {
            cancel()
            cancellationSource = null
            // In one-shot mode that null counts as the result and ends the polling.
            if(config.onceLocation) {
                stop()
            }
            val mainLooper = Pool.getCurrentLooper()
            val locationLooper = Pool.getGLocationLooper()
            Pool.postToLooper(locationLooper) {
                val gLocation: GLocation? = null
                Pool.postToLooper(mainLooper) {
                    queue.forEach {
                        it.onLocationChanged(gLocation)
                    }
                }
            }
        }
        // After stop, whether from one-shot mode or a caller, no new request is issued.
        if(status == STOP) {
            return
        }
        // Set before issuing the request. The success listener clears it again.
        cancellationSource = source
        locationClient.getCurrentLocation(priorityCode, source.token)
            .addOnSuccessListener {
                Log.d(tag, "requestLocation OnSuccess:$it")
                cancellationSource = null
                // In one-shot mode the first success stops the timer, so no further ticks follow.
                if(config.onceLocation) {
                    stop()
                }
                val mainLooper = Pool.getCurrentLooper()
                val locationLooper = Pool.getGLocationLooper()
                Pool.postToLooper(locationLooper) {
                    // A null fix from the provider reaches listeners as null; otherwise the
                    // geocoder lookup runs here on the location looper.
                    val gLocation = if(it==null) null else GLocation(it, geocoder)
                    Pool.postToLooper(mainLooper) {
                        queue.forEach {listener ->
                            listener.onLocationChanged(gLocation)
                        }
                    }
                }
            }

    }
}
