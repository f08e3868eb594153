/*
 * Callback interface through which a capture reports its timing, progress and lifecycle changes.
 */
package com.ralvalia.groot.device.video.face

interface CaptureListener {
    fun onDurationChanged(seconds: Long)
    fun onStart(time: Long)
    fun onPause()
    fun onFinish()
    fun onCancel()
    fun onProgress(progress: Float)
}
