/*
 * Runs every available location service at once and relays one result to each listener in the
 * given queue. The init block creates one shared callback and adds one or two services that each
 * receive it. start launches the queued services, and stop stops them and removes them from the
 * queue. The shown methods only move status forward, from NONE to RUNNING to STOP, so a stopped
 * instance does not start again.
 */
package com.ralvalia.mutimap.location.impl

import android.content.Context
import com.google.android.gms.common.ConnectionResult
import com.google.android.gms.common.GoogleApiAvailability
import com.ralvalia.mutimap.location.comm.ILocationService
import com.ralvalia.mutimap.location.comm.IOnLocationChange
import com.ralvalia.mutimap.location.comm.LocationConfig
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.atomic.AtomicInteger

class MergeLocationService(context: Context, config: LocationConfig, queue: LinkedBlockingQueue<IOnLocationChange>) :ILocationService(config) {
    var status = Status.NONE
    val services = LinkedBlockingQueue<ILocationService>()

    init {
        val backQueue = LinkedBlockingQueue<IOnLocationChange>()
        // Counts callbacks from all services; with two services, a first null answer gives 1,
        // which is below 2, so nothing is relayed, and a second null answer gives 2 and relays
        // null.
        val backCount = AtomicInteger(0)
        // Forward the first real location, or null once every service has answered without one
        backQueue.offer(IOnLocationChange { if(backCount.addAndGet(1) >= services.size || it != null) {
            backQueue.clear()
            // Stops and removes every service before the result reaches the listeners.
            stop()
            for(listener in queue) {
                listener.onLocationChanged(it)
            }
        } })
        // Both services get the same backQueue and config, so their answers share one counter.
        services.offer(ALocationService(context, config, backQueue))
        //判断GooglePlay服务是否处于可用状态，如果可用则尝试加载GoogleLocationService,如果不可用直接跳过
        if (GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS) {
            services.offer(GLocationService(context, config, backQueue))
        }
    }

    override fun start() {
        if(status == Status.NONE) {
            // Re-checked inside the lock so two concurrent calls cannot both start the services.
            synchronized(this) {
                if(status == Status.NONE) {
                    status = Status.RUNNING
                    for(service in services) {
                        service.start()
                    }
                }
            }
        }
    }

    override fun stop() {
        if(status == Status.RUNNING) {
            synchronized(this) {
                if (status == Status.RUNNING) {
                    status = Status.STOP
                    // Polling empties the queue, so each service is stopped once.
                    var service = services.poll()
                    while(service != null) {
                        service.stop()
                        service = services.poll()
                    }
                }
            }
        }
    }
}
