/*
 * Runs the device home screen. It shows connection, battery and sync state, and routes each
 * feature row to its screen, after checking whether the account and the band are bound. initView
 * finds the rows and sends their clicks to onClick. initData then runs the first checks and
 * registers a connectivity receiver, a device command listener and a local sync-finished receiver,
 * and onDestroy removes all three. checkMiJiaAuthorize fills three flags: isAccountBindMi,
 * isMiAccessTokenExpire and isDeviceBindMi. These decide whether transit, gate, cards or device
 * binding opens directly, refreshes a token first, or goes through "/user/mi_bind".
 * onActivityResult resumes the interrupted action from its request code.
 */
package com.ralvalia.groot.device.ui.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.ralvalia.groot.base.ui.dialog.ToastDialog;
import com.ralvalia.groot.base.ui.utils.ViewUtils;
import com.ralvalia.groot.base.ui.widgets.FeatureItemView;
import com.ralvalia.groot.base.ui.widgets.FeatureTitleBar;
import com.ralvalia.groot.device.DeviceCenter;
import com.ralvalia.groot.device.band.model.entity.HeartbeatData;
import com.ralvalia.groot.device.base.BaseDeviceFragment;
import com.ralvalia.groot.device.ui.CardPackageActivity;
import com.ralvalia.groot.device.ui.DeviceAlarmClockActivity;
import com.ralvalia.groot.device.ui.DeviceAppSortActivity;
import com.ralvalia.groot.device.ui.DeviceDetailActivity;
import com.ralvalia.groot.device.ui.DeviceInfoActivity;
import com.ralvalia.groot.device.ui.DeviceRemindActivity;
import com.ralvalia.groot.device.ui.DeviceWeatherActivity;
import com.ralvalia.groot.device.ui.DialBoardCenterActivity;
import com.ralvalia.groot.device.ui.DialMyBoardActivity;
import com.ralvalia.groot.device.ui.GateActivity;
import com.ralvalia.groot.device.ui.NotificationActivity;
import com.ralvalia.groot.device.ui.R;
import com.ralvalia.groot.device.ui.TransitActivity;
import com.ralvalia.groot.device.ui.UnlockMiBookActivity;
import com.ralvalia.groot.device.ui.UsageActivity;
import com.ralvalia.groot.global.AppRuntime;
import com.ralvalia.groot.global.compat.Compat;
import com.ralvalia.groot.global.device.Device;
import com.ralvalia.groot.global.device.DeviceCmd;
import com.ralvalia.groot.global.device.listener.OnDeviceCommandListener;
import com.ralvalia.groot.global.model.entity.AccountInfo;
import com.ralvalia.groot.global.model.entity.FirmwareUpdateInfo;
import com.ralvalia.groot.global.model.entity.ThirdAccountType;
import com.ralvalia.groot.global.service.ModuleManager;
import com.ralvalia.groot.lib.common.asynccallback.AsyncCallback;
import com.ralvalia.groot.lib.common.error.Error;
import com.ralvalia.groot.lib.common.handler.GlobalHandler;
import com.ralvalia.groot.lib.common.util.MacUtils;
import com.ralvalia.groot.lib.common.util.NetworkUtil;
import com.ralvalia.groot.lib.component.json.GSON;
import com.ralvalia.groot.lib.log.Logger;

/**
 * 设备主页
 */
public class DeviceHeyFragment extends BaseDeviceFragment implements View.OnClickListener {
    /**
     * Recomputed by resolveDeviceTitle on every onResume. It is shown as the title and passed to
     * DeviceInfoActivity under "key_parcelable" when the connection row is tapped.
     */
    public String deviceName;
    public FeatureTitleBar titleBar;
    //固件更新
    public FirmwareUpdateInfo firmwareUpdateInfo;

    /**
     * Three methods draw this row. onDeviceChange and refreshPowerButton set its icon and right
     * text. refreshConnectionItem sets its red dot and sub text.
     */
    public FeatureItemView connectionItem;
    //电量
    public FeatureItemView powerItem;

    /**
     * Shown when there is no network, or when the last device state is CLOSE. It is hidden only
     * when the network is available and the device is not closed.
     */
    public View networkTipView;

    //网络改变监听
    public BroadcastReceiver networkReceiver;
    //本地广播：同步数据完成监听
    public BroadcastReceiver syncDataFinishReceiver;

    /**
     * updateBindState sets its sub text and clickability. While it shows the bound state it is not
     * clickable, so startFeatureAction cannot be reached from it.
     */
    public FeatureItemView miBindItem;

    //相关变量
    public boolean isDeviceBindMi = false;
    /**
     * Filled from userService.isAccountBound() in checkMiJiaAuthorize. It stays false while
     * userService is null. The start* methods use it to choose between the token path and the
     * account-info path.
     */
    public boolean isAccountBindMi = false;
    /**
     * Cleared only by a successful fetchToken inside checkMiJiaAuthorize. The start* methods read
     * it but leave it unchanged after their own token refresh.
     */
    public boolean isMiAccessTokenExpire = false;
    //是否开启 Mi Book 解锁
    public boolean unlockMiBook = false;

