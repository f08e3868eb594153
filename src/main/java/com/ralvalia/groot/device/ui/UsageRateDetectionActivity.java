/*
 * Shows and edits the device's heart-rate detection setting, which is an on/off mode plus a
 * measuring interval. Starting values come from intent extras and are then replaced by whatever
 * the device reports over BLE once it is connected. Each dialog choice updates the working fields
 * enable and interval, redraws through refreshView, and writes them back with saveRateDetection.
 * The origin fields hold the last values confirmed by the device or intent, and a failed write
 * rolls back to them. Intervals are held in seconds here and converted to minutes at each exchange
 * with the device or the calling screen.
 */
package com.ralvalia.groot.device.ui;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.ralvalia.groot.base.ui.dialog.SingleSelectItemDialog;
import com.ralvalia.groot.base.ui.dialog.ToastDialog;
import com.ralvalia.groot.base.ui.theme.ResourceLoader;
import com.ralvalia.groot.base.ui.widgets.FeatureItemView;
import com.ralvalia.groot.base.ui.widgets.RyImageView;
import com.ralvalia.groot.base.ui.widgets.RyTextView;
import com.ralvalia.groot.device.base.BaseDeviceActivity;
import com.ralvalia.groot.global.device.Device;
import com.ralvalia.groot.global.device.model.DeviceCapacity;
import com.ralvalia.groot.global.device.model.HeartRateSetting;
import com.ralvalia.groot.lib.common.asynccallback.AsyncCallback;
import com.ralvalia.groot.lib.common.error.Error;
import com.ralvalia.groot.lib.common.util.LocaleUtil;
import com.ralvalia.groot.lib.component.json.GSON;
import com.ralvalia.groot.lib.log.Logger;

import java.util.ArrayList;
import java.util.List;

public class UsageRateDetectionActivity extends BaseDeviceActivity implements View.OnClickListener {

    private FeatureItemView modeItem;
    /**
     * Selected row of the mode dialog: 0 for off, 1 for on, kept in step with enable.
     */
    private int modeIndex;
    private FeatureItemView intervalItem;
    private boolean enable;
    /**
     * Last on/off value confirmed by the device or read from the intent; restored when a write
     * fails.
     */
    private boolean originEnable;
    /**
     * Last interval in seconds confirmed by the device or the intent; refreshView derives
     * intervalIndex from it.
     */
    private int originInterval;
    /**
     * Interval in seconds currently shown and written, e.g. 600 for ten minutes.
     */
    private int interval;
    /**
     * Selected row of the interval dialog: 0 to 3 for 5, 10, 30 and 60 minutes.
     */
    private int intervalIndex;

    /**
     * Reloads the setting each time the device connects, so the screen reflects the device's own
     * values; other states are ignored.
     */
    @Override
    public void onDeviceStateChange(Device.State state) {
        switch (state) {
            case CONNECTED:
                loadRateDetection();
                break;
            default:
                break;
        }
    }

    /**
     * Does nothing while disconnected; the intent values stay on screen until a later CONNECTED
     * event triggers another load.
     */
    private void loadRateDetection() {
        if (isDeviceConnected()) {
            getBleService().getHearRateDetectionInfo(new AsyncCallback<HeartRateSetting, Error>() {
                @Override
                public void onSuccess(HeartRateSetting setting) {
                    Logger.logInfo(logTag, "getHearRateDetectionInfo onSuccess: " + GSON.toJson(setting));
                    // Device values overwrite both the working and the confirmed copies, replacing
                    // anything taken from the intent extras.
                    originEnable = enable = setting.isEnable();
                    modeIndex = enable ? 1 : 0;
                    // The device reports minutes; intervals are kept in seconds here
                    originInterval = interval = setting.getInterval() * 60;
                    refreshView();
                }

                @Override
                public void onFailure(Error error) {
                    // Failure is only logged; the current values and view stay as they were.
                    Logger.logError(logTag, "UsageRateDetectionActivity.getRateDetection onFailure:" + error);
                }
            });
        }
    }

