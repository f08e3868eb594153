/*
 * Edits the device's raise-to-brighten schedule: a mode and a start and end time, read and written
 * through the BLE service. `enabled`, `startTime`, `endTime` and `mode` are a working copy that
 * the dialogs change before calling `saveSetting`. `setting` keeps the last state the device
 * confirmed: a successful save copies the working values into it, and a failed one copies them
 * back out of it. The mode label and which time rows are enabled come from `setting`, so they
 * change only after the device accepts a value. On back, `setting` is returned to the caller as
 * "result_setting".
 */
package com.ralvalia.groot.device.ui;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;

import com.ralvalia.groot.base.ui.dialog.SingleSelectItemDialog;
import com.ralvalia.groot.base.ui.dialog.TimePickerDialog;
import com.ralvalia.groot.base.ui.dialog.ToastDialog;
import com.ralvalia.groot.base.ui.theme.ResourceLoader;
import com.ralvalia.groot.base.ui.widgets.FeatureItemTimeView;
import com.ralvalia.groot.base.ui.widgets.FeatureItemView;
import com.ralvalia.groot.base.ui.widgets.RyImageView;
import com.ralvalia.groot.base.ui.widgets.RyTextView;
import com.ralvalia.groot.device.base.BaseDeviceActivity;
import com.ralvalia.groot.device.model.entity.RaiseBrightSettingInfo;
import com.ralvalia.groot.global.device.Device;
import com.ralvalia.groot.global.device.model.RaiseToWakeSetting;
import com.ralvalia.groot.lib.common.asynccallback.AsyncCallback;
import com.ralvalia.groot.lib.common.error.Error;
import com.ralvalia.groot.lib.log.Logger;

import java.util.ArrayList;
import java.util.List;

public class UsageRaiseBrightActivity extends BaseDeviceActivity implements View.OnClickListener{

    /**
     * Index into the mode dialog's list: 0 all day, 1 custom, 2 off.
     */
    private int mode;

    private boolean enabled = false;
    /**
     * Both arrays hold {hour, minute}.
     */
    private int[] startTime = new int[2];
    private int[] endTime = new int[2];

    /**
     * Last confirmed state; initData guarantees it is non-null before loadSetting runs.
     */
    private RaiseBrightSettingInfo setting;

    private FeatureItemView modeView;
    private FeatureItemTimeView startTimeView;
    private FeatureItemTimeView endTimeView;

    @Override
    public void onDeviceStateChange(Device.State state) {
        switch (state) {
            case CONNECTED:
                loadSetting();
                break;
        }
    }

    /**
     * Applies only when the current device's pid is 14 and the confirmed setting is custom. Only
     * hours are compared: with start 8:00, an end hour of 8 is rejected whatever its minute, while
     * 9 is accepted. On rejection it shows a toast and returns true.
     */
    private boolean isEndBeforeStart(int hourOfDay){
        int startHour = startTime[0];
        if(getCurrentDevice().getPid() == 14 && !setting.isClose() && !setting.isAllDay() && hourOfDay <= startHour){
            ToastDialog.showMessage(getSupportFragmentManager(), getString(R.string.end_time_before_start));
            return true;
        }
        return false;
    }

    private void loadSetting(){
        if(isDeviceConnected()){
            getBleService().getDeviceSettingRaiseToWake(new AsyncCallback<RaiseToWakeSetting, Error>() {
                @Override
                public void onSuccess(RaiseToWakeSetting result) {
                    // The device result goes into setting first, and the working copy is then
                    // taken from setting, so both match.
                    setting.setIsOpen(result.isEnable());
                    setting.setStartTimeHour(result.getStartTimeHour());
                    setting.setStartTimeMinute(result.getStartTimeMinute());
                    setting.setEndTimeHour(result.getEndTimeHour());
                    setting.setEndTimeMinute(result.getEndTimeMinute());
                    enabled = setting.getIsOpen();
                    startTime[0] = setting.getStartTimeHour();
                    startTime[1] = setting.getStartTimeMinute();
                    endTime[0] = setting.getEndTimeHour();
                    endTime[1] = setting.getEndTimeMinute();
                    // Same mapping as initData: closed gives 2, all day gives 0, otherwise 1,
                    // matching the dialog order (all day, custom, off).
                    mode = setting.isClose() ? 2 : (setting.isAllDay() ? 0 : 1);
                    updateTimeViews();
                }

                @Override
                public void onFailure(Error error) {
                    Logger.logError(logTag, "UsageRaiseBrightActivity.getRaiseBrightSetting onFailure:" + error);
                }
            });
        }
    }

