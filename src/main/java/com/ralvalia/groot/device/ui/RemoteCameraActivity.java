/*
 * Turns the device's camera-control switch on and off over BLE, which requires the phone to be
 * bonded with the device. Turning it on while unbonded starts bonding, and startBondCountdown then
 * polls the bond once a second for ten seconds. A bond found in time sends the enable; otherwise
 * the switch is turned off and a failure dialog is shown. Values read from the device, or rolled
 * back after a failed write, are applied with setCheckedNoEvent so they do not trigger another
 * write. At most one countdown runs, held in bondTimer and cancelled on destroy.
 */
package com.ralvalia.groot.device.ui;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.widget.CompoundButton;

import com.ralvalia.groot.base.ui.dialog.ConfirmSingleDialog;
import com.ralvalia.groot.base.ui.dialog.ToastDialog;
import com.ralvalia.groot.base.ui.widgets.FeatureItemSwitch;
import com.ralvalia.groot.base.ui.widgets.FeatureTitleBar;
import com.ralvalia.groot.base.ui.widgets.SwitchButton;
import com.ralvalia.groot.device.base.BaseDeviceActivity;
import com.ralvalia.groot.global.device.Device;
import com.ralvalia.groot.global.device.model.SwitchSetting;
import com.ralvalia.groot.lib.common.asynccallback.AsyncCallback;
import com.ralvalia.groot.lib.common.error.Error;
import com.ralvalia.groot.lib.common.util.BleUtil;
import com.ralvalia.groot.lib.common.util.ExceptionUtils;
import com.ralvalia.groot.lib.component.json.GSON;
import com.ralvalia.groot.lib.log.Logger;

import java.util.Collections;
import java.util.List;

public class RemoteCameraActivity extends BaseDeviceActivity {
    public FeatureItemSwitch enableSwitch;
    public SwitchButton cameraSwitch;

