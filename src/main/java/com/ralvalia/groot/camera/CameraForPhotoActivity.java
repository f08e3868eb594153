/*
 * Ties the android.hardware.Camera API to a SurfaceView's life: surfaceCreated opens the chosen
 * camera and starts its preview into the surface, while surfaceDestroyed and onDestroy close it.
 * The fields camera, cameraFacing, taking and lastPhoto are shared by the buttons, the device
 * command listener and the picture callback, and each of them checks camera for null before use.
 * The command listener is added in initData and removed in onDestroy, and it hands each shutter
 * command to the UI thread before touching the camera.
 */
package com.ralvalia.groot.camera;

import android.content.Intent;
import android.hardware.Camera;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.FileProvider;

import com.ralvalia.groot.base.ui.abs.BaseCommonActivity;
import com.ralvalia.groot.base.ui.databinding.CameraUiContainerBinding;
import com.ralvalia.groot.device.ui.R;
import com.ralvalia.groot.global.device.DeviceCmd;
import com.ralvalia.groot.global.device.listener.OnDeviceCommandListener;
import com.ralvalia.groot.lib.common.asynccallback.AsyncCallback;
import com.ralvalia.groot.lib.common.error.Error;
import com.ralvalia.groot.lib.log.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The phone's camera as the device's remote shutter: opened by CoreService when the device sends
 * REMOTE_CAMERA, it shows the preview and takes a photo on each further REMOTE_CAMERA (and on its
 * capture button). Photos are saved as JPEG files in the app's pictures folder and handed to the
 * media scanner; the gallery button shows the last one, the switch button swaps front and back
 * cameras.
 */
public class CameraForPhotoActivity extends BaseCommonActivity implements SurfaceHolder.Callback {

    public CameraUiContainerBinding uiBinding;
    public SurfaceView surfaceView;
    /**
     * Null whenever no camera is open; openCamera, closeCamera and takePhoto all test it.
     */
    public Camera camera;
    /**
     * Read only when a camera is opened, so a change takes effect on the next openCamera.
     */
    public int cameraFacing = Camera.CameraInfo.CAMERA_FACING_BACK;
    /**
     * Set just before takePicture and cleared in its callback or by closeCamera.
     */
    public boolean taking;
    /**
     * Set only after a photo is written; until then the gallery button does nothing.
     */
    public File lastPhoto;

    /**
     * Kept in one final field so the same instance that was added is the one removed.
     */
    public final OnDeviceCommandListener commandListener = new OnDeviceCommandListener() {
        @Override
        public void onReceive(DeviceCmd cmd, Object value, AsyncCallback<?, Error> callback) {
            if (cmd == DeviceCmd.REMOTE_CAMERA) {
                // runOnUiThread keeps the shutter on the UI thread, where the buttons and surface
                // callbacks also use camera and taking.
                runOnUiThread(CameraForPhotoActivity.this::takePhoto);
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Inflated without a parent; the next lines take the preview from it and attach the camera
        // controls into it, which needs root to be a ViewGroup.
        View root = getLayoutInflater().inflate(R.layout.device_activity_camera_photo, null);
        surfaceView = root.findViewById(R.id.device_camera_preview);
        uiBinding = CameraUiContainerBinding.inflate(getLayoutInflater(), (ViewGroup) root, true);
        setViewWithStatusBar(root, false, false);
    }

    @Override
    public void initView() {
        // The camera is opened from surfaceCreated, once there is a surface for setPreviewDisplay.
        surfaceView.getHolder().addCallback(this);
        uiBinding.captureButton.setOnClickListener(v -> takePhoto());
        uiBinding.switchButton.setOnClickListener(v -> switchCamera());
        uiBinding.galleryButton.setOnClickListener(v -> openLastPhoto());
    }

    @Override
    public void initData() {
        if (deviceService != null) {
            deviceService.addCommandListener(commandListener);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (deviceService != null) {
            deviceService.removeCommandListener(commandListener);
        }
        // closeCamera is guarded by the null check, so running it here after surfaceDestroyed
        // already did is harmless.
        closeCamera();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        openCamera();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        closeCamera();
    }

    public final void openCamera() {
        // An open camera makes this a no-op, which is why switchCamera closes first.
        if (camera != null) {
            return;
        }
        try {
            int id = findCamera(cameraFacing);
            // With no camera of the wanted facing, the no-argument open falls back to the first
            // back-facing camera and returns null if there is none.
            camera = id >= 0 ? Camera.open(id) : Camera.open();
            if (camera != null) {
                camera.setPreviewDisplay(surfaceView.getHolder());
                camera.startPreview();
            }
        } catch (Exception e) {
            Logger.logError(logTag, "CameraForPhotoActivity.openCamera:" + e);
            // Releases a camera that opened before setPreviewDisplay or startPreview threw.
            closeCamera();
        }
    }

    public final void closeCamera() {
        if (camera != null) {
            // The preview is stopped before the camera is released.
            camera.stopPreview();
            camera.release();
            camera = null;
        }
        // Cleared so a photo still in flight at close does not block the shutter of the next
        // camera.
        taking = false;
    }

    public static int findCamera(int facing) {
        Camera.CameraInfo info = new Camera.CameraInfo();
        // Returns the first camera with that facing, or -1 when none matches.
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == facing) {
                return i;
            }
        }
        return -1;
    }

    public final void switchCamera() {
        cameraFacing = cameraFacing == Camera.CameraInfo.CAMERA_FACING_BACK
                ? Camera.CameraInfo.CAMERA_FACING_FRONT : Camera.CameraInfo.CAMERA_FACING_BACK;
        closeCamera();
        openCamera();
    }

    /**
     * One photo at a time: a shutter press while the last one is being taken is ignored.
     */
    public final void takePhoto() {
        if (camera == null || taking) {
            return;
        }
        taking = true;
        // Only the JPEG callback is given; the preview stops after takePicture, so it is restarted
        // here unless the camera was closed meanwhile.
        camera.takePicture(null, null, (data, cam) -> {
            taking = false;
            if (data != null) {
                savePhoto(data);
            }
            if (camera != null) {
                camera.startPreview();
            }
        });
    }

    public final File savePhoto(byte[] jpeg) {
        // getExternalFilesDir returns null when shared storage is unavailable; the photo then goes
        // to an internal folder of the same name.
        File dir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        if (dir == null) {
            dir = new File(getFilesDir(), Environment.DIRECTORY_PICTURES);
        }
        dir.mkdirs();
        // The name carries the time down to milliseconds, so quick shots get different files;
        // Locale.US keeps the digits ASCII.
        File file = new File(dir, "IMG_" + new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.US).format(new Date()) + ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(jpeg);
        } catch (IOException e) {
            Logger.logError(logTag, "CameraForPhotoActivity.savePhoto:" + e);
            // On a write failure lastPhoto keeps the previous photo and null is returned.
            return null;
        }
        lastPhoto = file;
        // The scan makes the new file visible to gallery apps.
        MediaScannerConnection.scanFile(this, new String[]{file.getAbsolutePath()}, new String[]{"image/jpeg"}, null);
        Logger.logInfo(logTag, "CameraForPhotoActivity.savePhoto:" + file);
        return file;
    }

    public final void openLastPhoto() {
        if (lastPhoto == null) {
            return;
        }
        // getUriForFile throws IllegalArgumentException unless a FileProvider with this authority
        // is set up to cover the file's folder.
        Uri uri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", lastPhoto);
        // The read grant lets the viewing app open the content URI without file permissions of its
        // own.
        Intent intent = new Intent(Intent.ACTION_VIEW).setDataAndType(uri, "image/jpeg")
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(intent);
    }
}
