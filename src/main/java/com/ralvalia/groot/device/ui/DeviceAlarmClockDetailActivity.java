/*
 * Lets the user create or edit one alarm clock on the current device and save or delete it there.
 * `initData` either takes an existing alarm from the intent or builds a new one, and `refreshUi`
 * copies that `alarmClockInfo` into the time picker, repeat, tag and snooze widgets. The listeners
 * and dialogs write the user's choices back into `alarmClockInfo`. `saveAlarmClock` then reads the
 * tag, time and snooze from the widgets and sends the alarm through the BLE service, while delete
 * sends only its id. Both need a connected device, and on success both return `RESULT_OK` and
 * close the screen.
 */
package com.ralvalia.groot.device.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;

import com.ralvalia.groot.base.ui.dialog.ConfirmDialog;
import com.ralvalia.groot.base.ui.dialog.EditDialog;
import com.ralvalia.groot.base.ui.dialog.MultiSelectItemDialog;
import com.ralvalia.groot.base.ui.dialog.SingleSelectItemDialog;
import com.ralvalia.groot.base.ui.dialog.ToastDialog;
import com.ralvalia.groot.base.ui.picker.time.TimePicker;
import com.ralvalia.groot.base.ui.utils.ViewUtils;
import com.ralvalia.groot.base.ui.widgets.FeatureItemSwitch;
import com.ralvalia.groot.base.ui.widgets.FeatureItemView;
import com.ralvalia.groot.base.ui.widgets.RyImageView;
import com.ralvalia.groot.base.ui.widgets.RyTextView;
import com.ralvalia.groot.device.base.BaseDeviceActivity;
import com.ralvalia.groot.device.utils.AlarmManager;
import com.ralvalia.groot.global.device.Device;
import com.ralvalia.groot.global.device.model.AlarmClockInfo;
import com.ralvalia.groot.lib.common.asynccallback.AsyncCallback;
import com.ralvalia.groot.lib.common.error.Error;
import com.ralvalia.groot.lib.component.json.GSON;
import com.ralvalia.groot.lib.log.Logger;

import java.util.ArrayList;
import java.util.List;

public class DeviceAlarmClockDetailActivity extends BaseDeviceActivity implements View.OnClickListener {