    /**
     * Non-null while a bond countdown may still be pending.
     */
    public CountDownTimer bondTimer;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLayoutWithStatusBar(R.layout.activity_remote_camera, false, true);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancelling stops pending ticks from touching views and dialogs after the activity is
        // gone.
        if (bondTimer != null) {
            bondTimer.cancel();
            bondTimer = null;
        }
    }


    @Override
    public void initData() {
        Logger.logInfo(logTag, "initData hasBond:" + BleUtil.hasBond(getCurrentDevice().getMac()));
        // Without a bond the feature is unusable, so the switch is forced off on the device
        // instead of being read.
        if (BleUtil.hasBond(getCurrentDevice().getMac())) {
            requestControlStatus();
        } else {
            setRemoteCameraStatus(false);
        }
    }

    @Override
    public void initView() {
        FeatureTitleBar titleBar = findViewById(R.id.resId2131297521);
        titleBar.setTitle(getString(R.string.remote_camera_title));
        enableSwitch = findViewById(R.id.resId2131297499);
        cameraSwitch = enableSwitch.findViewById(R.id.switch_button);
        // Enabled only while connected; onDeviceStateChange keeps this in step.
        cameraSwitch.setEnabled(isDeviceConnected());
        cameraSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> onControlSwitchChanged(buttonView, isChecked));
    }

    private void onControlSwitchChanged(CompoundButton buttonView, boolean isChecked) {
        Logger.logInfo(logTag, " isChecked:" + isChecked);
        if (isChecked) {
            // 判断是否已配对
            boolean hasBond = BleUtil.hasBond(getCurrentDevice().getMac());
            if (hasBond) {
                setRemoteCameraStatus(true);
            } else {
                try {
                    // A failure is only logged. The countdown below still runs and ends in the
                    // bond-failed dialog if no bond appears.
                    BleUtil.createBound(getCurrentDevice().getMac());
                } catch (Exception e) {
                    Logger.logError(logTag, "createBound Exception:" + ExceptionUtils.getStackMessage(e));
                }

                showLoadingDialog();
                //这里开启计数器做绑定超时10s处理
                startBondCountdown();
            }
        } else {
            setRemoteCameraStatus(false);
        }
    }

    @Override
    public void onDeviceStateChange(Device.State state) {
        if (state == Device.State.CLOSE) {
            ToastDialog.showMessage(getSupportFragmentManager(),getString(R.string.device_disconnected));
        }
        cameraSwitch.setEnabled(state == Device.State.CONNECTED);
    }

    public final void startBondCountdown() {
        // Toggling on repeatedly while unbonded would otherwise leave several timers polling. The
        // old one is dropped first.
        if (bondTimer != null) {
            bondTimer.cancel();
            bondTimer = null;
        }
        // 10000 ms in total with a tick every 1000 ms, so the bond is checked about ten times
        // before onFinish reports failure.
        bondTimer = new CountDownTimer(10000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                boolean hasBond = BleUtil.hasBond(getCurrentDevice().getMac());
                Logger.logInfo(logTag, "onTick hasBond:" + hasBond);
                if (hasBond) {
                    setRemoteCameraStatus(true);
                    // Cancelling here keeps onFinish, and its failure dialog, from running after a
                    // bond was found.
                    cancel();
                    dismissLoadingDialogOnUi();
                }
            }

            @Override
            public void onFinish() {
                Logger.logInfo(logTag, "onFinish bond error");
                enableSwitch.setChecked(false);
                dismissLoadingDialogOnUi();
                new ConfirmSingleDialog.Builder()
                        .setContent(getString(R.string.bond_failed_content))
                        .setTips(getString(R.string.bond_failed_tips))
                        .setConfirm(getString(R.string.confirm), null)
                        .build().show(getSupportFragmentManager(), null);

            }
        }.start();
    }

    public final void requestControlStatus() {
        Logger.logInfo(logTag, "requestControlStatus");
        showLoadingDialog();
        // Not gated on the connection. A failure only hides the loading dialog and leaves the
        // switch as it was.
        getBleService().getSwitchSetting(new AsyncCallback<List<SwitchSetting>, Error>() {
            @Override
            public void onSuccess(List<SwitchSetting> value) {
                Logger.logInfo(logTag, "requestControlStatus onSuccess:" + GSON.toJson(value));
                // Only the first CAMERA_CONTROL entry is used. If there is none, the switch keeps
                // its current state.
                for (SwitchSetting setting : value) {
                    if (setting.type == SwitchSetting.Type.CAMERA_CONTROL) {
                        // NoEvent so that showing the device's value does not call
                        // onControlSwitchChanged and write it back.
                        cameraSwitch.setCheckedNoEvent(setting.enable);
                        break;
                    }
                }
                dismissLoadingDialogOnUi();
            }

            @Override
            public void onFailure(Error error) {
                Logger.logError(logTag, "requestControlStatus onFailure:" + error);
                dismissLoadingDialogOnUi();
            }
        });
    }

    public final void setRemoteCameraStatus(boolean enable) {
        Logger.logInfo(logTag, "setRemoteCameraStatus enable=" + enable);
        showLoadingDialog();
        SwitchSetting setting = new SwitchSetting();
        setting.type = SwitchSetting.Type.CAMERA_CONTROL;
        setting.enable = enable;
        // The write carries only this one switch.
        List<SwitchSetting> list = Collections.singletonList(setting);
        getBleService().setSwitchSetting(list, new AsyncCallback<Void, Error>() {
            @Override
            public void onSuccess(Void value) {
                Logger.logInfo(logTag, "setRemoteCameraStatus:success");
                dismissLoadingDialogOnUi();
            }

            @Override
            public void onFailure(Error error) {
                Logger.logError(logTag, "setRemoteCameraStatus:fail:" + error);
                // The switch returns to the opposite of what was requested, without firing the
                // listener. For example, a failed enable shows the switch off again.
                cameraSwitch.setCheckedNoEvent(!enable);
                dismissLoadingDialogOnUi();
            }
        });
    }
}
