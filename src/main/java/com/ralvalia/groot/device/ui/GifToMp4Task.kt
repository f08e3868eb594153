/*
 * Converts the GIF at url into an MP4 in the activity's movies directory and then opens the video
 * editing screen on the result. The arguments are collected in a CmdList and joined into one
 * space-separated command string. That string is logged and run through EpEditor. Both callbacks
 * dismiss the loading dialog on the UI thread. Only success starts
 * DeviceWatchDialVideoEditingActivity for result with request code 102.
 */
package com.ralvalia.groot.device.ui

import VideoHandle.CmdList
import VideoHandle.EpEditor
import VideoHandle.OnEditorListener
import android.content.Intent
import com.ralvalia.groot.lib.common.util.FileUtil
import com.ralvalia.groot.lib.log.Logger

private class GifToMp4Task(private val url: String, val activity: VideoBandActivity) : () -> Unit {
    override fun invoke() {
        // ffmpeg-style arguments: force GIF input, overwrite the output with -y and write yuv420p
        // pixels to the fixed file gifTMp4.mp4.
        val cmds = CmdList().apply {
            append("-f").append("gif")
                .append("-i")
                .append(url)
                .append("-y").append("-pix_fmt").append("yuv420p").append(activity.moviesDirectory + "gifTMp4.mp4")
            // The output file is created up front, before the command runs.
            FileUtil.createFileIfNotExists(activity.moviesDirectory + "gifTMp4.mp4")
        }
        val stringBuffer = StringBuffer()
        // Each argument is followed by a space, so the string ends with a trailing space.
        cmds.toTypedArray().forEach {
            stringBuffer.append(it).append(" ")
        }
        Logger.logError(activity.logTag, "gifTMp4 stringBuffer :  $stringBuffer")
        // The 0L argument is passed as the expected duration, and progress values are only logged.
        EpEditor.execCmd(stringBuffer.toString(), 0L, object : OnEditorListener {
            override fun onFailure() {
                activity.runOnUiThread {
                    activity.dismissLoadingDialogOnUi()
                }
                Logger.logError(activity.logTag, "gifTMp4: onFailure")
            }

            override fun onProgress(f: Float) {
                Logger.logError(activity.logTag, "gifTMp4: $f")
            }

            override fun onSuccess() {
                Logger.logError(activity.logTag, "gifTMp4: onSuccess")
                activity.runOnUiThread {
                    activity.dismissLoadingDialogOnUi()
                    // The editor receives the same fixed output path as the "videoUrl" extra.
                    val intent = Intent(activity.context, DeviceWatchDialVideoEditingActivity::class.java)
                    intent.putExtra("videoUrl", activity.moviesDirectory + "gifTMp4.mp4")
                    activity.startActivityForResult(intent, 102)
                }
            }
        })
    }
}
