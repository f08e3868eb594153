/*
 * Plays one local video file in a loop on a TextureView and offers two buttons that end the
 * hosting activity with RESULT_OK. Playback starts from onViewCreated: startPlaybackWhenReady
 * either prepares the MediaPlayer at once or waits for the SurfaceTexture. preparePlayer then
 * wraps that texture in a Surface, prepares asynchronously, starts playback and resizes the view
 * to the video's aspect ratio. The player and surface are shared fields; the surface is dropped
 * when the texture is destroyed and the player is released in onDestroy.
 */
package com.ralvalia.groot.device.video.fragment

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.graphics.SurfaceTexture
import android.media.MediaPlayer
import android.os.Bundle
import android.util.DisplayMetrics
import android.util.Log
import android.view.LayoutInflater
import android.view.Surface
import android.view.TextureView
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.fragment.app.Fragment
import com.ralvalia.groot.device.ui.databinding.DeviceFragmentPlayVideoBinding
import java.io.File
import java.io.IOException

class PlayVideoFragment : Fragment() {

    private var mediaPlayer: MediaPlayer? = null
    private var videoSurface: Surface? = null
    private var binding: DeviceFragmentPlayVideoBinding? = null
    /**
     * Read only when preparePlayer runs, so it must be set before the texture becomes available.
     */
    private var videoPath: String = ""

    fun getVideoPath(): String {
        return videoPath
    }

    fun setVideoPath(videoPath: String) {
        this.videoPath = videoPath
    }

    override fun onDestroy() {
        super.onDestroy()
        releasePlayer()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = DeviceFragmentPlayVideoBinding.inflate(inflater, container, false)
        // Every later use goes through binding!!, so these methods must only be called once the
        // view has been created.
        return binding!!.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initButtons()
        startPlaybackWhenReady()
    }

    fun releasePlayer() {
        // Stops before releasing and clears the field, so a later preparePlayer builds a fresh
        // player and repeated calls do nothing.
        if (mediaPlayer != null) {
            mediaPlayer?.stop()
            mediaPlayer?.release()
            mediaPlayer = null
        }
    }

    fun startPlaybackWhenReady() {
        // If the texture already exists no listener callback will announce it, so preparation
        // happens immediately.
        if (binding!!.textureView.isAvailable) {
            preparePlayer(File(videoPath))
        } else {
            binding!!.textureView.surfaceTextureListener =
                object : TextureView.SurfaceTextureListener {
                    override fun onSurfaceTextureAvailable(
                        surface: SurfaceTexture,
                        width: Int,
                        height: Int
                    ) {
                        preparePlayer(File(videoPath))
                    }

                    override fun onSurfaceTextureSizeChanged(
                        surface: SurfaceTexture,
                        width: Int,
                        height: Int
                    ) {
                    }

                    // Returning true tells the view to release the SurfaceTexture itself.
                    override fun onSurfaceTextureDestroyed(surface: SurfaceTexture): Boolean {
                        // Detaches the player first so it no longer renders into a Surface whose
                        // texture is going away.
                        mediaPlayer?.setSurface(null)
                        videoSurface?.release()
                        videoSurface = null
                        return true
                    }
                    override fun onSurfaceTextureUpdated(surface: SurfaceTexture) {}
                }
        }
    }

    fun preparePlayer(file: File) {
        try {
            // Reuses an existing player; only the first call, or one after releasePlayer, creates
            // a new one.
            if (mediaPlayer == null) {
                mediaPlayer = MediaPlayer()
            }

            mediaPlayer?.setDataSource(file.absolutePath)
            videoSurface = Surface(binding!!.textureView.surfaceTexture)
            mediaPlayer?.setSurface(videoSurface)
            // Fills the surface and crops the overflow rather than letterboxing.
            mediaPlayer?.setVideoScalingMode(MediaPlayer.VIDEO_SCALING_MODE_SCALE_TO_FIT_WITH_CROPPING)
            mediaPlayer?.isLooping = true
            mediaPlayer?.setOnVideoSizeChangedListener { mp: MediaPlayer, width: Int, height: Int ->
                startVideoPlay(mp, width, height)
            }
            // Runs once prepareAsync completes; for example a 1280x720 video in a 1080-pixel-wide
            // view gives a ratio of 1.78 and a height of 607 after truncation.
            mediaPlayer?.setOnPreparedListener { mp: MediaPlayer ->
                mp.start()
                // Fit the view's height to the video's aspect ratio
                val ratio = mp.videoWidth * 1.0f / mp.videoHeight
                val width = binding!!.textureView.width
                val layoutParams = binding!!.textureView.layoutParams
                val height = width / ratio
                layoutParams.height = height.toInt()
                binding!!.textureView.layoutParams = layoutParams
                Log.e("123321", "startVideoPlay: $ratio")
                Log.e("123321", "width1: $width")
                Log.e("123321", "height: $height")
            }

            // Returns at once; playback begins only in the prepared listener above.
            mediaPlayer?.prepareAsync()
        } catch (e: IOException) {
            e.printStackTrace()
        }
    }

    private fun startVideoPlay(mp: MediaPlayer, videoWidth: Int, videoHeight: Int) {
    }

    fun initButtons() {
        val wm = context?.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        val dm = DisplayMetrics()
        val display = wm.defaultDisplay
        display.getMetrics(dm)
        val width = dm.widthPixels
        val orientation = resources.configuration.orientation
        // In landscape only half the width is used, so a 2400-pixel-wide display gives 1200 and
        // buttons 266 pixels wide.
        val screenW = if (orientation == Configuration.ORIENTATION_PORTRAIT){
            width
        } else {
            width / 2
        }
        val buttonWidth = (screenW / 4.5f).toInt()
        binding!!.typeButton1.setup(binding!!.typeButton1.context, 1, buttonWidth)
        binding!!.typeButton1.setOnClickListener {
            // Finishes with RESULT_OK but no data; CameraActivity answers such a result for
            // request code 100 by resetting capture.
            activity?.setResult(Activity.RESULT_OK)
            activity?.finish()
        }

        binding!!.typeButton2.setup(binding!!.typeButton2.context, 2, buttonWidth)
        binding!!.typeButton2.setOnClickListener {
            val returnIntent = Intent()
            // Same key that CameraActivity reads back in onActivityResult.
            returnIntent.putExtra("result_video_path", videoPath)
            activity?.setResult(Activity.RESULT_OK, returnIntent)
            activity?.finish()
        }
    }
}
