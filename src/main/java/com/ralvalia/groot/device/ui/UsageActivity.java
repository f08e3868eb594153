/*
 * Shows a device's usage settings as a list of rows, fills each row's value text from the
 * connected device, and opens a per-setting editor screen when a row is tapped. initView binds the
 * rows and hides the ones the current device does not support; initData then issues one
 * asynchronous Bluetooth read per visible setting, and each result is copied into a field and
 * rendered by a matching apply method. A tap sends the current field value to the editor through
 * startActivityForResult with a fixed request code. onActivityResult matches that code, reads the
 * edited value back into the same field and redraws the row, so the fields always hold what the
 * screen last showed or sent.
 */
package com.ralvalia.groot.device.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.View;

import com.ralvalia.groot.base.ui.utils.ViewUtils;
import com.ralvalia.groot.base.ui.widgets.FeatureItemView;
import com.ralvalia.groot.base.ui.widgets.RyImageView;
import com.ralvalia.groot.base.ui.widgets.RyTextView;
import com.ralvalia.groot.device.base.BaseDeviceActivity;
import com.ralvalia.groot.device.model.entity.RaiseBrightSettingInfo;
import com.ralvalia.groot.global.device.Device;
import com.ralvalia.groot.global.device.model.DoNotDisturbSetting;
import com.ralvalia.groot.global.device.model.HeartRateSetting;
import com.ralvalia.groot.global.device.model.RaiseToWakeSetting;
import com.ralvalia.groot.global.device.model.SwitchSetting;
import com.ralvalia.groot.lib.common.asynccallback.AsyncCallback;
import com.ralvalia.groot.lib.common.error.Error;
import com.ralvalia.groot.lib.component.json.GSON;
import com.ralvalia.groot.lib.log.Logger;

import java.util.List;

public class UsageActivity extends BaseDeviceActivity implements View.OnClickListener {

    private FeatureItemView raiseBrightItem;
    private FeatureItemView slideUnlockItem;
    private FeatureItemView wearTypeItem;
    private FeatureItemView heartRateItem;
    private FeatureItemView doNotDisturbItem;
    private FeatureItemView backShakeItem;
    private FeatureItemView statusBarItem;
    private FeatureItemView todayReportItem;
    private View sectionHeaderView;
    private View doNotDisturbDivider;
    private View sectionFooterView;
    private View sectionSpacerView;
    private View backShakeDivider;
    private View statusBarDivider;
    private View todayReportDivider;

    /**
     * Cached from getCurrentDevice in initView; initView and initData also fetch the device again
     * into locals, so this field is only used for the null check that guards isLimitedDevice.
     */
    private Device device;
    /**
     * Stays false when no current device exists during initView, so in that case the full
     * non-limited set of rows and loads is used.
     */
    private boolean isLimitedDevice;

