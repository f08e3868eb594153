/*
 * Shows BLE devices found by the shared BleScanner in a list, strongest signal first, and hands a
 * tapped device to DeviceBindActivity. Before scanning, ensureBluetoothAndScan runs a chain of
 * checks: a Bluetooth enable request, then runtime permissions, then, on releases before Android
 * 12, a location-services check. onActivityResult re-enters the chain after each system screen.
 * The scan callback keeps scannedDevices unique by MAC. refreshHandler copies that list into
 * displayedDevices, which the adapter shows: on every find during the first second, then every 3 s
 * sorted by RSSI. onDestroy stops the scan, unregisters the callback and shuts the handler down.
 */
package com.ralvalia.groot.device.ui;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.text.format.DateUtils;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.ralvalia.groot.base.ui.dialog.ConfirmDialog;
import com.ralvalia.groot.base.ui.permission.PermissionHelper;
import com.ralvalia.groot.base.ui.theme.ResourceLoader;
import com.ralvalia.groot.base.ui.utils.ViewUtils;
import com.ralvalia.groot.base.ui.webview.WebViewActivity;
import com.ralvalia.groot.base.ui.widgets.RyImageView;
import com.ralvalia.groot.base.ui.widgets.RyTextView;
import com.ralvalia.groot.device.base.BaseDeviceActivity;
import com.ralvalia.groot.device.model.entity.ScannedDevice;
import com.ralvalia.groot.device.scan.BleScanner;
import com.ralvalia.groot.global.device.Device;
import com.ralvalia.groot.global.model.entity.BindEntry;
import com.ralvalia.groot.lib.common.handler.GlobalHandler;
import com.ralvalia.groot.lib.common.util.LocationUtil;
import com.ralvalia.groot.lib.component.json.GSON;
import com.ralvalia.groot.lib.log.Logger;
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

public class DeviceScanListActivity extends BaseDeviceActivity implements View.OnClickListener {
    private static final int MSG_REFRESH_UI = 1;
    private static final int MSG_REFRESH_UI_NOW = 2;
    /**
     * Request code for the system Bluetooth-enable screen. onActivityResult matches it to retry
     * the chain on RESULT_OK or to finish on RESULT_CANCELED.
     */
    public int bluetoothRequestCode = 100;
    public BindEntry deviceType;
    /**
     * Stays false unless the ralvaliaDeviceType extra is present and reports a watch. It only
     * selects the hint text.
     */
    public boolean isWatch;
    /**
     * The help link opens it only when it is non-null and starts with "http".
     */
    public String helpUrl;
    public RyTextView hintText;
    public RecyclerView recyclerView;
    /**
     * Written by the scan callback with one entry per MAC; a newer report replaces the older one.
     */
    public List<ScannedDevice> scannedDevices = new ArrayList<>();
    /**
     * Copy of scannedDevices that the adapter shows. Only refreshHandler rebuilds it, on the main
     * thread.
     */
    public List<ScannedDevice> displayedDevices = new ArrayList<>();
    public DeviceScanAdapter deviceAdapter;
    public boolean isResumed = false;
    /**
     * Scanned devices need to be refreshed.
     */
    public boolean refreshEnabled = true;
    /**
     * Added to the shared BleScanner in initData and removed from it in onDestroy.
     */
    public BleScanner.OnDeviceScanCallback scanCallback;
    /**
     * Bound to the main looper, so list copies and adapter updates run on the UI thread whichever
     * thread sends the messages.
     */
    public Handler refreshHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case MSG_REFRESH_UI:
                    Logger.logInfo(logTag, "MSG_REFRESH_UI");
                    // The list is copied before sorting, so the arrival order in scannedDevices is
                    // left unchanged.
                    displayedDevices.clear();
                    displayedDevices.addAll(scannedDevices);
                    if (!displayedDevices.isEmpty()) {
                        // Sorts by descending RSSI. For -70 and -40 the comparator returns -40 -
                        // (-70) = 30, so -70 sorts after -40 and the stronger device is listed
                        // first.
                        Collections.sort(displayedDevices, new Comparator<ScannedDevice>() {
                            @Override
                            public int compare(ScannedDevice device, ScannedDevice t1) {
                                return t1.getRssi() - device.getRssi();
                            }
                        });
                        deviceAdapter.notifyDataSetChanged();
                        // This branch runs only for a non-empty list, so here it always shows the
                        // list. An empty scan leaves the view and the adapter as they were.
                        ViewUtils.setVisibleOrGoneAll(!displayedDevices.isEmpty(), recyclerView);
                    }
                    // Re-arms itself, so after the first MSG_REFRESH_UI the list is rebuilt every
                    // 3 s until onDestroy removes the messages.
                    sendEmptyMessageDelayed(MSG_REFRESH_UI, 3 * DateUtils.SECOND_IN_MILLIS);
                    break;
                // Sent for each find during the first second. It copies without sorting, so early
                // finds appear at once in arrival order.
                case MSG_REFRESH_UI_NOW:
                    Logger.logInfo(logTag, "MSG_REFRESH_UI_NOW");
                    displayedDevices.clear();
                    displayedDevices.addAll(scannedDevices);
                    if (!displayedDevices.isEmpty()) {
                        deviceAdapter.notifyDataSetChanged();
                        ViewUtils.setVisibleOrGoneAll(!displayedDevices.isEmpty(), recyclerView);
                    }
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

