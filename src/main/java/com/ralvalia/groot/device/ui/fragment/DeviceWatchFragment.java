/*
 * Drives the control page for the current watch. It shows or hides feature rows according to the
 * device's capabilities, opens the matching page for each row, and keeps a header fragment
 * informed of firmware updates. initView looks up every row, wires its click handler and embeds
 * the header fragment, whose class is chosen by name from AppRuntime.flavor. onResume reloads the
 * current device, sets the title from its pid, applies DeviceCapacity to the rows and stores it
 * for updateBtCallState. initData starts a firmware check and registers a local receiver that
 * repeats the check whenever data sync finishes; onDestroy unregisters it.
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

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.ralvalia.groot.base.ui.dialog.ToastDialog;
import com.ralvalia.groot.base.ui.utils.ViewUtils;
import com.ralvalia.groot.base.ui.widgets.FeatureTitleBar;
import com.ralvalia.groot.device.DeviceCenter;
import com.ralvalia.groot.device.base.BaseDeviceFragment;
import com.ralvalia.groot.device.model.SharedPrefsDevice;
import com.ralvalia.groot.device.ui.BlePhoneActivity;
import com.ralvalia.groot.device.ui.DeviceAlarmClockActivity;
import com.ralvalia.groot.device.ui.DeviceAppSortActivity;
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
import com.ralvalia.groot.global.device.model.DeviceCapacity;
import com.ralvalia.groot.global.model.entity.FirmwareUpdateInfo;
import com.ralvalia.groot.lib.common.asynccallback.AsyncCallback;
import com.ralvalia.groot.lib.common.error.Error;
import com.ralvalia.groot.lib.common.util.BleUtil;
import com.ralvalia.groot.lib.common.util.ExceptionUtils;
import com.ralvalia.groot.lib.component.json.GSON;
import com.ralvalia.groot.lib.log.Logger;

public class DeviceWatchFragment extends BaseDeviceFragment {

    /**
     * Callback a header fragment implements so that updateHeaderFragment can refresh it; a header
     * that does not implement it is never notified.
     */
    public interface OnUpdateFirmwareListener {
        void onFirmwareUpdate();
    }

    /**
     * Feature rows and views are assigned in initView, and onResume sets their visibility from the
     * device's capabilities.
     */
    public View alarmItem;
    public View alarmGroup;
    public View sportsItem;
    public View appSortItem;
    public View remoteCameraItem;
    public View myBoardItem;
    public View blePhoneItem;
    public View btCallItem;
    public View btCallPhoneView;
    public View btCallTipView;
    public View btCallTipCloseView;
    public FeatureTitleBar titleBar;
    /**
     * Device read in onResume. It stays null until then, and while it is null updateBtCallState
     * leaves the tip alone.
     */
    public Device device;
    /**
     * Capabilities copied from device in onResume so that updateBtCallState can read them later.
     */
    public DeviceCapacity deviceCapacity;
    /**
     * Header held in the child fragment manager; initView either finds it again after recreation
     * or creates it.
     */
    public Fragment headerFragment;

    private void openNotificationPage(View view) {
        Intent intent = new Intent(context, NotificationActivity.class);
        startActivity(intent);
    }

    private void openRemindPage(View view) {
        startActivity(new Intent(context, DeviceRemindActivity.class));
    }

    private void openUsagePage(View view) {
        Intent intent = new Intent(context, UsageActivity.class);
        startActivity(intent);
    }

    private void openAppSortPage(View view) {
        Intent intent = new Intent(context, DeviceAppSortActivity.class);
        startActivity(intent);
    }

    private void openWeatherPage(View view) {
        Intent intent = new Intent(context, DeviceWatchWeatherActivity.class);
        startActivity(intent);
    }

    private void openMusicControlPage(View view) {
        startActivity(new Intent(context, MusicControlActivity.class));
    }

    private void openRemoteCameraPage(View view) {
        startActivity(new Intent(context, RemoteCameraActivity.class));
    }

    private void openSportsPage(View view) {
        startActivity(new Intent(context, DeviceSportsActivity.class));
    }

    private void openAlarmClockPage(View view) {
        startActivity(new Intent(context, DeviceAlarmClockActivity.class));
    }

    private void openMyBoardDial(View view) {
        // A null current device makes the click do nothing.
        Device device = getCurrentDevice();
        if (device != null) {
            // If the capability object already has dial config, the page opens at once; otherwise
            // the product detail is fetched by pid first, and the page opens only if that
            // succeeds.
            if (device.getDeviceCapacity().hasDialConfig()) {
                Logger.logInfo(TAG, "MyBoard deviceCapacity=" + GSON.toJson(device.getDeviceCapacity()));
                Intent intent = new Intent(context, DeviceWatchDialMyBoardActivity.class);
                startActivity(intent);
            } else {
                DeviceCenter.getInstance().fetchProductDetail(device.getPid(), new AsyncCallback<Void, Error>() {
                    @Override
                    public void onSuccess(Void data) {
                        // The callback can arrive after the fragment has left its activity, so it
                        // stops there instead of starting an activity or showing a toast.
                        if (!isAdded()) {
                            return;
                        }
                        Intent intent = new Intent(context, DeviceWatchDialMyBoardActivity.class);
                        startActivity(intent);
                    }

                    @Override
                    public void onFailure(Error error) {
                        if (!isAdded()) {
                            return;
                        }
                        // On failure a message is shown and the page does not open.
                        ToastDialog.showMessage(getChildFragmentManager(), getString(R.string.stringResLowerL7));
                    }
                });
            }
        }


    }

    private void openDialMarket(View view) {
        Device device = getCurrentDevice();
        if (device != null) {
            // Same flow as openMyBoardDial, leading to the dial market instead.
            Logger.logInfo(TAG, "BoardCenter deviceCapacity=" + GSON.toJson(device.getDeviceCapacity()));
            if (device.getDeviceCapacity().hasDialConfig()) {
                Intent intent = new Intent(context, DeviceWatchDialMarketActivity.class);
                startActivity(intent);
            } else {
                DeviceCenter.getInstance().fetchProductDetail(device.getPid(), new AsyncCallback<Void, Error>() {
                    @Override
                    public void onSuccess(Void data) {
                        if (!isAdded()) {
                            return;
                        }
                        Intent intent = new Intent(context, DeviceWatchDialMarketActivity.class);
                        startActivity(intent);
                    }

                    @Override
                    public void onFailure(Error error) {
                        if (!isAdded()) {
                            return;
                        }
                        ToastDialog.showMessage(getChildFragmentManager(), getString(R.string.stringResLowerL7));
                    }
                });
            }
        }
    }

    private void openBlePhonePage(View view) {
        Intent intent = new Intent(context, BlePhoneActivity.class);
        startActivity(intent);
    }

    /**
     * 更新蓝牙电话状态
     */
    public final void updateBtCallState() {
        // Called from onResume and onHiddenChanged; a detached fragment skips both the tip and the
        // header refresh.
        if (!isAdded()) {
            return;
        }
        // The tip is hidden when the watch's classic Bluetooth address is already bonded or when
        // the user has dismissed it, which stores 1; otherwise it is shown.
        if (device != null && deviceCapacity.isSupportBtCall()) {
            if (BleUtil.hasBond(device.getMacBT()) || SharedPrefsDevice.getBluetoothCallTips() == 1) {
                ViewUtils.setGoneAll(btCallTipView);
            } else {
                ViewUtils.setVisibleAll(btCallTipView);
            }
        }
        // Runs even with no device or no Bluetooth call support, so every call that passes the
        // isAdded check refreshes the header.
        updateHeaderFragment();
    }

    public final void updateHeaderFragment() {
        if (!isAdded()) {
            return;
        }
        // A null header, or one that does not implement OnUpdateFirmwareListener, is skipped.
        if (headerFragment instanceof OnUpdateFirmwareListener) {
            ((OnUpdateFirmwareListener) headerFragment).onFirmwareUpdate();
        }
    }

    public final BroadcastReceiver syncDataReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Broadcasts that arrive after the fragment is detached are ignored.
            if (isAdded()) {
                Logger.logInfo(TAG, "syncDataFinishReceiver onReceive");
                checkFirmwareUpdate();
            }
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        // Reloaded on every resume so that a change of current device is picked up.
        device = getCurrentDevice();
        if (device != null) {
            String deviceName;
            // Two specific pids append a model suffix to the base name; any other pid uses the
            // base name alone.
            switch (device.getPid()) {
                case 14:
                    deviceName = getString(R.string.stringResX1) + " Air";
                    break;
                case 23:
                    deviceName = getString(R.string.stringResX1) + " Lite";
                    break;
                default:
                    deviceName = getString(R.string.stringResX1);
            }
            titleBar.setTitle(deviceName).setBackVisible(false);

            DeviceCapacity deviceCapacity = device.getDeviceCapacity();
            // The local variable shadows the field, so the value is stored explicitly;
            // updateBtCallState at the end of this method reads the field.
            this.deviceCapacity = deviceCapacity;
            ViewUtils.setVisibleIf(deviceCapacity.isAlarm(), alarmItem, alarmGroup);
            ViewUtils.setVisibleIf(deviceCapacity.isSport(), sportsItem);
            ViewUtils.setVisibleIf(deviceCapacity.isApplicationOfSort(), appSortItem);
            ViewUtils.setVisibleIf(deviceCapacity.isRemoteCamera(), remoteCameraItem);
            ViewUtils.setVisibleIf(deviceCapacity.isMyBoard(), myBoardItem);
            // One flag controls the call row, the phone view and the tip together;
            // updateBtCallState may hide the tip again right after.
            ViewUtils.setVisibleIf(deviceCapacity.isSupportBtCall(), btCallItem, btCallPhoneView, btCallTipView);
            // The alarm row's click handler is attached here rather than in initView, so it exists
            // only after a resume that found a device.
            alarmItem.setOnClickListener(this::openAlarmClockPage);
        }
        // Runs even without a device so the header still gets refreshed.
        updateBtCallState();
    }

    @Override
    public void onDeviceChange(Device.State state) {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.layoutLowerI1, container, false);
    }

    @Override
    public void initView(View view, Bundle savedInstanceState) {
        titleBar = view.findViewById(R.id.resId2131297560);

        // 按 AppRuntime 中的前缀加载对应的头部 Fragment，找不到时使用默认实现
        Class fragmentClass = null;
        try {
            // The class name is built from the runtime prefix. A prefix "X" resolves to
            // com.ralvalia.groot.device.ui.fragment.XDeviceWatchHeaderFragment, so such classes must
            // keep exactly this package and name.
            fragmentClass = Class.forName("com.ralvalia.groot.device.ui.fragment."
                    + AppRuntime.flavor + "DeviceWatchHeaderFragment");
        } catch (Exception e) {
            Logger.logError(TAG, "Nof found DeviceWatchHeaderFragment:" + AppRuntime.flavor);
            // Any failure to load the flavor-specific class falls back to the default
            // DeviceWatchHeaderFragment.
            fragmentClass = DeviceWatchHeaderFragment.class;
        }
        try {
            // Reuses a header already restored into the container, so recreating the view does not
            // add a second one.
            headerFragment = getChildFragmentManager().findFragmentById(R.id.resId2131296782);
            if (headerFragment == null) {
                // newInstance needs a public no-argument constructor; any exception here is only
                // logged, and the page continues without a new header.
                headerFragment = (Fragment) fragmentClass.newInstance();
                FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
                transaction.add(R.id.resId2131296782, headerFragment);
                transaction.commit();
            }
        } catch (Exception e) {
            Logger.logError(TAG, "add DeviceWatchHeaderFragment:" + ExceptionUtils.getStackMessage(e));
        }

        btCallTipView = view.findViewById(R.id.resId2131297412);
        btCallTipCloseView = view.findViewById(R.id.resId2131296881);
        blePhoneItem = view.findViewById(R.id.resId2131297590);
        btCallTipCloseView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Storing 1 makes updateBtCallState keep the tip hidden from then on.
                SharedPrefsDevice.setBluetoothCallTips(1);
                ViewUtils.setGoneAll(btCallTipView);
            }
        });
        blePhoneItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the same page as openBlePhonePage, which btCallItem uses.
                startActivity(new Intent(context, BlePhoneActivity.class));
            }
        });

        myBoardItem = view.findViewById(R.id.resId2131296720);
        myBoardItem.setOnClickListener(this::openMyBoardDial);

        View boardCenter = view.findViewById(R.id.resId2131296676);
        boardCenter.setOnClickListener(this::openDialMarket);

        View notificationItem = view.findViewById(R.id.resId2131296721);
        notificationItem.setOnClickListener(this::openNotificationPage);

        View remindItem = view.findViewById(R.id.resId2131296739);
        remindItem.setOnClickListener(this::openRemindPage);

        View usageItem = view.findViewById(R.id.resId2131296766);
        usageItem.setOnClickListener(this::openUsagePage);

        appSortItem = view.findViewById(R.id.resId2131296746);
        appSortItem.setOnClickListener(this::openAppSortPage);

        View weatherItem = view.findViewById(R.id.resId2131296771);
        weatherItem.setOnClickListener(this::openWeatherPage);

        View musicControlItem = view.findViewById(R.id.resId2131296719);
        musicControlItem.setOnClickListener(this::openMusicControlPage);

        remoteCameraItem = view.findViewById(R.id.resId2131296740);
        remoteCameraItem.setOnClickListener(this::openRemoteCameraPage);

        sportsItem = view.findViewById(R.id.resId2131296749);
        sportsItem.setOnClickListener(this::openSportsPage);

        // alarmItem gets its click handler in onResume, not here.
        alarmItem = view.findViewById(R.id.resId2131296670);
        alarmGroup = view.findViewById(R.id.resId2131297873);

        btCallItem = view.findViewById(R.id.resId2131296675);
        btCallPhoneView = view.findViewById(R.id.resId2131296399);
        btCallItem.setOnClickListener(this::openBlePhonePage);
    }

    @Override
    public void initData() {
        // Checks once during setup; syncDataReceiver repeats the check after each data sync
        // finishes.
        checkFirmwareUpdate();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(AppRuntime.dataSyncFinishAction);
        // Registered with the application-wide LocalBroadcastManager, so it must be unregistered
        // in onDestroy to stop callbacks reaching this fragment.
        LocalBroadcastManager.getInstance(AppRuntime.application).registerReceiver(syncDataReceiver, intentFilter);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(AppRuntime.application).unregisterReceiver(syncDataReceiver);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            // Becoming visible again refreshes the tip and the header without the full capability
            // pass that onResume does.
            updateBtCallState();
        }
    }

    /**
     * 检查是否需要更新固件
     */
    public final void checkFirmwareUpdate() {
        Device currentDevice = getCurrentDevice();
        // There is nothing to check without a current device.
        if (currentDevice == null){
            return;
        }
        // A missing device id or firmware version stops the check, with only a log entry.
        if (TextUtils.isEmpty(currentDevice.getDid()) || TextUtils.isEmpty(currentDevice.getFwVer())){
            Logger.logError(TAG, "checkFirmwareUpdate did or fwVer is null");
            return;
        }

        Logger.logInfo(TAG, "checkFirmwareUpdate");
        // On success, updateHeaderFragment applies its own isAdded check before it touches the
        // header.
        DeviceCenter.getInstance().checkFirmware(null, new AsyncCallback<FirmwareUpdateInfo, Error>() {
            @Override
            public void onSuccess(FirmwareUpdateInfo data) {
                Logger.logInfo(TAG, "checkFirmwareUpdate onSuccess:" + GSON.toJson(data));
                // A null result leaves the header untouched.
                if (data != null) {
                    updateHeaderFragment();
                }
            }

            @Override
            public void onFailure(Error error) {
                // Failures are only logged, and the header is left as it was.
                Logger.logInfo(TAG, "checkFirmwareUpdate onFailure:" + error);
            }
        });
    }
}
