/*
 * Wraps a value so that it can be taken only once, for one-time actions such as navigation.
 */
package com.ralvalia.lib.common

open class Event<out T>(val content: T) {
    var handled = false

    /**
     * The first call marks the event handled and returns content; later calls return null.
     * peekContent reads the value without marking it.
     */
    fun getContentIfNotHandled() = if (handled) {
        null
    } else {
        handled = true
        content
    }

    fun peekContent() = content
}
