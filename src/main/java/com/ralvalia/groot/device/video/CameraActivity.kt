/*
 * Hosts a full-screen, portrait camera screen whose layout holds a CameraFragment, and turns a
 * successful sub-activity result into this activity's own result. When a result arrives with
 * request code 100 and RESULT_OK, a non-empty "result_video_path" extra is copied into a new
 * intent under RESULT_VIDEO_PATH and the activity finishes. Otherwise the fragment's capture is
 * reset so recording can start again. The "result_video_path" key matches the extra that
 * PlayVideoFragment's second button sets.
 */
package com.ralvalia.groot.device.video

import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.os.Bundle
import android.util.Log
import android.view.Window
import android.view.WindowManager
import com.ralvalia.groot.base.ui.utils.isNotNullOrEmpty
import com.ralvalia.groot.device.base.BaseDeviceActivity
import com.ralvalia.groot.device.ui.R
import com.ralvalia.groot.device.video.fragment.CameraFragment

class CameraActivity : BaseDeviceActivity() {

    companion object {
        /**
         * Extra key under which the returned video path is passed back in this activity's result.
         */
        const val RESULT_VIDEO_PATH = "videoPath"
        private const val REQUEST_CODE_VIDEO_PATH = 100
    }
    /**
     * Looked up once and cached by Lazy, a null result included, so it should first be read after
     * setContentView has inflated R.id.camera_fragment.
     */
    private val fragmentLazy: Lazy<CameraFragment?> = lazy {
        supportFragmentManager
            .findFragmentById(R.id.camera_fragment) as? CameraFragment
    }

    fun getCameraFragment(): CameraFragment? {
        return fragmentLazy.value
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Results other than RESULT_OK, such as a cancelled sub-activity, are ignored and leave
        // the fragment as it is.
        if (resultCode == Activity.RESULT_OK) {
            Log.e(CameraFragment.TAG, "onActivityResult: resultCode")
            when (requestCode) {
                REQUEST_CODE_VIDEO_PATH -> {
                    Log.e(CameraFragment.TAG, "onActivityResult: REQUEST_CODE_VIDEO_PATH")
                    if (data?.getStringExtra("result_video_path").isNotNullOrEmpty()) {
                        Log.e(
                            CameraFragment.TAG,
                            "onActivityResult: ${
                                data?.getStringExtra(
                                    "result_video_path"
                                )
                            }"
                        )
                        val returnIntent = Intent()
                        val videoPath =
                            data?.getStringExtra("result_video_path").toString()
                        returnIntent.putExtra(RESULT_VIDEO_PATH, videoPath)
                        setResult(Activity.RESULT_OK, returnIntent)
                        finish()
                    }  else {
                        // An OK result without a path, as sent by PlayVideoFragment's first
                        // button, restarts capture instead of finishing.
                        getCameraFragment()?.resetCapture()
                        Log.e(CameraFragment.TAG, "onActivityResult: data is null")
                    }
                }
            }
        }
    }

    override fun initData() {
    }
    override fun initView() {
        requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Window features must be requested before setContentView adds content, otherwise the
        // framework throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        window.setFlags(
            WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN
        )
        setContentView(R.layout.device_activity_camera)
    }
}