    /**
     * Last step of the chain on releases before Android 12. If location services are on, the scan
     * starts; otherwise a dialog asks the user to turn them on.
     */
    public final void checkLocationAndScan() {
        boolean gps = LocationUtil.isGpsEnable(context);
        Logger.logInfo(logTag, "checkPermission checkConnect gps = " + gps);
        if (gps) {
            BleScanner.getInstance().startScan();
        } else {
            new ConfirmDialog.Builder()
                    .setContent(Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? getString(R.string.location_service_tip_s) : getString(R.string.location_service_tip))
                    .setConfirm(getString(R.string.go_to_settings), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                            // Request code 10 makes onActivityResult call checkLocationAndScan
                            // again on return, whatever the result. The check therefore repeats
                            // until location is on or the dialog is cancelled.
                            startActivityForResult(intent, 10);

                        }
                    })
                    .setCancelListener(v -> finishActivity(v))
                    .build()
                    .show(getSupportFragmentManager(), null);
        }
    }

    /**
     * Runs the PermissionHelper flow. After a grant, Android 12 and later start the scan directly,
     * while earlier releases also need location services. A denial does nothing here, so the page
     * stays open without scanning.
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
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        stopScan();
        BleScanner.getInstance().scanCallbacks.remove(scanCallback);
        // Stops the 3 s loop. The handler is then nulled, so a scan callback already running on the
        // scanner's thread and the delayed runnable from initData, which can still fire after
        // this, must check for null.
        refreshHandler.removeCallbacksAndMessages(null);
        refreshHandler = null;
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
    }

    public final void stopScan() {
        BleScanner.getInstance().stopScan();
    }

    /**
     * First step of the chain. If the adapter is off, the system enable screen opens and the chain
     * continues from onActivityResult.
     */
    public final void ensureBluetoothAndScan() {
        if (!BleScanner.getInstance().getAdapter().isEnabled()) {
            Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(enableBtIntent, bluetoothRequestCode);
            return;
        }
        checkPermissionAndScan();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == bluetoothRequestCode && resultCode == RESULT_OK) {
            // Checks the adapter again rather than going straight to permissions, so the chain
            // still holds if Bluetooth is off.
            ensureBluetoothAndScan();
        } else if (requestCode == bluetoothRequestCode && resultCode == RESULT_CANCELED) {
            finish();
        } else if (requestCode == 10) {
            checkLocationAndScan();
        }
    }

    private void finishActivity(View view) {
        finish();
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.back_button) {
            finish();
        } else if (view.getId() == R.id.help_link) {
            // Scanning stops when the help page opens, and this page's onResume does not restart
            // it.
            if (helpUrl != null && helpUrl.startsWith("http")) {
                Intent intent = new Intent(context, WebViewActivity.class);
                intent.putExtra("submit", "submit");
                intent.putExtra("url", helpUrl);
                startActivity(intent);
                stopScan();
            }
        }
    }


    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_scan_list);
    }

    @Override
    public void initData() {
        // Without this extra, deviceType stays null and isWatch stays false, which gives the
        // non-watch hint.
        if (getIntent().hasExtra("ralvaliaDeviceType")) {
            deviceType = getIntent().getParcelableExtra("ralvaliaDeviceType");
            if (deviceType != null) {
                isWatch = deviceType.isWatch();
                Logger.logInfo(logTag, "DeviceScanListActivity.initData device type:" + GSON.toJson(deviceType));
            }
        }
        if (getIntent().hasExtra("helpUrl")) {
            helpUrl = getIntent().getStringExtra("helpUrl");
        }
        // hintText is looked up in initView, so initView must run before this method.
        if (isWatch) {
            hintText.setText(getString(R.string.scan_list_hint_watch));
        } else {
            hintText.setText(getString(R.string.scan_list_hint));
        }
        scanCallback = new BleScanner.OnDeviceScanCallback() {
            @Override
            public void onDeviceScanned(ScannedDevice scannedDevice) {
                // Removes an older entry with the same MAC, so the newest report and its RSSI
                // replace it instead of adding a duplicate.
                for (Iterator<ScannedDevice> iterator = scannedDevices.iterator(); iterator.hasNext(); ) {
                    ScannedDevice device = iterator.next();
                    if (device.getMac().equals(scannedDevice.getMac())) {
                        iterator.remove();
                        break;
                    }
                }
                if (!scannedDevices.contains(scannedDevice)) {
                    scannedDevices.add(scannedDevice);
                }

                Logger.logInfo(logTag, "DeviceScanListActivity.onFind scannedDeviceList:" + scannedDevices.size());
                // Per-find refreshes end once the delayed runnable below clears refreshEnabled
                // after one second. From then on, only the sorted 3 s loop updates the list.
                if (refreshEnabled) {
                    if (refreshHandler != null) {
                        refreshHandler.sendEmptyMessage(MSG_REFRESH_UI_NOW);
                    }
                }
            }
        };
        BleScanner.getInstance().addScanCallback(scanCallback);
        // After one second this switches from per-find refresh to the sorted 3 s loop. It is
        // posted on the global UI handler, so removing refreshHandler's messages in onDestroy does
        // not cancel it.
        GlobalHandler.getGlobalUiHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshEnabled = false;
                if (refreshHandler != null) {
                    refreshHandler.sendEmptyMessage(MSG_REFRESH_UI);
                }
            }
        }, DateUtils.SECOND_IN_MILLIS);
        // Set here as well as in onResume, so OPEN state changes are acted on from this point.
        isResumed = true;
        ensureBluetoothAndScan();
    }

    @Override
    public void initView() {
        RyImageView backBtn = findViewById(R.id.back_button);
        hintText = findViewById(R.id.title_text);
        recyclerView = findViewById(R.id.recycler_view);
        RyTextView helpLink = findViewById(R.id.help_link);
        backBtn.setOnClickListener(this);
        helpLink.setOnClickListener(this);
        recyclerView.setNestedScrollingEnabled(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(context));
        // The adapter is built over displayedDevices, which refreshHandler refills in place before
        // notifying it.
        deviceAdapter = new DeviceScanAdapter(displayedDevices);
        recyclerView.setAdapter(deviceAdapter);
        recyclerView.addItemDecoration(new HorizontalDividerItemDecoration.Builder(context)
                .color(ResourceLoader.resolveAttr(context, R.attr.dividerColor))
                .sizeResId(R.dimen.divider_height)
                .marginResId(com.ralvalia.groot.base.ui.R.dimen.page_margin, com.ralvalia.groot.base.ui.R.dimen.page_margin)
                .build());
        deviceAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(@NonNull BaseQuickAdapter adapter, @NonNull View view, int position) {
                // The position is checked against displayedDevices, the list the adapter was built
                // on.
                if (position >= 0 && position < displayedDevices.size()) {
                    bindDevice(displayedDevices.get(position));
                }
            }
        });
    }

    public class DeviceScanAdapter extends BaseQuickAdapter<ScannedDevice, BaseViewHolder> {
        public DeviceScanAdapter(List<ScannedDevice> list) {
            super(R.layout.item_device_scan, list);
        }

        @Override
        public void convert(@NonNull BaseViewHolder helper, ScannedDevice item) {
            // Keeps the last six hex digits of the MAC: "AA:BB:CC:DD:EE:FF" becomes "AABBCCDDEEFF"
            // and then "DDEEFF". Strings of six characters or fewer are shown whole.
            String macAddr = item.getMac().replaceAll(":", "");
            if (macAddr.length() > 6) {
                macAddr = macAddr.substring(macAddr.length() - 6);
            }
            helper.setText(R.id.device_name, item.getName())
                    .setText(R.id.device_mac, macAddr);
        }
    }
}
