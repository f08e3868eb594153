/*
 * Shows a device's drink-water reminder setting and sends each change the user makes back to the
 * device over the BLE service. onCreate builds the interval and count option lists. initView binds
 * the views and hides or shows rows by device type. initData then loads the setting if the device
 * is connected and wires the listeners, and a later reconnect loads it again. Every edit changes
 * the shared `setting` object in place and then saves it. A successful save reloads it from the
 * device, and a failed save runs a rollback that puts back the earlier field values. Until a load
 * succeeds, `setting` stays null and edits are refused.
 */
package com.ralvalia.groot.device.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;

import com.ralvalia.groot.base.ui.dialog.FixHeightSingleSelectItemDialog;
import com.ralvalia.groot.base.ui.dialog.TimePickerDialog;
import com.ralvalia.groot.base.ui.theme.ResourceLoader;
import com.ralvalia.groot.base.ui.utils.ViewUtils;
import com.ralvalia.groot.base.ui.widgets.FeatureItemSwitch;
import com.ralvalia.groot.base.ui.widgets.FeatureItemTimeView;
import com.ralvalia.groot.base.ui.widgets.FeatureItemView;
import com.ralvalia.groot.base.ui.widgets.MaskLayerView;
import com.ralvalia.groot.base.ui.widgets.RyImageView;
import com.ralvalia.groot.base.ui.widgets.RyShadowLayout;
import com.ralvalia.groot.base.ui.widgets.RyTextView;
import com.ralvalia.groot.base.ui.widgets.SwitchButton;
import com.ralvalia.groot.device.base.BaseDeviceActivity;
import com.ralvalia.groot.global.device.Device;
import com.ralvalia.groot.global.device.model.DrinkWaterRemindSetting;
import com.ralvalia.groot.lib.common.asynccallback.AsyncCallback;
import com.ralvalia.groot.lib.common.error.Error;
import com.ralvalia.groot.lib.component.json.GSON;
import com.ralvalia.groot.lib.log.Logger;

import java.util.LinkedList;
import java.util.List;

public class DrinkWaterRemindActivity extends BaseDeviceActivity {
    public SwitchButton enableSwitch;
    public FeatureItemView rateItem;
    public FeatureItemView countItem;
    public FeatureItemTimeView startTimeItem;
    public FeatureItemTimeView endTimeItem;
    public MaskLayerView loadingMask;

    public SwitchButton forbidSwitch;
    public FeatureItemTimeView forbidStartItem;
    public FeatureItemTimeView forbidEndItem;
    public MaskLayerView loadingMaskSecondary;

    /**
     * Option labels for the interval picker. They share indexes with rateValues, so the label at
     * index i stands for the value at index i.
     */
    public List<String> rateLabels;

    /**
     * Labels for counts 1 through 48, filled in onCreate in step with countValues.
     */
    public List<String> countLabels = new LinkedList<>();

    public List<Integer> rateValues;

    public List<Integer> countValues = new LinkedList<>();

    /**
     * Format used to show the current interval on the row. The picker options are built from a
     * different format.
     */
    public String rateFormat;
    public String countFormat;
    /**
     * Last setting loaded from the device, edited in place by every handler. It stays null until a
     * load succeeds, and each picker and switch handler checks for null first.
     */
    public DrinkWaterRemindSetting setting;
    /**
     * Stays false when no current device is available in initView, which leaves the default layout
     * and no picker guard.
     */
    public boolean isRestrictedDevice;
    public View divider;

    @Override
    public void initData() {
        // When the device is not connected, nothing is loaded now; onDeviceStateChange loads the
        // setting once the device connects.
        if (isDeviceConnected()) {
            fetchSetting();
        }
        // Listeners are bound even without a setting, because each handler checks `setting`
        // itself. This needs initView to have run first, since the switch and item fields are
        // assigned there.
        bindClickListeners();
    }

