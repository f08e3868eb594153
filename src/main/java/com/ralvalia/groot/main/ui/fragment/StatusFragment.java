/*
 * Shows a status panel with today's step count, distance and calories, the latest heart rate and
 * blood oxygen readings, a per-day step bar chart and today's sleep stages. The device figures
 * come from the shared AppRuntime.devicePropValue, which refreshUi reads after fetchDeviceProp
 * succeeds or a CMD_HEARTBEAT_DATA command arrives. Steps and sleep come from HealthApi into
 * healthStep and deviceHealthSleep, then drive updateStepChart and updateSleepChart. Lifecycle
 * callbacks, the delayed refreshAll, device state changes and a clock broadcast receiver all
 * re-run these fetches. initView must bind the views before initData writes placeholder text into
 * them.
 */
package com.ralvalia.groot.main.ui.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.lifecycle.Observer;

import com.github.mikephil.charting.data.BarEntry;
import com.ralvalia.groot.base.ui.dialog.UpdatePersonalPrivacyProtectionDialog;
import com.ralvalia.groot.base.ui.theme.ResourceLoader;
import com.ralvalia.groot.base.ui.utils.ViewUtils;
import com.ralvalia.groot.base.ui.widgets.RyConstaintLayout;
import com.ralvalia.groot.base.ui.widgets.RyTextView;
import com.ralvalia.groot.global.AppRuntime;
import com.ralvalia.groot.global.device.Device;
import com.ralvalia.groot.global.device.DeviceCmd;
import com.ralvalia.groot.global.device.listener.OnDeviceCommandListener;
import com.ralvalia.groot.global.model.GlobalSharedPrefs;
import com.ralvalia.groot.global.model.entity.DevicePropValue;
import com.ralvalia.groot.global.util.livedatabus.LiveEventBus;
import com.ralvalia.groot.lib.common.asynccallback.AsyncCallback;
import com.ralvalia.groot.lib.common.handler.GlobalHandler;
import com.ralvalia.groot.lib.common.util.DigitFormater;
import com.ralvalia.groot.lib.common.util.ExceptionUtils;
import com.ralvalia.groot.lib.common.util.LocaleUtil;
import com.ralvalia.groot.lib.common.util.TimeFormat;
import com.ralvalia.groot.lib.component.json.GSON;
import com.ralvalia.groot.lib.component.network.entity.RestResult;
import com.ralvalia.groot.lib.log.Logger;
import com.ralvalia.groot.main.base.BaseMainFragment;
import com.ralvalia.groot.main.model.api.DataUploadApi;
import com.ralvalia.groot.main.model.api.HealthApi;
import com.ralvalia.health.model.entity.AgreementVersionEntity;
import com.ralvalia.groot.main.model.entity.DeviceHealthSleep;
import com.ralvalia.groot.main.model.entity.HealthStep;
import com.ralvalia.groot.main.ui.BloodOxygenActivity;
import com.ralvalia.groot.main.ui.HealthHeartRateActivity;
import com.ralvalia.groot.main.ui.HealthSleepActivity;
import com.ralvalia.groot.main.ui.HealthStepActivity;
import com.ralvalia.groot.main.ui.R;
import com.ralvalia.groot.main.widgets.StageBar;
import com.ralvalia.groot.main.widgets.chart.StepBarChartWithoutAxis;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * A single click listener serves every card: initView registers this fragment on each card, and
 * onClick dispatches on the view id.
 */
public class StatusFragment extends BaseMainFragment implements View.OnClickListener {

    /**
     * Returns a fresh fragment with no arguments; all state is built later in initView and
     * initData.
     */
    public static BaseMainFragment newInstance() {
        return new StatusFragment();
    }

    /**
     * Set only by refreshUi to the same object as AppRuntime.devicePropValue, so it stays null
     * until refreshUi runs with a non-null global. onResume and onVisibilityChanged treat null as
     * "not fetched yet", and onClick passes it, possibly null, as the parcelable extra for the
     * heart rate and blood oxygen screens.
     */
    private DevicePropValue deviceProp;

    private View deviceEmptyView;
    private RyConstaintLayout stepRootLayout;
    private StepBarChartWithoutAxis stepChart;
    private RyConstaintLayout stepTextLayout, stepChartLayout;
    private RyTextView stepCountText, distanceText, caloriesText, heartRateText, sleepStartText, sleepEndText, sleepDurationText, sleepEmptyHint,
            stepTargetText, heartRateTimeText, bloodOxygenText, bloodOxygenTimeText;
    private RyConstaintLayout heartRateLayout, bloodOxygenLayout, sleepLayout;
    private View sleepEmptyView, maskView, heartRateEmptyView;
    /**
     * Holds the last value from the getHasLiveDevice observer and is false until the first
     * emission; onResume reuses it to recompute the mask.
     */
    private boolean liveDeviceConnected;

