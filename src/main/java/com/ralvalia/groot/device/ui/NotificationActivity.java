/*
 * Screen for choosing which notifications are forwarded to the current device: a master switch,
 * power, phone and SMS switches, and one row per supported installed app. Each toggle is saved
 * through AppNotificationManager.saveNotificationSetting, and the switch is flipped back when the
 * save returns false or fails. Turning the master switch on needs notification listener access.
 * Without it, the screen opens system settings and sets a SharedPrefsDevice flag that onResume
 * checks on return. The callbacks touch the views and adapter assigned in initView, so those
 * fields must be set before any callback runs.
 */
package com.ralvalia.groot.device.ui;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.ralvalia.groot.base.ui.dialog.ConfirmDialog;
import com.ralvalia.groot.base.ui.permission.RunningPermission;
import com.ralvalia.groot.base.ui.theme.ResourceLoader;
import com.ralvalia.groot.base.ui.utils.ViewUtils;
import com.ralvalia.groot.base.ui.widgets.FeatureItemSwitch;
import com.ralvalia.groot.base.ui.widgets.FeatureItemView;
import com.ralvalia.groot.base.ui.widgets.FeatureMaskLayerView;
import com.ralvalia.groot.base.ui.widgets.FeatureTitleBar;
import com.ralvalia.groot.base.ui.widgets.RyRecyclerView;
import com.ralvalia.groot.device.base.BaseDeviceActivity;
import com.ralvalia.groot.device.model.SharedPrefsDevice;
import com.ralvalia.groot.device.model.entity.InstalledAppInfo;
import com.ralvalia.groot.device.model.entity.NotificationSetting;
import com.ralvalia.groot.device.notification.AppNotificationManager;
import com.ralvalia.groot.device.notification.NotificationUtil;
import com.ralvalia.groot.global.device.Device;
import com.ralvalia.groot.global.permission.PermissionChecker;
import com.ralvalia.groot.lib.common.asynccallback.AsyncCallback;
import com.ralvalia.groot.lib.common.error.Error;
import com.ralvalia.groot.lib.common.handler.GlobalHandler;
import com.ralvalia.groot.lib.common.util.LocaleUtil;
import com.ralvalia.groot.lib.component.json.GSON;
import com.ralvalia.groot.lib.log.Logger;
import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration;

import java.util.ArrayList;
import java.util.List;

public class NotificationActivity extends BaseDeviceActivity {

    public FeatureItemSwitch powerSwitch;
    public FeatureItemSwitch notificationSwitch;
    public FeatureItemSwitch phoneSwitch;
    public FeatureItemSwitch smsSwitch;
    public RyRecyclerView appRecyclerView;


    /**
     * Overlays for the feature sections. refreshSwitches shows all three while the master setting
     * is off and hides them while it is on.
     */
    public FeatureMaskLayerView firstMaskLayer;
    public FeatureMaskLayerView secondMaskLayer;
    public FeatureMaskLayerView thirdMaskLayer;

    /**
     * Wraps installedApps directly, so any change to that list must be followed by a notify on the
     * UI thread.
     */
    public AppAdapter appAdapter;

    /**
     * Backing list shared with appAdapter. loadInstalledApps replaces its contents in place on the
     * UI thread rather than assigning a new list.
     */
    public List<InstalledAppInfo> installedApps = new ArrayList<>();
    /**
     * Package ids supported by the current device, filled in initData. They are iterated by
     * loadInstalledApps and passed whole to NotificationOtherAppActivity.
     */
    public ArrayList<String> packageNames = new ArrayList<>();

