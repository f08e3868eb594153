/*
 * Shows and changes the device's slide-to-unlock switch. The starting state comes from an intent
 * extra, then from the device over BLE when it is connected or reconnects. Flipping the switch
 * writes the new state, and the switch is rolled back if the write fails. The enable field holds
 * the last confirmed state, and the switch listener compares against it so that setChecked calls
 * made from code do not start a write.
 */
package com.ralvalia.groot.device.ui;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.ralvalia.groot.base.ui.dialog.ToastDialog;
import com.ralvalia.groot.base.ui.theme.ResourceLoader;
import com.ralvalia.groot.base.ui.widgets.FeatureItemSwitch;
import com.ralvalia.groot.base.ui.widgets.RyImageView;
import com.ralvalia.groot.base.ui.widgets.RyTextView;
import com.ralvalia.groot.device.base.BaseDeviceActivity;
import com.ralvalia.groot.global.device.Device;
import com.ralvalia.groot.lib.common.asynccallback.AsyncCallback;
import com.ralvalia.groot.lib.common.error.Error;
import com.ralvalia.groot.lib.log.Logger;

public class UsageSlideUnlockActivity extends BaseDeviceActivity implements View.OnClickListener {

    private FeatureItemSwitch switchItem;
    /**
     * Last state read from the intent or confirmed by the device; a write changes it only on
     * success.
     */
    private boolean enable;

    /**
     * Re-reads the setting each time the device connects; other states are ignored.
     */
    @Override
    public void onDeviceStateChange(Device.State state) {
        switch (state) {
            case CONNECTED:
                loadUnlockType();
                break;
            default:
        }
    }

    private void loadUnlockType() {
        if (isDeviceConnected()) {
            getBleService().getUnlockType(new AsyncCallback<Integer, Error>() {
                @Override
                public void onSuccess(Integer aBoolean) {
                    // The device reports an integer where only 1 means on and any other value off;
                    // enable is set before the switch so the listener sees no change.
                    enable = (aBoolean == 1);
                    switchItem.setChecked(enable);
                }

                @Override
                public void onFailure(Error error) {
                    Logger.logError(logTag, "UsageSlideUnlockActivity.getSlideUnlockSetting onFailure:" + error);
                }
            });
        }
    }

    /**
     * Shows a loading dialog for the duration of the write; while disconnected nothing is sent and
     * no dialog appears.
     */
    private void saveUnlockType(final boolean unlock) {
        if (isDeviceConnected()) {
            showLoadingDialog();
            getBleService().setUnlockType(unlock ? 1 : 0, new AsyncCallback<Void, Error>() {
                @Override
                public void onSuccess(Void aBoolean) {
                    Logger.logInfo(logTag, "setSlideUnlock onSuccess");
                    // enable changes only here, so on failure it still holds the value to roll
                    // back to.
                    enable = unlock;
                    dismissLoadingDialogOnUi();
                }

                @Override
                public void onFailure(Error error) {
                    Logger.logError(logTag, "UsageSlideUnlockActivity.setSlideUnlock onFailure:" + error);
                    dismissLoadingDialogOnUi();
                    // Resetting the switch to enable fires the listener with a matching value, so
                    // it does not start another write.
                    switchItem.setChecked(enable);
                    ToastDialog.showMessage(getSupportFragmentManager(), getString(R.string.settingFailed));
                }
            });
        }
    }

    /**
     * Returns the last confirmed state, which may differ from the switch while a write is pending.
     */
    @Override
    public void onBackPressed() {
        Intent data = new Intent();
        data.putExtra("result_setting", enable);
        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ivBack) {
            onBackPressed();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLayoutWithStatusBar(R.layout.activityUsageSlideUnlock, false, true);
    }

    @Override
    public void initData() {
        // Sets enable before the switch so the listener sees no change; relies on switchItem
        // having been bound in initView.
        if (getIntent().hasExtra("key_parcelable")) {
            enable = getIntent().getBooleanExtra("key_parcelable", false);
            switchItem.setChecked(enable);
        }
        loadUnlockType();
    }

    @Override
    public void initView() {
        RyImageView ivBack = (RyImageView) findViewById(R.id.ivBack);
        TextView title = (RyTextView) findViewById(R.id.tvTitle);
        switchItem = (FeatureItemSwitch) findViewById(R.id.itemSlideUnlock);
        findViewById(R.id.titleBar).setBackgroundColor(Color.TRANSPARENT);
        ivBack.setImageResource(R.drawable.drawableBack);
        title.setText(getString(R.string.slideUnlockTitle));
        title.setTextColor(ResourceLoader.getColor(context, R.color.colorText));
        ivBack.setOnClickListener(this);
        switchItem.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Skips the write when the switch was set to the value already held, as after a
                // load, the intent value or a rollback.
                if (isChecked != enable) {
                    saveUnlockType(switchItem.isChecked());
                }
            }
        });
    }
}
