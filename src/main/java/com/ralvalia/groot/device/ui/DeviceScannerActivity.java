/*
 * Shows BLE devices found by the shared BleScanner on a radar view, limited by a DeviceFilter
 * built from the requested device type, and opens DeviceBindActivity for a tapped radar item.
 * Scanning starts through the same chain as the list page: a Bluetooth enable request, then
 * permissions, then location services before Android 12. onResume re-runs the chain every time,
 * and resultChecked keeps it from running twice after a system screen returns. The scan callback
 * keeps devices unique by MAC, and once the first device arrives refreshHandler redraws the radar
 * every 3 s from a sorted copy. The list button opens DeviceScanListActivity with the same device
 * type and help page.
 */
package com.ralvalia.groot.device.ui;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.text.format.DateUtils;
import android.view.View;

import androidx.annotation.Nullable;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.ralvalia.groot.base.ui.dialog.ConfirmDialog;
import com.ralvalia.groot.base.ui.permission.PermissionHelper;
import com.ralvalia.groot.base.ui.webview.WebViewActivity;
import com.ralvalia.groot.base.ui.widgets.RyImageView;
import com.ralvalia.groot.base.ui.widgets.RyTextView;
import com.ralvalia.groot.device.base.BaseDeviceActivity;
import com.ralvalia.groot.device.model.entity.ScannedDevice;
import com.ralvalia.groot.device.scan.BleScanner;
import com.ralvalia.groot.device.ui.adapter.DeviceFilter;
import com.ralvalia.groot.device.widgets.radar.RadarScanLayout;
import com.ralvalia.groot.global.Api;
import com.ralvalia.groot.global.AppRuntime;
import com.ralvalia.groot.global.device.Device;
import com.ralvalia.groot.global.model.entity.BindEntry;
import com.ralvalia.groot.lib.common.util.LocationUtil;
import com.ralvalia.groot.lib.component.json.GSON;
import com.ralvalia.groot.lib.log.Logger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

@Route(path = "/device/scan")
public class DeviceScannerActivity extends BaseDeviceActivity implements View.OnClickListener {
    /**
     * The only message. The first scan result starts its loop, not initData.
     */
    private static final int MSG_REFRESH_UI = 1;
    public BindEntry deviceType;
    /**
     * Written by the scan callback with one entry per MAC; a newer report replaces the older one.
     */
    public List<ScannedDevice> devices = new ArrayList<>();
    /**
     * RSSI-sorted copy of devices that the radar was last drawn from. Radar taps are resolved
     * against this list.
     */
    public List<ScannedDevice> scannedDevices = new ArrayList<>();
    public boolean isResumed = false;
    /**
     * Set when onActivityResult has already run the check chain, so the following resume skips it.
     */
    private boolean resultChecked = false;
    /**
     * Added to the shared BleScanner in initData and removed from it in onDestroy.
     */
    public BleScanner.OnDeviceScanCallback scanCallback;
    public RadarScanLayout radarLayout;
    /**
     * FAQ page opened by the help button and passed to DeviceScanListActivity as its helpUrl
     * extra.
     */
    public String helpUrl = Api.getWebBaseUrl(false) + AppRuntime.webPagePath + "faq#/question/bind/all";
    public Handler refreshHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_REFRESH_UI:
                    // Drops any pending run first, so a message sent by the scan callback does not
                    // start a second loop beside the delayed one.
                    removeMessages(MSG_REFRESH_UI);
                    scannedDevices.clear();
                    scannedDevices.addAll(devices);
                    if (!scannedDevices.isEmpty()) {
                        // Sorts by descending RSSI, as in DeviceScanListActivity: -40 sorts before
                        // -70, so the strongest devices are placed first.
                        Collections.sort(scannedDevices, new Comparator<ScannedDevice>() {
                            @Override
                            public int compare(ScannedDevice device, ScannedDevice t1) {
                                return t1.getRssi() - device.getRssi();
                            }
                        });
                    }
                    radarLayout.clearDevices();
                    for (ScannedDevice device : scannedDevices) {
                        // Stops at the first device the radar refuses, so devices after it in the
                        // sorted order are not drawn in this pass.
                        if (!radarLayout.addDevice(device)) {
                            break;
                        }
                    }
                    radarLayout.layoutItems();
                    // Reschedules itself every 3 s until onDestroy removes the handler's messages.
                    sendEmptyMessageDelayed(MSG_REFRESH_UI, 3 * DateUtils.SECOND_IN_MILLIS);
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void onDeviceStateChange(Device.State state) {
        switch (state) {
            case OPEN:
                if (isResumed) {
                    ensureBluetoothAndScan();
                }
                break;
            case CLOSE:
                stopScan();
                break;
            case CONNECTED:
                //设备已连接，退出当前页面
                finish();
                break;
        }
    }

