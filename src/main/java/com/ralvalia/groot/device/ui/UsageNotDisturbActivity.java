/*
 * Shows and edits a wearable's do-not-disturb setting over the device service: a mode (timing, off
 * or smart), two time windows tagged "default" and "lunch", and three on/off flags. The setting is
 * read from the device into editSetting, with a parcel copy kept in originalSetting.
 * loadDurationsToArrays then copies its windows into hour/minute arrays and picks modeIndex, and
 * updateViewsFromSetting draws from those arrays, so the two must run in that order. Each user
 * edit changes editSetting and calls saveSettingToDevice. On success the copy is refreshed; on
 * failure editSetting is restored from it. Pressing back returns editSetting to the caller.
 */
package com.ralvalia.groot.device.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcel;
import android.view.View;
import android.widget.CompoundButton;

import com.ralvalia.groot.base.ui.dialog.SingleSelectItemDialog;
import com.ralvalia.groot.base.ui.dialog.TimePickerDialog;
import com.ralvalia.groot.base.ui.dialog.ToastDialog;
import com.ralvalia.groot.base.ui.theme.ResourceLoader;
import com.ralvalia.groot.base.ui.utils.ViewUtils;
import com.ralvalia.groot.base.ui.widgets.FeatureItemSwitch;
import com.ralvalia.groot.base.ui.widgets.FeatureItemTimeView;
import com.ralvalia.groot.base.ui.widgets.FeatureItemView;
import com.ralvalia.groot.base.ui.widgets.RyImageView;
import com.ralvalia.groot.base.ui.widgets.RyTextView;
import com.ralvalia.groot.device.base.BaseDeviceActivity;
import com.ralvalia.groot.global.device.Device;
import com.ralvalia.groot.global.device.model.DoNotDisturbSetting;
import com.ralvalia.groot.lib.common.asynccallback.AsyncCallback;
import com.ralvalia.groot.lib.component.json.GSON;
import com.ralvalia.groot.lib.log.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * Screen for one connected device; the view fields are bound in initView and are null before it
 * runs.
 */
public class UsageNotDisturbActivity extends BaseDeviceActivity implements View.OnClickListener {

    public FeatureItemView modeItemView;
    public FeatureItemTimeView defaultStartTimeView;
    public FeatureItemTimeView defaultEndTimeView;
    public FeatureItemSwitch raiseToWakeSwitch;
    public FeatureItemSwitch homeVibrateSwitch;
    public FeatureItemSwitch lunchModeSwitch;
    public FeatureItemTimeView lunchStartTimeView;
    public FeatureItemTimeView lunchEndTimeView;
    public View timeSettingsLayout;
    public View timeSettingsHintLayout;

    /**
     * Set in initView when the current device's pid equals 14; such devices get no smart mode in
     * the picker, and the time settings layouts are hidden at start-up.
     */
    public boolean isSpecialDevice;

    /**
     * Each array holds {hour, minute}; loadDurationsToArrays fills these from editSetting, and the
     * pickers replace them with a new array when the user chooses a time.
     */
    public int[] defaultStartValues = new int[2];
    public int[] defaultEndValues = new int[2];
    public int[] lunchStartValues = new int[2];
    public int[] lunchEndValues = new int[2];

    /**
     * Position of the current mode in the mode picker list: 0 for timing, 1 for off, 2 for smart
     * (smart is listed only when isSpecialDevice is false).
     */
    public int modeIndex;

    /**
     * originalSetting is the last state the device confirmed or reported; editSetting is the
     * working state shown on screen and sent to the device.
     */
    public DoNotDisturbSetting originalSetting;
    public DoNotDisturbSetting editSetting;