    private StageBar sleepStageBar;

    /**
     * Created empty in initData, then replaced by each successful fetchTodaySleep with the server
     * result, which can be null; every reader checks for null first.
     */
    private DeviceHealthSleep deviceHealthSleep;
    /**
     * Created in initData and never replaced; fetchTodayStep only swaps its day list, so an empty
     * list means today's steps are still missing.
     */
    private HealthStep healthStep;

    /**
     * Registered in initView and unregistered in onDestroyView, so it only lives while the view
     * exists. All three actions lead to the same refetch and redraw.
     */
    private BroadcastReceiver timeChangeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The date key in fetchTodayStep and fetchTodaySleep and the time text in refreshUi all
            // depend on the local clock and zone, so all are redone here.
            if (Intent.ACTION_TIME_CHANGED.equals(intent.getAction())) {
                fetchTodayStep();
                fetchTodaySleep();
                refreshUi();
            }

            // A zone change shifts the local date and the formatted reading times the same way a
            // clock change does.
            if (Intent.ACTION_TIMEZONE_CHANGED.equals(intent.getAction())) {
                fetchTodayStep();
                fetchTodaySleep();
                refreshUi();
            }

            // A date change refetches the new day's step and sleep data.
            if (Intent.ACTION_DATE_CHANGED.equals(intent.getAction())) {
                fetchTodayStep();
                fetchTodaySleep();
                refreshUi();
            }
        }
    };

    /**
     * Sets placeholder texts, hooks the device command listener and the live-device observer, then
     * draws once from whatever snapshot AppRuntime already holds.
     */
    @Override
    public void initData() {
        healthStep = new HealthStep();
        deviceHealthSleep = new DeviceHealthSleep();
        // The placeholder goes through the same format resource that refreshUi uses, so the layout
        // looks the same before and after data arrives.
        heartRateText.setText(String.format(LocaleUtil.getDefault(), getString(R.string.k), "--"));
        stepTargetText.setText(String.format(LocaleUtil.getDefault(), getString(R.string.m), "--"));
        heartRateTimeText.setText(String.format(LocaleUtil.getDefault(), "%s", ""));

        // Without a device service, no listener or observer is attached, so liveDeviceConnected
        // stays false and the mask is only changed by onResume and onDeviceStateChanged.
        if (deviceService != null) {
            deviceService.addOnDeviceCommandListener(deviceCommandListener);
            // The fragment is the lifecycle owner, so the observer is detached on destroy and no
            // removal call is needed.
            deviceService.getHasLiveDevice().observe(this, new Observer<Boolean>() {
                @Override
                public void onChanged(Boolean aBoolean) {
                    Logger.logInfo(logTag, "hasLiveDevice onChanged:" + aBoolean);
                    liveDeviceConnected = aBoolean;
                    // No live device shows the empty view; a connected one requests the mask,
                    // which updateMaskVisibility still hides once the background setting was
                    // shown.
                    ViewUtils.setVisible(!liveDeviceConnected, deviceEmptyView);
                    updateMaskVisibility(liveDeviceConnected);
                    if (liveDeviceConnected) {
                        refreshUi();
                    }
                }
            });
        }

        refreshUi();
    }

    /**
     * Binds every view, routes all card clicks to this fragment, and registers the time receiver
     * that onDestroyView releases.
     */
    @Override
    public void initView(View view, @Nullable Bundle savedInstanceState) {
        deviceEmptyView = view.findViewById(R.id.L);
        stepRootLayout = view.findViewById(R.id.l);
        stepChart = view.findViewById(R.id.Q);
        stepTextLayout = view.findViewById(R.id.g);
        stepChartLayout = view.findViewById(R.id.e);
        stepCountText = view.findViewById(R.id.M0);
        distanceText = view.findViewById(R.id.r0);
        caloriesText = view.findViewById(R.id.b0);
        heartRateText = view.findViewById(R.id.k0);
        heartRateLayout = view.findViewById(R.id.f);
        bloodOxygenLayout = view.findViewById(R.id.d);
        sleepLayout = view.findViewById(R.id.j);
        sleepStageBar = view.findViewById(R.id.K);
        sleepStartText = view.findViewById(R.id.J0);
        sleepEndText = view.findViewById(R.id.F0);
        sleepDurationText = view.findViewById(R.id.x0);
        sleepEmptyHint = view.findViewById(R.id.E0);
        stepTargetText = view.findViewById(R.id.w0);
        heartRateTimeText = view.findViewById(R.id.m0);
        maskView = view.findViewById(R.id.b);
        heartRateEmptyView = view.findViewById(R.id.F);
        bloodOxygenText = view.findViewById(R.id.Z);
        bloodOxygenTimeText = view.findViewById(R.id.a0);
        deviceEmptyView.setOnClickListener(this);
        stepRootLayout.setOnClickListener(this);
        stepTextLayout.setOnClickListener(this);
        stepChartLayout.setOnClickListener(this);
        heartRateLayout.setOnClickListener(this);
        bloodOxygenLayout.setOnClickListener(this);
        sleepLayout.setOnClickListener(this);
        maskView.setOnClickListener(this);

        sleepEmptyView = view.findViewById(R.id.M);
        sleepLayout.setInterceptTouch(true);

        // Paired with the unregister in onDestroyView, so each created view registers exactly
        // once.
        registerTimeReceiver();
    }

    @Override
    public void delayRefreshIfEmpty(boolean force) {
        if (force) {
            GlobalHandler.getGlobalUiHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (healthStep != null && healthStep.getDay().isEmpty()) {
                        fetchTodayStep();
                    }

                    if (deviceHealthSleep != null && deviceHealthSleep.getSleeps().isEmpty()) {
                        fetchTodaySleep();
                    }
                }
            }, 2000);
        }
    }

    /**
     * Uses the same guards as onResume, but leaves the mask alone: it refetches the empty step and
     * sleep data, and fetches device properties only when connected and no snapshot has been seen
     * yet.
     */
    @Override
    public void onVisibilityChanged(boolean visible) {
        super.onVisibilityChanged(visible);
        if (visible) {
            if (healthStep != null && healthStep.getDay().isEmpty()) {
                fetchTodayStep();
            }
            if (deviceHealthSleep != null && deviceHealthSleep.getSleeps().isEmpty()) {
                fetchTodaySleep();
            }
            if (isConnected() && deviceProp == null) {
                fetchDeviceProp(null);
            }
        }
    }

    @Override
    public void onClick(View v) {
        // Opens the shell route with key_fragment 2 in the bundle; the target reads that value.
        if (v.getId() == R.id.L) { //jump to device
            Bundle bundle = new Bundle();
            bundle.putInt("key_fragment", 2);
            navigate("/app/shell", bundle, null);
        } else if (v.getId() == R.id.l || v.getId() == R.id.g || v.getId() == R.id.e) { //jump to steps
            startActivity(new Intent(context, HealthStepActivity.class));
        } else if (v.getId() == R.id.f) { //jump to heartrate
            Intent intent = new Intent(context, HealthHeartRateActivity.class);
            // deviceProp is whatever refreshUi last stored, so the extra is null if no snapshot
            // was ever shown.
            intent.putExtra("key_parcelable", deviceProp);
            startActivity(intent);
        } else if (v.getId() == R.id.d) { //jump to blood
            Intent intent = new Intent(context, BloodOxygenActivity.class);
            intent.putExtra("key_parcelable", deviceProp);
            startActivity(intent);
        } else if (v.getId() == R.id.j) { //jump to sleep
            startActivity(new Intent(context, HealthSleepActivity.class));
        } else if (v.getId() == R.id.b) { //jump to background settings
            navigate("/user/background", null, null);
            // Setting the flag after navigating makes the next updateMaskVisibility call, such as
            // the one in onResume on return, hide the mask for good.
            GlobalSharedPrefs.setBackgroundSettingShown(true);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.m, null);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Undoes the registration from initView; getContext() must still be non-null here.
        getContext().unregisterReceiver(timeChangeReceiver);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes the listener added in initData; removal waits for onDestroy, so the listener
        // outlives a destroyed view.
        if (deviceService != null) {
            deviceService.removeOnDeviceCommandListener(deviceCommandListener);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        //当前页
        if (isAdded()) {
            // Refetches only empty data, as onVisibilityChanged does, and then recomputes the mask
            // from the cached liveDeviceConnected. This hides it if the background settings flag
            // was set while the user was away.
            if (healthStep != null && healthStep.getDay().isEmpty()) {
                fetchTodayStep();
            }
            if (deviceHealthSleep != null && deviceHealthSleep.getSleeps().isEmpty()) {
                fetchTodaySleep();
            }
            if (isConnected() && deviceProp == null) {
                fetchDeviceProp(null);
            }
            updateMaskVisibility(liveDeviceConnected);
        }
    }

    @Override
    public void refreshAll(boolean tipsVisibility, AsyncCallback<Void, com.ralvalia.groot.lib.common.error.Error> callback) {
        // All work runs 3000 ms later on the UI handler. The caller's callback is answered through
        // fetchDeviceProp when connected, and fails at once when not connected at that moment.
        GlobalHandler.getGlobalUiHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isConnected()) {
                    // fetchDeviceProp answers the caller's callback. Device data sync starts only
                    // after the properties load, and after the caller has been told of success.
                    fetchDeviceProp(new AsyncCallback<Void, com.ralvalia.groot.lib.common.error.Error>() {
                        @Override
                        public void onSuccess(Void entity) {
                            if (callback != null) {
                                callback.sendSuccessMessage(entity);
                            }

                            if (deviceService != null) {
                                deviceService.syncDeviceData();
                            }
                        }

                        @Override
                        public void onFailure(com.ralvalia.groot.lib.common.error.Error error) {
                            if (callback != null) {
                                callback.sendFailureMessage(error);
                            }
                        }
                    });

                    // Privacy agreement check: with no stored version, the server version is saved
                    // silently. A different stored version shows the update dialog, but only while
                    // the fragment is attached. An equal version does nothing.
                    DataUploadApi.getPrivacyAgreementVersion(new AsyncCallback<RestResult<AgreementVersionEntity>, com.ralvalia.groot.lib.common.error.Error>() {
                        @Override
                        public void onSuccess(RestResult<AgreementVersionEntity> versionEntityRestResult) {
                            Logger.logInfo(logTag, "UpdateTheAgreement onSuccess:" + GSON.toJson(versionEntityRestResult.getResult()));
                            String version = GlobalSharedPrefs.getAgreementVersion();
                            if (TextUtils.isEmpty(version)) {
                                GlobalSharedPrefs.setAgreementVersion(versionEntityRestResult.getResult().getVersion());
                            } else {
                                if (!version.equals(versionEntityRestResult.getResult().getVersion()) && isAdded()) {
                                    UpdatePersonalPrivacyProtectionDialog dialog = new UpdatePersonalPrivacyProtectionDialog();
                                    dialog.setOnConfirmListener(new UpdatePersonalPrivacyProtectionDialog.OnConfirmListener() {
                                        @Override
                                        public void onConfirm() {
                                            // Storing the confirmed version makes later checks
                                            // compare equal, so the dialog is not shown again for
                                            // that version.
                                            GlobalSharedPrefs.setAgreementVersion(versionEntityRestResult.getResult().getVersion());
                                        }

                                        @Override
                                        public void onCancel() {
                                            // Declining the updated agreement closes the host
                                            // activity.
                                            if (getActivity() != null) {
                                                getActivity().finish();
                                            }
                                        }
                                    });
                                    dialog.show(requireActivity().getSupportFragmentManager(), null);
                                }
                            }
                        }

                        @Override
                        public void onFailure(com.ralvalia.groot.lib.common.error.Error error) {
                            Logger.logError(logTag, "error: " + error.toString());
                        }
                    });

                    // The sport refresh event goes out only in the connected branch.
                    LiveEventBus.get().with("sport_ui_refresh", Boolean.class).post(true);
                } else if (callback != null) {
                    callback.sendFailureMessage(new com.ralvalia.groot.lib.common.error.Error("device is not connect"));
                }

                // Unlike the lifecycle methods, these fetches and mainService.refreshData run
                // whether or not the device is connected and whether or not data is already
                // present.
                fetchTodayStep();
                fetchTodaySleep();
                mainService.refreshData();

            }
        }, 3000);
    }

    @Override
    public void loadData(AsyncCallback<Void, com.ralvalia.groot.lib.common.error.Error> callback) {
        super.loadData(callback);

    }

    @Override
    public void onDeviceStateChanged(Device.State state) {
        // EMPTY and UNBIND both count as no device: the empty view is shown and the mask is not
        // requested. Every other state hides the empty view and requests the mask.
        boolean isEmpty = state == Device.State.EMPTY || state == Device.State.UNBIND;
        ViewUtils.setVisible(isEmpty, deviceEmptyView);
        updateMaskVisibility(!isEmpty);

        switch (state) {
            case UNBIND:
                // Zeroes the fields in place on the shared global object, so every reader of
                // AppRuntime.devicePropValue sees zeros. refreshUi then shows distance, calories,
                // heart rate and oxygen as "--", because each needs a value above 0. The step text
                // shows "0", because it is formatted directly.
                DevicePropValue clear = AppRuntime.devicePropValue;
                if (clear != null) {
                    clear.setCalories(0);
                    clear.setDistance(0);
                    clear.setStep(0);
                    clear.setUpdateTime(0);
                    DevicePropValue.HealthHeartRate healthHeartRate = clear.getLastHeartRate();
                    if (healthHeartRate != null) {
                        healthHeartRate.setTime(0l);
                        healthHeartRate.setLastHeartRate(0);
                    }
                    DevicePropValue.HealthBloodOxygen healthBloodOxygen = clear.getLastBloodOxygen();
                    if (healthBloodOxygen != null) {
                        healthBloodOxygen.setTime(0l);
                        healthBloodOxygen.setValue(0);
                    }
                }
                refreshUi();
                break;
            // CONNECTED is only logged; other states get no extra handling beyond the visibility
            // changes above.
            case CONNECTED:
                Logger.logInfo(logTag, "StatusFragment onConnected");
                break;
        }
    }

    /**
     * When connected, asks the device service to load properties. Success carries no data, so
     * refreshUi reads the values from AppRuntime.devicePropValue. If the fragment is detached when
     * success arrives, it returns early and the caller's callback gets no answer. When not
     * connected, the callback fails at once with a fixed message.
     */
    private void fetchDeviceProp(AsyncCallback<Void, com.ralvalia.groot.lib.common.error.Error> callback) {
        Logger.logInfo(logTag, "StatusFragment getDeviceActivity");
        if (isConnected()) {
            deviceService.getDevicePropValue(new AsyncCallback<Void, com.ralvalia.groot.lib.common.error.Error>() {
                @Override
                public void onSuccess(Void entity) {
                    if (!isAdded()) {
                        return;
                    }
                    refreshUi();
                    if (callback != null) {
                        callback.sendSuccessMessage(null);
                    }
                }

                @Override
                public void onFailure(com.ralvalia.groot.lib.common.error.Error error) {
                    Logger.logError(logTag, "StatusFragment.getDevicePropValue onFailure:" + error);
                    if (callback != null) {
                        callback.sendFailureMessage(error);
                    }
                }
            });
        } else {
            if (callback != null) {
                callback.sendFailureMessage(new com.ralvalia.groot.lib.common.error.Error("device is not connect"));
            }
        }
    }

    /**
     * Reacts only to CMD_HEARTBEAT_DATA by posting refreshUi to the UI handler. It never answers
     * the command's callback, and other commands are ignored.
     */
    private final OnDeviceCommandListener deviceCommandListener = new OnDeviceCommandListener() {
        @Override
        public void onDeviceCommand(DeviceCmd cmd, Object arg, final AsyncCallback<?, com.ralvalia.groot.lib.common.error.Error> callback) {
            switch (cmd) {
                case CMD_HEARTBEAT_DATA:
                    GlobalHandler.getGlobalUiHandler().post(new Runnable() {
                        @Override
                        public void run() {
                            refreshUi();
                        }
                    });
                    break;
                default:
                    break;
            }
        }
    };

    private void fetchTodaySleep() {
        String dateFormat = "yyyy-MM-dd";
        // Current epoch milliseconds are divided by 1000 into seconds before formatting; the same
        // day string is passed as both start and end, so the request covers only today.
        String date = TimeFormat.formatTime(new Date().getTime() / 1000, dateFormat);
        HealthApi.getSleepResult(date, date, new AsyncCallback<RestResult<DeviceHealthSleep>, com.ralvalia.groot.lib.common.error.Error>() {
            @Override
            public void onSuccess(RestResult<DeviceHealthSleep> sleepRestResult) {
                // The whole object is replaced, so a null result leaves deviceHealthSleep null.
                // updateSleepChart then shows the empty state, and the lifecycle refetch checks
                // skip it.
                deviceHealthSleep = sleepRestResult.getResult();
                Logger.logInfo(logTag, "StatusFragment.getTodaySleep onSuccess："+ GSON.toJson(sleepRestResult.getResult()));
                updateSleepChart();
            }

            @Override
            public void onFailure(com.ralvalia.groot.lib.common.error.Error error) {
                Logger.logError(logTag, "StatusFragment.getTodaySleep onFailure:" + error);
            }
        });
    }

    private void fetchTodayStep() {
        // Keys the request by today's local date, formatted as in fetchTodaySleep.
        HealthApi.getDaySteps(TimeFormat.formatTime(new Date().getTime() / 1000, "yyyy-MM-dd"), new AsyncCallback<RestResult<HealthStep>, com.ralvalia.groot.lib.common.error.Error>() {
            @Override
            public void onSuccess(RestResult<HealthStep> stepRestResult) {
                // Writes into the healthStep made in initData, so a result arriving before
                // initData runs would hit a null field. A failure leaves the previous day list in
                // place.
                healthStep.setDay(stepRestResult.getResult().getDay());
                Logger.logInfo(logTag, "StatusFragment.getTodayStep onSuccess:" + GSON.toJson(stepRestResult.getResult()));
                updateStepChart();
            }

            @Override
            public void onFailure(com.ralvalia.groot.lib.common.error.Error error) {
                Logger.logError(logTag, "StatusFragment.getTodayStep onFailure:" + error);
            }
        });
    }

    private void registerTimeReceiver() {
        // Listens for manual clock changes, date rollover and time zone changes, all handled alike
        // by timeChangeReceiver.
        IntentFilter intentFilter = new IntentFilter();
        // DATE_CHANGED is registered so a new day refetches today's data.
        intentFilter.addAction(Intent.ACTION_TIME_CHANGED);
        intentFilter.addAction(Intent.ACTION_DATE_CHANGED);
        intentFilter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
        getContext().registerReceiver(timeChangeReceiver, intentFilter);
    }

    private boolean is12HourFormat() {
        // Only the exact setting value "12" selects 12-hour mode; "24" or an unset (null) value
        // counts as 24-hour.
        return "12".equals(Settings.System.getString(getContext().getContentResolver(), Settings.System.TIME_12_24));
    }

    private void refreshUi() {
        // Returns without drawing until the fragment is attached and a device snapshot exists, so
        // the placeholders from initData stay visible.
        if (!isAdded() || AppRuntime.devicePropValue == null) {
            return;
        }

        // Collects the shown values into one log line, written at the end.
        StringBuilder log = new StringBuilder();
        log.append("step:").append(AppRuntime.devicePropValue.getStep()).append(" cal:").append(AppRuntime.devicePropValue.getCalories());

        String defaultText = "--";
        this.deviceProp = AppRuntime.devicePropValue;

        //step
        stepCountText.setText(String.format(LocaleUtil.getDefault(), "%d " + getString(R.string.X), deviceProp.getStep()));

        //distance
        float formattedDistance = DigitFormater.formatDigit(deviceProp.getDistance() / 1000f, 2);
        if (formattedDistance > 0) {
            distanceText.setText(String.format(LocaleUtil.getDefault(), "%skm", formattedDistance));
        } else {
            distanceText.setText(String.format(LocaleUtil.getDefault(), "%skm", defaultText));
        }

        //calories
        int formattedCalories = deviceProp.getCalories() / 1000;
        if (formattedCalories > 0) {
            caloriesText.setText(String.format(LocaleUtil.getDefault(), "%dkcal", formattedCalories));
        } else {
            caloriesText.setText(String.format(LocaleUtil.getDefault(), "%skcal", defaultText));
        }

        DevicePropValue.HealthHeartRate healthHeartRate = deviceProp.getLastHeartRate();

        String timeString = "";
        if (healthHeartRate != null) {
            log.append(" rate:").append(healthHeartRate.getLastHeartRate()).append(",").append(healthHeartRate.getTime());
            // A reading of 0 or less shows "--" in the same format resource.
            heartRateText.setText(String.format(LocaleUtil.getDefault(), getString(R.string.k), healthHeartRate.getLastHeartRate() > 0 ? Integer.toString(healthHeartRate.getLastHeartRate()) : defaultText));
            String heartRateTimeString = "";
            try {
                // The time text is filled only when both the rate and its time are positive;
                // otherwise it is set to an empty string.
                if (healthHeartRate.getLastHeartRate() > 0 && healthHeartRate.getTime() > 0) {
                    //prefix for the half of the day, chosen from the hour
                    String amOrPm = TimeFormat.formatScope(Integer.parseInt(TimeFormat.formatTime(healthHeartRate.getTime(), "HH")),
                            getString(R.string.x0), getString(R.string.A0));

                    // In 12-hour mode the half-of-day prefix is prepended to "hh:mm"; in 24-hour
                    // mode only "HH:mm" is shown and the prefix goes unused.
                    if (is12HourFormat()) {
                        heartRateTimeString = amOrPm + TimeFormat.formatTime(healthHeartRate.getTime(), is12HourFormat() ? "hh:mm" : "HH:mm");
                    } else {
                        heartRateTimeString = TimeFormat.formatTime(healthHeartRate.getTime(), is12HourFormat() ? "hh:mm" : "HH:mm");
                    }
                }
            } catch (Exception e) {
                // Any failure while formatting, such as the hour not parsing, is only logged, so
                // the time text is set empty.
                Logger.logError(logTag, "healthHeartRate Exception:" + ExceptionUtils.getStackMessage(e));
            }

            heartRateTimeText.setText(heartRateTimeString);
        }

        // The heart rate empty view is hidden in one case only: no live device is connected and
        // getLiveDeviceTagOrNull returns a tag. In every other case it is shown.
        if (isLiveDeviceConnected()) {
            ViewUtils.show(heartRateEmptyView);
        } else {
            if (getLiveDeviceTagOrNull() == null) {
                ViewUtils.show(heartRateEmptyView);
            } else {
                ViewUtils.hide(heartRateEmptyView);
            }
        }

        DevicePropValue.HealthBloodOxygen healthBloodOxygen = this.deviceProp.getLastBloodOxygen();
        if (healthBloodOxygen != null) {
            log.append(" bloodOxygen:").append(healthBloodOxygen.getValue()).append(",").append(healthBloodOxygen.getTime());
            // Shows the value with a percent sign, e.g. 97 gives "97%"; 0 or less gives "--%".
            bloodOxygenText.setText(String.format(LocaleUtil.getDefault(), "%s%%", healthBloodOxygen.getValue() > 0 ? Integer.toString(healthBloodOxygen.getValue()) : defaultText));
            try {
                // Uses the same rules as the heart rate time: both value and time must be
                // positive, and the prefix is added only in 12-hour mode.
                if (healthBloodOxygen.getValue() > 0 && healthBloodOxygen.getTime() > 0) {
                    //prefix for the half of the day, chosen from the hour
                    String amOrPm = TimeFormat.formatScope(Integer.parseInt(TimeFormat.formatTime(healthBloodOxygen.getTime(), "HH")),
                            getString(R.string.x0), getString(R.string.A0));

                    if (is12HourFormat()) {
                        timeString = amOrPm + TimeFormat.formatTime(healthBloodOxygen.getTime(), is12HourFormat() ? "hh:mm" : "HH:mm");
                    } else {
                        timeString = TimeFormat.formatTime(healthBloodOxygen.getTime(), is12HourFormat() ? "hh:mm" : "HH:mm");
                    }
                }
            } catch (Exception e) {
                Logger.logError(logTag, "HealthBloodOxygen Exception:" + ExceptionUtils.getStackMessage(e));
            }

            bloodOxygenTimeText.setText(timeString);
        } else {
            // With no oxygen reading, bloodOxygenTimeText is left with its previous text.
            bloodOxygenText.setText("--%");
        }
        Logger.logInfo(logTag, "StatusFragment.refreshUi:" + log.toString());
    }

    /**
     * The mask shows only when authorization is requested and the background settings page has not
     * been shown yet. Passing false, or having the flag set, always hides it. Detached fragments
     * are skipped.
     */
    private void updateMaskVisibility(boolean requestAuthorization) {
        if (!isAdded()) {
            return;
        }
        if (!requestAuthorization || GlobalSharedPrefs.isBackgroundSettingShown()) {
            ViewUtils.hide(maskView);
        } else {
            ViewUtils.show(maskView);
        }
    }

    private void updateSleepChart() {
        if (!isAdded()) {
            return;
        }
        // A null result or an empty sleep list shows the empty view and hint and hides the bar and
        // all three time texts.
        if (deviceHealthSleep == null || deviceHealthSleep.getSleeps().isEmpty()) {
            ViewUtils.show(sleepEmptyView, sleepEmptyHint);
            ViewUtils.hide(sleepStageBar, sleepDurationText, sleepStartText, sleepEndText);
            return;
        }

        if (deviceHealthSleep == null) {
            return;
        }
        List<DeviceHealthSleep.SleepsBean> sleeps = deviceHealthSleep.getSleeps();
        if (sleeps.isEmpty()) {
            return;
        }

        // Only the first sleep record is drawn.
        DeviceHealthSleep.SleepsBean sleepsBean = sleeps.get(0);
        ViewUtils.show(sleepEmptyView);
        // A record with zero or negative total duration keeps the empty view but shows the hint
        // instead of the bar and texts.
        ViewUtils.setVisible(sleepsBean.getTotalDuration() <= 0, sleepEmptyHint);
        ViewUtils.setVisible(sleepsBean.getTotalDuration() > 0, sleepStageBar, sleepDurationText, sleepStartText, sleepEndText);
        ViewUtils.setInvisible(sleepStageBar, sleepsBean.getTotalDuration() <= 0);

        if (sleepsBean.getTotalDuration() > 0) {
            StageBar.StageData stageData = new StageBar.StageData();
            List<StageBar.Range> ranges = new ArrayList<>();
            List<DeviceHealthSleep.SleepsBean.SleepItemsBean> sleepItemsBeans = sleepsBean.getSleepItems();
            if (sleepItemsBeans != null) {
                // Each range is shifted by the first item's start, so the bar begins at 0 and its
                // total is the last end minus the first start. For items 100–400 and 400–700,
                // minOff is 100, the ranges are 0–300 and 300–600, and the total is 600.
                int minOff = 0;
                for (int i = 0; i < sleepItemsBeans.size(); i++) {
                    if (i == 0) {
                        minOff = sleepItemsBeans.get(i).getStart();
                        // The start and end labels format the raw item values, not the shifted
                        // ones.
                        sleepStartText.setText(TimeFormat.formatTime(minOff, "HH:mm"));
                    }
                    if (i == sleepItemsBeans.size() - 1) {
                        stageData.setTotal(sleepItemsBeans.get(i).getEnd() - minOff);
                        sleepEndText.setText(TimeFormat.formatTime(sleepItemsBeans.get(i).getEnd(), "HH:mm"));
                    }

                    StageBar.Range range = new StageBar.Range();
                    range.setStart(sleepItemsBeans.get(i).getStart() - minOff);
                    range.setEnd(sleepItemsBeans.get(i).getEnd() - minOff);
                    // Statuses 0 and 2 share one gradient and 1 has its own; 3, 4 and any other
                    // value share a third.
                    switch (sleepItemsBeans.get(i).getStatus()) {
                        case 0:
                        case 2:
                            range.setColors(new int[]{Color.parseColor("#8A5CFF"), Color.parseColor("#6726FF")});
                            break;
                        case 1:
                            range.setColors(new int[]{Color.parseColor("#00B5FF"), Color.parseColor("#0072EF")});
                            break;
                        case 3:
                            range.setColors(new int[]{Color.parseColor("#FFDE50"), Color.parseColor("#FFC220")});
                            break;
                        case 4:
                            range.setColors(new int[]{Color.parseColor("#FFDE50"), Color.parseColor("#FFC220")});
                            break;
                        default:
                            range.setColors(new int[]{Color.parseColor("#FFDE50"), Color.parseColor("#FFC220")});
                            break;
                    }
                    ranges.add(range);
                }
            }

            stageData.setRanges(ranges);

            sleepStageBar.setData(stageData);
            // Adding 30 before the integer division rounds seconds to the nearest minute, e.g. 89
            // gives 1 and 90 gives 2.
            long totalMinutes = (sleepsBean.getTotalDuration() + 30) / 60;
            long deep = (sleepsBean.getDeepDuration() + 30) / 60;
            long wake = (sleepsBean.getWakeDuration() + 30) / 60;
            // The deep term cancels, so sleepMinutes is always totalMinutes - wake, the total minus
            // wake time. For example, total 28830 gives totalMinutes 481, wake 1800 gives 30, and
            // the result is 451.
            long sleepMinutes = deep + (totalMinutes - deep - wake);

            // The result is split into sleepMinutes / 60 and a zero-padded sleepMinutes % 60. With
            // 451 that gives 7 and "31", each followed by its unit string.
            sleepDurationText.setText(String.format(LocaleUtil.getDefault(), "%d" + getString(R.string.D0) + "%02d" + getString(R.string.F0), sleepMinutes / 60, sleepMinutes % 60));
        }
    }

    /**
     * Builds one stacked bar per day: the day's steps plus the rest up to the highest day. This
     * makes every bar the same height, with the filled part showing each day against the best one.
     */
    private void updateStepChart() {
        if (!isAdded()) {
            return;
        }
        ArrayList<BarEntry> entries = new ArrayList<>();

        int maxStep = 0;

        for (int i = 0; i < healthStep.getDay().size(); i++) {
            if (healthStep.getDay().get(i).getStep() > maxStep) {
                maxStep = healthStep.getDay().get(i).getStep();
            }
        }

        // With all days at zero, or no days at all, 100 is used so the remainder part is not
        // zero-sized.
        if (maxStep == 0) {
            maxStep = 100;
        }

        // Bars are indexed by list position. For steps 300, 1200 and 0, max is 1200, giving stacks
        // [300, 900], [1200, 0] and [0, 1200]. An empty list still shows the chart, with no bars.
        for (int i = 0; i < healthStep.getDay().size(); i++) {
            entries.add(new BarEntry(i, new float[]{healthStep.getDay().get(i).getStep(), maxStep - healthStep.getDay().get(i).getStep()}));
        }

        stepChart.setEntries(entries, ResourceLoader.getColor(context, R.color.h));
        ViewUtils.show(stepChart);
    }
}
