/*
 * Builds the watch device page: a connection row, a battery row and a set of rows that each open
 * another activity. initView sets the first state from isConnected and the cached REMAIN_POWER
 * property. onResume, onHiddenChanged and onDeviceChange then refresh the battery level and
 * connection row. initData runs a firmware check and registers a receiver so every finished data
 * sync runs the check again, and onDestroy unregisters it. The firmware hint shown on the
 * connection row comes from DeviceCenter's pending flag, not from the check result itself.
 */
package com.ralvalia.groot.device.ui.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.ralvalia.groot.base.ui.widgets.FeatureItemView;
import com.ralvalia.groot.base.ui.widgets.FeatureTitleBar;
import com.ralvalia.groot.device.DeviceCenter;
import com.ralvalia.groot.device.base.BaseDeviceFragment;
import com.ralvalia.groot.device.ui.DeviceAppSortActivity;
import com.ralvalia.groot.device.ui.DeviceInfoActivity;
import com.ralvalia.groot.device.ui.DeviceRemindActivity;
import com.ralvalia.groot.device.ui.DeviceSportsActivity;
import com.ralvalia.groot.device.ui.DeviceWatchDialMarketActivity;
import com.ralvalia.groot.device.ui.DeviceWatchDialMyBoardActivity;
import com.ralvalia.groot.device.ui.DeviceWatchWeatherActivity;
import com.ralvalia.groot.device.ui.MusicControlActivity;
import com.ralvalia.groot.device.ui.NotificationActivity;
import com.ralvalia.groot.device.ui.R;
import com.ralvalia.groot.device.ui.RemoteCameraActivity;
import com.ralvalia.groot.device.ui.UsageActivity;
import com.ralvalia.groot.global.AppRuntime;
import com.ralvalia.groot.global.device.Device;
import com.ralvalia.groot.global.model.entity.FirmwareUpdateInfo;
import com.ralvalia.groot.lib.common.asynccallback.AsyncCallback;
import com.ralvalia.groot.lib.common.error.Error;
import com.ralvalia.groot.lib.component.json.GSON;
import com.ralvalia.groot.lib.log.Logger;

public class WatchDeviceFragment extends BaseDeviceFragment {

    /**
     * Both rows are assigned in initView, so they are null before it runs, and every method that
     * writes to them relies on it having run.
     */
    public FeatureItemView connectionItem;
    public FeatureItemView powerItem;

    /**
     * Registered in initData for AppRuntime.dataSyncFinishAction and unregistered in onDestroy,
     * both through the application-wide LocalBroadcastManager.
     */
    public final BroadcastReceiver syncReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A sync broadcast can arrive while the fragment is not attached to an activity; the
            // firmware check is skipped then.
            if (!WatchDeviceFragment.this.isAdded()) {
                return;
            }
            Logger.logInfo(TAG, "syncDataFinishReceiver onReceive");

