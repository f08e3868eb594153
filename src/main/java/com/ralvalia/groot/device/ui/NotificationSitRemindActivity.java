/*
 * Shows the device's sit-reminder setting and lets the user edit it: on/off plus a start and end
 * time. Each change is written to the device over BLE. The shared setting object drives the whole
 * screen. initData seeds it from the launching intent, and requestSitRemindSetting replaces it
 * with what the device reports, on start and on each reconnect. refreshViews redraws the switch
 * and time rows from it. User edits go through applySettingFromUser, which snapshots setting into
 * backupSetting so a failed write can be rolled back. On back, the final setting is handed to the
 * caller.
 */
package com.ralvalia.groot.device.ui;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;

import com.ralvalia.groot.base.ui.dialog.TimePickerDialog;
import com.ralvalia.groot.base.ui.dialog.ToastDialog;
import com.ralvalia.groot.base.ui.theme.ResourceLoader;
import com.ralvalia.groot.base.ui.utils.ViewUtils;
import com.ralvalia.groot.base.ui.widgets.FeatureItemSwitch;
import com.ralvalia.groot.base.ui.widgets.FeatureItemTimeView;
import com.ralvalia.groot.base.ui.widgets.RyImageView;
import com.ralvalia.groot.base.ui.widgets.RyTextView;
import com.ralvalia.groot.device.base.BaseDeviceActivity;
import com.ralvalia.groot.global.device.Device;
import com.ralvalia.groot.global.device.model.SitAlertSettingInfo;
import com.ralvalia.groot.lib.common.asynccallback.AsyncCallback;
import com.ralvalia.groot.lib.common.error.Error;
import com.ralvalia.groot.lib.component.json.GSON;
import com.ralvalia.groot.lib.log.Logger;

public class NotificationSitRemindActivity extends BaseDeviceActivity implements View.OnClickListener {
    public FeatureItemTimeView startTimeView;
    public FeatureItemTimeView endTimeView;

    /**
     * Scratch [hour, minute] pairs. onClick reloads them from setting before each picker opens, so
     * they only carry the picker's starting value.
     */
    public int[] startTime = new int[2];
    public int[] endTime = new int[2];

    public SitAlertSettingInfo setting;
    public SitAlertSettingInfo backupSetting;
    public FeatureItemSwitch enableSwitch;

    /**
     * True only for the device with pid 14. For it the time rows are hidden and the switch
     * subtitle shows a fixed range.
     */
    public boolean isSpecialDevice;

