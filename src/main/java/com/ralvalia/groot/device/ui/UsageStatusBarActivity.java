/*
 * Shows and edits two device display settings, a message red point and a surface battery
 * indicator. Each setting is a switch backed by a boolean field that holds the last value
 * confirmed by the launching intent or by the device. initData seeds both settings from intent
 * extras and then asks the device over the BLE service, and each CONNECTED state repeats that
 * query. Toggling a switch writes the new value behind a loading dialog, and a failed write puts
 * the switch back to the field's value. Leaving the screen returns both flags to the caller as the
 * activity result.
 */
package com.ralvalia.groot.device.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;

import com.ralvalia.groot.base.ui.dialog.ToastDialog;
import com.ralvalia.groot.base.ui.theme.ResourceLoader;
import com.ralvalia.groot.base.ui.utils.ViewUtils;
import com.ralvalia.groot.base.ui.widgets.FeatureItemSwitch;
import com.ralvalia.groot.base.ui.widgets.MaskLayerView;
import com.ralvalia.groot.base.ui.widgets.RyImageView;
import com.ralvalia.groot.base.ui.widgets.RyTextView;
import com.ralvalia.groot.device.base.BaseDeviceActivity;
import com.ralvalia.groot.global.device.Device;
import com.ralvalia.groot.lib.common.asynccallback.AsyncCallback;
import com.ralvalia.groot.lib.common.error.Error;
import com.ralvalia.groot.lib.log.Logger;

public class UsageStatusBarActivity extends BaseDeviceActivity implements View.OnClickListener {

    private FeatureItemSwitch redPointSwitch;
    private FeatureItemSwitch surfaceBatterySwitch;
    /**
     * Last confirmed values. The switch listeners compare against these, so a programmatic
     * setChecked with the same value never starts a device write.
     */
    private boolean isRedPointEnable;
    private boolean isSurfaceBatteryEnable;

