package com.ralvalia.groot.device.ui;

import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.ralvalia.groot.base.ui.dialog.ToastDialog;
import com.ralvalia.groot.base.ui.widgets.RyImageView;
import com.ralvalia.groot.base.ui.widgets.RyTextView;
import com.ralvalia.groot.device.base.BaseDeviceActivity;
import com.ralvalia.groot.device.model.entity.ScannedDevice;
import com.ralvalia.groot.global.model.entity.BindEntry;
import com.ralvalia.groot.lib.ble.beacon.RalvaliaManuFacturerPacket;
import com.ralvalia.groot.lib.log.Logger;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Binds a watch by the QR code it shows: the camera preview is read frame by frame until a QR
 * code holding the watch's MAC address (and its product id, "pid=N") is found; the watch is then
 * handed to DeviceBindActivity like a device found by the BLE scan. A code without a product id
 * takes the first product of the entry chosen on the device tab ("ralvaliaDeviceType").
 */
@Route(path = "/device/scanWatch")
public class DeviceWatchScannerActivity extends BaseDeviceActivity implements SurfaceHolder.Callback, Camera.PreviewCallback {

    static final Pattern MAC = Pattern.compile("(?i)\\b([0-9a-f]{2}[:-]){5}[0-9a-f]{2}\\b|\\b[0-9a-f]{12}\\b");
    static final Pattern PID = Pattern.compile("(?i)\\bpid=(\\d+)");

    public BindEntry bindEntry;
    public Camera camera;
    public SurfaceView previewView;
    public RyTextView hintText;
    public boolean handled;
    public final QRCodeReader reader = new QRCodeReader();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLayoutWithStatusBar(R.layout.device_activity_watch_scanner, false, true);
    }

    @Override
    public void initView() {
        RyImageView back = findViewById(R.id.device_scanner_back);
        RyTextView title = findViewById(R.id.device_scanner_title);
        hintText = findViewById(R.id.device_scanner_hint);
        previewView = findViewById(R.id.device_scanner_preview);
        title.setText(getString(R.string.scan_device_title));
        back.setOnClickListener(v -> finish());
        previewView.getHolder().addCallback(this);
    }

    @Override
    public void initData() {
        if (getIntent().hasExtra("ralvaliaDeviceType")) {
            bindEntry = getIntent().getParcelableExtra("ralvaliaDeviceType");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // A surface kept alive over the pause (screen off and on) gets no surfaceCreated, so the
        // camera closed by onPause is opened again here.
        Surface surface = previewView == null ? null : previewView.getHolder().getSurface();
        if (!handled && surface != null && surface.isValid()) {
            openCamera(previewView.getHolder());
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        closeCamera();
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        openCamera(holder);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        closeCamera();
    }

    public final void openCamera(SurfaceHolder holder) {
        if (camera != null) {
            return;
        }
        try {
            camera = Camera.open();
            if (camera == null) {
                hintText.setText(getString(R.string.device_scan_no_camera));
                return;
            }
            camera.setPreviewDisplay(holder);
            camera.setPreviewCallback(this);
            camera.startPreview();
        } catch (Exception e) {
            Logger.logError(logTag, "DeviceWatchScannerActivity.openCamera:" + e);
            hintText.setText(getString(R.string.device_scan_no_camera));
            closeCamera();
        }
    }

    public final void closeCamera() {
        if (camera != null) {
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    /**
     * Reads one preview frame (NV21, whose first width x height bytes are the luminance plane).
     */
    @Override
    public void onPreviewFrame(byte[] data, Camera cam) {
        if (handled || data == null || cam == null) {
            return;
        }
        Camera.Size size = cam.getParameters().getPreviewSize();
        String text = decode(data, size.width, size.height);
        if (text != null) {
            onCodeScanned(text);
        }
    }

    public final String decode(byte[] luminance, int width, int height) {
        try {
            PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(luminance, width, height, 0, 0, width, height, false);
            Result result = reader.decode(new BinaryBitmap(new HybridBinarizer(source)));
            return result.getText();
        } catch (Exception e) {
            return null;
        } finally {
            reader.reset();
        }
    }

    /**
     * A code that names no MAC, or no product the app can bind, is reported and scanning goes on.
     */
    public final void onCodeScanned(String text) {
        Logger.logInfo(logTag, "DeviceWatchScannerActivity.onCodeScanned:" + text);
        ScannedDevice device = parse(text, bindEntry);
        if (device == null) {
            ToastDialog.showMessage(getSupportFragmentManager(), getString(R.string.device_scan_invalid_code));
            return;
        }
        handled = true;
        closeCamera();
        Intent intent = new Intent(context, DeviceBindActivity.class);
        intent.putExtra("key_parcelable", device);
        startActivity(intent);
        finish();
    }

    /**
     * The watch a QR code names: its MAC (12 hex digits, with or without separators) and product
     * id, or null when either can't be found.
     */
    public static ScannedDevice parse(String text, BindEntry entry) {
        if (TextUtils.isEmpty(text)) {
            return null;
        }
        Matcher mac = MAC.matcher(text);
        if (!mac.find()) {
            return null;
        }
        String hex = mac.group().replaceAll("[:-]", "").toUpperCase(Locale.ROOT);
        StringBuilder address = new StringBuilder();
        for (int i = 0; i < 12; i += 2) {
            if (i > 0) {
                address.append(':');
            }
            address.append(hex, i, i + 2);
        }
        BindEntry.Product product = null;
        int pid = 0;
        Matcher pidMatcher = PID.matcher(text);
        if (pidMatcher.find()) {
            try {
                pid = Integer.parseInt(pidMatcher.group(1));
            } catch (NumberFormatException e) {
                return null;
            }
        }
        if (entry != null) {
            for (BindEntry.Product p : entry.getDevice()) {
                if (pid == 0 || p.getPid() == pid) {
                    product = p;
                    break;
                }
            }
        }
        if (pid == 0 && product != null) {
            pid = product.getPid();
        }
        if (pid == 0) {
            return null;
        }
        ScannedDevice device = new ScannedDevice();
        device.setMac(address.toString());
        device.setName(product != null && !TextUtils.isEmpty(product.getBluetoothName()) ? product.getBluetoothName() : address.toString());
        RalvaliaManuFacturerPacket packet = new RalvaliaManuFacturerPacket();
        packet.productId = pid;
        device.setRalvaliaManuFacturerPacket(packet);
        return device;
    }
}
