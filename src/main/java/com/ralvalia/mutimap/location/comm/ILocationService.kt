package com.ralvalia.mutimap.location.comm

abstract class ILocationService(config: LocationConfig) {
    
    /**
     * The status moves NONE -> RUNNING -> STOP; the AMap delegate starts again from STOP.
     */
    enum class Status {
        NONE,
        RUNNING,
        STOP
    }

    abstract fun start()

    abstract fun stop()
}
