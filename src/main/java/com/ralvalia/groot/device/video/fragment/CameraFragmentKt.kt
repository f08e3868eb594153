/*
 * Gives each CameraX VideoRecordEvent subtype a short label; any other subtype maps to
 * "Error(Unknown)", and JvmName fixes the Java class name callers see.
 */
@file:JvmName("CameraFragmentKt")

package com.ralvalia.groot.device.video.fragment

import androidx.camera.video.VideoRecordEvent

fun VideoRecordEvent.eventName(): String {
    return when (this) {
        is VideoRecordEvent.Start -> "Started"
        is VideoRecordEvent.Finalize -> "Finalized"
        is VideoRecordEvent.Status -> "Status"
        is VideoRecordEvent.Pause -> "Paused"
        is VideoRecordEvent.Resume -> "Resumed"
        else -> "Error(Unknown)"
    }
}