    @Override
    public void initView() {
        RyTextView titleText = findViewById(R.id.titleText);
        titleText.setTextColor(ResourceLoader.getColor(context, R.color.textColor));
        titleText.setText(R.string.drinkWaterRemind);

        RyImageView back = findViewById(R.id.back);
        back.setImageResource(R.drawable.backIcon);
        back.setOnClickListener(this::onBackClicked);
        FeatureItemSwitch switchLayout = findViewById(R.id.enableSwitchLayout);
        enableSwitch = switchLayout.findViewById(R.id.switch_button);
        rateItem = findViewById(R.id.rateItem);
        countItem = findViewById(R.id.countItem);
        divider = findViewById(R.id.divider);
        startTimeItem = findViewById(R.id.startTimeItem);
        endTimeItem = findViewById(R.id.endTimeItem);
        loadingMask = findViewById(R.id.loadingMask);
        FeatureItemSwitch fivQuietSwitch = findViewById(R.id.forbidSwitchLayout);
        forbidSwitch = fivQuietSwitch.findViewById(R.id.switch_button);
        forbidStartItem = findViewById(R.id.forbidStartItem);
        forbidEndItem = findViewById(R.id.forbidEndItem);
        loadingMaskSecondary = findViewById(R.id.loadingMaskSecondary);
        RyShadowLayout quietSettingLayout = findViewById(R.id.quietSettingLayout);
        Device device = getCurrentDevice();
        if (device != null) {
            // Devices with this pid get a different layout. The quiet-time card and end-time row
            // are hidden, while the count row and its divider are shown, and the pickers also
            // check this flag.
            isRestrictedDevice = device.getPid() == 14;
            ViewUtils.setHiddenIf(quietSettingLayout, isRestrictedDevice);
            ViewUtils.setHiddenIf(endTimeItem, isRestrictedDevice);
            ViewUtils.setVisibleIf(isRestrictedDevice, countItem, divider);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLayoutWithStatusBar(R.layout.activityDrinkWaterRemind, false, true);
        rateFormat = getString(R.string.rateValueFormat);
        countFormat = getString(R.string.countFormat);
        // The interval options use this format, while rateFormat shows the current value. The
        // count rows use the same string resource for both options and the current value.
        String unitFormat = getString(R.string.rateOptionFormat);
        String countUnitFormat = getString(R.string.countFormat);
        rateLabels = new LinkedList<String>() {{
            add(String.format(unitFormat, 15));
            add(String.format(unitFormat, 30));
            add(String.format(unitFormat, 60));
            add(String.format(unitFormat, 90));
            add(String.format(unitFormat, 120));
            add(String.format(unitFormat, 150));
        }};
        // The count values are the integers 1 to 48. The label at index i is therefore for the
        // count i + 1.
        for (int i = 1; i <= 48; i++) {
            countLabels.add(String.format(countUnitFormat, i));
            countValues.add(i);
        }
        rateValues = new LinkedList<Integer>() {{
            add(15);
            add(30);
            add(60);
            add(90);
            add(120);
            add(150);
        }};
    }

    public final void fetchSetting() {
        // Both masks stay visible until the callback below ends, in success or failure.
        loadingMask.setVisibility(View.VISIBLE);
        loadingMaskSecondary.setVisibility(View.VISIBLE);
        getBleService().getDrinkWaterRemindSetting(new AsyncCallback<DrinkWaterRemindSetting, Error>() {
            @Override
            public void onSuccess(DrinkWaterRemindSetting setting) {
                Logger.logInfo(logTag, "getDrinkWaterRemindSetting onSuccess: " + GSON.toJson(setting));
                DrinkWaterRemindActivity.this.setting = setting;
                Logger.logError(logTag, "freshData:onSuccess");
                // setCheckedNoEvent updates the switch without calling onEnableCheckedChanged.
                // Otherwise, showing the loaded value would save it straight back to the device.
                enableSwitch.setCheckedNoEvent(setting.enable);

                rateItem.setValue(String.format(rateFormat, setting.interval));
                countItem.setValue(String.format(countFormat, setting.count));

                startTimeItem.setTime(setting.startTimeHour, setting.startTimeMinute);
                endTimeItem.setTime(setting.endTimeHour, setting.endTimeMinute);

                forbidSwitch.setCheckedNoEvent(setting.forbidEnable);
                forbidStartItem.setTime(setting.forbidStartTimeHour, setting.forbidStartTimeMinute);
                forbidEndItem.setTime(setting.forbidEndTimeHour, setting.forbidEndTimeMinute);
                // This runs after the enable switch is set so the quiet switch's clickability
                // follows the value just loaded.
                updateForbidSwitchState();
                loadingMask.setVisibility(View.GONE);
                loadingMaskSecondary.setVisibility(View.GONE);
            }

            @Override
            public void onFailure(Error error) {
                // On failure the rows keep whatever they showed before, and `setting` is left
                // unchanged.
                loadingMask.setVisibility(View.GONE);
                loadingMaskSecondary.setVisibility(View.GONE);
                Logger.logError(logTag, "freshData:onFailure:" + error);
            }
        });
    }

    /**
     * This only changes whether the quiet switch can be touched, not whether it is checked. A
     * quiet switch that is already on stays on while the main switch is off.
     */
    public final void updateForbidSwitchState() {
        boolean enabled = enableSwitch.isChecked();
        if (!enabled) {
            forbidSwitch.setFocusable(false);
            forbidSwitch.setClickable(false);
        } else {
            forbidSwitch.setFocusable(true);
            forbidSwitch.setClickable(true);
        }
    }

    @Override
    public void onDeviceStateChange(Device.State state) {
        // Other states leave the current values on screen.
        if (state == Device.State.CONNECTED) {
            fetchSetting();
        }
    }

    public final void bindClickListeners() {
        // Each listener is a method reference to a handler below. The pickers save through their
        // update methods, and the switches save directly.
        enableSwitch.setOnCheckedChangeListener(this::onEnableCheckedChanged);
        rateItem.setOnClickListener(this::showIntervalPicker);
        countItem.setOnClickListener(this::showCountPicker);
        startTimeItem.setOnClickListener(this::showStartTimePicker);
        endTimeItem.setOnClickListener(this::showEndTimePicker);

        forbidSwitch.setOnCheckedChangeListener(this::onForbidCheckedChanged);
        forbidStartItem.setOnClickListener(this::showForbidStartPicker);
        forbidEndItem.setOnClickListener(this::showForbidEndPicker);

    }

    private void onEnableCheckedChanged(CompoundButton compoundButton, boolean b) {
        // With nothing loaded there is nothing to save, so the switch is flipped back silently to
        // undo the user's tap.
        if (setting == null) {
            enableSwitch.setCheckedNoEvent(!b);
        } else {
            setting.enable = b;
            // The lambda captures b, so the rollback can restore its opposite if the save fails.
            saveSetting(setting, () -> rollbackEnable(b));
        }
        updateForbidSwitchState();
    }

    private void rollbackEnable(boolean newEnable) {
        // For example, if the user turns reminders on (newEnable true) and the save fails, enable
        // goes back to false. The switch is unchecked without an event, and the quiet switch
        // becomes unclickable again.
        setting.enable = !newEnable;
        enableSwitch.setCheckedNoEvent(!newEnable);
        updateForbidSwitchState();
    }

    /**
     * This works like onEnableCheckedChanged but does not change the clickability of the quiet
     * switch, because the main switch is not touched.
     */
    private void onForbidCheckedChanged(CompoundButton compoundButton, boolean b) {
        if (setting == null) {
            forbidSwitch.setCheckedNoEvent(!b);
        } else {
            setting.forbidEnable = b;
            saveSetting(setting, () -> rollbackForbidEnable(b));
        }
    }

    private void showIntervalPicker(View view) {
        // On the restricted layout, the reminder rows can only be edited while reminders are
        // enabled.
        if (isRestrictedDevice && !enableSwitch.isChecked()) {
            return;
        }
        if (setting == null) {
            return;
        }
        // The index defaults to 0 when the stored interval is not in rateValues. For example, an
        // interval of 90 selects index 3, and 45 preselects the first option, 15.
        int index = 0;
        for (int i = 0; i < rateLabels.size(); i++) {
            // This compares an Integer from the list with an int field, so it unboxes and compares
            // the numeric values.
            if (rateValues.get(i) == setting.interval) {
                index = i;
                break;
            }
        }
        FixHeightSingleSelectItemDialog dialog = new FixHeightSingleSelectItemDialog(302, rateLabels);
        dialog.setSelectedIndex(index);
        dialog.setOnSelectListener(this::updateInterval);
        dialog.show(getSupportFragmentManager(), "drinkWaterRate");
    }

    private void updateInterval(int index) {
        // The value before the edit is kept so the rollback can restore it. On success, the reload
        // shows the new value on the row.
        int original = setting.interval;
        setting.interval = rateValues.get(index);
        saveSetting(setting, () -> applyInterval(original));
    }

    private void applyInterval(int value) {
        setting.interval = value;
    }

    private void showCountPicker(View view) {
        if (isRestrictedDevice && !enableSwitch.isChecked()) {
            return;
        }
        if (setting == null) {
            return;
        }
        int index = 0;
        // Because countValues runs from 1 to 48, a stored count of 8 is found at index 7. A count
        // outside that range falls back to index 0, which is a count of 1.
        for (int i = 0; i < countLabels.size(); i++) {
            if (countValues.get(i) == setting.count) {
                index = i;
                break;
            }
        }
        FixHeightSingleSelectItemDialog dialog = new FixHeightSingleSelectItemDialog(302, countLabels);
        dialog.setSelectedIndex(index);
        dialog.setOnSelectListener(this::updateCount);
        dialog.show(getSupportFragmentManager(), "drinkWaterRate");
    }

    private void updateCount(int index) {
        int original = setting.count;
        setting.count = countValues.get(index);
        saveSetting(setting, () -> applyCount(original));
    }


    private void applyCount(int value) {
        setting.count = value;
    }

    private void showStartTimePicker(View view) {
        if (isRestrictedDevice && !enableSwitch.isChecked()) {
            return;
        }
        if (setting == null) {
            return;
        }
        // The pre-edit time is captured when the dialog opens. The listener passes it on so a
        // failed save can restore that time.
        int fivTimeStartTimeHour = setting.startTimeHour;
        int fivTimeStartTimeMinute = setting.startTimeMinute;
        TimePickerDialog dialog = new TimePickerDialog(this);
        dialog.setTimes(new int[]{fivTimeStartTimeHour, fivTimeStartTimeMinute});
        dialog.setListener((hour, minute) -> {
            updateStartTime(fivTimeStartTimeHour, fivTimeStartTimeMinute, hour, minute);
        });
        dialog.show(getSupportFragmentManager(), "fivTimeStart");
    }

    private void updateStartTime(int startTimeHour, int startTimeMinute, int nowHour, int nowMinute) {
        // The new time is written into whatever `setting` refers to when the dialog reports it,
        // which may be a newer object if a reload happened while the dialog was open.
        setting.startTimeHour = nowHour;
        setting.startTimeMinute = nowMinute;
        saveSetting(setting, () -> applyStartTime(startTimeHour, startTimeMinute));
    }

    private void applyStartTime(int hour, int minute) {
        setting.startTimeHour = hour;
        setting.startTimeMinute = minute;
    }

    private void showEndTimePicker(View view) {
        Logger.logError("123321", enableSwitch.isChecked() + "   " + "11");
        if (isRestrictedDevice && !enableSwitch.isChecked()) {
            return;
        }
        if (setting == null) {
            return;
        }
        // This follows the same capture-then-rollback pattern as the start-time picker, but for
        // the end of the reminder window.
        int endTimeHour = setting.endTimeHour;
        int endTimeMinute = setting.endTimeMinute;
        TimePickerDialog dialog = new TimePickerDialog(this);
        dialog.setTimes(new int[]{endTimeHour, endTimeMinute});
        dialog.setListener((hour, minute) -> {
            updateEndTime(endTimeHour, endTimeMinute, hour, minute);
        });
        dialog.show(getSupportFragmentManager(), "fivTimeEnd");
    }

    private void updateEndTime(int endTimeHour, int endTimeMinute, int nowHour, int nowMinute) {
        setting.endTimeHour = nowHour;
        setting.endTimeMinute = nowMinute;
        saveSetting(setting, () -> applyEndTime(endTimeHour, endTimeMinute));
    }

    private void applyEndTime(int hour, int minute) {
        setting.endTimeHour = hour;
        setting.endTimeMinute = minute;
    }

    private void showForbidStartPicker(View view) {
        // Unlike the reminder pickers, this has no restricted-device check, since the quiet-time
        // card is hidden on that layout.
        if (setting == null) {
            return;
        }
        int quietTimeStartHour = setting.forbidStartTimeHour;
        int quietTimeStartMinute = setting.forbidStartTimeMinute;
        TimePickerDialog dialog = new TimePickerDialog(this);
        dialog.setTimes(new int[]{quietTimeStartHour, quietTimeStartMinute});
        dialog.setListener((hour, minute) -> {
            updateForbidStartTime(quietTimeStartHour, quietTimeStartMinute, hour, minute);
        });
        dialog.show(getSupportFragmentManager(), "quietTimeStart");
    }

    private void updateForbidStartTime(int fivTimeStartTimeHour, int fivTimeStartTimeMinute, int nowHour, int nowMinute) {
        // This edits the start of the quiet period and keeps the time captured when the dialog
        // opened for rollback.
        setting.forbidStartTimeHour = nowHour;
        setting.forbidStartTimeMinute = nowMinute;
        saveSetting(setting, () -> applyForbidStartTime(fivTimeStartTimeHour, fivTimeStartTimeMinute));
    }

    private void applyForbidStartTime(int hour, int minute) {
        setting.forbidStartTimeHour = hour;
        setting.forbidStartTimeMinute = minute;
    }

    private void showForbidEndPicker(View view) {
        if (setting == null) {
            return;
        }
        // The values are captured before the dialog is shown so the rollback gets the end time
        // from when the picker opened.
        int quietTimeEndHour = setting.forbidEndTimeHour;
        int quietTimeEndMinute = setting.forbidEndTimeMinute;
        TimePickerDialog dialog = new TimePickerDialog(this);
        dialog.setTimes(new int[]{quietTimeEndHour, quietTimeEndMinute});
        dialog.setListener((hour, minute) -> {
            updateForbidEndTime(quietTimeEndHour, quietTimeEndMinute, hour, minute);
        });
        dialog.show(getSupportFragmentManager(), "quietTimeEnd");
    }

    private void updateForbidEndTime(int fivTimeEndTimeHour, int fivTimeEndTimeMinute, int nowHour, int nowMinute) {
        // The saved object holds all fields, so this write also resends every other field as it
        // currently is in `setting`.
        setting.forbidEndTimeHour = nowHour;
        setting.forbidEndTimeMinute = nowMinute;
        saveSetting(setting, () -> applyForbidEndTime(fivTimeEndTimeHour, fivTimeEndTimeMinute));
    }

    private void applyForbidEndTime(int hour, int minute) {
        setting.forbidEndTimeHour = hour;
        setting.forbidEndTimeMinute = minute;
    }

    private void onBackClicked(View view) {
        onBackPressed();
    }

    // Sends the setting to the device; on failure the rollback restores the previous local values.
    public final void saveSetting(DrinkWaterRemindSetting pSetting, Runnable rollback) {
        // The whole setting object is sent, not only the changed field.
        getBleService().setDrinkWaterRemindSetting(pSetting, new AsyncCallback<Void, Error>() {
            @Override
            public void onSuccess(Void result) {
                Logger.logError(logTag, "setDrinkWaterSetting:onSuccess");
                // Reloading on success shows the device's stored values, which refreshes the rows
                // that the handlers never redraw themselves. It also shows the masks again while
                // loading.
                fetchSetting();
            }

            @Override
            public void onFailure(Error error) {
                Logger.logError(logTag, "setDrinkWaterSetting:onFailure:" + error);
                // Only the fields in the setting object and the toggled switches are restored
                // here. The other views are not refreshed.
                rollback.run();
            }
        });
    }

    private void rollbackForbidEnable(boolean newValue) {
        // This restores the quiet flag and its switch without firing onForbidCheckedChanged, so
        // the rollback does not save again.
        setting.forbidEnable = !newValue;
        forbidSwitch.setCheckedNoEvent(!newValue);
    }

}