            //  同步行为结束后，检查固件升级情况
            checkFirmwareUpdate();
        }
    };

    private void openDeviceInfo(View widget) {
        Intent intent = new Intent(context, DeviceInfoActivity.class);
        // The watch name goes in as a String extra under "key_parcelable", so the receiving side
        // must read that key as a String.
        intent.putExtra("key_parcelable", getString(R.string.watch_name));
        startActivity(intent);
    }

    /**
     * Each open* method takes a View only so it fits View.OnClickListener as a method reference in
     * initView; the argument is unused.
     */
    private void openDialMyBoard(View widget) {
        Intent intent = new Intent(context, DeviceWatchDialMyBoardActivity.class);
        startActivity(intent);
    }

    private void openSports(View widget) {
        Intent intent = new Intent(context, DeviceSportsActivity.class);
        startActivity(intent);
    }

    private void openDialMarket(View widget) {
        Intent intent = new Intent(context, DeviceWatchDialMarketActivity.class);
        startActivity(intent);
    }

    private void openNotification(View widget) {
        Intent intent = new Intent(context, NotificationActivity.class);
        startActivity(intent);
    }

    private void openRemind(View widget) {
        Intent intent = new Intent(context, DeviceRemindActivity.class);
        startActivity(intent);
    }

    private void openUsage(View widget) {
        Intent intent = new Intent(context, UsageActivity.class);
        startActivity(intent);
    }

    private void openAppSort(View widget) {
        Intent intent = new Intent(context, DeviceAppSortActivity.class);
        startActivity(intent);
    }

    private void openWeather(View widget) {
        Intent intent = new Intent(context, DeviceWatchWeatherActivity.class);
        startActivity(intent);
    }

    private void openMusicControl(View widget) {
        Intent intent = new Intent(context, MusicControlActivity.class);
        startActivity(intent);
    }

    private void openRemoteCamera(View widget) {
        Intent intent = new Intent(context, RemoteCameraActivity.class);
        startActivity(intent);
    }

    @Override
    public void onDeviceChange(Device.State s) {
        // Only CONNECTED shows the connected icon and also fetches the battery level; CONNECTING
        // keeps the disconnected icon but with its own label.
        switch (s) {
            case CONNECTING: {
                connectionItem.setIcon(R.drawable.ic_device_disconnected);
                connectionItem.setValue(getString(R.string.device_connecting));
                break;
            }
            case CONNECTED: {
                connectionItem.setIcon(R.drawable.ic_device_connected);
                connectionItem.setValue(getString(R.string.device_connected));
                refreshRemainingPower();
                break;
            }
            // Every other state, including any added to Device.State later, shows as disconnected.
            default:
                connectionItem.setIcon(R.drawable.ic_device_disconnected);
                connectionItem.setValue(getString(R.string.device_disconnected));
        }
    }

    /**
     * Runs only when there is a current device whose did and firmware version are both non-empty.
     * A non-null result repaints the hint from DeviceCenter's pending flag, and failures are only
     * logged.
     */
    public final void checkFirmwareUpdate() {
        Device device = getCurrentDevice();
        if (device == null) {
            return;
        }
        if (TextUtils.isEmpty(device.getDid()) || TextUtils.isEmpty(device.getFwVer())) {
            Logger.logError(TAG, "checkFirmwareUpdate did or fwVer is null");
            return;
        }
        Logger.logInfo(TAG, "checkFirmwareUpdate");
        DeviceCenter.getInstance().checkFirmware(null, new AsyncCallback<FirmwareUpdateInfo, Error>() {
            @Override
            public void onSuccess(FirmwareUpdateInfo fwInfo) {
                Logger.logInfo(TAG, "checkFirmwareUpdate onSuccess:" + GSON.toJson(fwInfo));
                // The dot and hint are driven by DeviceCenter.isPendingRefresh(), not by fwInfo.
                // A null result just leaves the item as it was.
                if (fwInfo != null) {
                    // The callback may arrive after the fragment is detached;
                    // updateConnectionItem's isAdded check covers that case.
                    updateConnectionItem();
                }
            }

            @Override
            public void onFailure(Error error) {
                Logger.logInfo(TAG, "checkFirmwareUpdate onFailure:" + error);
            }
        });
    }

    /**
     * Shared by onResume and onHiddenChanged, so the battery level and firmware hint are re-read
     * whenever the page becomes visible.
     */
    public final void refreshDeviceStatus() {
        if (!isAdded()) {
            return;
        }
        refreshRemainingPower();
        updateConnectionItem();
    }

    public final void refreshRemainingPower() {
        // When the device is not connected, no request is made and the battery row keeps whatever
        // it showed last.
        if (isConnected()) {
            getBleService().getDeviceRemainingPower(new AsyncCallback<Integer, Error>() {
                @Override
                public void onSuccess(Integer power) {
                    Logger.logInfo(TAG, "getDeviceRemainingPower.onSuccess power=" + power);
                    // Only positive readings are cached as REMAIN_POWER, the value initView shows
                    // next time. For example, 57 is cached and shown as "57%", while 0 is shown as
                    // "--" and leaves the old cached value in place.
                    if (power > 0) {
                        DeviceCenter.getInstance().setDeviceProperty("REMAIN_POWER", power);
                    }
                    powerItem.setValue(power > 0 ? power + "%" : "--");
                }

                @Override
                public void onFailure(Error error) {
                    Logger.logError(TAG, "getDeviceRemainingPower.onFailure" + error);
                }
            });
        }
    }

    // 有新固件时在连接项上显示提示
    public final void updateConnectionItem() {
        if (!isAdded()) {
            return;
        }
        // Both the red dot and the hint follow the same pending flag; with no pending update the
        // hint is set to an empty string.
        connectionItem.setDotVisible(DeviceCenter.getInstance().isPendingRefresh());
        connectionItem.setHint(DeviceCenter.getInstance().isPendingRefresh() ? getString(R.string.firmware_update_available) : "");
    }

    @Override
    public void initData() {
        // The first check runs right away, and the receiver registered next repeats it after each
        // finished sync.
        checkFirmwareUpdate();
        IntentFilter filter = new IntentFilter();
        filter.addAction(AppRuntime.dataSyncFinishAction);
        LocalBroadcastManager.getInstance(AppRuntime.application).registerReceiver(syncReceiver, filter);
    }

    @Override
    public void initView(View view, Bundle savedInstanceState) {

        FeatureTitleBar titleBar = view.findViewById(R.id.title_bar);
        titleBar.setTitle(getString(R.string.watch_name))
                .setBackVisible(false);

        connectionItem = view.findViewById(R.id.item_connection);
        // This first state only tells connected from not connected, so a connecting device shows
        // as disconnected until onDeviceChange reports CONNECTING.
        if (isConnected()) {
            connectionItem.setIcon(R.drawable.ic_device_connected);
            connectionItem.setValue(getString(R.string.device_connected));
        } else {
            connectionItem.setIcon(R.drawable.ic_device_disconnected);
            connectionItem.setValue(getString(R.string.device_disconnected));
        }
        connectionItem.setOnClickListener(this::openDeviceInfo);

        powerItem = view.findViewById(R.id.item_power);
        if (isConnected()) {
            // The cached value is used only if it is an Integer. Otherwise, or when not connected,
            // the row keeps the value from the layout until refreshRemainingPower gets a reading.
            Object value = getCurrentDevice().getProperties().get("REMAIN_POWER");
            if (value instanceof Integer) {
                int power = (Integer) value;
                powerItem.setValue(power > 0 ? power + "%" : "--");
            }
        }

        view.findViewById(R.id.item_my_dials).setOnClickListener(this::openDialMyBoard);
        view.findViewById(R.id.item_dial_market).setOnClickListener(this::openDialMarket);
        view.findViewById(R.id.item_notification).setOnClickListener(this::openNotification);
        view.findViewById(R.id.item_remind).setOnClickListener(this::openRemind);
        view.findViewById(R.id.item_usage).setOnClickListener(this::openUsage);
        view.findViewById(R.id.item_app_sort).setOnClickListener(this::openAppSort);
        view.findViewById(R.id.item_weather).setOnClickListener(this::openWeather);
        view.findViewById(R.id.item_music_control).setOnClickListener(this::openMusicControl);
        view.findViewById(R.id.item_remote_camera).setOnClickListener(this::openRemoteCamera);
        view.findViewById(R.id.item_sports).setOnClickListener(this::openSports);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_watch_device, container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in initData; it must use the same LocalBroadcastManager
        // instance and receiver object to remove it.
        LocalBroadcastManager.getInstance(AppRuntime.application).unregisterReceiver(syncReceiver);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // A fragment that is hidden and then shown gets no onResume, so the refresh runs here when
        // it becomes visible again.
        if (!hidden) {
            refreshDeviceStatus();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshDeviceStatus();
    }

}