    /**
     * These fields hold the last known value of each setting and are the only source for the
     * extras sent to editor screens in onClick, so a row tapped before its read completes sends
     * the field's default (false, 0 or null).
     */
    private RaiseBrightSettingInfo raiseBrightSetting;
    private boolean slideUnlockEnabled;
    private int wearType;
    private boolean heartRateEnabled;
    private int heartRateInterval;
    private DoNotDisturbSetting doNotDisturbSetting;
    private boolean backShakeEnabled;
    private boolean statusBarEnabled;
    private boolean surfaceBatteryEnabled;
    private boolean todayReportEnabled;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_usage);
    }

    @Override
    public void initView() {
        RyImageView returnView = findViewById(R.id.iv_back);
        RyTextView mTitleView = findViewById(R.id.tv_title);
        mTitleView.setText(getString(R.string.usage_title));
        returnView.setOnClickListener(this);
        raiseBrightItem = findViewById(R.id.item_raise_bright);
        slideUnlockItem = findViewById(R.id.item_slide_unlock);
        wearTypeItem = findViewById(R.id.item_wear_type);
        heartRateItem = findViewById(R.id.item_heart_rate);
        doNotDisturbItem = findViewById(R.id.item_do_not_disturb);
        backShakeItem = findViewById(R.id.item_back_shake);
        statusBarItem = findViewById(R.id.item_status_bar);
        sectionHeaderView = findViewById(R.id.view_section_header);
        doNotDisturbDivider = findViewById(R.id.view_do_not_disturb_divider);
        sectionFooterView = findViewById(R.id.view_section_footer);
        sectionSpacerView = findViewById(R.id.view_section_spacer);
        backShakeDivider = findViewById(R.id.view_back_shake_divider);
        statusBarDivider = findViewById(R.id.view_status_bar_divider);
        todayReportItem = findViewById(R.id.item_today_report);
        todayReportDivider = findViewById(R.id.view_today_report_divider);
        raiseBrightItem.setOnClickListener(this);
        slideUnlockItem.setOnClickListener(this);
        wearTypeItem.setOnClickListener(this);
        heartRateItem.setOnClickListener(this);
        doNotDisturbItem.setOnClickListener(this);
        backShakeItem.setOnClickListener(this);
        statusBarItem.setOnClickListener(this);
        todayReportItem.setOnClickListener(this);

        // isLimitedDevice is computed here and read by initData, so initData sees the default
        // false if it runs before this method.
        device = getCurrentDevice();
        if (device != null) {
            isLimitedDevice = isWatch();
        }
        // Limited devices do not offer these settings
        if (isLimitedDevice) {
            sectionHeaderView.setVisibility(View.GONE);
            slideUnlockItem.setVisibility(View.GONE);
            doNotDisturbDivider.setVisibility(View.GONE);
            doNotDisturbItem.setVisibility(View.GONE);
            backShakeDivider.setVisibility(View.GONE);
            backShakeItem.setVisibility(View.GONE);
            statusBarDivider.setVisibility(View.GONE);
            statusBarItem.setVisibility(View.GONE);
        }

        // This local shadows the device field. The capability checks run after the block above, so
        // for doNotDisturbItem the capability result is the last visibility call applied to it.
        Device device = getCurrentDevice();
        if (null != device) {
            ViewUtils.setVisibleIf(device.getDeviceCapacity().isNotDisturb(), doNotDisturbItem);
            ViewUtils.setVisibleIf(device.getDeviceCapacity().isUsageWear(), wearTypeItem);
            ViewUtils.setVisibleIf(device.getDeviceCapacity().isRaiseBright(), raiseBrightItem);
            ViewUtils.setVisibleIf(device.getDeviceCapacity().isShowTodayReport(), todayReportItem);
        }
    }

    @Override
    public void onDeviceStateChange(Device.State state) {
        // Only a transition to CONNECTED reloads; every load method returns early while
        // disconnected, so this case is what fills the rows once a connection arrives after the
        // screen opened.
        switch (state) {
            case CONNECTED:
                initData();
                break;
            default:
                break;
        }
    }

    private void onSettingsLoaded() {
    }

    @Override
    public void initData() {
        // The non-limited reads cover rows hidden on limited devices; loadDoNotDisturb can be
        // issued both here and under the capability check below, and each result simply re-renders
        // the row.
        if (!isLimitedDevice) {
            loadUnlockType();
            loadDoNotDisturb();
            loadBackShake();
            loadRedPoint();
            loadSurfaceBattery();
        }
        Device device = getCurrentDevice();
        if (null != device) {
            if (device.getDeviceCapacity().isNotDisturb()) {
                loadDoNotDisturb();
            }
            if (device.getDeviceCapacity().isUsageWear()) {
                loadWearType();
            }
            if (device.getDeviceCapacity().isRaiseBright()) {
                loadRaiseToWake();
            }
            if (device.getDeviceCapacity().isShowTodayReport()) {
                loadTodayReport();
            }
        }
        // Heart rate is read for every device type with no capability check; its own connection
        // guard is the only condition.
        loadHeartRate();
        onSettingsLoaded();
    }

    /**
     * Reads the raise-to-wake setting; the cached and fresh results both go through
     * applyRaiseToWake, so whichever arrives later decides the row text. A failure is only logged
     * and the row keeps its previous text.
     */
    private void loadRaiseToWake() {
        if (!isDeviceConnected()) {
            return;
        }
        getBleService().getDeviceSettingRaiseToWake(new AsyncCallback<RaiseToWakeSetting, Error>() {
            @Override
            public void onCache(RaiseToWakeSetting setting) {
                applyRaiseToWake(setting);
            }

            @Override
            public void onSuccess(RaiseToWakeSetting result) {
                applyRaiseToWake(result);
            }

            @Override
            public void onFailure(Error error) {
                Logger.logError(logTag, "UsageActivity.getRaiseBrightSetting onFailure:" + error);
            }
        });
    }

    /**
     * Converts the device model into the RaiseBrightSettingInfo that onClick sends to the editor,
     * then labels the row. The closed check comes first, so a disabled setting shows the closed
     * label whatever its start and end times are. A null setting leaves both the field and the
     * text unchanged.
     */
    private void applyRaiseToWake(RaiseToWakeSetting settings) {
        if (null != settings) {
            raiseBrightSetting = new RaiseBrightSettingInfo();
            raiseBrightSetting.setIsOpen(settings.isEnable());
            raiseBrightSetting.setStartTimeHour(settings.getStartTimeHour());
            raiseBrightSetting.setStartTimeMinute(settings.getStartTimeMinute());
            raiseBrightSetting.setEndTimeHour(settings.getEndTimeHour());
            raiseBrightSetting.setEndTimeMinute(settings.getEndTimeMinute());
            if (raiseBrightSetting.isClose()) {
                raiseBrightItem.setValueText(getString(R.string.common_close));
            } else if (raiseBrightSetting.isAllDay()) {
                raiseBrightItem.setValueText(getString(R.string.usage_all_day));
            } else {
                raiseBrightItem.setValueText(getString(R.string.usage_timing));
            }
        }
    }


    /**
     * Reads the wear habit as a raw integer; cache and success both feed applyWearType, and a
     * failure only logs.
     */
    private void loadWearType() {
        if (!isDeviceConnected()) {
            return;
        }
        getBleService().getDeviceSettingWearHabit(new AsyncCallback<Integer, Error>() {
            @Override
            public void onCache(Integer result) {
                applyWearType(result);
            }

            @Override
            public void onSuccess(Integer result) {
                Logger.logInfo(logTag, "UsageActivity.getWearType onSuccess:" + result);
                applyWearType(result);
            }

            @Override
            public void onFailure(Error error) {
                Logger.logError(logTag, "UsageActivity.getWearType onFailure:" + error);
            }
        });
    }

    /**
     * Only the values 1 and 2 have labels. Any other value is still stored in wearType and sent to
     * the editor on the next tap, but the row text is left as it was; for example a result of 3
     * sets wearType to 3 and changes nothing on screen.
     */
    private void applyWearType(Integer result) {
        if (null != result) {
            wearType = result;
            if (wearType == 1) {
                wearTypeItem.setValueText(getString(R.string.usage_wear_type_one));
            } else if (wearType == 2) {
                wearTypeItem.setValueText(getString(R.string.usage_wear_type_two));
            }
        }
    }

    /**
     * Reads heart rate detection; both the enabled flag and the interval are stored because
     * onClick sends the two of them to the editor.
     */
    private void loadHeartRate() {
        if (!isDeviceConnected()) {
            return;
        }
        getBleService().getHearRateDetectionInfo(new AsyncCallback<HeartRateSetting, Error>() {
            @Override
            public void onCache(HeartRateSetting setting) {
                applyHeartRate(setting);
            }

            @Override
            public void onSuccess(HeartRateSetting result) {
                Logger.logInfo(logTag, "UsageActivity.getRateDetection onSuccess" + GSON.toJson(result));
                applyHeartRate(result);
            }

            @Override
            public void onFailure(Error error) {
                Logger.logError(logTag, "UsageActivity.getRateDetection onFailure:" + error);
            }
        });
    }

    /**
     * The row shows the all-day label whenever detection is enabled; the interval is stored but
     * does not affect the text.
     */
    private void applyHeartRate(HeartRateSetting result) {
        if (null != result) {
            heartRateEnabled = result.isEnable();
            heartRateInterval = result.getInterval();
            if (heartRateEnabled) {
                heartRateItem.setValueText(getString(R.string.usage_all_day));
            } else {
                heartRateItem.setValueText(getString(R.string.usage_heart_rate_off));
            }
        }
    }

    /**
     * Reads the slide-to-unlock type as an integer; cached and fresh results share
     * applySlideUnlock.
     */
    private void loadUnlockType() {
        if (!isDeviceConnected()) {
            return;
        }
        getBleService().getUnlockType(new AsyncCallback<Integer, Error>() {
            @Override
            public void onCache(Integer result) {
                applySlideUnlock(result);
            }

            @Override
            public void onSuccess(Integer result) {
                applySlideUnlock(result);
            }

            @Override
            public void onFailure(Error error) {
                Logger.logError(logTag, "UsageActivity.getSlideUnlockSetting onFailure:" + error);
            }
        });
    }

    /**
     * Only the value 1 counts as enabled; 0, 2 or any other integer is shown as off. The
     * comparison unboxes the Integer, which is why the null check must come first.
     */
    private void applySlideUnlock(Integer result) {
        if (null != result) {
            slideUnlockEnabled = result == 1;
            slideUnlockItem.setValueText(getString(slideUnlockEnabled ? R.string.usage_on : R.string.usage_off));
        }
    }

    /**
     * Reads the do-not-disturb setting; the whole object is kept because onClick passes it to the
     * editor as is.
     */
    private void loadDoNotDisturb() {
        if (!isDeviceConnected()) {
            return;
        }
        getBleService().getDeviceSettingDoNotDisturb(new AsyncCallback<DoNotDisturbSetting, Error>() {
            @Override
            public void onCache(DoNotDisturbSetting result) {
                applyDoNotDisturb(result);
            }

            @Override
            public void onSuccess(DoNotDisturbSetting dnd) {
                Logger.logError(logTag, "UsageActivity.getNotDisturb onSuccess:" + GSON.toJson(dnd));
                applyDoNotDisturb(dnd);
            }

            @Override
            public void onFailure(Error error) {
                Logger.logError(logTag, "UsageActivity.getNotDisturb onFailure:" + error);
            }
        });
    }

    /**
     * Three modes have labels. A result in any other mode is still stored and passed to the
     * editor, but the row keeps its previous text.
     */
    private void applyDoNotDisturb(DoNotDisturbSetting result) {
        if (null != result) {
            this.doNotDisturbSetting = result;
            if (doNotDisturbSetting.getMode() == DoNotDisturbSetting.DndMode.SMART) {
                doNotDisturbItem.setValueText(getString(R.string.usage_dnd_smart));
            } else if (doNotDisturbSetting.getMode() == DoNotDisturbSetting.DndMode.TIMING) {
                doNotDisturbItem.setValueText(getString(R.string.usage_timing));
            } else if (doNotDisturbSetting.getMode() == DoNotDisturbSetting.DndMode.DISABLE) {
                doNotDisturbItem.setValueText(getString(R.string.usage_off));
            }
        }
    }

    /**
     * Reads the back-vibration setting as an integer; cache and success share applyBackShake.
     */
    private void loadBackShake() {
        if (!isDeviceConnected()) {
            return;
        }
        getBleService().getHomeVibrateSetting(new AsyncCallback<Integer, Error>() {
            @Override
            public void onCache(Integer result) {
                applyBackShake(result);
            }

            @Override
            public void onSuccess(Integer enable) {
                Logger.logError(logTag, "UsageActivity.getBackShake onSuccess:" + GSON.toJson(enable));
                applyBackShake(enable);
            }

            @Override
            public void onFailure(Error error) {
                Logger.logError(logTag, "UsageActivity.getBackShake onFailure:" + error);
            }
        });
    }

    /**
     * Same rule as slide unlock: 1 means enabled, every other non-null value means off.
     */
    private void applyBackShake(Integer result) {
        if (null != result) {
            backShakeEnabled = result == 1;
            backShakeItem.setValueText(getString(backShakeEnabled ? R.string.usage_on : R.string.usage_off));
        }
    }

    /**
     * Only onSuccess is overridden, and it updates state without touching any row text. The value
     * is used solely as the status bar editor's starting flag, together with
     * surfaceBatteryEnabled.
     */
    private void loadRedPoint() {
        if (!isDeviceConnected()) {
            return;
        }
        getBleService().getNotificationSettingMsgRedPoint(new AsyncCallback<Integer, Error>() {
            @Override
            public void onSuccess(Integer result) {
                Logger.logError(logTag, "UsageActivity.getRedPoint onSuccess:" + result);
                statusBarEnabled = result == 1;
            }

            @Override
            public void onFailure(Error error) {
                Logger.logError(logTag, "UsageActivity.getRedPoint onFailure:" + error);
            }
        });
    }

    /**
     * Like loadRedPoint, this only stores a flag; it is sent to the status bar editor and has no
     * row of its own.
     */
    private void loadSurfaceBattery() {
        if (!isDeviceConnected()) {
            return;
        }
        getBleService().getDeviceSettingSurfaceBattery(new AsyncCallback<Boolean, Error>() {
            @Override
            public void onSuccess(Boolean result) {
                Logger.logError(logTag, "UsageActivity.getSurfaceBattery onSuccess:" + result);
                surfaceBatteryEnabled = result;
            }

            @Override
            public void onFailure(Error error) {
                Logger.logError(logTag, "UsageActivity.getSurfaceBattery onFailure:" + error);
            }
        });
    }

    /**
     * The device answers with a list of switch settings, and only entries of the today-report push
     * type are applied. If the list holds several such entries, each is applied in order and the
     * last one wins; a null or empty list leaves the row unchanged.
     */
    private void loadTodayReport() {
        if (!isDeviceConnected()) {
            return;
        }
        getBleService().getTodayReport(new AsyncCallback<List<SwitchSetting>, Error>() {
            @Override
            public void onSuccess(List<SwitchSetting> result) {
                Logger.logError(logTag, "UsageActivity.getTodayReport onSuccess:" + result);
                if(null != result && !result.isEmpty()) {
                    for (int i = 0; i < result.size(); i++) {
                        if(result.get(i).getType() == SwitchSetting.Type.TODAY_REPORT_PUSH) {
                            applyTodayReport(result.get(i));
                        }
                    }
                }
            }

            @Override
            public void onFailure(Error error) {
                Logger.logError(logTag, "UsageActivity.getTodayReport onFailure:" + error);
            }
        });
    }

    /**
     * Reads the enable field directly and labels the row open or closed; this row uses the common
     * open and close strings rather than the on and off strings used elsewhere.
     */
    private void applyTodayReport(SwitchSetting todayReport) {
        if(null != todayReport) {
            todayReportEnabled = todayReport.enable;
            todayReportItem.setValueText(getString(todayReportEnabled ? R.string.common_open : R.string.common_close));
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled editors, or any result code other than RESULT_OK, leave every field and row as
        // they were. Each case below matches the request code sent for that row in onClick and
        // reads the edited value from the result_setting extra, except the today report, which
        // comes back under its own key.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 100:
                    if (null != data) {
                        // The field is overwritten before the null check, so a result without this
                        // extra leaves raiseBrightSetting null and the row text unchanged; the
                        // next tap then sends null to the editor.
                        raiseBrightSetting = data.getParcelableExtra("result_setting");
                        if (null == raiseBrightSetting) {
                            return;
                        }
                        if (raiseBrightSetting.isClose()) {
                            raiseBrightItem.setValueText(getString(R.string.common_close));
                        } else if (raiseBrightSetting.isAllDay()) {
                            raiseBrightItem.setValueText(getString(R.string.usage_all_day));
                        } else {
                            raiseBrightItem.setValueText(getString(R.string.usage_timing));
                        }
                    }
                    break;
                case 200:
                    if (null != data) {
                        slideUnlockEnabled = data.getBooleanExtra("result_setting", false);
                        slideUnlockItem.setValueText(getString(slideUnlockEnabled ? R.string.usage_on : R.string.usage_off));
                    }
                    break;
                case 300:
                    if (null != data) {
                        // A missing extra defaults to 1, so the row then shows the first wear type
                        // label.
                        wearType = data.getIntExtra("result_setting", 1);
                        if (wearType == 1) {
                            wearTypeItem.setValueText(getString(R.string.usage_wear_type_one));
                        } else if (wearType == 2) {
                            wearTypeItem.setValueText(getString(R.string.usage_wear_type_two));
                        }
                    }
                    break;
                case 400:
                    if (null != data) {
                        heartRateEnabled = data.getBooleanExtra("result_setting", false);
                        // The interval comes back under a different key from the one onClick sends
                        // it with; if it is missing, the interval becomes 600.
                        heartRateInterval = data.getIntExtra("rate_detection_interval_result", 600);
                        if (heartRateEnabled) {
                            heartRateItem.setValueText(getString(R.string.usage_all_day));
                        } else {
                            heartRateItem.setValueText(getString(R.string.usage_heart_rate_off));
                        }
                    }
                    break;
                case 500:
                    if (null != data) {
                        // As with raise to wake, the field is replaced before the null check, so a
                        // missing extra clears the stored setting while the row keeps its old
                        // label.
                        doNotDisturbSetting = data.getParcelableExtra("result_setting");
                        if (null == doNotDisturbSetting) {
                            return;
                        }
                        if (doNotDisturbSetting.getMode() == DoNotDisturbSetting.DndMode.SMART) {
                            doNotDisturbItem.setValueText(getString(R.string.usage_dnd_smart));
                        } else if (doNotDisturbSetting.getMode() == DoNotDisturbSetting.DndMode.TIMING) {
                            doNotDisturbItem.setValueText(getString(R.string.usage_timing));
                        } else if (doNotDisturbSetting.getMode() == DoNotDisturbSetting.DndMode.DISABLE) {
                            doNotDisturbItem.setValueText(getString(R.string.usage_off));
                        }
                    }
                    break;
                case 600:
                    if (null != data) {
                        backShakeEnabled = data.getBooleanExtra("result_setting", false);
                        backShakeItem.setValueText(getString(backShakeEnabled ? R.string.usage_on : R.string.usage_off));
                    }
                    break;
                case 700:
                    if (null != data) {
                        // Both status bar flags are updated here, but no row text is set because
                        // the status bar row shows no value.
                        statusBarEnabled = data.getBooleanExtra("result_setting", false);
                        surfaceBatteryEnabled = data.getBooleanExtra("surface_battery_enable", false);
                    }
                    break;
                case 800:
                    if(null != data) {
                        // The today report editor returns its flag under the same key it was sent
                        // with, not result_setting.
                        todayReportEnabled = data.getBooleanExtra("key_today_report_enable", false);
                        todayReportItem.setValueText(getString(todayReportEnabled ? R.string.common_open : R.string.common_close));
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Each row opens its editor with a distinct request code from 100 to 800 that onActivityResult
     * uses to route the answer back. Most editors receive their starting value under the
     * key_parcelable extra, whatever its type. The heart rate and status bar editors each get a
     * second extra, and the today report editor gets only its own key.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_back) {
            onBackPressed();
        } else if (v.getId() == R.id.item_raise_bright) {
            Intent intent = new Intent(context, UsageRaiseBrightActivity.class);
            // The cast picks the Parcelable overload of putExtra; raiseBrightSetting stays null
            // until a read or an edit sets it.
            intent.putExtra("key_parcelable", (Parcelable) raiseBrightSetting);
            startActivityForResult(intent, 100);
        } else if (v.getId() == R.id.item_slide_unlock) {
            Intent intent = new Intent(context, UsageSlideUnlockActivity.class);
            intent.putExtra("key_parcelable", slideUnlockEnabled);
            startActivityForResult(intent, 200);
        } else if (v.getId() == R.id.item_wear_type) {
            Intent intent = new Intent(context, UsageWearTypeActivity.class);
            intent.putExtra("key_parcelable", wearType);
            startActivityForResult(intent, 300);
        } else if (v.getId() == R.id.item_heart_rate) {
            Intent intent = new Intent(context, UsageRateDetectionActivity.class);
            intent.putExtra("key_parcelable", heartRateEnabled);
            intent.putExtra("heart_rate_detection_interval", heartRateInterval);
            startActivityForResult(intent, 400);
        } else if (v.getId() == R.id.item_do_not_disturb) {
            Intent intent = new Intent(context, UsageNotDisturbActivity.class);
            intent.putExtra("key_parcelable", doNotDisturbSetting);
            startActivityForResult(intent, 500);
        } else if (v.getId() == R.id.item_back_shake) {
            Intent intent = new Intent(context, UsageBackShakeActivity.class);
            intent.putExtra("key_parcelable", backShakeEnabled);
            startActivityForResult(intent, 600);
        } else if (v.getId() == R.id.item_status_bar) {
            Intent intent = new Intent(context, UsageStatusBarActivity.class);
            intent.putExtra("key_parcelable", statusBarEnabled);
            intent.putExtra("surface_battery_enable", surfaceBatteryEnabled);
            startActivityForResult(intent, 700);
        } else if (v.getId() == R.id.item_today_report) {
            Intent intent = new Intent(context, TodayReportActivity.class);
            intent.putExtra("key_today_report_enable", todayReportEnabled);
            startActivityForResult(intent, 800);
        }
    }
}