    /**
     * Renders editSetting's flags and mode, taking times from the arrays rather than from the
     * durations; the durations only decide which views are set, so a missing "lunch" entry leaves
     * the lunch views untouched.
     */
    public final void updateViewsFromSetting() {
        if (editSetting == null) {
            return;
        }
        // Setting the switches fires their change listeners, whose guard sees editSetting already
        // holds the same value and so sends nothing back to the device.
        raiseToWakeSwitch.setChecked(editSetting.getRaiseToWake() == 1);
        homeVibrateSwitch.setChecked(editSetting.getHomeVibrate() == 1);
        lunchModeSwitch.setChecked(editSetting.getLunchModeEnable() == 1);

        for (DoNotDisturbSetting.DndDuration duration : editSetting.getDurations()) {
            String tag = duration.getTag();
            if (tag.equalsIgnoreCase("default")) {
                // Compares {hour, minute} pairs in order: 22:00 to 08:00 has 22 > 8, so the end
                // gets the next-day label; 08:30 to 08:15 has equal hours and 30 > 15, so it is
                // labelled too; equal times get no label.
                defaultStartTimeView.setTime(defaultStartValues[0], defaultStartValues[1]);
                // An end time before the start time is shown with an extra label
                if (defaultStartValues[0] > defaultEndValues[0] ||
                        (defaultStartValues[0] == defaultEndValues[0] && defaultStartValues[1] > defaultEndValues[1])) {
                    defaultEndTimeView.setTimeWithLabel(getString(R.string.dnd_next_day), defaultEndValues[0], defaultEndValues[1]);
                }else{
                    defaultEndTimeView.setTime(defaultEndValues[0], defaultEndValues[1]);
                }
            } else if (tag.equalsIgnoreCase("lunch")) {
                lunchStartTimeView.setTime(lunchStartValues[0], lunchStartValues[1]);
                lunchEndTimeView.setTime(lunchEndValues[0], lunchEndValues[1]);
            }
        }

        // Smart mode shows the windows without the hint and locks the default start and end times,
        // so only timing mode lets the user pick them.
        if (editSetting.getMode() == DoNotDisturbSetting.DndMode.SMART) {
            timeSettingsLayout.setVisibility(View.VISIBLE);
            timeSettingsHintLayout.setVisibility(View.GONE);
            defaultStartTimeView.setEnable(false);
            defaultEndTimeView.setEnable(false);
            modeItemView.setValueText(getString(R.string.dnd_mode_smart));
            modeItemView.setDescription(getString(R.string.dnd_mode_smart_desc));
        } else if (editSetting.getMode() == DoNotDisturbSetting.DndMode.TIMING) {
            // On a special device the layouts keep whatever visibility they already have, which
            // initView sets to gone.
            if (!isSpecialDevice) {
                timeSettingsLayout.setVisibility(View.VISIBLE);
                timeSettingsHintLayout.setVisibility(View.VISIBLE);
            }
            defaultStartTimeView.setEnable(true);
            defaultEndTimeView.setEnable(true);
            modeItemView.setValueText(getString(R.string.dnd_mode_timing));
            modeItemView.setDescription(getString(R.string.dnd_mode_timing_desc));

        } else if (editSetting.getMode() == DoNotDisturbSetting.DndMode.DISABLE) {
            timeSettingsLayout.setVisibility(View.GONE);
            timeSettingsHintLayout.setVisibility(View.GONE);
            defaultStartTimeView.setEnable(false);
            defaultEndTimeView.setEnable(false);
            // Redraws the end time without the next-day label, so an off setting never shows it
            // even when the arrays still hold an overnight window.
            defaultEndTimeView.setTime(defaultEndValues[0], defaultEndValues[1]);
            modeItemView.setValueText(getString(R.string.dnd_off_title));
            modeItemView.setDescriptionVisible(false);
        }
    }

