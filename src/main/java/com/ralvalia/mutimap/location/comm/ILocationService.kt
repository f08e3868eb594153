package com.ralvalia.mutimap.location.comm

abstract class ILocationService(config: LocationConfig) {
    
    /**
     * In both delegates the status only moves NONE -> RUNNING -> STOP. A stopped service never
     * starts again.
     */
    enum class Status {
        NONE,
        RUNNING,
        STOP
    }

    abstract fun start()

    abstract fun stop()
}