    /**
     * Hours, with minute 0, shown while the reminder is off and written when it is first enabled.
     */
    public int defaultStartHour = 8;
    public int defaultEndHour = 22;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLayoutWithStatusBar(R.layout.activity_notification_sit_remind, false, true);
    }

    @Override
    public void initData() {
        // The extra lets the screen draw the caller's copy at once. The device's own value is
        // still requested below and overwrites it when it arrives. This relies on initView having
        // already assigned enableSwitch.
        if (getIntent().hasExtra("key_parcelable")) {
            setting = getIntent().getParcelableExtra("key_parcelable");
            if (setting != null) {
                enableSwitch.setChecked(setting.isEnable());
                startTime[0] = setting.getStartTimeHour();
                startTime[1] = setting.getStartTimeMinute();

                endTime[0] = setting.getEndTimeHour();
                endTime[1] = setting.getEndTimeMinute();
            }
            refreshViews();
        }
        // Without an extra, or with a null one, an empty setting is used so the listeners and
        // onBackPressed never see null.
        if (setting == null) {
            setting = new SitAlertSettingInfo();
        }
        requestSitRemindSetting();
    }

    @Override
    public void initView() {
        Device device = getCurrentDevice();
        if (device != null) {
            // Stays false when there is no current device, so the time rows remain visible.
            isSpecialDevice = device.getPid() == 14;
        }
        RyImageView backView = findViewById(R.id.resId2131296891);
        RyTextView textViewTitle = findViewById(R.id.resId2131297790);
        enableSwitch = findViewById(R.id.resId2131296744);
        startTimeView = findViewById(R.id.resId2131296758);
        endTimeView = findViewById(R.id.resId2131296757);

        findViewById(R.id.resId2131296484).setBackgroundColor(Color.TRANSPARENT);
        backView.setImageResource(R.drawable.ic_back);
        textViewTitle.setText(getString(R.string.sit_remind_title));
        textViewTitle.setTextColor(ResourceLoader.getColor(context, R.color.title_text));
        backView.setOnClickListener(this);
        startTimeView.setOnClickListener(this);
        endTimeView.setOnClickListener(this);
        enableSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Each toggle is written to the device right away. There is no separate save step.
                // A change that only brings the switch in line with setting is not written.
                if (enableSwitch.isChecked() == setting.isEnable()) {
                    return;
                }
                applySettingFromUser(enableSwitch.isChecked());
            }
        });
        if (isSpecialDevice) {
            ViewUtils.setGoneAll(new FeatureItemTimeView[]{startTimeView, endTimeView});
        }
    }


    @Override
    public void onDeviceStateChange(Device.State state) {
        // A reconnect re-reads the setting, so the screen shows what the device holds rather than
        // an edit that never reached it.
        if (state == Device.State.CONNECTED) {
            requestSitRemindSetting();
        }
    }

    /**
     * Does nothing while disconnected. A failure is only logged, and the screen keeps showing the
     * previous setting.
     */
    public final void requestSitRemindSetting() {
        if (isDeviceConnected()) {
            getBleService().getSitRemindSetting(new AsyncCallback<SitAlertSettingInfo, Error>() {
                @Override
                public void onSuccess(SitAlertSettingInfo value) {
                    Logger.logInfo(logTag, "getHealthSettingSitAlert onSuccess:" + GSON.toJson(value));
                    setting = value;
                    // setChecked fires the switch listener here, but setting already holds the new
                    // value, so its guard returns and nothing is written back.
                    enableSwitch.setChecked(setting.isEnable());
                    startTime[0] = setting.getStartTimeHour();
                    startTime[1] = setting.getStartTimeMinute();

                    endTime[0] = setting.getEndTimeHour();
                    endTime[1] = setting.getEndTimeMinute();
                    refreshViews();
                }

                @Override
                public void onFailure(Error error) {
                    Logger.logError(logTag, "getHealthSettingSitAlert onFailure:" + error);
                }
            });
        }
    }

    /**
     * Whether the times the device holds are shown even while the reminder is off: only for the
     * device with a fixed range of its own (pid 14); every other device shows the defaults then.
     */
    public final boolean useDefaultTime() {
        return isSpecialDevice;
    }

    /**
     * 刷新文本显示
     */
    public final void refreshViews() {
        // For example, with the reminder off on an ordinary device that stores 9:30–18:00, the
        // rows show 8:00 and 22:00; once it is enabled they show 9:30 and 18:00. The pid 14 device
        // always shows the stored times.
        if (setting != null) {
            enableSwitch.setChecked(setting.isEnable());
            boolean enable = setting.isEnable();
            // The time rows are greyed out while the reminder is off.
            ViewUtils.setEnabledAll(enable, new FeatureItemTimeView[]{startTimeView, endTimeView});

            if (isSpecialDevice) {
                if (setting.isEnable()) {
                    // Set only when enabled; nothing here clears the subtitle when the reminder is
                    // turned off.
                    enableSwitch.setSubtitle("10:00-22:00");
                }
            }
            // 开关关闭且 useDefaultTime() 为 false 时，开始时间默认8：00，结束时间默认22：00
            int hour = (setting.isEnable() || useDefaultTime()) ? setting.getStartTimeHour() : defaultStartHour;
            int minute = (setting.isEnable() || useDefaultTime()) ? setting.getStartTimeMinute() : 0;
            startTimeView.setTime(hour, minute);
            hour = (setting.isEnable() || useDefaultTime()) ? setting.getEndTimeHour() : defaultEndHour;
            minute = setting.isEnable() || useDefaultTime() ? setting.getEndTimeMinute() : 0;
            endTimeView.setTime(hour, minute);
        }
    }

    /**
     * 更新设置
     */
    public final void applySettingFromUser(final boolean enable) {
        // While disconnected nothing is written, and setting keeps any edit the caller already
        // made, such as a picked time.
        if (isDeviceConnected()) {
            // The backup is cloned before the enable flag changes and before default times are
            // filled in. On failure, that clone is what gets restored.
            backupSetting = setting.clone();
            setting.setEnable(enable);

            // For example, enabling a reminder whose isOpen() is false writes 8:00–22:00 rather
            // than whatever times it held.
            if(enable && !setting.isOpen()){ // 打开时若未设置过，时间设置为默认值

                setting.setStartTimeHour(defaultStartHour);
                setting.setStartTimeMinute(0);

                setting.setEndTimeHour(defaultEndHour);
                setting.setEndTimeMinute(0);
            }
            showLoadingDialog();
            Logger.logInfo(logTag, "setSitRemindSetting: " + GSON.toJson(setting));
            getBleService().setSitRemindSetting(setting, new AsyncCallback<Void, Error>() {
                @Override
                public void onSuccess(Void value) {
                    Logger.logInfo(logTag, "NotificationSitRemindActivity.setSitRemindSetting onSuccess");
                    startTimeView.setEnable(enable);
                    endTimeView.setEnable(enable);
                    dismissLoadingDialogOnUi();
                    refreshViews();
                }

                @Override
                public void onFailure(Error error) {
                    Logger.logError(logTag, "NotificationSitRemindActivity.setSitRemindSetting onFailure:" + error);
                    // Restoring and redrawing also flips the switch back. The listener then sees
                    // the switch matching setting and does not write again.
                    setting = backupSetting;
                    refreshViews();
                    dismissLoadingDialogOnUi();
                    ToastDialog.showMessage(getSupportFragmentManager(), getString(R.string.setting_failed));
                }
            });
        }
    }


    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        // RESULT_OK is returned whether or not any write succeeded. The caller gets setting as it
        // stands, which is an empty one if nothing was ever loaded.
        intent.putExtra("result_setting", setting);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.resId2131296891) {
            onBackPressed();
        } else if (v.getId() == R.id.resId2131296758) {//开始时间
            // The picker opens at the stored start time, not at an earlier pick.
            startTime[0] = setting.getStartTimeHour();
            startTime[1] = setting.getStartTimeMinute();
            new TimePickerDialog(context).setTimes(startTime).setListener(new TimePickerDialog.OnTimePickListener() {
                @Override
                public void onTimePick(int hourOfDay, int minute) {
                    startTime[0] = hourOfDay;
                    startTime[1] = minute;

                    final SitAlertSettingInfo previous = setting.clone();
                    setting.setStartTimeHour(hourOfDay);
                    setting.setStartTimeMinute(minute);
                    refreshViews();
                    // Picking a time always enables the reminder and writes it, even if it was
                    // off. A failed write restores the setting from before the pick.
                    applySettingFromUser(true);
                    // This must follow the call. applySettingFromUser has just stored a clone of
                    // the already edited setting as backupSetting, and this replaces it with the
                    // pre-pick copy.
                    backupSetting = previous;
                }
            }).show(getSupportFragmentManager(), null);
        } else if (v.getId() == R.id.resId2131296757) {//结束时间
            endTime[0] = setting.getEndTimeHour();
            endTime[1] = setting.getEndTimeMinute();
            new TimePickerDialog(context).setTimes(endTime).setListener(new TimePickerDialog.OnTimePickListener() {
                @Override
                public void onTimePick(int hourOfDay, int minute) {
                    endTime[0] = hourOfDay;
                    endTime[1] = minute;

                    final SitAlertSettingInfo previous = setting.clone();
                    setting.setEndTimeHour(hourOfDay);
                    setting.setEndTimeMinute(minute);
                    refreshViews();
                    applySettingFromUser(true);
                    // Same ordering as the start-time path, so a failed write rolls back the
                    // end-time pick.
                    backupSetting = previous;
                }
            }).show(getSupportFragmentManager(), null);
        }
    }
}