    /**
     * Sends editSetting only when the device is connected; otherwise nothing is sent and
     * editSetting keeps the local change with no revert and no message.
     */
    public final void saveSettingToDevice() {
        if (isDeviceConnected()) {
            showLoadingDialog();

            Logger.logInfo(logTag, "setDeviceSettingDoNotDisturb: " + GSON.toJson(editSetting));
            getBleService().setDeviceSettingDoNotDisturb(editSetting, new AsyncCallback<Void, com.ralvalia.groot.lib.common.error.Error>() {
                @Override
                public void onSuccess(Void aVoid) {
                    Logger.logError(logTag, "UsageNotDisturbActivity.setNotDisturb onSuccess:");
                    // Takes a fresh parcel copy so later edits to editSetting do not change the
                    // confirmed state.
                    originalSetting = copySetting(editSetting);
                    loadDurationsToArrays();
                    updateViewsFromSetting();
                    dismissLoadingDialogOnUi();
                }

                @Override
                public void onFailure(com.ralvalia.groot.lib.common.error.Error error) {
                    Logger.logError(logTag, "UsageNotDisturbActivity.setNotDisturb onFailure:" + error);

                    // Restores the last confirmed state. The arrays are reloaded from it before
                    // the views are redrawn, because the time pickers already wrote the rejected
                    // values into the arrays.
                    editSetting = copySetting(originalSetting);
                    loadDurationsToArrays();
                    updateViewsFromSetting();
                    dismissLoadingDialogOnUi();
                    ToastDialog.showMessage(getSupportFragmentManager(), getString(R.string.set_failed));
                }
            });
        }
    }

    /**
     * Replaces editSetting's durations with exactly two new entries, "default" then "lunch", built
     * from the eight values in the order given; it does nothing when editSetting is null.
     */
    public final void applyDurationValues(int defaultStartHour, int defaultStartMinute, int defaultEndHour, int defaultEndMinute
            , int lunchStartHour, int lunchStartMinute, int lunchEndHour, int lunchEndMinute) {
        if (editSetting == null) {
            return;
        }
        List<DoNotDisturbSetting.DndDuration> durations = new ArrayList<>();

        DoNotDisturbSetting.DndDuration defultDuration = new DoNotDisturbSetting.DndDuration();
        defultDuration.setTag("default");
        defultDuration.setStartTimeHour(defaultStartHour);
        defultDuration.setStartTimeMinute(defaultStartMinute);
        defultDuration.setEndTimeHour(defaultEndHour);
        defultDuration.setEndTimeMinute(defaultEndMinute);
        durations.add(defultDuration);

        DoNotDisturbSetting.DndDuration lunchDuration = new DoNotDisturbSetting.DndDuration();
        lunchDuration.setTag("lunch");
        lunchDuration.setStartTimeHour(lunchStartHour);
        lunchDuration.setStartTimeMinute(lunchStartMinute);
        lunchDuration.setEndTimeHour(lunchEndHour);
        lunchDuration.setEndTimeMinute(lunchEndMinute);
        durations.add(lunchDuration);

        editSetting.setDurations(durations);
    }

    @Override
    public void onDeviceStateChange(Device.State deviceState) {
        // Reads the setting again each time the device reports CONNECTED, so a reconnect replaces
        // any unsaved local state with the device's.
        if (deviceState == Device.State.CONNECTED) {
            fetchSettingFromDevice();
        }
    }