    /**
     * Scanning stops before the bind page opens; the device travels as the "key_parcelable"
     * parcelable extra.
     */
    public final void bindDevice(ScannedDevice device) {
        Logger.logInfo(logTag, "bindDevice:" + GSON.toJson(device));
        stopScan();
        Intent intent = new Intent(context, DeviceBindActivity.class);
        intent.putExtra("key_parcelable", device);
        startActivity(intent);
    }

    public final void checkLocationAndScan() {
        boolean gps = LocationUtil.isGpsEnable(context);
        Logger.logInfo(logTag, "checkPermission checkConnect gps = " + gps);
        if (gps) {
            BleScanner.getInstance().startScan();
        } else {
            // The confirm button opens location settings with request code 10, and
            // onActivityResult repeats this check on return. Cancelling closes the page.
            new ConfirmDialog.Builder()
                    .setContent(Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? getString(R.string.location_service_tip_s) : getString(R.string.location_service_tip))
                    .setConfirm(getString(R.string.go_to_settings), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                            startActivityForResult(intent, 10);

                        }
                    })
                    .setCancelListener(v -> finishActivity(v))
                    .build()
                    .show(getSupportFragmentManager(), null);
        }
    }

    /**
     * Same chain as the list page, except that a denial here finishes the page.
     */
    public final void checkPermissionAndScan() {
        Logger.logInfo(logTag, "checkPermission");
        PermissionHelper.checkPermissions(context, getSupportFragmentManager(), true, new PermissionHelper.OnCheckResultListener() {
            @Override
            public void onResult(boolean b) {
                Logger.logInfo(logTag, "checkPermission checkConnect result = " + b);
                if (b) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                        BleScanner.getInstance().startScan();
                    } else {
                        checkLocationAndScan();
                    }
                } else {
                    finish();
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        stopScan();
        BleScanner.getInstance().scanCallbacks.remove(scanCallback);
        // The handler is kept, but its pending messages are dropped, which ends the 3 s loop.
        refreshHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onPause() {
        super.onPause();
        isResumed = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        isResumed = true;
        // Every resume re-runs the Bluetooth and permission chain, unless onActivityResult just ran
        // it. This restarts scanning after the bind or help pages, which stop it.
        if (resultChecked) {
            resultChecked = false;
            return;
        }
        ensureBluetoothAndScan();
    }

    public final void stopScan() {
        BleScanner.getInstance().stopScan();
    }

    public final void ensureBluetoothAndScan() {
        // If Bluetooth is off, the system enable screen opens with request code 100 and the chain
        // continues in onActivityResult.
        if (!BleScanner.getInstance().getAdapter().isEnabled()) {
            Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(enableBtIntent, 100);
            return;
        }
        checkPermissionAndScan();
    }

    /**
     * The list page opens only after permissions are granted, through toScanDeviceList.
     */
    public final void requestPermissionThenList() {
        DeviceScannerActivity activity = this;
        PermissionHelper.checkPermissions(context, getSupportFragmentManager(), true, z -> activity.toScanDeviceList(z));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 100 && resultCode == RESULT_OK) {
            // Set before the call, so the onResume that follows this result skips a second run of
            // the chain.
            resultChecked = true;
            ensureBluetoothAndScan();
        } else if (requestCode == 100 && resultCode == RESULT_CANCELED) {
            finish();
        } else if (requestCode == 10) {
            resultChecked = true;
            checkLocationAndScan();
        }
    }

    private void finishActivity(View view) {
        finish();
    }

    private void toScanDeviceList(boolean request) {
        Logger.logInfo(logTag, "toScanDeviceList checkConnect result=" + request);
        if (request) {
            Intent intent = new Intent(context, DeviceScanListActivity.class);
            // The extras use the keys that DeviceScanListActivity.initData reads. That page opens
            // the help link only if helpUrl starts with "http".
            intent.putExtra("ralvaliaDeviceType", deviceType);
            intent.putExtra("helpUrl", helpUrl);
            startActivity(intent);
        }
    }

    @Override
    public void onBackPressed() {
        // Scanning stops before the page leaves; the back button also goes through here.
        stopScan();
        super.onBackPressed();
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.back_button) {
            onBackPressed();
        } else if (view.getId() == R.id.device_list_button) {
            requestPermissionThenList();
        } else if (view.getId() == R.id.help_button) {
            // Scanning stops while the help page is shown, and onResume restarts the chain on
            // return.
            Intent intent = new Intent(context, WebViewActivity.class);
            intent.putExtra("submit", "submit");
            intent.putExtra("url", helpUrl);
            startActivity(intent);
            stopScan();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLayoutWithStatusBar(R.layout.activity_device_scanner, false, true);
    }

    @Override
    public void initData() {
        if (getIntent().hasExtra("ralvaliaDeviceType")) {
            deviceType = getIntent().getParcelableExtra("ralvaliaDeviceType");
            if (deviceType != null) {
                Logger.logInfo(logTag, "DeviceScannerActivity.initData device type:" + GSON.toJson(deviceType));
                // radarLayout is looked up in initView, so initView must run before this method.
                radarLayout.setIsWatch(deviceType.isWatch());
            }
        }
        // Replaces any filters on the shared scanner with one for this device type. deviceType is
        // null when the extra is absent. DeviceScanListActivity installs no filter of its own.
        BleScanner.getInstance().clearDeviceFilters();
        DeviceFilter deviceFilter = new DeviceFilter(deviceType);
        BleScanner.getInstance().addDeviceFilter(deviceFilter);
        scanCallback = new BleScanner.OnDeviceScanCallback() {
            @Override
            public void onDeviceScanned(ScannedDevice scannedDevice) {
                //将已经扫描到的设备保存起来，再同时在radar中绘制出来
                for (Iterator<ScannedDevice> iterator = devices.iterator(); iterator.hasNext(); ) {
                    ScannedDevice device = iterator.next();
                    if (device.getMac().equals(scannedDevice.getMac())) {
                        iterator.remove();
                        break;
                    }
                }
                if (!devices.contains(scannedDevice)) {
                    devices.add(scannedDevice);
                }

                Logger.logInfo(logTag, "DeviceScannerActivity.onFind scannedDeviceList:" + devices.size());
                // Triggers a redraw only while nothing has been drawn yet. Once scannedDevices is
                // non-empty, the 3 s loop picks up new finds.
                if (scannedDevices.isEmpty()) {
                    refreshHandler.sendEmptyMessage(MSG_REFRESH_UI);
                }
            }
        };
        BleScanner.getInstance().addScanCallback(scanCallback);
        radarLayout.setOnRippleViewClickListener(new RadarScanLayout.OnRippleViewClickListener() {
            @Override
            public void onItemClick(View view, String mac) {
                // A tap's MAC is matched case-insensitively against the drawn devices, and the
                // first match is bound.
                for (ScannedDevice scannedDevice : scannedDevices) {
                    if (scannedDevice.getMac().equalsIgnoreCase(mac)) {
                        bindDevice(scannedDevice);
                        break;
                    }
                }
            }
        });
    }

    @Override
    public void initView() {
        RyImageView backBtn = findViewById(R.id.back_button);
        RyTextView title = findViewById(R.id.title_text);
        View bg = findViewById(R.id.title_bar);
        View rescan = findViewById(R.id.device_list_button);
        View helpLink = findViewById(R.id.help_button);
        radarLayout = findViewById(R.id.radar_layout);
        title.setText(getString(R.string.scan_device_title));
        bg.setBackgroundColor(Color.TRANSPARENT);
        backBtn.setOnClickListener(this);
        rescan.setOnClickListener(this);
        helpLink.setOnClickListener(this);
    }
}
