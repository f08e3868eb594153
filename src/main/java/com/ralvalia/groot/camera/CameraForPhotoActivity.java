package com.ralvalia.groot.camera;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.provider.MediaStore;

import com.ralvalia.groot.lib.log.Logger;

/**
 * The camera that the device's remote shutter asks for (DeviceCmd.REMOTE_CAMERA, opened by
 * CoreService): it hands over to the phone's camera app to take the photo.
 */
public class CameraForPhotoActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            startActivity(new Intent(MediaStore.ACTION_IMAGE_CAPTURE));
        } catch (ActivityNotFoundException e) {
            Logger.logError("CameraForPhotoActivity", "no camera app: " + e);
        }
        finish();
    }
}
