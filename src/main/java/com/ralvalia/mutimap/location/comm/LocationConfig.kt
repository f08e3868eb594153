/*
 * Holds the request settings that each backend reads once when it is built. Equality and hashing
 * use only priority and interval, so configs that differ just in mockMode, onceLocation or
 * notification compare equal.
 */
package com.ralvalia.mutimap.location.comm

import android.app.Notification

class LocationConfig(
    val priority: Priority,
    /**
     * ms
     */
    val interval: Long
): Any() {
    var mockMode = false
    var onceLocation = false
    var notificationId = 0
    var notification: Notification? = null

    enum class Priority {
        HIGH_ACCURACY,
        MIDDLE_ACCURACY,
        LOW_ACCURACY
    }

    override fun toString(): String {
        return "$priority,$interval,$mockMode"
    }

    override fun equals(other: Any?): Boolean {
        if (this===other) return true
        if (other !is LocationConfig) {
            return false
        }
        if (priority != other.priority) {
            return false
        }
        if (interval != other.interval) {
            return false
        }
        return true
    }

    override fun hashCode(): Int {
        var result = priority.hashCode()
        // For HIGH_ACCURACY and 2000 ms this is 31 times the enum hash plus 2000, since a Long
        // below 2^32 hashes to itself.
        result = 31 * result + interval.hashCode()
        return result
    }
}