    /**
     * Shows the interval row only when detection is on, and writes the interval text in whole
     * minutes, e.g. 1800 seconds shows as 30.
     */
    private void refreshView() {
        if (enable) {
            intervalItem.setVisibility(View.VISIBLE);
            modeItem.setValueText(getString(R.string.rateDetectionOn));
            modeItem.setDescVisible(false);
            intervalItem.setItemEnabled(true);
        } else {
            intervalItem.setVisibility(View.GONE);
            modeItem.setDescVisible(true);
            modeItem.setValueText(getString(R.string.rateDetectionOff));
            modeItem.setDesc(getString(R.string.rateDetectionOffHint));
            intervalItem.setItemEnabled(false);
        }
        intervalItem.setValueText(String.format(LocaleUtil.getDefault(), "%d", interval / 60) + getString(R.string.unitMinute));
        // intervalIndex follows the confirmed interval, not the pending one; a value outside the
        // four known ones leaves it unchanged.
        if (originInterval == 300) {
            intervalIndex = 0;
        } else if (originInterval == 600) {
            intervalIndex = 1;
        } else if (originInterval == 1800) {
            intervalIndex = 2;
        } else if (originInterval == 3600) {
            intervalIndex = 3;
        }
        // With a device present, its capacity overrides the enabled state set above and also
        // decides dimming and the end icon; with no device the earlier state stands.
        Device device = getCurrentDevice();
        if (device != null) {
            DeviceCapacity deviceCapacity = device.getDeviceCapacity();
            intervalItem.setItemEnabled(deviceCapacity.isClickRateFrequency());
            intervalItem.setDimmed(!deviceCapacity.isClickRateFrequency());
            intervalItem.setEndIcon(
                    ResourceLoader.resolveAttr(context, deviceCapacity.isClickRateFrequency()
                            ? R.attr.attrIconEnabled : R.attr.attrIconDisabled)
            );
        }
    }

    /**
     * Sends the working values in minutes, e.g. interval 600 is sent as 10; when disconnected
     * nothing is sent and the new values stay shown but unconfirmed.
     */
    private void saveRateDetection() {
        if (isDeviceConnected()) {
            HeartRateSetting setting = new HeartRateSetting();
            setting.setEnable(enable);
            setting.setInterval(interval / 60);
            Logger.logInfo(logTag, "UsageRateDetectionActivity.setRateDetection " + setting);
            getBleService().setHearRateDetectionInfo(setting, new AsyncCallback<Void, Error>() {

                @Override
                public void onSuccess(Void aVoid) {
                    Logger.logInfo(logTag, "UsageRateDetectionActivity.setRateDetection onSuccess");
                    // Success makes the written values the new baseline that later failures roll
                    // back to.
                    originEnable = enable;
                    originInterval = interval;
                    refreshView();
                }

                @Override
                public void onFailure(Error error) {
                    Logger.logError(logTag, "UsageRateDetectionActivity.setRateDetection onFailure:" + error);
                    // Failure restores the confirmed values and the matching mode row before
                    // redrawing and telling the user.
                    enable = originEnable;
                    modeIndex = enable ? 1 : 0;
                    interval = originInterval;
                    refreshView();
                    ToastDialog.showMessage(getSupportFragmentManager(), getString(R.string.settingFailed));
                }
            });
        }
    }

