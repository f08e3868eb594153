package com.ralvalia.mutimap.location.comm

abstract class ILocationService(config: LocationConfig) {
    
    /**
     * The status moves NONE -> RUNNING -> STOP. A stopped AMap service starts again; a stopped
     * Google one does not.
     */
    enum class Status {
        NONE,
        RUNNING,
        STOP
    }

    abstract fun start()

    abstract fun stop()
}