    /**
     * Dereferences the three item views, so it needs initView to have bound them.
     */
    private void updateTimeViews(){
        if(startTime != null && startTime.length == 2){
            startTimeView.setTime(startTime[0], startTime[1]);
        }
        if(endTime != null && endTime.length == 2){
            endTimeView.setTime(endTime[0], endTime[1]);
        }
        // The label and row enabling read setting, not mode, so they reflect the device-confirmed
        // state and not an unsaved selection.
        if(setting != null){
            if(setting.isClose()){
                modeView.setValueText(getString(R.string.raise_bright_off));
                startTimeView.setEnable(false);
                endTimeView.setEnable(false);
            }else if(setting.isAllDay()){
                modeView.setValueText(getString(R.string.raise_bright_all_day));
                startTimeView.setEnable(false);
                endTimeView.setEnable(false);
            }else {
                modeView.setValueText(getString(R.string.raise_bright_custom));
                startTimeView.setEnable(true);
                endTimeView.setEnable(true);
            }
        }
    }

    private void saveSetting(){
        if(isDeviceConnected()){
            showLoadingDialog();
            // The request is built from the working copy, not from setting.
            RaiseToWakeSetting raiseToWakeSetting = new RaiseToWakeSetting();
            raiseToWakeSetting.setEnable(enabled);
            raiseToWakeSetting.setStartTimeHour(startTime[0]);
            raiseToWakeSetting.setStartTimeMinute(startTime[1]);
            raiseToWakeSetting.setEndTimeHour(endTime[0]);
            raiseToWakeSetting.setEndTimeMinute(endTime[1]);
            getBleService().setDeviceSettingRaiseToWake(raiseToWakeSetting, new AsyncCallback<Void, Error>() {
                @Override
                public void onSuccess(Void result) {
                    // The working values are committed to setting only after the device accepts
                    // them; updateTimeViews then shows the new mode.
                    setting.setIsOpen(enabled);
                    setting.setStartTimeHour(startTime[0]);
                    setting.setStartTimeMinute(startTime[1]);
                    setting.setEndTimeHour(endTime[0]);
                    setting.setEndTimeMinute(endTime[1]);
                    dismissLoadingDialogOnUi();
                    updateTimeViews();
                }

                @Override
                public void onFailure(Error error) {
                    Logger.logError(logTag, "UsageRaiseBrightActivity.setRaiseBrightSettingInfo onFailure:" + error);
                    // Rolls the working copy back to the confirmed state so the next dialog opens
                    // on what the device actually has.
                    enabled = setting.getIsOpen();
                    startTime[0] = setting.getStartTimeHour();
                    startTime[1] = setting.getStartTimeMinute();
                    endTime[0] = setting.getEndTimeHour();
                    endTime[1] = setting.getEndTimeMinute();
                    mode = setting.isClose() ? 2 : (setting.isAllDay() ? 0 : 1);
                    updateTimeViews();
                    dismissLoadingDialogOnUi();
                    ToastDialog.showMessage(getSupportFragmentManager(), getString(R.string.setting_failed));
                }
            });
        }
    }