    /**
     * Highest id the caller reports among existing alarms; a new alarm gets this plus one, so with
     * no extra it stays 0 and the new id is 1.
     */
    public int maxClockId;
    public AlarmManager alarmManager;
    public TimePicker timePicker;
    public FeatureItemView repeatItem;
    public FeatureItemView tagItem;
    public FeatureItemSwitch snoozeSwitch;
    public AlarmClockInfo alarmClockInfo;
    public RyTextView saveButton;
    public RyTextView deleteButton;
    /**
     * True only for devices whose pid is 14; when set, `initData` hides the snooze switch, the tag
     * item and the delete button.
     */
    public boolean showExtraOptions;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_alarm_clock_detail);
    }

    @Override
    public void initData() {

        // An alarm passed in the intent means editing an existing one, which is the only case
        // where delete is shown.
        if (getIntent().hasExtra("key_parcelable")) {
            alarmClockInfo = getIntent().getParcelableExtra("key_parcelable");
            ViewUtils.setVisibleAll(deleteButton);
        }

        if (getIntent().hasExtra("maxClockId")) {
            maxClockId = getIntent().getIntExtra("maxClockId", 0);
        }

        // `deleteButton` and `timePicker` are read here, so `initView` must have bound them before
        // this method runs.
        ViewUtils.setVisibleIf(alarmClockInfo != null, deleteButton);

        if (alarmClockInfo == null) {
            // A new alarm starts enabled, at the picker's current time, with the default tag, no
            // repeat and snooze on; its id is derived from `maxClockId`, for example 5 gives 6.
            alarmClockInfo = new AlarmClockInfo();
            alarmClockInfo.setId(maxClockId + 1);
            alarmClockInfo.setEnable(true);
            alarmClockInfo.setHour(timePicker.getHour());
            alarmClockInfo.setMinute(timePicker.getMinute());
            alarmClockInfo.setTag(getString(R.string.alarm_clock_default_tag));
            List<AlarmClockInfo.RepeatType> repeatTypes = new ArrayList<>();
            repeatTypes.add(AlarmClockInfo.RepeatType.NEVER);
            alarmClockInfo.setRepeatTypeList(repeatTypes);
            alarmClockInfo.setSnoozeMode(1);
        }
        alarmManager = new AlarmManager(context);

        // With no current device `showExtraOptions` keeps its previous value, which starts false,
        // so all options stay visible.
        Device currentDevice = getCurrentDevice();
        if (currentDevice != null) {
            showExtraOptions = currentDevice.getPid() == 14;
        }
        // Devices with pid 14 hide the snooze, tag and delete options
        if (showExtraOptions) {
            ViewUtils.setGoneAll(snoozeSwitch, tagItem, deleteButton);
        }
        // Copies the alarm into the widgets, so an edited alarm opens showing its saved values.
        refreshUi();
    }

    @Override
    public void initView() {
        RyImageView back = findViewById(R.id.btn_back);
        RyTextView title = findViewById(R.id.tv_title);
        title.setText(getString(R.string.alarm_clock_detail_title));
        saveButton = findViewById(R.id.btn_top_right);
        saveButton.setText(getString(R.string.save));
        ViewUtils.setVisibleAll(saveButton);
        timePicker = findViewById(R.id.time_picker);
        repeatItem = findViewById(R.id.item_repeat);
        tagItem = findViewById(R.id.item_tag);
        snoozeSwitch = findViewById(R.id.switch_snooze);
        deleteButton = findViewById(R.id.btn_delete);
        back.setOnClickListener(this);
        saveButton.setOnClickListener(this);
        repeatItem.setOnClickListener(this);
        tagItem.setOnClickListener(this);
        deleteButton.setOnClickListener(this);
        snoozeSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Snooze is stored as 1 for on and 0 for off, the same mapping `refreshUi` reads
                // back.
                alarmClockInfo.setSnoozeMode(isChecked ? 1 : 0);
            }
        });
        timePicker.setOnTimeSelectedListener(new TimePicker.OnTimeSelectedListener() {
            @Override
            public void onTimeSelected(int hour, int minute) {
                Logger.logInfo(logTag, "onTimeSelected: " + hour + ",,," + minute);
                alarmClockInfo.setHour(hour);
                alarmClockInfo.setMinute(minute);
            }
        });
        // Save starts enabled only if the device is connected now; `onDeviceStateChange` keeps it
        // in step later.
        ViewUtils.setEnabledAll(isDeviceConnected(), saveButton);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_back) {
            onBackPressed();
        } else if (v.getId() == R.id.btn_top_right) {
            saveAlarmClock();
        } else if (v.getId() == R.id.item_repeat) {
            showSingleSelectRepeatDialog();
        } else if (v.getId() == R.id.item_tag) {
            // When the tag still equals the default, the dialog opens empty and shows the default
            // only as a hint. Input is limited to 4 characters.
            String defaultTag = getString(R.string.alarm_clock_default_tag);
            String tag = tagItem.getItemValue().equals(defaultTag) ? "" : tagItem.getItemValue();
            new EditDialog.Builder().setTitle(getString(R.string.alarm_clock_tag_title)).setLimit(4).setContent(tag).setHint(defaultTag).setCallback(new EditDialog.Callback() {
                @Override
                public void onInput(String content) {
                    // The typed tag is kept only in `tagItem`; it reaches `alarmClockInfo` when
                    // `saveAlarmClock` reads it back.
                    tagItem.setItemValue(content);
                }
            }).build().show(getSupportFragmentManager(), "editDialog");
        } else if (v.getId() == R.id.btn_delete) {
            showDeleteConfirmDialog();
        }
    }

    public final void saveAlarmClock() {
        // When disconnected this returns silently, with no loading dialog and no message.
        if (!isDeviceConnected()) {
            return;
        }
        showLoadingDialog();

        // Widget values are copied in at save time, so the saved alarm matches what is on screen
        // even if a listener missed a change. The alarm is always saved as enabled.
        alarmClockInfo.setTag(tagItem.getItemValue());
        alarmClockInfo.setHour(timePicker.getHour());
        alarmClockInfo.setMinute(timePicker.getMinute());
        alarmClockInfo.setSnoozeMode(snoozeSwitch.isChecked() ? 1 : 0);
        alarmClockInfo.setEnable(true);
        Logger.logInfo(logTag, "saveAlarmClock:" + GSON.toJson(alarmClockInfo));
        getBleService().saveDeviceAlarmClock(alarmClockInfo, new AsyncCallback<Void, Error>() {
            @Override
            public void onSuccess(Void aVoid) {
                Logger.logInfo(logTag, "saveDeviceAlarmClock: onSuccess");
                // The result is set before leaving so the caller sees `RESULT_OK`; the list
                // refresh that follows only logs its outcome.
                dismissLoadingDialogOnUi();
                setResult(Activity.RESULT_OK);
                onBackPressed();
                refreshAlarmClockList();
            }

            @Override
            public void onFailure(Error error) {
                Logger.logError(logTag, "DeviceAlarmClockDetailActivity.saveAlarmClock onFailure" + error);
                dismissLoadingDialogOnUi();
                ToastDialog.showMessage(getSupportFragmentManager(), getString(R.string.save_failed));
            }
        });
    }

    /**
     * Asks the device for its alarm list again. Both callbacks only log, so the returned list is
     * not used here.
     */
    public final void refreshAlarmClockList() {
        getBleService().getDeviceAlarmClockList(new AsyncCallback<List<AlarmClockInfo>, Error>() {
            @Override
            public void onSuccess(List<AlarmClockInfo> alarmClockInfos) {
                Logger.logInfo(logTag, "DeviceAlarmClockActivity.getDeviceAlarmClockList refreshCache success");
            }

            @Override
            public void onFailure(Error error) {
                Logger.logInfo(logTag, "DeviceAlarmClockActivity.getDeviceAlarmClockList refreshCache fail");
            }
        });
    }

    public final void showMultiSelectRepeatDialog() {
        // Labels run Monday to Sunday, so list index i matches repeat value i + 1.
        List<String> daysOfWeek = new ArrayList<>();
        daysOfWeek.add(getString(R.string.monday));
        daysOfWeek.add(getString(R.string.tuesday));
        daysOfWeek.add(getString(R.string.wednesday));
        daysOfWeek.add(getString(R.string.thursday));
        daysOfWeek.add(getString(R.string.friday));
        daysOfWeek.add(getString(R.string.saturday));
        daysOfWeek.add(getString(R.string.sunday));
        List<Integer> selectedIndices = new ArrayList<>();
        int position = alarmManager.findRepeatItem(alarmClockInfo.getRepeatTypeList()).getPosition();
        // Position 3 is the custom-days entry. Only then are the current days preselected: for
        // example value 1 becomes index 0, Monday, and value 7 becomes index 6, Sunday. Values
        // outside 1 to 7 are skipped.
        if (position == 3) {
            for (AlarmClockInfo.RepeatType repeatManType : alarmClockInfo.getRepeatTypeList()) {
                if (repeatManType.getValue() >= 1 && repeatManType.getValue() <= 7) {
                    selectedIndices.add(repeatManType.getValue() - 1);
                }
            }
        }
        MultiSelectItemDialog dialog = new MultiSelectItemDialog(daysOfWeek, selectedIndices);
        dialog.setCallback(new MultiSelectItemDialog.Callback() {
            @Override
            public void onSelected(List<Integer> selectedIndices) {
                // An empty selection is ignored, so the alarm keeps its previous repeat list.
                if (!selectedIndices.isEmpty()) {
                    List<AlarmClockInfo.RepeatType> repeatTypes = new ArrayList<>();
                    for (Integer selectedIndex : selectedIndices) {
                        // Maps each index back to a repeat value, so selected index 4 becomes
                        // `RepeatType.from(5)`.
                        AlarmClockInfo.RepeatType repeatType = AlarmClockInfo.RepeatType.from(selectedIndex + 1);
                        repeatTypes.add(repeatType);
                    }
                    alarmClockInfo.setRepeatTypeList(repeatTypes);
                    refreshUi();
                }
            }
        }).show(getSupportFragmentManager(), "multiSelectItemDialog");
    }

    public final void showSingleSelectRepeatDialog() {
        List<String> menus = alarmManager.getTitles();
        SingleSelectItemDialog dialog = new SingleSelectItemDialog(context, menus);
        // Preselects the entry that `alarmManager` matches to the alarm's current repeat list.
        dialog.setSelectedIndex(alarmManager.findRepeatItem(alarmClockInfo.getRepeatTypeList()).getPosition()).setCallback(new SingleSelectItemDialog.Callback() {
            @Override
            public void onItemSelected(int index) {
                // Index 3 opens the weekday picker instead of applying a preset. Any other index
                // copies the preset repeat list at the same position in `getRepeatItems()`, so it
                // relies on that list sharing its order with `getTitles()`.
                if (index != 3) {
                    alarmClockInfo.setRepeatTypeList(alarmManager.getRepeatItems().get(index).getRepeatTypeList());
                    refreshUi();
                } else {
                    showMultiSelectRepeatDialog();
                }
            }
        }).show(getSupportFragmentManager(), "singleSelectItemDialog");
    }

    public final void refreshUi() {
        Logger.logInfo(logTag, "refreshUi alarmClockInfo:" + GSON.toJson(alarmClockInfo));
        timePicker.setTime(alarmClockInfo.getHour(), alarmClockInfo.getMinute(), false);
        // The repeat row shows the title of the entry that `alarmManager` matches to the current
        // repeat list, not the raw days.
        repeatItem.setItemValue(alarmManager.findRepeatItem(alarmClockInfo.getRepeatTypeList()).getTitle());
        tagItem.setItemValue(alarmClockInfo.getTag());
        // Any snooze mode other than 1 shows the switch as off.
        snoozeSwitch.setChecked(alarmClockInfo.getSnoozeMode() == 1);
    }

    public final void showDeleteConfirmDialog() {
        // When disconnected, tapping delete does nothing and shows no dialog.
        if (isDeviceConnected()) {
            new ConfirmDialog.Builder().setContent(getString(R.string.delete_alarm_clock_confirm)).setConfirmListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Deletion sends only the alarm id. No loading dialog is shown, and a failure
                    // is only logged, so the screen stays open.
                    getBleService().deleteDeviceAlarmClock(alarmClockInfo.getId(), new AsyncCallback<Void, Error>() {
                        @Override
                        public void onSuccess(Void aVoid) {
                            Logger.logInfo(logTag, "DeviceAlarmClockDetailActivity.deleteAlarmClock onSuccess");
                            setResult(Activity.RESULT_OK);
                            onBackPressed();
                            refreshAlarmClockList();
                        }

                        @Override
                        public void onFailure(Error error) {
                            Logger.logError(logTag, "DeviceAlarmClockDetailActivity.deleteAlarmClock onFailure" + error);
                        }
                    });
                }
            }).build().show(getSupportFragmentManager(), "confirmDialog");
        }
    }

    @Override
    public void onDeviceStateChange(Device.State state) {
        // Re-checks the connection on every device state change, so save is enabled only while
        // connected.
        ViewUtils.setEnabledAll(isDeviceConnected(), saveButton);
    }
}
