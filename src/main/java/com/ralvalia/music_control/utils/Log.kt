/*
 * Shared logging point that passes each message, with the current tag, to the installed
 * LogReceiver; while receiver is null, messages are dropped.
 */
package com.ralvalia.music_control.utils

object Log {
    enum class Type {
        VERBOSE, DEBUG, INFO, WARN, ERROR
    }

    var tag: String = "MusicControl"
    var receiver: LogReceiver? = null

    interface LogReceiver {
        fun log(type: Type, tag: String, message: Any?)
    }

    fun info(o: Any?) {
        receiver?.log(Type.INFO, tag, o)
    }
}
