/*
 * Event value holding a type, whose only constant is WAKE_BT.
 */
package com.ralvalia.groot.global.device.model

data class DeviceEvent(val type: Type) {

    enum class Type {
        WAKE_BT
    }
}
