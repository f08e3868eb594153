/*
 * Shows whether each device reminder is on or off (sit, reach goal, drink water, heart rate) and
 * opens a screen to edit each one. initView finds the rows and routes their clicks to onClick.
 * onResume and a CONNECTED state change both call refreshRemindStatus, which shows rows by device
 * capacity and, while connected, asks the BLE service for the settings. Its callbacks write the
 * on/off labels. The shared fields sitAlertSettings and reachGoal are set by applyRemindSettings
 * or by editing-screen results (request codes 100 and 200), and are handed back to those screens
 * as extras.
 */
package com.ralvalia.groot.device.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.ralvalia.groot.base.ui.utils.ViewUtils;
import com.ralvalia.groot.base.ui.widgets.FeatureItemView;
import com.ralvalia.groot.base.ui.widgets.FeatureTitleBar;
import com.ralvalia.groot.device.base.BaseDeviceActivity;
import com.ralvalia.groot.global.device.BleService;
import com.ralvalia.groot.global.device.Device;
import com.ralvalia.groot.global.device.model.DrinkWaterRemindSetting;
import com.ralvalia.groot.global.device.model.HeartRateSetting;
import com.ralvalia.groot.global.device.model.RemindSettings;
import com.ralvalia.groot.global.device.model.SitAlertSettingInfo;
import com.ralvalia.groot.lib.common.asynccallback.AsyncCallback;
import com.ralvalia.groot.lib.common.error.Error;
import com.ralvalia.groot.lib.component.json.GSON;
import com.ralvalia.groot.lib.log.Logger;

/**
 * 消息提醒列表
 */
public class DeviceRemindActivity extends BaseDeviceActivity implements View.OnClickListener {

    /**
     * Each row's right text shows on or off. These views are assigned in initView, so
     * refreshRemindStatus and applyRemindSettings need initView to have run first.
     */
    public FeatureItemView sitRemindView;
    public FeatureItemView reachGoalView;
    public FeatureItemView drinkWaterView;
    public FeatureItemView heartRateView;
    /**
     * These groups are shown or hidden together with their rows by device capacity.
     */
    public View drinkWaterGroup;
    public View standardsGroup;
    public View heartRateGroup;
    /**
     * Last known reach-goal state. It is set by applyRemindSettings or the code-200 result,
     * restored after a sit-only read, and sent to the reach-goal screen.
     */
    public boolean reachGoal;