    /**
     * Covers the settings whenever the device is not connected; its visibility is recomputed on
     * every device state change.
     */
    private MaskLayerView maskLayer;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLayoutWithStatusBar(R.layout.activity_usage_status_bar, false, true);
    }

    @Override
    public void initData() {
        // Gives the switches a value before the device answers. This code touches the switches, so
        // initView must have bound them first. Each field is set before its setChecked call, so
        // the listener sees no difference and sends nothing back.
        if (getIntent().hasExtra("key_parcelable")) {
            isRedPointEnable = getIntent().getBooleanExtra("key_parcelable", false);
            isSurfaceBatteryEnable = getIntent().getBooleanExtra("surface_battery_enable", false);
            redPointSwitch.setChecked(isRedPointEnable);
            surfaceBatterySwitch.setChecked(isSurfaceBatteryEnable);
        }
        //获取是否开启小红点
        queryRedPoint();
        // Both queries do nothing while disconnected; onDeviceStateChange runs them again once the
        // state becomes CONNECTED.
        querySurfaceBattery();
    }

    @Override
    public void onDeviceStateChange(Device.State state) {
        // The mask is shown exactly when no device is connected, including hiding it again on
        // CONNECTED.
        ViewUtils.setVisibleOrGoneAll(!isDeviceConnected(), maskLayer);
        switch (state) {
            case CONNECTED:
                //获取是否开启小红点
                queryRedPoint();
                querySurfaceBattery();
                break;
        }
    }

    private void queryRedPoint() {
        if (isDeviceConnected()) {
            getBleService().getNotificationSettingMsgRedPoint(new AsyncCallback<Integer, Error>() {
                @Override
                public void onSuccess(Integer redPointState) {
                    // The device reports the red point as an integer, and only 1 counts as
                    // enabled, so 0 or any other value turns the switch off. The field is updated
                    // before the switch so the listener ignores the change.
                    isRedPointEnable = redPointState == 1;
                    redPointSwitch.setChecked(isRedPointEnable);
                }

                @Override
                public void onFailure(Error error) {
                    Logger.logError(logTag, "UsageStatusBarActivity.getRedPoint onFailure:" + error);
                }
            });
        }
    }

    private void querySurfaceBattery() {
        if (isDeviceConnected()) {
            getBleService().getDeviceSettingSurfaceBattery(new AsyncCallback<Boolean, Error>() {
                @Override
                public void onSuccess(Boolean aBoolean) {
                    // Same ordering as the red point query: field first, then switch, so no write
                    // is triggered.
                    isSurfaceBatteryEnable = aBoolean;
                    surfaceBatterySwitch.setChecked(isSurfaceBatteryEnable);
                }

                @Override
                public void onFailure(Error error) {
                    Logger.logError(logTag, "UsageStatusBarActivity.getSurfaceBattery onFailure:" + error);
                }
            });
        }
    }

    /**
     * Sends 1 for on and 0 for off. The field changes only on success, so on failure it still
     * holds the previous value to roll back to. When disconnected, nothing is sent and no dialog
     * appears.
     */
    private void setRedPoint(final boolean enable) {
        if (isDeviceConnected()) {
            showLoadingDialog();
            getBleService().setNotificationSettingMsgRedPoint(enable ? 1 : 0,
                    new AsyncCallback<Void, Error>() {
                        @Override
                        public void onSuccess(Void unused) {
                            Logger.logError(logTag, "UsageStatusBarActivity.setRedPoint onSuccess:");
                            isRedPointEnable = enable;
                            dismissLoadingDialogOnUi();
                        }

                        @Override
                        public void onFailure(Error error) {
                            Logger.logError(logTag, "UsageStatusBarActivity.setRedPoint onFailure:" + error);
                            dismissLoadingDialogOnUi();
                            // For example, the field is false and the user turns the switch on,
                            // then the write fails. setChecked(false) fires the listener with
                            // false == false, so no second write starts.
                            redPointSwitch.setChecked(isRedPointEnable);
                            ToastDialog.showMessage(getSupportFragmentManager(), UsageStatusBarActivity.this.getString(R.string.setting_failed));
                        }
                    });
        }
    }

    /**
     * Same flow as setRedPoint, but the boolean is sent as is rather than as 1 or 0.
     */
    private void setSurfaceBattery(final boolean state) {
        if (isDeviceConnected()) {
            showLoadingDialog();
            getBleService().setDeviceSettingSurfaceBattery(state, new AsyncCallback<Void, Error>() {
                @Override
                public void onSuccess(Void unused) {
                    Logger.logError(logTag, "UsageStatusBarActivity.setSurfaceBattery onSuccess:");
                    isSurfaceBatteryEnable = state;
                    dismissLoadingDialogOnUi();
                }

                @Override
                public void onFailure(Error error) {
                    Logger.logError(logTag, "UsageStatusBarActivity.setSurfaceBattery onFailure:" + error);
                    dismissLoadingDialogOnUi();
                    surfaceBatterySwitch.setChecked(isSurfaceBatteryEnable);
                    ToastDialog.showMessage(getSupportFragmentManager(), UsageStatusBarActivity.this.getString(R.string.setting_failed));
                }
            });
        }
    }

    @Override
    public void initView() {
        View content = findViewById(R.id.title_bar);
        RyImageView ivLeft = findViewById(R.id.iv_left);
        RyTextView titleTv = findViewById(R.id.tv_title);
        redPointSwitch = findViewById(R.id.switch_red_point);
        surfaceBatterySwitch = findViewById(R.id.switch_surface_battery);
        maskLayer = findViewById(R.id.mask_layer);

        // Colour 0 is fully transparent, so the title bar shows the screen behind it.
        content.setBackgroundColor(0);
        ivLeft.setImageResource(R.drawable.ic_back);
        titleTv.setText(getString(R.string.usage_status_bar_title));
        titleTv.setTextColor(ResourceLoader.getColor(context, R.color.title_text_color));

        ivLeft.setOnClickListener(this);
        redPointSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                // Only user toggles differ from the field; syncs from queries or rollbacks match
                // it and are skipped.
                if (isChecked != isRedPointEnable) {
                    setRedPoint(isChecked);
                }
            }
        });
        surfaceBatterySwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                if (isChecked != isSurfaceBatteryEnable) {
                    setSurfaceBattery(isChecked);
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        // The red point flag goes back under result_setting, while the surface battery flag uses
        // the same key it was read from.
        intent.putExtra("result_setting", isRedPointEnable);
        intent.putExtra("surface_battery_enable", isSurfaceBatteryEnable);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onClick(View view) {
        // The back arrow takes the same path as the system back key, so the result is always set
        // before finishing.
        if (view.getId() == R.id.iv_left) {
            onBackPressed();
        }
    }
}