    @Override
    public void onDeviceStateChange(Device.State state) {
        // Every state, CONNECTED included, ends in a bare break, so device state changes leave
        // this screen as it is.
        switch (state) {
            case CONNECTED:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only the layout is set here; view lookups and listeners are done in initView.
        setContentView(R.layout.activity_notification);
    }


    @Override
    public void onResume() {
        super.onResume();
        // The flag is true only after openNotificationListenerSettings sent the user to system
        // settings. Otherwise the switches are simply redrawn from the manager's state.
        if (SharedPrefsDevice.isRequestNotification()) {
            if (AppNotificationManager.getInstance().isNotificationListenerEnabled()) {
                // Access was granted, so the master setting is saved as on with null package and
                // value, meaning no per-app entry changes.
                AppNotificationManager.getInstance().saveNotificationSetting(true, null, null, new AsyncCallback<Boolean, Error>() {
                    @Override
                    public void onSuccess(Boolean v) {
                        // The flag is cleared only on a true result. A false result changes
                        // nothing, and a failure unchecks the switch, so in both cases the next
                        // onResume checks again.
                        if (v) {
                            notificationSwitch.setChecked(true);
                            SharedPrefsDevice.setRequestNotification(false);
                            AppNotificationManager.getInstance().setNotificationEnable(true);
                            refreshSwitches();
                        }
                    }

                    @Override
                    public void onFailure(Error error) {
                        notificationSwitch.setChecked(false);
                        refreshSwitches();
                    }
                });
            } else {
                // Access is still missing, so the switch is unchecked and the flag is kept for the
                // next return.
                notificationSwitch.setChecked(false);
                refreshSwitches();

            }
        } else {
            refreshSwitches();
        }
    }

    @Override
    public void initData() {
        // Must run before loadInstalledApps, because the worker task iterates packageNames and an
        // empty list would yield only the "other app" row.
        packageNames.addAll(NotificationUtil.getSupportedPackages(getCurrentDevice()));

        loadInstalledApps();
        // Runs in parallel with the row loading. Either callback may arrive first, and each ends
        // in a notify of the same adapter.
        saveNotificationSettings();
    }

    @Override
    public void initView() {
        ((FeatureTitleBar) findViewById(R.id.title_bar)).setTitle(getString(R.string.notification_title));

        powerSwitch = findViewById(R.id.switch_power);
        notificationSwitch = findViewById(R.id.switch_notification);
        phoneSwitch = findViewById(R.id.switch_phone);
        smsSwitch = findViewById(R.id.switch_sms);

        firstMaskLayer = findViewById(R.id.first_mask_layer);
        secondMaskLayer = findViewById(R.id.second_mask_layer);
        thirdMaskLayer = findViewById(R.id.third_mask_layer);
        // Each switch forwards to its own handler, which reads the switch's current checked state
        // rather than the isChecked argument.
        notificationSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                onNotificationSwitchChanged();
            }
        });
        powerSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                onPowerSwitchChanged();
            }
        });
        phoneSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                onPhoneSwitchChanged();
            }
        });
        smsSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                onSmsSwitchChanged();
            }
        });

        appRecyclerView = findViewById(R.id.app_recycler_view);
        appAdapter = new AppAdapter(installedApps);
        appRecyclerView.setLayoutManager(new LinearLayoutManager(context));
        appRecyclerView.setHasFixedSize(true);
        appRecyclerView.setNestedScrollingEnabled(false);
        appRecyclerView.setAdapter(appAdapter);
        appRecyclerView.addItemDecoration(new HorizontalDividerItemDecoration.Builder(context)
                .color(ResourceLoader.loadThemeColor(context, R.attr.dividerColor))
                .sizeResId(R.dimen.divider_height)
                .marginResId(R.dimen.divider_margin_start, R.dimen.divider_margin_end)
                .build());
        appAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // Guards against a click position past the list. Only the synthetic
                // "ralvalia.other.app" row reacts, opening NotificationOtherAppActivity with the
                // supported package list under "key_parcelable".
                if (position < installedApps.size()) {
                    InstalledAppInfo info = installedApps.get(position);
                    if (info != null && info.getAppId().equalsIgnoreCase("ralvalia.other.app")) {
                        Intent intent = new Intent(context, NotificationOtherAppActivity.class);
                        intent.putExtra("key_parcelable", packageNames);
                        startActivity(intent);
                    }
                }
            }
        });
        Device device = this.getCurrentDevice();
        // With no current device, the phone switch keeps the visibility it has in the layout.
        if (device != null) {
            ViewUtils.setVisibleIf(device.getDeviceCapacity().isShowPhoneManger(), phoneSwitch);
        }
    }


    /**
     * Builds the rows on the global worker handler and copies them into installedApps on the UI
     * thread. This is the same list instance the adapter wraps, so the new rows appear only after
     * the notify posted back to the UI thread.
     */
    public final void loadInstalledApps() {
        GlobalHandler.getGlobalWorkerHandler().post(new Runnable() {
            @Override
            public void run() {
                // Rows are collected here and copied into installedApps on the UI thread, because
                // the adapter holds a reference to that list.
                final List<InstalledAppInfo> loaded = new ArrayList<>();
                // Example: three supported ids with one not installed gives two rows from this
                // loop plus the "other app" row, so three rows in total.
                for (String packageName : packageNames) {
                    try {
                        // Throws NameNotFoundException for a package that is not installed; that
                        // package is skipped silently.
                        ApplicationInfo applicationInfo = getPackageManager().getApplicationInfo(packageName, PackageManager.GET_META_DATA);
                        if (applicationInfo != null) {
                            InstalledAppInfo installedAppInfo = new InstalledAppInfo();
                            installedAppInfo.setAppId(applicationInfo.packageName);
                            installedAppInfo.setName(applicationInfo.loadLabel(getPackageManager()).toString());
                            // The icon is set only when a current device exists. A device pid of
                            // 0x0e selects the small icon resource, and any other pid selects the
                            // regular one.
                            if (NotificationActivity.this.getCurrentDevice() != null) {
                                if (NotificationActivity.this.getCurrentDevice().getPid() != 0x0e) {
                                    installedAppInfo.setIcon(ResourceLoader.loadDrawable(context, NotificationUtil.getPackageIconRes(applicationInfo.packageName)));
                                } else {
                                    installedAppInfo.setIcon(ResourceLoader.loadDrawable(context, NotificationUtil.getPackageIconResSmall(applicationInfo.packageName)));
                                }
                            }
                            loaded.add(installedAppInfo);
                        }
                    } catch (PackageManager.NameNotFoundException e) {
                        //ignore
                    }
                }
                // Always appended last, after the app rows. Its icon reflects whether the device
                // was connected at load time and is not updated if the connection changes later.
                InstalledAppInfo appInfo = new InstalledAppInfo();
                appInfo.setAppId("ralvalia.other.app");
                appInfo.setName(getString(R.string.notification_other_app));
                appInfo.setIcon(ResourceLoader.loadDrawable(context, isDeviceConnected() ? R.drawable.ic_other_app_connected : R.drawable.ic_other_app_disconnected));
                loaded.add(appInfo);

                NotificationActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        installedApps.clear();
                        installedApps.addAll(loaded);
                        appAdapter.notifyDataSetChanged();
                        ViewUtils.setVisibleAll(appRecyclerView);
                    }
                });
            }
        });
    }

    public final void saveNotificationSettings() {
        // Fetches the setting rather than saving it. On success, the switches and the app rows are
        // redrawn so per-app checks match the fetched state. A failure is only logged, and the
        // switches keep whatever state they had.
        AppNotificationManager.getInstance().fetchNotificationSetting(new AsyncCallback<NotificationSetting, Error>() {
            @Override
            public void onSuccess(NotificationSetting setting) {
                Logger.logInfo(logTag, "saveNotificationSetting onSuccess:" + GSON.toJson(setting));
                refreshSwitches();
                appAdapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(Error error) {
                Logger.logInfo(logTag, "saveNotificationSetting onFailure:" + error);
            }
        });

    }

    public final void onNotificationSwitchChanged() {
        // Checking the master switch without listener access goes to system settings instead of
        // saving. The switch stays checked until onResume settles the outcome.
        if (notificationSwitch.isChecked() && !AppNotificationManager.getInstance().isNotificationListenerEnabled()) {
            openNotificationListenerSettings();
        } else {
            // Null package and value save only the master flag, using the switch's new state.
            AppNotificationManager.getInstance().saveNotificationSetting(notificationSwitch.isChecked(), null, null, new AsyncCallback<Boolean, Error>() {
                @Override
                public void onSuccess(Boolean v) {
                    Logger.logInfo(logTag, "NotificationActivity.notificationEnable onSuccess:" + v);
                    // The switch is flipped back on a false result. Only on success is the local
                    // enabled state updated and the masks redrawn through refreshSwitches.
                    if (!v) {
                        notificationSwitch.setChecked(!notificationSwitch.isChecked());
                    } else {
                        AppNotificationManager.getInstance().setNotificationEnable(notificationSwitch.isChecked());
                        refreshSwitches();
                    }
                }

                @Override
                public void onFailure(Error error) {
                    Logger.logError(logTag, "NotificationActivity.notificationEnable onFailure:" + error);
                    notificationSwitch.setChecked(!notificationSwitch.isChecked());
                }
            });
        }
    }

    public void onPhoneSwitchChanged() {
        Logger.logInfo(logTag, "NotificationActivity.phoneEnable:" + phoneSwitch.isChecked());
        // Permissions are requested only when turning the switch on without them. Turning it off,
        // or on with permissions already held, saves at once.
        if (phoneSwitch.isChecked() && !AppNotificationManager.getInstance().hasPhonePermissions(context)) {
            new RunningPermission(context).permissions(AppNotificationManager.getInstance().getPhonePermissions()).requestPermissions(new RunningPermission.OnRequestPermissionCallback() {

                @Override
                public void onGranted(List<String> granted) {
                    Logger.logInfo(logTag, "NotificationActivity.phoneEnable PhonePermissions is onGranted");
                    applySwitchState("system.phone", phoneSwitch, phoneSwitch.isChecked());
                }

                @Override
                public void onDenied(List<String> denied) {
                    // 有权限被拒绝
                    try {
                        // Blocks the callback thread for 500 ms, then reads the actual permission
                        // state. If the permissions are held after all, the save goes ahead as if
                        // they had been granted.
                        Thread.sleep(500);
                        if (PermissionChecker.checkPermissions(context, AppNotificationManager.getInstance().getPhonePermissions())) {
                            applySwitchState("system.phone", phoneSwitch, phoneSwitch.isChecked());
                        } else {
                            StringBuilder permissionBuilder = new StringBuilder();
                            for (String permission : denied) {
                                permissionBuilder.append(permission).append(" ");
                            }
                            Logger.logError(logTag, "NotificationActivity.phoneEnable " + permissionBuilder.toString() + " is onDenied");
                            // The switch is unchecked and the explanation dialog shown only if the
                            // permissions are still missing.
                            if (!AppNotificationManager.getInstance().hasPhonePermissions(context)) {
                                phoneSwitch.setChecked(false);
                                showNeedPermissions(getString(R.string.need_phone_permission), denied);
                            }
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            });
        } else {
            applySwitchState("system.phone", phoneSwitch, phoneSwitch.isChecked());
        }
    }

    public void onPowerSwitchChanged() {
        Logger.logInfo(logTag, "NotificationActivity.powerEnable:" + powerSwitch.isChecked());
        // No permission gate. The state is stored under "ralvalia.power", the same key
        // refreshSwitches reads back with isPackageEnabled.
        applySwitchState("ralvalia.power", powerSwitch, powerSwitch.isChecked());
    }

    public final void refreshSwitches() {
        // All values come from AppNotificationManager's current state, so this redraw never waits
        // on a fetch.
        boolean isNotificationEnable = AppNotificationManager.getInstance().isNotificationEnable();
        Logger.logInfo(logTag, "isNotificationEnable:" + isNotificationEnable);
        if (isNotificationEnable) {
            ViewUtils.setVisibleIf(false, firstMaskLayer, secondMaskLayer, thirdMaskLayer);
        } else {
            ViewUtils.setVisibleIf(true, firstMaskLayer, secondMaskLayer, thirdMaskLayer);
        }
        notificationSwitch.setChecked(isNotificationEnable);
        powerSwitch.setChecked(AppNotificationManager.getInstance().isPackageEnabled("ralvalia.power"));
        phoneSwitch.setChecked(AppNotificationManager.getInstance().isPhoneEnabled());
        smsSwitch.setChecked(AppNotificationManager.getInstance().isSmsEnabled());
    }

    public final void openNotificationListenerSettings() {
        try {
            Intent intent;
            // API 22 and above use the Settings constant; older versions build the intent from the
            // same action as a literal string.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                intent = new Intent(Settings.ACTION_NOTIFICATION_LISTENER_SETTINGS);
            } else {
                intent = new Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS");
            }
            //标记已跳转申请通知权限，onResume 中据此检查结果
            SharedPrefsDevice.setRequestNotification(true);
            // The flag is set before startActivity. If the launch throws, the flag stays set and
            // the next onResume will still check access.
            startActivity(intent);
        } catch (Exception e) {
            Logger.logError(logTag, "NotificationActivity.requestNotificationListener:" + e.toString());
        }
    }

    /**
     * Binds installed-app rows by item type: type 0 gets a switch layout and type 1 an icon-only
     * layout. The type comes from each InstalledAppInfo.
     */
    public class AppAdapter extends BaseMultiItemQuickAdapter<InstalledAppInfo, BaseViewHolder> {

        public AppAdapter(List<InstalledAppInfo> data) {
            super(data);
            addItemType(0, R.layout.item_notification_app_switch);
            addItemType(1, R.layout.item_notification_app_icon);
        }

        @Override
        public void convert(BaseViewHolder helper, InstalledAppInfo item) {
            if (helper.getItemViewType() == 0) {
                FeatureItemSwitch view = helper.getView(R.id.item_view);
                view.setTitle(item.getName())
                        .setIcon(item.getIcon())
                        .setChecked(AppNotificationManager.getInstance().isPackageEnabled(item.getAppId()), false, false);
                // The listener is set again on every bind, so a recycled view always saves for the
                // item it now shows, never a previous one.
                view.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                            @Override
                            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                // Keeps the master flag as it is and saves only this app's id with
                                // the row's new checked state. The row is reverted on a false
                                // result or a failure.
                                AppNotificationManager.getInstance().saveNotificationSetting(AppNotificationManager.getInstance().isNotificationEnable(), item.getAppId(), view.isChecked(), new AsyncCallback<Boolean, Error>() {
                                    @Override
                                    public void onSuccess(Boolean v) {
                                        if (!v) {
                                            view.setChecked(!view.isChecked());
                                        }
                                    }

                                    @Override
                                    public void onFailure(Error error) {
                                        view.setChecked(!view.isChecked());

                                    }
                                });

                            }
                        });
            } else if (helper.getItemViewType() == 1) {
                FeatureItemView view = helper.getView(R.id.item_view);
                view.setIcon(item.getIcon());
            }
        }
    }

    /**
     * Shared save path for the power, phone and SMS switches. The master flag is passed through
     * unchanged. Example: arg true with a failed save sets the switch back to false.
     */
    public final void applySwitchState(String packageName, final FeatureItemSwitch switchView, final boolean arg) {
        AppNotificationManager.getInstance().saveNotificationSetting(AppNotificationManager.getInstance().isNotificationEnable(), packageName, arg, new AsyncCallback<Boolean, Error>() {
            @Override
            public void onSuccess(Boolean success) {
                if (!success) {
                    switchView.setChecked(!arg);
                } else if (TextUtils.equals(packageName, "system.phone")) {
                    //电话开关需同步启停来电监听
                    AppNotificationManager.getInstance().enablePhoneStateListenerService(arg);
                }
            }

            @Override
            public void onFailure(Error error) {
                switchView.setChecked(!arg);
            }
        });
    }

    public final void showNeedPermissions(String builderContent, final List<String> deniedList) {
        // Builds names from the denied list. When the result is empty, no dialog is shown.
        String notificationPermissionName = AppNotificationManager.getInstance().getNeedPermissionNames(context, deniedList);
        if (!TextUtils.isEmpty(notificationPermissionName)) {
            new ConfirmDialog.Builder()
                    .setContent(String.format(LocaleUtil.getDefault(), builderContent, notificationPermissionName))
                    .setConfirm(getString(R.string.go_to_settings), new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            final Intent intent = new Intent();
                            try {
                                Logger.logError(logTag, "NotificationActivity.showNeedPermissions to ACTION_APPLICATION_DETAILS_SETTINGS");
                                // Opens this app's details page in system settings. If that launch
                                // throws, the general settings screen is opened instead.
                                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                Uri uri = Uri.fromParts("package", context.getPackageName(), null);
                                intent.setData(uri);
                                context.startActivity(intent);
                            } catch (Exception e) {
                                Logger.logError(logTag, "NotificationActivity.showNeedPermissions to ACTION_SETTINGS");
                                Intent settingsIntent = new Intent(Settings.ACTION_SETTINGS);
                                context.startActivity(settingsIntent);
                            }
                        }
                    })
                    .build().show(getSupportFragmentManager(), null);
        }
    }

    public void onSmsSwitchChanged() {
        Logger.logInfo(logTag, "NotificationActivity.smsEnable:" + smsSwitch.isChecked());
        // Same gate as the phone switch, but a denial is checked at once, with no delay and no
        // second save attempt.
        if (smsSwitch.isChecked() && !AppNotificationManager.getInstance().hasSmsPermissions(context)) {
            new RunningPermission(context).permissions(AppNotificationManager.getInstance().getSmsPermissions()).requestPermissions(new RunningPermission.OnRequestPermissionCallback() {

                @Override
                public void onGranted(List<String> granted) {
                    Logger.logInfo(logTag, "NotificationActivity.smsEnable SMSPermissions is onGranted");
                    applySwitchState("system.sms", smsSwitch, smsSwitch.isChecked());
                }

                @Override
                public void onDenied(List<String> denied) {
                    Logger.logError(logTag, "NotificationActivity.smsEnable SMSPermissions is onDenied");
                    // The switch is turned off only if SMS permissions are still missing after the
                    // denial.
                    if (!AppNotificationManager.getInstance().hasSmsPermissions(context)) {
                        smsSwitch.setChecked(false);
                        showNeedPermissions(getString(R.string.need_sms_permission), denied);
                    }
                }
            });
        } else {
            applySwitchState("system.sms", smsSwitch, smsSwitch.isChecked());
        }
    }
}