    /**
     * Records which action a bind detour interrupted: 1 transit, 2 gate, 3 card package, 4
     * startFeatureAction. gotoMiBindWithType writes it. onActivityResult reads it for request code
     * 500. It keeps its last value until the next detour overwrites it.
     */
    public int pendingType;

    /**
     * Written only by refreshRemainingPower. refreshPowerButton does not read it; it draws from
     * AppRuntime.devicePropValue instead.
     */
    public int batteryLevel;
    public FeatureItemView dialMyBoardItem;
    public FeatureItemView dialCenterItem;
    public FeatureItemView unlockMiBookItem;

    /**
     * The last state passed to onDeviceChange. It is null until the first call, which is why
     * networkReceiver checks it for null before comparing it with CLOSE.
     */
    public Device.State deviceState;
    public View dialGroupView;
    public View bleFeatureGroup;
    public FeatureItemView cardPackageItem;
    public View appSortGroup;
    public View extraView;

    /**
     * Registered with DeviceCenter in initData and removed in onDestroy. Only CMD_HEARTBEAT_DATA
     * with a HeartbeatData argument changes the screen; every other command is ignored.
     */
    public OnDeviceCommandListener deviceCommandListener = new OnDeviceCommandListener() {

        @Override
        public void onReceive(DeviceCmd cmd, final Object arg, AsyncCallback<?, Error> callback) {
            switch (cmd) {
                case CMD_HEARTBEAT_DATA:
                    //有数据上传
                    if (!isAdded()) {
                        return;
                    }
                    if (arg instanceof HeartbeatData) {
                        // The text update is posted to the global UI handler so that powerItem is
                        // changed on the UI thread, whichever thread delivered the command.
                        GlobalHandler.getGlobalUiHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                HeartbeatData heartbeatData = (HeartbeatData) arg;
                                // Unlike refreshPowerButton, this adds "%" with no range check. A
                                // heartbeat bat of 0 shows "0%" here, where refreshPowerButton
                                // would show "--".
                                powerItem.setRightText(heartbeatData.getBat() + "%");
                            }
                        });
                    }
                    break;
                default:
                    break;
            }
        }
    };

    public DeviceHeyFragment() {
        // Trace: network available and deviceState CLOSE shows the tip. Network available and any
        // other state, including null, hides it. No network shows it whatever the state.
        networkReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (NetworkUtil.isNetworkAvailable(context)) {
                    if (deviceState != null && Device.State.CLOSE == deviceState) {
                        ViewUtils.setVisibleAll(networkTipView);
                    } else {
                        ViewUtils.setGoneAll(networkTipView);
                    }
                } else {
                    ViewUtils.setVisibleAll(networkTipView);
                }
            }
        };
        // After a data sync finishes, the firmware and bind checks run again. unlockMiBook is
        // reloaded from the synced device properties, and refreshPowerButton redraws power,
        // connection and the unlock sub text from the new values.
        syncDataFinishReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (isAdded()) {
                    //同步设备信息
                    Logger.logInfo(TAG, "DeviceHeyFragment.syncDataFinishReceiver onReceive");
                    checkFirmwareUpdate();
                    checkMiJiaAuthorize();
                    unlockMiBook = AppRuntime.devicePropValue.isMiPcEnabled();
                    refreshPowerButton();
                }
            }
        };
    }

    @Override
    public void initData() {
        // userService must be set before checkMiJiaAuthorize runs. Otherwise the account flags
        // keep their defaults, and the start* methods do nothing because they require userService.
        userService = ModuleManager.getInstance().getUserService();
        // The refresh calls below write to powerItem, connectionItem and unlockMiBookItem, so
        // initData depends on initView having already assigned those views.
        checkFirmwareUpdate();
        checkMiJiaAuthorize();
        refreshRemainingPower();
        refreshBleCfgSetting();
        refreshPowerButton();

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        // The receiver is registered on context and removed from the same context in onDestroy.
        // The two calls must stay on the same object.
        context.registerReceiver(networkReceiver, intentFilter);
        // Sets the tip from the current network state at once. Unlike networkReceiver, this first
        // pass does not look at deviceState.
        ViewUtils.setVisibleIf(!NetworkUtil.isNetworkAvailable(context), networkTipView);

        DeviceCenter.getInstance().addCommandListener(deviceCommandListener);
        IntentFilter syncFinishIf = new IntentFilter();
        syncFinishIf.addAction(AppRuntime.dataSyncFinishAction);
        // Registered on LocalBroadcastManager, so only in-process broadcasts of
        // AppRuntime.dataSyncFinishAction reach syncDataFinishReceiver.
        LocalBroadcastManager.getInstance(AppRuntime.application).registerReceiver(syncDataFinishReceiver, syncFinishIf);
    }

    /**
     * 检查固件更新
     */
    public final void checkFirmwareUpdate() {
        Device currentDevice = getCurrentDevice();
        if (currentDevice == null) {
            return;
        }

        // Both the device id and the firmware version must be non-empty before a check is sent. An
        // empty value on either skips the check and only logs an error.
        if (TextUtils.isEmpty(currentDevice.getDid()) || TextUtils.isEmpty(currentDevice.getFwVer())) {
            Logger.logError(TAG, "DeviceHeyFragment.checkFirmwareUpdate did or fwVer is null");
            return;
        }
        Logger.logInfo(TAG, "DeviceHeyFragment.checkFirmwareUpdate");
        DeviceCenter.getInstance().checkFirmware(null, new AsyncCallback<FirmwareUpdateInfo, Error>() {
            @Override
            public void onSuccess(FirmwareUpdateInfo firmwareUpdateInfo1) {
                Logger.logInfo(TAG, "DeviceHeyFragment.checkFirmwareUpdate onSuccess:" + GSON.toJson(firmwareUpdateInfo1));
                // The result is stored even when it is null. The row is refreshed only for a
                // non-null result, and refreshConnectionItem reads DeviceCenter.isPendingRefresh
                // rather than this field.
                firmwareUpdateInfo = firmwareUpdateInfo1;
                if (firmwareUpdateInfo != null) {
                    refreshConnectionItem();
                }
            }

            @Override
            public void onFailure(Error error) {
                Logger.logInfo(TAG, "DeviceHeyFragment.checkFirmwareUpdate onFailure:" + error);
            }
        });
    }

    /**
     * Refreshes the three bind flags, then redraws miBindItem through updateBindState. The redraw
     * happens synchronously, or after a token refresh finishes when the account is bound but its
     * token is expired.
     */
    public final void checkMiJiaAuthorize() {
        if (userService != null) {
            isAccountBindMi = userService.isAccountBound();
            // The flag is filled from isMiAccessTokenExpired() as written; a true value here sends the
            // refresh branch below and holds back the bound state in updateBindState.
            isMiAccessTokenExpire = userService.isMiAccessTokenExpired();
        }
        // With no current device, isDeviceBindMi keeps its previous value instead of being reset.
        Device currentDevice = getCurrentDevice();
        if (currentDevice != null) {
            isDeviceBindMi = currentDevice.isDeviceBindMi();
        }
        Logger.logInfo(TAG, "DeviceHeyFragment.checkMiJiaAuthorize isAccountBindMi:" + isAccountBindMi + " isMiAccessTokenExpire:" + isMiAccessTokenExpire + " isDeviceBindMi:" + isDeviceBindMi);
        // A refresh is tried only when the account is bound and the token is expired. Both
        // callbacks end in updateBindState. On failure the expired flag stays true, so the row
        // shows unbound even if the device is bound.
        if (isAccountBindMi && isMiAccessTokenExpire) {
            //若token过期先刷新
            if (this.userService != null) {
                Logger.logInfo(TAG, "DeviceHeyFragment.checkMiJiaAuthorize refreshMiAccessToken");
                this.userService.fetchToken(new AsyncCallback<String, Error>() {
                    @Override
                    public void onSuccess(String token) {
                        isMiAccessTokenExpire = false;
                        updateBindState();
                    }

                    @Override
                    public void onFailure(Error error) {
                        updateBindState();
                    }
                });
            }
        } else {
            updateBindState();
        }
    }

    /**
     * Does nothing unless connected. The service may answer through onCache and then onSuccess,
     * and each answer overwrites batteryLevel and the text. For example, 57 shows "57%", while 0
     * or a negative value shows "--".
     */
    public final void refreshRemainingPower() {
        if (isConnected()) {
            //获取设备电量
            getBleService().getDeviceRemainingPower(new AsyncCallback<Integer, Error>() {
                @Override
                public void onCache(Integer integer) {
                    batteryLevel = integer;
                    powerItem.setRightText(batteryLevel > 0 ? batteryLevel + "%" : "--");
                }

                @Override
                public void onSuccess(Integer integer) {
                    batteryLevel = integer;
                    powerItem.setRightText(batteryLevel > 0 ? batteryLevel + "%" : "--");
                }

                @Override
                public void onFailure(Error error) {
                    Logger.logError(TAG, "getDeviceRemainingPower onFailure:" + error);
                    // On failure, batteryLevel keeps its previous value and only the text falls
                    // back to "--".
                    powerItem.setRightText("--");
                }
            });
        }
    }

    @Override
    public void initView(View parentView, Bundle savedInstanceState) {
        // Every view used later by initData, onDeviceChange and the refresh methods is looked up
        // here. Those methods assume this has run first.
        titleBar = parentView.findViewById(R.id.titleBar);
        connectionItem = parentView.findViewById(R.id.connectionFeature);
        powerItem = parentView.findViewById(R.id.powerFeature);
        networkTipView = parentView.findViewById(R.id.networkTip);
        FeatureItemView transitItem = parentView.findViewById(R.id.scan_transit_btn);
        FeatureItemView gateItem = parentView.findViewById(R.id.unlock_gate_btn);
        View notificationItem = parentView.findViewById(R.id.notification_btn);
        View remindItem = parentView.findViewById(R.id.remind_btn);
        View usageItem = parentView.findViewById(R.id.health_usage_btn);
        View appSortItem = parentView.findViewById(R.id.app_sort_btn);

        cardPackageItem = parentView.findViewById(R.id.access_cards_btn);
        FeatureItemView alarmItem = parentView.findViewById(R.id.alarm_btn);
        FeatureItemView weatherItem = parentView.findViewById(R.id.weather_btn);

        miBindItem = parentView.findViewById(R.id.feature_bind_mi);
        miBindItem = parentView.findViewById(R.id.feature_bind_mi);
        FeatureItemView miBindView = parentView.findViewById(R.id.feature_bind_mi);
        dialMyBoardItem = parentView.findViewById(R.id.feature_dial_my_board);
        dialCenterItem = parentView.findViewById(R.id.feature_dial_board_center);
        unlockMiBookItem = parentView.findViewById(R.id.feature_unlock_mi_book);
        dialGroupView = parentView.findViewById(R.id.group_dial);
        bleFeatureGroup = parentView.findViewById(R.id.group_ble_feature);
        appSortGroup = parentView.findViewById(R.id.group_sort_app);
        extraView = parentView.findViewById(R.id.extra_view);

        // Each row shares this fragment as its click listener, and onClick tells them apart by
        // view id.
        connectionItem.setOnClickListener(this);
        transitItem.setOnClickListener(this);
        gateItem.setOnClickListener(this);
        notificationItem.setOnClickListener(this);
        remindItem.setOnClickListener(this);
        usageItem.setOnClickListener(this);
        appSortItem.setOnClickListener(this);
        cardPackageItem.setOnClickListener(this);
        alarmItem.setOnClickListener(this);
        weatherItem.setOnClickListener(this);
        miBindView.setOnClickListener(this);
        dialMyBoardItem.setOnClickListener(this);
        dialCenterItem.setOnClickListener(this);
        unlockMiBookItem.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {

        // Each id leads to exactly one action. Four of them go through the bind-aware start*
        // methods, and the rest start their activity directly.
        int id = v.getId();
        if (id == R.id.titleLeft) {
            //back
            if (getActivity() != null) {
                getActivity().finish();
            }
        } else if (id == R.id.connectionFeature) {
            //jump to device info
            Intent intent = new Intent(context, DeviceInfoActivity.class);
            // deviceName is whatever onResume last resolved. It is null if no onResume has run
            // yet.
            intent.putExtra("key_parcelable", deviceName);
            startActivity(intent);
        } else if (id == R.id.scan_transit_btn) {
            //scan transit
            startGotoTransit();
        } else if (id == R.id.unlock_gate_btn) {
            //unlock gate
            startGotoGate();
        } else if (id == R.id.notification_btn) {
            //message push
            startActivity(new Intent(context, NotificationActivity.class));
        } else if (id == R.id.remind_btn) {
            //remind
            startActivity(new Intent(context, DeviceRemindActivity.class));
        } else if (id == R.id.health_usage_btn) {
            //health usage
            startActivity(new Intent(context, UsageActivity.class));
        } else if (id == R.id.app_sort_btn) {
            //app sort
            startActivity(new Intent(context, DeviceAppSortActivity.class));
        } else if (id == R.id.access_cards_btn) {
            //access cards
            startGotoCardPackage();
        } else if (id == R.id.alarm_btn) {
            //alarm
            startActivity(new Intent(context, DeviceAlarmClockActivity.class));
        } else if (id == R.id.weather_btn) {
            //weather
            startActivity(new Intent(context, DeviceWeatherActivity.class));
        } else if (id == R.id.feature_bind_mi) {
            //bind mi
            startFeatureAction();
        } else if (id == R.id.feature_dial_my_board) {
            //dial my board
            startActivity(new Intent(context, DialMyBoardActivity.class));
        } else if (id == R.id.feature_dial_board_center) {
            //dial board center
            startActivity(new Intent(context, DialBoardCenterActivity.class));
        } else if (id == R.id.feature_unlock_mi_book) {
            //unlock mi book
            Intent intent = new Intent(context, UnlockMiBookActivity.class);
            // The current unlock state is passed in, and request code 101 lets onActivityResult
            // read the changed value back under "unlock_mi_book".
            intent.putExtra("key_parcelable", unlockMiBook);
            startActivityForResult(intent, 101);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@androidx.annotation.NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Without an inflater, an empty View is returned.
        if (inflater != null) {
            return inflater.inflate(R.layout.fragment_device_hey, container, false);
        }
        return new View(context);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // This undoes the three registrations made in initData. The network receiver is
        // unregistered from the same context it was registered on.
        context.unregisterReceiver(networkReceiver);
        DeviceCenter.getInstance().removeCommandListener(deviceCommandListener);
        LocalBroadcastManager.getInstance(AppRuntime.application).unregisterReceiver(syncDataFinishReceiver);
    }

    @Override
    public void onDeviceChange(Device.State deviceState) {
        if (!isAdded()) {
            return;
        }
        this.deviceState = deviceState;
        // A CLOSE state forces the tip visible even with a working network, matching
        // networkReceiver.
        if (deviceState == Device.State.CLOSE) {
            ViewUtils.setVisibleAll(networkTipView);
        } else {
            ViewUtils.setVisibleIf(!NetworkUtil.isNetworkAvailable(context), networkTipView);
        }
        // CONNECTING keeps the disconnected icon but shows the connecting text. Every state other
        // than CONNECTING and CONNECTED, including CLOSE, shows disconnected.
        switch (deviceState) {
            case CONNECTING:
                connectionItem.setIcon(R.drawable.ic_device_disconnected);
                connectionItem.setRightText(getString(R.string.device_connecting));
                break;
            case CONNECTED:
                connectionItem.setIcon(R.drawable.ic_device_connected);
                connectionItem.setRightText(getString(R.string.device_connected));
                break;
            default:
                connectionItem.setIcon(R.drawable.ic_device_disconnected);
                connectionItem.setRightText(getString(R.string.device_disconnected));
                break;
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            refreshConnectionItem();

            checkMiJiaAuthorize();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Logger.logInfo(TAG, "DeviceHeyFragment.onActivityResult");
        if (resultCode == Activity.RESULT_OK) {
            checkMiJiaAuthorize();
            // Request codes map back to their callers: 100 from gotoMiBindPlain, 200 transit, 300
            // gate, 400 card package, 500 from gotoMiBindWithType through pendingType, and 101
            // from the unlock screen.
            if (requestCode == 100) {
                //bind mi success --> device bind mi
                startFeatureAction();
            } else if (requestCode == 200) {
                //bind mi success for transit
                startGotoTransit();
            } else if (requestCode == 300) {
                //bind mi success for gate
                startGotoGate();
            } else if (requestCode == 400) {
                //bind mi success for cards
                startGotoCardPackage();
            } else if (requestCode == 500) {
                //bind mi success for type
                if (pendingType == 1) {
                    startGotoTransit();
                } else if (pendingType == 2) {
                    startGotoGate();
                } else if (pendingType == 3) {
                    startGotoCardPackage();
                } else if (pendingType == 4) {
                    startFeatureAction();
                }
            } else if (requestCode == 101) {
                // With no data the old value is kept, and a missing extra reads as false. The sub
                // text is redrawn when refreshPowerButton next runs, for example from onResume.
                if (data != null) {
                    unlockMiBook = data.getBooleanExtra("unlock_mi_book", false);
                }
            }
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        deviceName = resolveDeviceTitle();
        // The back arrow is shown only when the hosting activity is a DeviceDetailActivity.
        titleBar.setTitle(deviceName).setBackVisible(getActivity() instanceof DeviceDetailActivity);
        checkMiJiaAuthorize();
        updateFeatureVisibility();
        refreshPowerButton();
        refreshConnectionItem();
    }

    @Override
    public void onVisibleToUser(boolean isVisibleToUser) {
        // Skips the redraw while detached, since refreshPowerButton would otherwise touch views of
        // a fragment that is not added.
        super.onVisibleToUser(isVisibleToUser);
        if(!isAdded()){
            return;
        }
        refreshPowerButton();
    }

    /**
     * Bound with a valid token: opens CardPackageActivity directly. Bound with an expired token:
     * refreshes it first, and error code 2 detours through gotoMiBindWithType(3). Not bound
     * locally: asks the server, opens directly if the account has the MI third-party binding, and
     * otherwise opens the bind screen with request code 400.
     */
    public final void startGotoCardPackage() {
        Logger.logInfo(TAG, "DeviceHeyFragment.startGotoCardPackage");
        // With no userService, no path runs and the tap has no effect.
        if (userService != null) {
            if (isAccountBindMi) {
                if (isMiAccessTokenExpire) {
                    showLoadingDialog();
                    userService.fetchToken(new AsyncCallback<String, Error>() {
                        @Override
                        public void onSuccess(String token) {
                            dismissLoadingDialog();
                            startActivity(new Intent(context, CardPackageActivity.class));
                        }

                        @Override
                        public void onFailure(Error error) {
                            Logger.logError(TAG, "DeviceHeyFragment.startGotoCardPackage refreshMiAccessToken onFailure:" + error);
                            dismissLoadingDialog();
                            // Any failure code other than 2 only closes the loading dialog. No
                            // message is shown and no screen opens.
                            if (error.getCode() == 2) {
                                gotoMiBindWithType(3);
                            }
                        }
                    });
                } else {
                    startActivity(new Intent(context, CardPackageActivity.class));
                }
            } else {
                showLoadingDialog();
                userService.fetchAccountInfo(new AsyncCallback<AccountInfo, Error>() {
                    @Override
                    public void onSuccess(AccountInfo accountInfo) {
                        dismissLoadingDialog();
                        // A server-side binding opens the screen but leaves isAccountBindMi
                        // unchanged. The next checkMiJiaAuthorize updates it from userService.
                        if (accountInfo.isBindThird(ThirdAccountType.MI)) {
                            startActivity(new Intent(context, CardPackageActivity.class));
                        } else {
                            Bundle bundle = new Bundle();
                            bundle.putInt("type", 1);
                            bundle.putString("title", getString(R.string.mi_bind_title));
                            bundle.putString("subTitle", getString(R.string.mi_bind_sub_title));
                            bundle.putString("tips", getString(R.string.mi_bind_tips));
                            gotoActivity("/user/mi_bind", bundle, 400);
                        }
                    }

                    @Override
                    public void onFailure(Error error) {
                        dismissLoadingDialog();
                        // A failed account lookup is treated like an unbound account and opens the
                        // same bind screen with request code 400.
                        Bundle bundle = new Bundle();
                        bundle.putInt("type", 1);
                        bundle.putString("title", getString(R.string.mi_bind_title));
                        bundle.putString("subTitle", getString(R.string.mi_bind_sub_title));
                        bundle.putString("tips", getString(R.string.mi_bind_tips));
                        gotoActivity("/user/mi_bind", bundle, 400);
                    }
                });
            }
        }
    }

    /**
     * Same three paths as startGotoCardPackage, leading to GateActivity. The bind screen uses the
     * gate title and tips, request code 300, and pendingType 2 on token error 2.
     */
    public final void startGotoGate() {
        Logger.logInfo(TAG, "DeviceHeyFragment.startGotoGate");
        if (userService != null) {
            if (isAccountBindMi) {
                if (isMiAccessTokenExpire) {
                    showLoadingDialog();
                    userService.fetchToken(new AsyncCallback<String, Error>() {
                        @Override
                        public void onSuccess(String token) {
                            dismissLoadingDialog();
                            startActivity(new Intent(context, GateActivity.class));
                        }

                        @Override
                        public void onFailure(Error error) {
                            Logger.logError(TAG, "DeviceHeyFragment.startGotoGate refreshMiAccessToken onFailure:" + error);
                            dismissLoadingDialog();
                            // Error code 2 opens the generic bind screen with request code 500.
                            // onActivityResult then calls startGotoGate again through pendingType
                            // 2.
                            if (error.getCode() == 2) {
                                gotoMiBindWithType(2);
                            }
                        }
                    });
                } else {
                    startActivity(new Intent(context, GateActivity.class));
                }
            } else {
                showLoadingDialog();
                userService.fetchAccountInfo(new AsyncCallback<AccountInfo, Error>() {
                    @Override
                    public void onSuccess(AccountInfo accountInfo) {
                        dismissLoadingDialog();
                        if (accountInfo.isBindThird(ThirdAccountType.MI)) {
                            startActivity(new Intent(context, GateActivity.class));
                        } else {
                            Bundle bundle = new Bundle();
                            bundle.putInt("type", 1);
                            bundle.putString("title", getString(R.string.mi_bind_gate_title));
                            bundle.putString("subTitle", getString(R.string.mi_bind_sub_title));
                            bundle.putString("tips", getString(R.string.mi_bind_gate_tips));
                            gotoActivity("/user/mi_bind", bundle, 300);
                        }
                    }

                    @Override
                    public void onFailure(Error error) {
                        dismissLoadingDialog();
                        // A failed lookup also ends at the bind screen, which returns with request
                        // code 300.
                        Bundle bundle = new Bundle();
                        bundle.putInt("type", 1);
                        bundle.putString("title", getString(R.string.mi_bind_gate_title));
                        bundle.putString("subTitle", getString(R.string.mi_bind_sub_title));
                        bundle.putString("tips", getString(R.string.mi_bind_gate_tips));
                        gotoActivity("/user/mi_bind", bundle, 300);
                    }
                });
            }
        }
    }

    /**
     * Same three paths as the other start* methods, leading to TransitActivity. The bind screen
     * uses the transit title and tips, request code 200, and pendingType 1 on token error 2.
     */
    public final void startGotoTransit() {
        Logger.logInfo(TAG, "DeviceHeyFragment.startGotoTransit");
        if (userService != null) {

            if (isAccountBindMi) {
                if (isMiAccessTokenExpire) {
                    showLoadingDialog();
                    userService.fetchToken(new AsyncCallback<String, Error>() {
                        @Override
                        public void onSuccess(String token) {
                            dismissLoadingDialog();
                            startActivity(new Intent(context, TransitActivity.class));
                        }

                        @Override
                        public void onFailure(Error error) {
                            Logger.logError(TAG, "DeviceHeyFragment.startGotoTransit refreshMiAccessToken onFailure:" + error);
                            dismissLoadingDialog();
                            if (error.getCode() == 2) {
                                //未绑定米家
                                gotoMiBindWithType(1);
                            }
                        }
                    });
                } else {
                    startActivity(new Intent(context, TransitActivity.class));
                }
            } else {
                showLoadingDialog();
                userService.fetchAccountInfo(new AsyncCallback<AccountInfo, Error>() {
                    @Override
                    public void onSuccess(AccountInfo accountInfo) {
                        dismissLoadingDialog();
                        if (accountInfo.isBindThird(ThirdAccountType.MI)) {
                            startActivity(new Intent(context, TransitActivity.class));
                        } else {
                            Bundle bundle = new Bundle();
                            bundle.putInt("type", 1);
                            bundle.putString("title", getString(R.string.mi_bind_transit_title));
                            bundle.putString("subTitle", getString(R.string.mi_bind_sub_title));
                            bundle.putString("tips", getString(R.string.mi_bind_transit_tips));
                            gotoActivity("/user/mi_bind", bundle, 200);
                        }
                    }

                    @Override
                    public void onFailure(Error error) {
                        dismissLoadingDialog();
                        // A failed lookup also ends at the bind screen, which returns with request
                        // code 200.
                        Bundle bundle = new Bundle();
                        bundle.putInt("type", 1);
                        bundle.putString("title", getString(R.string.mi_bind_transit_title));
                        bundle.putString("subTitle", getString(R.string.mi_bind_sub_title));
                        bundle.putString("tips", getString(R.string.mi_bind_transit_tips));
                        gotoActivity("/user/mi_bind", bundle, 200);
                    }
                });
            }
        }
    }

    /**
     * Does nothing if the device is already bound or not connected. The bind request is submitted
     * to the global thread pool, and both outcomes post back to the UI handler so the loading
     * dialog is closed on the UI thread.
     */
    public final void startDeviceBindMi() {
        if (!isDeviceBindMi) {
            //设备是否已经连接
            if (isConnected()) {
                showLoadingDialog();
                GlobalHandler.getGlobalThreadPool().submit(new Runnable() {
                    @Override
                    public void run() {
                        DeviceCenter.getInstance().startBindMi(new AsyncCallback<Void, Error>() {
                            @Override
                            public void onSuccess(Void tt) {
                                Logger.logInfo(TAG, "DeviceHeyFragment.startDeviceBindMi onSuccess");
                                GlobalHandler.getGlobalUiHandler().post(new Runnable() {
                                    @Override
                                    public void run() {
                                        // On success the flags are re-read before the dialog
                                        // closes, so miBindItem switches to bound once
                                        // isDeviceBindMi reports it.
                                        checkMiJiaAuthorize();
                                        dismissLoadingDialog();
                                    }
                                });
                            }

                            @Override
                            public void onFailure(Error error) {
                                Logger.logError(TAG, "DeviceHeyFragment.startDeviceBindMi onFailure:" + error);

                                GlobalHandler.getGlobalUiHandler().post(new Runnable() {
                                    @Override
                                    public void run() {
                                        dismissLoadingDialog();
                                    }
                                });
                            }
                        });
                    }
                });
            }
        }
    }

    /**
     * Stores the interrupted action and opens the bind screen with "type" 3, where the other
     * launches use 1. The result returns under request code 500, and onActivityResult dispatches
     * it on pendingType.
     */
    public final void gotoMiBindWithType(int type) {
        pendingType = type;
        Bundle bundle = new Bundle();
        bundle.putInt("type", 3);
        bundle.putString("title", getString(R.string.mi_bind_title));
        bundle.putString("subTitle", getString(R.string.mi_bind_sub_title));
        bundle.putString("tips", getString(R.string.mi_bind_tips));
        gotoActivity("/user/mi_bind", bundle, 500);
    }

    /**
     * The row shows bound only when all three flags agree. For example, a bound account and a
     * bound device with an expired token still show unbound and stay clickable.
     */
    public final void updateBindState() {
        if (!isAdded()) {
            return;
        }
        if (isAccountBindMi && !isMiAccessTokenExpire && isDeviceBindMi) {
            //已经授权+设备已绑定
            miBindItem.setSubText(getString(R.string.mi_bind_state_bound));
            miBindItem.setClickable(false);
        } else {
            miBindItem.setClickable(true);
            miBindItem.setSubText(getString(R.string.mi_bind_state_unbound));
        }
    }

    /**
     * 刷新按键状态
     */
    public final void refreshPowerButton() {
        if (!isAdded()) {
            return;
        }
        // Power comes from AppRuntime.devicePropValue, not from batteryLevel. Each call replaces
        // whatever the heartbeat or refreshRemainingPower last wrote. A stored power of 0 shows
        // "--", and 80 shows "80%".
        powerItem.setRightText(AppRuntime.devicePropValue.getPower() > 0 ? AppRuntime.devicePropValue.getPower() + "%" : "--");
        // Connection is taken from isConnected() here, not from deviceState. This pass can
        // therefore show disconnected while a CONNECTING state is in progress.
        if (isConnected()) {
            connectionItem.setIcon(R.drawable.ic_device_connected);
            connectionItem.setRightText(getString(R.string.device_connected));
        } else {
            connectionItem.setIcon(R.drawable.ic_device_disconnected);
            connectionItem.setRightText(getString(R.string.device_disconnected));
        }
        // Only the unlock row's sub text follows unlockMiBook. Its visibility is set separately by
        // updateFeatureVisibility.
        if (unlockMiBook) {
            unlockMiBookItem.setSubText(getString(R.string.unlock_mi_book_on));
        } else {
            unlockMiBookItem.setSubText(getString(R.string.unlock_mi_book_off));
        }
    }

    /**
     * Unlike the other bind launches, only "type" is passed, with no title, subtitle or tips.
     * Request code 100 brings the user back into startFeatureAction.
     */
    public final void gotoMiBindPlain() {
        //goto bind mi
        Bundle bundle = new Bundle();
        bundle.putInt("type", 1);
        gotoActivity("/user/mi_bind", bundle, 100);
    }

    /**
     * 1.账号登录了
     * 2.账号mi授权有米家绑定标识符
     * 3.设备绑定米家
     * <p>
     * ---------》 以上三个条件都满足就已经绑定，其他状态为未绑定
     */
    public final void startFeatureAction() {
        // Nothing happens while the device is disconnected. A bind screen opened from here returns
        // through code 100 or 500 and calls this method again, so the checks repeat after each
        // step.
        if (isConnected()) {
            if (isAccountBindMi) {
                //0.账号已经授权了Mi
                if (isMiAccessTokenExpire) {
                    //1.account token isExpire
                    if (userService != null) {
                        //refresh account token
                        userService.fetchToken(new AsyncCallback<String, Error>() {
                            @Override
                            public void onSuccess(String s) {
                                // When the token refresh succeeds and the device is already bound,
                                // no further action is taken.
                                if (!isDeviceBindMi) {
                                    //2.devices not bind mi
                                    startDeviceBindMi();
                                }
                            }

                            @Override
                            public void onFailure(Error error) {
                                Logger.logError(TAG, "DeviceHeyFragment refreshMiAccessToken onFailure:" + error);
                                if (error.getCode() == 2) {
                                    //goto bind mi
                                    gotoMiBindWithType(4);
                                } else {
                                    // Refresh failures other than code 2 show a toast and leave
                                    // the flags unchanged.
                                    ToastDialog.showMessage(getChildFragmentManager(), getString(R.string.mi_token_refresh_failed));
                                }
                            }
                        });
                    }
                } else {
                    //1.account not token isExpire
                    if (!isDeviceBindMi) {
                        //2.devices not bind mi
                        startDeviceBindMi();
                    }
                }
            } else {
                //3.account not bind mi
                gotoMiBindPlain();
            }
        }
    }

    /**
     * A pending refresh from DeviceCenter both shows the red dot and sets the pending sub text.
     * Otherwise the sub text is cleared to an empty string.
     */
    public final void refreshConnectionItem() {
        if (!isAdded()) {
            return;
        }
        connectionItem.showRedDot(DeviceCenter.getInstance().isPendingRefresh());
        connectionItem.setSubText(DeviceCenter.getInstance().isPendingRefresh() ? getString(R.string.device_pending_refresh) : "");
    }

    /**
     * The title is chosen by product id. Id 1 checks the MAC against two string-resource bounds.
     * Ids 2 and 4 map straight to their titles. Id 3, any other id, and no device all fall back to
     * the default title.
     */
    public final String resolveDeviceTitle() {
        Device currentDevice = getCurrentDevice();
        if (currentDevice != null) {
            switch (currentDevice.getPid()) {
                case 1:
                    // Only product id 1 makes the title depend on the MAC. A MAC inside the range
                    // takes the mac-range title, and one outside takes the default.
                    if (MacUtils.isBetween(currentDevice.getMac(), getString(R.string.hey_mac_range_start), getString(R.string.hey_mac_range_end))) {
                        return getString(R.string.device_title_mac_range);
                    }
                    return getString(R.string.device_title_default);
                case 2:
                    return getString(R.string.device_title_pid2);
                case 3:
                    return getString(R.string.device_title_default);
                case 4:
                    return getString(R.string.device_title_mac_range);
            }
        }
        return getString(R.string.device_title_default);
    }

    /**
     * Only asked while connected. On success the device's BLE setting replaces unlockMiBook and
     * the rows are redrawn. On failure unlockMiBook keeps its value.
     */
    public final void refreshBleCfgSetting() {
        if (isConnected()) {
            DeviceCenter.getInstance().getWearBleService().getDeviceBleCfgSetting(new AsyncCallback<Boolean, Error>() {
                @Override
                public void onSuccess(Boolean aBoolean) {
                    unlockMiBook = aBoolean;
                    refreshPowerButton();
                }

                @Override
                public void onFailure(Error error) {
                    Logger.logError(TAG, "DeviceHeyFragment.getWearBleService onFailure:" + error);
                }
            });
        }
    }

    public final void updateFeatureVisibility() {
        Device currentDevice = getCurrentDevice();
        if (currentDevice != null) {
            // When Compat reports "hey_band_did_not_have" as supported for this product id and
            // firmware, the BLE group, card package, app sort, dial group and unlock row are
            // hidden. Otherwise they are shown. With no device this step is skipped.
            ViewUtils.setVisibleIf(!Compat.isSupported("hey_band_did_not_have", currentDevice.getPid(), currentDevice.getFwVer()), bleFeatureGroup, cardPackageItem, appSortGroup, dialGroupView, unlockMiBookItem);
        }
        // Outside the China region these views are hidden whatever the band has.
        if (!AppRuntime.isChinaRegion()) {
            // This runs after the device check, so outside the China region these views stay
            // hidden even when the previous step just showed them.
            ViewUtils.setGoneAll(bleFeatureGroup, dialGroupView, unlockMiBookItem, cardPackageItem, appSortGroup);
        }
    }
}