    /**
     * Returns the working values, with the interval in minutes; these can include a choice whose
     * write has not reported back yet.
     */
    @Override
    public void onBackPressed() {
        Intent data = new Intent();
        data.putExtra("result_setting", enable);
        data.putExtra("rate_detection_interval_result", interval / 60);
        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ivBack) {
            onBackPressed();
        } else if (v.getId() == R.id.itemDetectionMode) {
            List<String> list = new ArrayList<>();
            list.add(getString(R.string.rateDetectionOff));
            list.add(getString(R.string.rateDetectionOn));
            new SingleSelectItemDialog(this, list)
                    .setSelectedIndex(modeIndex)
                    .setCallback(new SingleSelectItemDialog.Callback() {
                        @Override
                        public void onItemSelected(int which) {
                            // Either mode choice resets the interval to 300 seconds before saving.
                            modeIndex = which;
                            if (modeIndex == 0) {
                                enable = false;
                                interval = 300;
                                intervalIndex = 1;
                                refreshView();
                                saveRateDetection();
                            } else if (modeIndex == 1) {
                                enable = true;
                                interval = 300;
                                intervalIndex = 2;
                                refreshView();
                                saveRateDetection();
                            }
                        }
                    }).show(this.getSupportFragmentManager(), "selectItemDialog");
        } else if (v.getId() == R.id.itemDetectionInterval) {
            List<String> list = new ArrayList<>();
            list.add(getString(R.string.interval5Minutes));
            list.add(getString(R.string.interval10Minutes));
            list.add(getString(R.string.interval30Minutes));
            list.add(getString(R.string.interval60Minutes));
            new SingleSelectItemDialog(this, list)
                    .setSelectedIndex(intervalIndex)
                    .setCallback(new SingleSelectItemDialog.Callback() {

                        @Override
                        public void onItemSelected(int which) {
                            // Any interval choice also turns detection on; rows 0 to 3 map to 300,
                            // 600, 1800 and 3600 seconds.
                            intervalIndex = which;
                            if (intervalIndex == 0) {
                                enable = true;
                                interval = 300;
                                refreshView();
                                saveRateDetection();
                            } else if (intervalIndex == 1) {
                                enable = true;
                                interval = 600;
                                refreshView();
                                saveRateDetection();
                            } else if (intervalIndex == 2) {
                                enable = true;
                                interval = 1800;
                                refreshView();
                                saveRateDetection();
                            } else if (intervalIndex == 3) {
                                enable = true;
                                interval = 3600;
                                refreshView();
                                saveRateDetection();
                            }
                        }
                    }
                    ).show(this.getSupportFragmentManager(), "selectItemDialog");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLayoutWithStatusBar(R.layout.activityUsageRateDetection, false, true);
    }

    @Override
    public void initData() {
        // The intent may carry an initial on/off value so the screen has something to show before
        // the device answers.
        if (getIntent().hasExtra("key_parcelable")) {
            originEnable = enable = getIntent().getBooleanExtra("key_parcelable", false);
            if (enable) {
                modeIndex = 1;
            } else {
                modeIndex = 0;
            }
        }
        // When the load reports back, its values overwrite those taken from the intent here and
        // below.
        loadRateDetection();
        if (getIntent().hasExtra("heart_rate_detection_interval")) {
            // The extra is in minutes with a default of 10, e.g. 30 becomes 1800 seconds.
            originInterval = interval = getIntent().getIntExtra("heart_rate_detection_interval", 10) * 60;
            Logger.logError(logTag, "mOriginInterval" + originInterval);
        }
        // refreshView dereferences the item views, so initView must have run before this.
        refreshView();
    }

    @Override
    public void initView() {
        RyImageView ivBack = (RyImageView) findViewById(R.id.ivBack);
        TextView title = (RyTextView) findViewById(R.id.tvTitle);
        findViewById(R.id.titleBar).setBackgroundColor(Color.TRANSPARENT);
        ivBack.setImageResource(R.drawable.drawableBack);
        title.setText(getString(R.string.rateDetectionTitle));
        title.setTextColor(ResourceLoader.getColor(context, R.color.colorText));
        ivBack.setOnClickListener(this);
        modeItem = (FeatureItemView) findViewById(R.id.itemDetectionMode);
        intervalItem = (FeatureItemView) findViewById(R.id.itemDetectionInterval);
        modeItem.setOnClickListener(this);
        intervalItem.setOnClickListener(this);
    }
}