    /**
     * Stays null until a read or a code-100 result supplies it, so the sit screen can receive a
     * null extra.
     */
    public SitAlertSettingInfo sitAlertSettings;
    /**
     * True only when the current device's pid is 14. It picks which request path
     * refreshRemindStatus uses.
     */
    public boolean sitRemindSupported;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // The layout supplies every id that initView looks up.
        setContentView(R.layout.activity_device_remind);
    }

    @Override
    public void initView() {
        FeatureTitleBar titleBar = findViewById(R.id.titleBar);
        titleBar.setTitle(getString(R.string.device_remind_title));

        sitRemindView = findViewById(R.id.id_rly_sedentary_reminders);
        reachGoalView = findViewById(R.id.reach_goal_remind_view);
        drinkWaterView = findViewById(R.id.id_rly_drink_water_reminders);
        drinkWaterGroup = findViewById(R.id.id_rly_drink_water_reminders_group);
        standardsGroup = findViewById(R.id.id_rly_standards_group);
        heartRateView = findViewById(R.id.id_rly_heart_rate_reminders);
        heartRateGroup = findViewById(R.id.id_rly_heart_rate_reminders_group);
        // All four rows share this activity as listener, and onClick tells them apart by view id.
        sitRemindView.setOnClickListener(this);
        reachGoalView.setOnClickListener(this);
        drinkWaterView.setOnClickListener(this);
        heartRateView.setOnClickListener(this);
    }

    /**
     * Left empty; settings are loaded in refreshRemindStatus on resume and on connect instead.
     */
    @Override
    public void initData() {
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.back_image){
            onBackPressed();
        }else if(v.getId() == R.id.id_rly_sedentary_reminders){
            // The current sit settings go out under "key_parcelable". Request code 100 is matched
            // in onActivityResult to read the edited value back.
            Intent intent = new Intent(context, NotificationSitRemindActivity.class);
            intent.putExtra("key_parcelable",sitAlertSettings);
            startActivityForResult(intent, 100);
        }else if(v.getId() == R.id.reach_goal_remind_view){
            // Sends the boolean under the same key as the sit screen. Request code 200 routes its
            // result back to reachGoal.
            Intent intent = new Intent(context, NotificationReachGoalActivity.class);
            intent.putExtra("key_parcelable", reachGoal);
            startActivityForResult(intent, 200);
        }else if (v.getId() == R.id.id_rly_drink_water_reminders) {
            // No result is expected here; the label is refreshed by refreshRemindStatus when this
            // screen resumes.
            Intent intent = new Intent(context, DrinkWaterRemindActivity.class);
            startActivity(intent);
        } else if (v.getId() == R.id.id_rly_heart_rate_reminders) {
            Intent intent = new Intent(context, HeartRateRemindActivity.class);
            startActivity(intent);
        }
    }

    @Override
    public void onDeviceStateChange(Device.State status) {
        // Only CONNECTED triggers a reload; other states leave the current labels unchanged.
        switch (status) {
            case CONNECTED:
                refreshRemindStatus();
                break;
        }
    }

    public final void refreshRemindStatus() {
        Device device = getCurrentDevice();
        sitRemindSupported = device.getPid() == 14;
        // setVisibleIf applies one capacity flag to both the row and its group. For example,
        // isDrinkWater() false hides the drink-water row and its group together.
        ViewUtils.setVisibleIf(device.getDeviceCapacity().isDrinkWater(), drinkWaterView, drinkWaterGroup);
        ViewUtils.setVisibleIf(device.getDeviceCapacity().isHeartRate(), heartRateView, heartRateGroup);
        ViewUtils.setVisibleIf(device.getDeviceCapacity().isStandards(), reachGoalView, standardsGroup);
        // The rate-abnormal flag also shows the heart-rate row, but does not hide the row that the
        // heart-rate flag above shows.
        if (device.getDeviceCapacity().isRateAbnormal()) {
            ViewUtils.setVisibleAll(heartRateView, heartRateGroup);
        }
        // Pid 14 reads the sit reminder with its own request; other devices read all reminder settings at once.
        if (isDeviceConnected()) {
            // Visibility above is set even while disconnected; the setting requests below are sent
            // only while connected.
            BleService<Device> bleService = getBleService();
            if (sitRemindSupported) {
                // This path handles only onSuccess and onFailure.
                getBleService().getSitRemindSetting(new AsyncCallback<SitAlertSettingInfo, Error>() {
                    @Override
                    public void onSuccess(SitAlertSettingInfo setting) {
                        Logger.logInfo(logTag, "getSitRemindSetting onSuccess: " + GSON.toJson(setting));
                        // Only the sit alert part of this object is filled. applyRemindSettings
                        // still reads isReachGoal() from it, so the last known reach-goal value is put back after it.
                        boolean lastReachGoal = reachGoal;
                        // A fresh container, so the sit values are the only settings it receives.
                        RemindSettings remindSettings = new RemindSettings();
                        // Clone sitAlertSettingInfo
                        SitAlertSettingInfo sitAlertSettingInfo = new SitAlertSettingInfo();
                        sitAlertSettingInfo.setEnable(setting.isEnable());
                        sitAlertSettingInfo.setStartTimeHour(setting.getStartTimeHour());
                        sitAlertSettingInfo.setStartTimeMinute(setting.getStartTimeMinute());
                        sitAlertSettingInfo.setEndTimeHour(setting.getEndTimeHour());
                        sitAlertSettingInfo.setEndTimeMinute(setting.getEndTimeMinute());
                        sitAlertSettingInfo.setForbidEnable(setting.isForbidEnable());
                        sitAlertSettingInfo.setForbidStartTimeHour(setting.getForbidStartTimeHour());
                        sitAlertSettingInfo.setForbidStartTimeMinute(setting.getForbidStartTimeMinute());
                        sitAlertSettingInfo.setForbidEndTimeHour(setting.getForbidEndTimeHour());
                        sitAlertSettingInfo.setForbidEndTimeMinute(setting.getForbidEndTimeMinute());
                        remindSettings.setSitAlertSettingInfo(sitAlertSettingInfo);
                        applyRemindSettings(remindSettings);
                        reachGoal = lastReachGoal;
                        // applyRemindSettings wrote this label from the new container, so it is
                        // written again from the restored value.
                        reachGoalView.setRightText(reachGoal? getString(R.string.common_on) : getString(R.string.common_off));
                    }

                    @Override
                    public void onFailure(Error error) {
                        Logger.logError(logTag, "getSitRemindSetting onFailure:" + error);
                    }
                });
            } else {
                // Cached and fresh results both go through applyRemindSettings, so whichever
                // arrives last sets reachGoal, sitAlertSettings and both labels.
                bleService.getDeviceRemindSettings(new AsyncCallback<RemindSettings, Error>() {
                    @Override
                    public void onSuccess(RemindSettings remindSettings){
                        applyRemindSettings(remindSettings);
                    }

                    @Override
                    public void onCache(RemindSettings remindSettings) {
                        applyRemindSettings(remindSettings);
                    }

                    @Override
                    public void onFailure(Error error) {
                        Logger.logError(logTag, "getDeviceSetting onFailure:" + error);
                    }
                });
            }
            // 获取喝水设置
            bleService.getDrinkWaterRemindSetting(new AsyncCallback<DrinkWaterRemindSetting, Error>() {
                @Override
                public void onCache(DrinkWaterRemindSetting setting) {
                    // Cached values share the success path, so the log line says onSuccess for a
                    // cache hit too.
                    onSuccess(setting);
                }

                @Override
                public void onSuccess(DrinkWaterRemindSetting setting) {
                    Logger.logInfo(logTag, "getDrinkWaterRemindSetting onSuccess: " + GSON.toJson(setting));
                    // Only the enable field is read; no other drink-water setting is shown on this
                    // screen.
                    drinkWaterView.setRightText(setting.enable ? getString(R.string.common_on) : getString(R.string.common_off));
                }

                @Override
                public void onFailure(Error error) {
                    Logger.logError(logTag, "getDrinkWaterRemindSetting onFailure:" + error);
                }
            });
            // 获取心率设置
            bleService.getHealthSettingHeartRateAuto(new AsyncCallback<HeartRateSetting, Error>() {
                @Override
                public void onCache(HeartRateSetting heartRateSetting) {
                    // A cached heart-rate value shows the same label as a fresh one.
                    onSuccess(heartRateSetting);
                }

                @Override
                public void onSuccess(HeartRateSetting heartRateSetting) {
                    Logger.logInfo(logTag, "getHealthSettingHeartRateAuto: " + GSON.toJson(heartRateSetting));
                    // The heart-rate row label reflects the automatic heart-rate setting's enable
                    // flag.
                    heartRateView.setRightText(heartRateSetting.enable ? getString(R.string.common_on) : getString(R.string.common_off));
                }

                @Override
                public void onFailure(Error error) {
                    Logger.logError(logTag, "getHealthSettingHeartRateAuto onFailure:" + error);
                }
            });
        }
    }

    public final void applyRemindSettings(RemindSettings remindSettings) {
        // A null result changes nothing, so the previous fields and labels stay.
        if (remindSettings == null){
            return;
        }
        // Overwritten on every call, including the sit-only container built in the pid-14 path.
        reachGoal = remindSettings.isReachGoal();
        reachGoalView.setRightText(reachGoal? getString(R.string.common_on) : getString(R.string.common_off));
        // If the settings hold no sit info, the field becomes null but the sit label keeps its old
        // text.
        sitAlertSettings = remindSettings.getSitAlertSettingInfo();
        if (sitAlertSettings != null) {
            sitRemindView.setRightText(sitAlertSettings.isEnable() ? getString(R.string.common_on) : getString(R.string.common_off));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every return to this screen, which is how labels follow changes made in the
        // drink-water and heart-rate screens.
        refreshRemindStatus();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other result code is ignored, so the fields and labels keep their earlier values.
        if (resultCode == RESULT_OK) {
            if (requestCode == 100) {
                if (data != null) {
                    // A missing extra sets the field to null and leaves the label unchanged.
                    sitAlertSettings = data.getParcelableExtra("result_setting");
                    if (sitAlertSettings != null) {
                        sitRemindView.setRightText(sitAlertSettings.isEnable() ? getString(R.string.common_on) : getString(R.string.common_off));
                    }
                }
            } else if (requestCode == 200) {
                if (data != null) {
                    // A missing extra reads as false, so the label shows off.
                    reachGoal = data.getBooleanExtra("result_setting", false);
                    reachGoalView.setRightText(reachGoal? getString(R.string.common_on) : getString(R.string.common_off));
                }
            }
        }
    }
}
