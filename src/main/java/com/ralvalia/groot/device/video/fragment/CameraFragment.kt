package com.ralvalia.groot.device.video.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.fragment.app.Fragment

/**
 * Stand-in for the video recorder of the camera screen (CameraActivity). The recorder drives the
 * phone's camera through a camera library that no registry serves here, so this fragment shows
 * an empty preview and records nothing; the screen's callers (the video dial) still open it and
 * get no clip back.
 */
class CameraFragment : Fragment() {

    companion object {
        const val TAG = "CameraFragment"
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return FrameLayout(inflater.context)
    }

    /** Back to the state before a recording: with no recording there is nothing to reset. */
    fun resetCapture() {
    }
}