    @Override
    public void onBackPressed() {
        // Returns editSetting, which may be null if no setting was ever loaded, and ends the
        // screen with RESULT_OK even when nothing changed.
        Intent intent = new Intent();
        intent.putExtra("result_setting", editSetting);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.titlebar_back) onBackPressed();
        else if (v.getId() == R.id.item_mode) {
            // The order of this list defines modeIndex: timing is 0 and off is 1, with smart added
            // as 2 only for non-special devices.
            final List<String> items = new ArrayList<>();
            items.add(getString(R.string.dnd_mode_timing));
            items.add(getString(R.string.dnd_mode_off));
            if (!isSpecialDevice) {
                items.add(getString(R.string.dnd_mode_smart));
            }

            new SingleSelectItemDialog(this, items)
                    .setSelectedIndex(modeIndex)
                    .setCallback(new SingleSelectItemDialog.Callback() {
                @Override
                public void onItemSelected(int position) {
                    // Choosing a mode before any setting has loaded is ignored, but modeIndex is
                    // only updated after this check.
                    if (editSetting == null) {
                        return;
                    }
                    String selected = items.get(position);
                    modeIndex = position;
                    // Matches the chosen label against the localized strings, so each branch
                    // depends on the label texts being distinct.
                    if (selected.equals(context.getResources().getString(R.string.dnd_mode_smart))) {
                        editSetting.setMode(DoNotDisturbSetting.DndMode.SMART);
                        // Smart presets the default window to 22:00 to 08:00 and zeroes the lunch
                        // window; the arrays are reloaded and the views redrawn before sending, so
                        // the screen shows the preset while the save is in progress.
                        applyDurationValues(22, 0, 8, 0, 0, 0, 0, 0);

                        loadDurationsToArrays();
                        updateViewsFromSetting();
                        saveSettingToDevice();
                    } else if (selected.equals(context.getResources().getString(R.string.dnd_mode_timing))) {
                        editSetting.setMode(DoNotDisturbSetting.DndMode.TIMING);
                        // Timing presets 22:00 to 08:00 for the default window and 12:00 to 14:00
                        // for lunch.
                        applyDurationValues(22, 0, 8, 0, 12, 0, 14, 0);

                        loadDurationsToArrays();
                        updateViewsFromSetting();
                        saveSettingToDevice();
                    } else if (selected.equals(context.getResources().getString(R.string.dnd_mode_off))) {
                        editSetting.setMode(DoNotDisturbSetting.DndMode.DISABLE);
                        // Off zeroes both windows, so all four arrays read {0, 0} after the
                        // reload.
                        applyDurationValues(0, 0, 0, 0, 0, 0, 0, 0);

                        loadDurationsToArrays();
                        updateViewsFromSetting();
                        saveSettingToDevice();
                    }
                }
            }).show(getSupportFragmentManager(), "selectItemDialog");
        } else if (v.getId() == R.id.item_start_time) {
            // Each picker opens at the stored {hour, minute} and, on a pick, stores a new array,
            // rebuilds both durations from the updated arrays and saves; the time views are
            // redrawn only in the save callback, and a disconnected device leaves them unchanged.
            new TimePickerDialog(context)
                    .setTimes(defaultStartValues)
                    .setListener(new TimePickerDialog.OnTimePickListener() {
                        @Override
                        public void onTimePick(int hour, int minute) {
                            defaultStartValues = new int[2];
                            defaultStartValues[0] = hour;
                            defaultStartValues[1] = minute;

                            // The other three windows are passed from their arrays so that
                            // rebuilding the durations keeps them unchanged.
                            applyDurationValues(hour, minute, defaultEndValues[0], defaultEndValues[1]
                                    , lunchStartValues[0], lunchStartValues[1], lunchEndValues[0], lunchEndValues[1]);

                            saveSettingToDevice();
                        }
                    })
                    .show(getSupportFragmentManager(), "startTimePicker");

        } else if (v.getId() == R.id.item_end_time) {
            new TimePickerDialog(context)
                    .setTimes(defaultEndValues)
                    .setListener(new TimePickerDialog.OnTimePickListener() {
                        @Override
                        public void onTimePick(int hour, int minute) {
                            defaultEndValues = new int[2];
                            defaultEndValues[0] = hour;
                            defaultEndValues[1] = minute;

                            applyDurationValues(defaultStartValues[0], defaultStartValues[1], hour, minute
                                    , lunchStartValues[0], lunchStartValues[1], lunchEndValues[0], lunchEndValues[1]);

                            saveSettingToDevice();
                        }
                    })
                    .show(getSupportFragmentManager(), "startTimePicker");

        } else if (v.getId() == R.id.item_lunch_start_time) {
            new TimePickerDialog(context)
                    .setTimes(lunchStartValues)
                    .setListener(new TimePickerDialog.OnTimePickListener() {
                        @Override
                        public void onTimePick(int hour, int minute) {
                            lunchStartValues = new int[2];
                            lunchStartValues[0] = hour;
                            lunchStartValues[1] = minute;

                            applyDurationValues(defaultStartValues[0], defaultStartValues[1], defaultEndValues[0], defaultEndValues[1]
                                    , hour, minute, lunchEndValues[0], lunchEndValues[1]);

                            saveSettingToDevice();
                        }
                    })
                    .show(getSupportFragmentManager(), "startTimePicker");

        } else if (v.getId() == R.id.item_lunch_end_time) {
            new TimePickerDialog(context)
                    .setTimes(lunchEndValues)
                    .setListener(new TimePickerDialog.OnTimePickListener() {
                        @Override
                        public void onTimePick(int hour, int minute) {
                            lunchEndValues = new int[2];
                            lunchEndValues[0] = hour;
                            lunchEndValues[1] = minute;

                            applyDurationValues(defaultStartValues[0], defaultStartValues[1], defaultEndValues[0], defaultEndValues[1]
                                    , lunchStartValues[0], lunchStartValues[1], hour, minute);
                            saveSettingToDevice();
                        }
                    })
                    .show(getSupportFragmentManager(), "startTimePicker");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Binds the layout; initView and initData are expected to be called from the base class
        // after this, since both rely on the views from this layout.
        setLayoutWithStatusBar(R.layout.activity_usage_not_disturb, false, true);
    }