    @Override
    public void onBackPressed(){
        Intent intent = new Intent();
        // The cast makes the extra go through the Parcelable overload of putExtra.
        intent.putExtra("result_setting", (Parcelable) setting);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.title_bar_back){
            onBackPressed();
        }else if(v.getId() == R.id.raise_bright_mode){
            List<String> itemNames = new ArrayList<>();
            itemNames.add(getString(R.string.raise_bright_all_day));
            itemNames.add(getString(R.string.raise_bright_custom));
            itemNames.add(getString(R.string.raise_bright_off));
            // The dialog opens with the current mode selected.
            SingleSelectItemDialog selectItemDialog = new SingleSelectItemDialog(this, itemNames).setSelectedIndex(mode).setCallback(new SingleSelectItemDialog.Callback() {
                @Override
                public void onItemSelected(int selectIndex) {
                    mode = selectIndex;
                    // Each choice writes preset values and saves immediately: all day is
                    // 0:00–24:00, custom starts at 8:00–22:00, and off is disabled with all zeros.
                    // The earlier updateTimeViews call updates only the time rows until the save
                    // succeeds.
                    if(mode == 0){//全天
                        enabled = true;
                        startTime[0] = 0;
                        startTime[1] = 0;
                        endTime[0] = 24;
                        endTime[1] = 0;
                        updateTimeViews();
                        saveSetting();
                    }else if(mode == 1){//自定义
                        enabled = true;
                        startTime[0] = 8;
                        startTime[1] = 0;
                        endTime[0] = 22;
                        endTime[1] = 0;
                        updateTimeViews();
                        saveSetting();
                    }else if(mode == 2){//关闭
                        enabled = false;
                        startTime[0] = 0;
                        startTime[1] = 0;
                        endTime[0] = 0;
                        endTime[1] = 0;
                        updateTimeViews();
                        saveSetting();
                    }
                }
            });
            selectItemDialog.show(getSupportFragmentManager(), "selectItemDialog");
        }else if(v.getId() == R.id.raise_bright_start_time){
            new TimePickerDialog(context).setTimes(startTime).setListener(new TimePickerDialog.OnTimePickListener() {
                @Override
                public void onTimePick(int hour, int minute) {
                    // Choosing a time always turns the feature on.
                    enabled =  true;
                    // Assigns a fresh array instead of writing into the old one; onFailure later
                    // writes the restored values into this new array.
                    startTime = new int[2];
                    startTime[0] = hour;
                    startTime[1] = minute;
                    saveSetting();
                }
            }).show(getSupportFragmentManager(), "startTimePicker");
        }else if(v.getId() == R.id.raise_bright_end_time){
            // The picker starts at the current end time.
            new TimePickerDialog(context).setTimes(endTime== null ? startTime: endTime).setListener(new TimePickerDialog.OnTimePickListener() {
                @Override
                public void onTimePick(int hour, int minute) {
                    enabled =  true;
                    // A rejected end hour returns before endTime changes and before any save, but
                    // enabled has already been set to true.
                    if(isEndBeforeStart(hour)){
                        return;
                    }
                    endTime = new int[2];
                    endTime[0] = hour;
                    endTime[1] = minute;
                    saveSetting();
                }
            }).show(getSupportFragmentManager(), "endTimePicker");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLayoutWithStatusBar(R.layout.activity_usage_raise_bright, false, true);
    }

    @Override
    public void initData() {
        // The caller's setting is shown right away; loadSetting below then replaces it with the
        // device's values.
        if(getIntent().hasExtra("key_parcelable")){
            setting = getIntent().getParcelableExtra("key_parcelable");
            if(setting != null){
                enabled = setting.getIsOpen();
                startTime[0] = setting.getStartTimeHour();
                startTime[1] = setting.getStartTimeMinute();
                endTime[0] = setting.getEndTimeHour();
                endTime[1] = setting.getEndTimeMinute();
                if(setting.isClose()){
                    mode = 2;
                }else if(setting.isAllDay()){
                    mode = 0;
                }else {
                    mode = 1;
                }
            }
            // Called even when the extra is present but null; in that case the views show the
            // default arrays.
            updateTimeViews();
        }
        // With no setting from the caller, an empty one is used and the times are set to -1 until
        // the device's values arrive.
        if(setting == null){
            setting = new RaiseBrightSettingInfo();
            startTime[0] = -1;
            startTime[1] = -1;
            endTime[0] = -1;
            endTime[1] = -1;
        }
        loadSetting();
    }

    @Override
    public void initView() {
        RyImageView backIv = (RyImageView) findViewById(R.id.title_bar_back);
        RyTextView titleTv = (RyTextView) findViewById(R.id.title_bar_title);

        findViewById(R.id.title_bar).setBackgroundColor(Color.TRANSPARENT);
        backIv.setImageResource(R.drawable.ic_back);
        titleTv.setText(getString(R.string.raise_bright_title));
        titleTv.setTextColor(ResourceLoader.getColor(context,R.color.title_text_color));

        backIv.setOnClickListener(this);

        // All three rows share this activity's onClick, which tells them apart by view id.
        modeView = (FeatureItemView)findViewById(R.id.raise_bright_mode);
        startTimeView = (FeatureItemTimeView) findViewById(R.id.raise_bright_start_time);
        endTimeView = (FeatureItemTimeView) findViewById(R.id.raise_bright_end_time);
        modeView.setOnClickListener(this);
        startTimeView.setOnClickListener(this);
        endTimeView.setOnClickListener(this);
    }
}
