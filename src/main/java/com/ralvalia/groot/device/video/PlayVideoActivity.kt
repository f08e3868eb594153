/*
 * Full-screen host for a PlayVideoFragment: it passes the "video_path" intent extra to the
 * fragment found in its layout, or an empty string when the extra is absent.
 */
package com.ralvalia.groot.device.video

import android.os.Bundle
import android.view.Window
import android.view.WindowManager
import com.ralvalia.groot.device.base.BaseDeviceActivity
import com.ralvalia.groot.device.ui.R
import com.ralvalia.groot.device.video.fragment.PlayVideoFragment

class PlayVideoActivity : BaseDeviceActivity() {
    override fun initData() {  }

    override fun initView() {
        // The as? cast yields null if the layout holds no PlayVideoFragment, and then no path is
        // set.
        val playVideoFragment: PlayVideoFragment? = supportFragmentManager
            .findFragmentById(R.id.play_video_fragment) as? PlayVideoFragment
        playVideoFragment?.setVideoPath(intent.getStringExtra("video_path") ?: "")
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN)
        setContentView(R.layout.device_activity_play_video)
    }
}