    @Override
    public void initData() {
        // A fetch is started first; when an intent extra is present it is shown at once, and a
        // later successful fetch replaces both copies with the device's data.
        fetchSettingFromDevice();
        if (getIntent().hasExtra("key_parcelable")) {
            // The caller passes the setting as a Parcelable under "key_parcelable";
            // originalSetting gets its own copy so reverting does not share an object with
            // editSetting.
            editSetting = getIntent().getParcelableExtra("key_parcelable");
            originalSetting = copySetting(editSetting);
            loadDurationsToArrays();
            updateViewsFromSetting();
        }
    }

    @Override
    public void initView() {
        RyImageView backView = findViewById(R.id.titlebar_back);
        RyTextView titleView = findViewById(R.id.titlebar_title);

        // Color value 0 is fully transparent, so the title bar takes the background behind it.
        findViewById(R.id.titlebar).setBackgroundColor(0);

        backView.setImageResource(R.drawable.drawableBack);
        titleView.setText(getString(R.string.dnd_title));
        titleView.setTextColor(ResourceLoader.getColor(context, R.color.colorText));
        backView.setOnClickListener(this);

        modeItemView = findViewById(R.id.item_mode);
        defaultStartTimeView = findViewById(R.id.item_start_time);
        defaultEndTimeView = findViewById(R.id.item_end_time);
        raiseToWakeSwitch = findViewById(R.id.item_raise_to_wake);
        homeVibrateSwitch = findViewById(R.id.item_home_vibrate);
        lunchModeSwitch = findViewById(R.id.item_lunch_mode);
        lunchStartTimeView = findViewById(R.id.item_lunch_start_time);
        lunchEndTimeView = findViewById(R.id.item_lunch_end_time);
        timeSettingsLayout = findViewById(R.id.layout_time_settings);
        timeSettingsHintLayout = findViewById(R.id.layout_time_settings_hint);

        modeItemView.setOnClickListener(this);
        defaultStartTimeView.setOnClickListener(this);
        defaultEndTimeView.setOnClickListener(this);
        raiseToWakeSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // Ignores changes that match editSetting, including the ones
                // updateViewsFromSetting triggers by calling setChecked, so only a real user
                // toggle causes a save.
                if (editSetting == null || editSetting.getRaiseToWake() == (b ? 1 : 0)) {
                    return;
                }
                // Reads isChecked instead of b; both hold the new state inside this callback.
                if (raiseToWakeSwitch.isChecked()) {
                    editSetting.setRaiseToWake(1);
                } else {
                    editSetting.setRaiseToWake(0);
                }
                saveSettingToDevice();
            }
        });
        homeVibrateSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (editSetting == null || editSetting.getHomeVibrate() == (b ? 1 : 0)) {
                    return;
                }
                if (homeVibrateSwitch.isChecked()) {
                    editSetting.setHomeVibrate(1);
                } else {
                    editSetting.setHomeVibrate(0);
                }
                saveSettingToDevice();
            }
        });
        lunchModeSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (editSetting == null || editSetting.getLunchModeEnable() == (b ? 1 : 0)) {
                    return;
                }
                if (lunchModeSwitch.isChecked()) {
                    editSetting.setLunchModeEnable(1);
                } else {
                    editSetting.setLunchModeEnable(0);
                }
                saveSettingToDevice();
            }
        });
        lunchStartTimeView.setOnClickListener(this);
        lunchEndTimeView.setOnClickListener(this);
        Device device = getCurrentDevice();
        if (device != null) {
            // isSpecialDevice stays false when no current device is available, so the smart mode
            // option and the time layouts remain available.
            isSpecialDevice = device.getPid() == 14;
        }

        if (isSpecialDevice) {
            ViewUtils.setGoneAll(timeSettingsLayout, timeSettingsHintLayout);
        }

    }

    /**
     * Shows the loading dialog only while a read is pending; a successful read replaces
     * editSetting with the device's setting and refreshes arrays and views, while a failure only
     * logs and leaves the current state.
     */
    public final void fetchSettingFromDevice() {
        if (isDeviceConnected()) {
            showLoadingDialog();
            getBleService().getDeviceSettingDoNotDisturb(new AsyncCallback<DoNotDisturbSetting, com.ralvalia.groot.lib.common.error.Error>() {
                @Override
                public void onSuccess(DoNotDisturbSetting doNotDisturbSetting) {
                    dismissLoadingDialogOnUi();

                    Logger.logError(logTag, "getDeviceSettingDoNotDisturb: " + GSON.toJson(doNotDisturbSetting));
                    editSetting = doNotDisturbSetting;
                    originalSetting = copySetting(editSetting);
                    loadDurationsToArrays();
                    updateViewsFromSetting();
                }

                @Override
                public void onFailure(com.ralvalia.groot.lib.common.error.Error error) {
                    dismissLoadingDialogOnUi();

                    Logger.logError(logTag, "UsageNotDisturbActivity.getNotDisturb onFailure:" + error);
                }
            });
        }
    }

    /**
     * Deep-copies the setting by writing it to a Parcel, rewinding to position 0 and reading it
     * back, so the copy shares no mutable state with the source. The parcel is recycled in finally
     * even if reading throws, and a null input gives null.
     */
    private static DoNotDisturbSetting copySetting(DoNotDisturbSetting setting) {
        if (setting == null) {
            return null;
        }
        Parcel parcel = Parcel.obtain();
        try {
            parcel.writeParcelable(setting, 0);
            parcel.setDataPosition(0);
            return parcel.readParcelable(DoNotDisturbSetting.class.getClassLoader());
        } finally {
            parcel.recycle();
        }
    }

    /**
     * Must run before updateViewsFromSetting, because the views read times from the arrays this
     * fills.
     */
    public final void loadDurationsToArrays() {
        if (editSetting == null) {
            return;
        }
        // On a special device smart has no picker entry, so a smart mode leaves modeIndex at its
        // previous value.
        if (isSpecialDevice) {
            if (editSetting.getMode() == DoNotDisturbSetting.DndMode.TIMING) {
                modeIndex = 0;
            } else if (editSetting.getMode() == DoNotDisturbSetting.DndMode.DISABLE) {
                modeIndex = 1;
            }
        } else {
            if (editSetting.getMode() == DoNotDisturbSetting.DndMode.SMART) {
                modeIndex = 2;
            } else if (editSetting.getMode() == DoNotDisturbSetting.DndMode.TIMING) {
                modeIndex = 0;
            } else if (editSetting.getMode() == DoNotDisturbSetting.DndMode.DISABLE) {
                modeIndex = 1;
            }
        }

        // Entries are matched by tag regardless of case; if a tag repeats, the last matching entry
        // wins, and a missing tag leaves that window's arrays as they were.
        for (DoNotDisturbSetting.DndDuration duration : editSetting.getDurations()) {
            String tag = duration.getTag();
            if (tag.equalsIgnoreCase("default")) {
                defaultStartValues[0] = duration.getStartTimeHour();
                defaultStartValues[1] = duration.getStartTimeMinute();
                defaultEndValues[0] = duration.getEndTimeHour();
                defaultEndValues[1] = duration.getEndTimeMinute();
            } else if (tag.equalsIgnoreCase("lunch")) {
                lunchStartValues[0] = duration.getStartTimeHour();
                lunchStartValues[1] = duration.getStartTimeMinute();
                lunchEndValues[0] = duration.getEndTimeHour();
                lunchEndValues[1] = duration.getEndTimeMinute();
            }
        }
    }
}
