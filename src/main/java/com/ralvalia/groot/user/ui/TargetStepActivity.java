/*
 * Lets the user view and change goals stored through DeviceService: a daily step target, and on
 * watches a sport duration and calorie target. Each goal follows one loop: a refresh method reads
 * it into a field and its row, showing a cached value first and then the fresh one; a dialog
 * offers fixed options preselected from that field; the picked value is sent to the device. Steps
 * are written to the field directly on success, while duration and calories are re-read from the
 * device on success and have their row text restored on failure. All device calls are skipped
 * while deviceService is null.
 */
package com.ralvalia.groot.user.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.ralvalia.groot.base.ui.dialog.DigitPickerDialog;
import com.ralvalia.groot.base.ui.dialog.FixHeightSingleSelectItemDialog;
import com.ralvalia.groot.base.ui.dialog.ToastDialog;
import com.ralvalia.groot.base.ui.theme.ResourceLoader;
import com.ralvalia.groot.base.ui.utils.ViewUtils;
import com.ralvalia.groot.base.ui.widgets.FeatureItemView;
import com.ralvalia.groot.base.ui.widgets.RyImageView;
import com.ralvalia.groot.base.ui.widgets.RyTextView;
import com.ralvalia.groot.global.device.Device;
import com.ralvalia.groot.global.device.model.DeviceCapacity;
import com.ralvalia.groot.global.service.ModuleManager;
import com.ralvalia.groot.global.service.module.DeviceService;
import com.ralvalia.groot.global.util.livedatabus.LiveEventBus;
import com.ralvalia.groot.lib.common.asynccallback.AsyncCallback;
import com.ralvalia.groot.lib.common.error.Error;
import com.ralvalia.groot.lib.log.Logger;
import com.ralvalia.groot.user.base.BaseUserActivity;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class TargetStepActivity extends BaseUserActivity  implements View.OnClickListener{

    /**
     * Defaults shown until the first device read returns: 10000 steps, 30 minutes and 200
     * calories.
     */
    public int targetStep = 10000;
    public int sportTime = 30;
    public int targetCalories = 200;

    public String timeFormat;

    /**
     * Fetched once at construction; if it is null, every read and write in this class returns
     * without doing anything.
     */
    public final DeviceService deviceService = ModuleManager.getInstance().getDeviceService();

    public ArrayList<Integer> stepOptions = new ArrayList<>();
    public List<String> sportTimeOptions;
    public List<String> calorieOptions;

    public FeatureItemView targetStepItem;
    public FeatureItemView sportTimeItem;
    public FeatureItemView caloriesItem;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Read before super.onCreate so the format is already set if the base onCreate runs code
        // that formats sport times.
        timeFormat = getString(R.string.u);
        super.onCreate(savedInstanceState);
        setLayoutWithStatusBar(R.layout.n0, false, true);

        // Built in an instance initializer of an anonymous LinkedList: 10 to 120 in steps of 5,
        // which is 23 entries, so index i maps to 10 + 5 * i minutes; for example, index 4 is 30.
        sportTimeOptions = new LinkedList<String>() {
            {
                for(int i = 10; i < 121; i = i + 5){
                    add(String.format(timeFormat, i));
                }
            }
        };

        // 200 to 3000 in steps of 100, which is 29 entries, each suffixed with R.string.J; index i
        // maps to 200 + 100 * i, so index 3 is 500.
        calorieOptions  = new LinkedList<String>() {
            {
                for(int i = 200; i < 3001; i = i + 100){
                    add(i + getString(R.string.J));
                }
            }
        };

    }

    @Override
    public void initData() {

        refreshTargetStep();
        // Duration and calorie goals are read only for watches; otherwise those fields keep their
        // defaults.
        if(isWatch()) {
            refreshSportTime();
            refreshCalories();
        }
        // Step choices run from 1000 to 20000 in thousands, 20 entries, and are fed to the picker
        // in pickTargetStep.
        for (int i = 1; i <= 20; i++) {
            stepOptions.add(i * 1000);
        }
    }
    private void setSportTimeText(String text){
        sportTimeItem.setItemValue(text);
    }
    private void onSportTimePicked(int index){
        // The row's current text is captured before the write so that a failed push can put it
        // back.
        String rollback = sportTimeItem.getItemValue();
        pushSportTime(10 + index * 5, () -> setSportTimeText(rollback));
    }
    private void setCaloriesText(String text){
        caloriesItem.setItemValue(text);
    }
    private void onCaloriesPicked(int index){
        String rollback = caloriesItem.getItemValue();
        pushTargetCalories(200 + index * 100, () -> setCaloriesText(rollback));
    }

    @Override
    public void initView() {
        RyImageView backImage = findViewById(R.id.j1);
        TextView titleTv = (RyTextView) findViewById(R.id.w4);
        targetStepItem = findViewById(R.id.F0);
        sportTimeItem = findViewById(R.id.C0);
        caloriesItem = findViewById(R.id.B0);

        targetStepItem.setOnClickListener(this);
        sportTimeItem.setOnClickListener(this);
        caloriesItem.setOnClickListener(this);

        findViewById(R.id.z).setBackgroundColor(0);
        backImage.setImageResource(R.drawable.a);
        titleTv.setText(getString(R.string.n2));
        titleTv.setTextColor(ResourceLoader.getColor(context, R.color.k));
        backImage.setOnClickListener(this);

        // Rows are hidden by device capability only for a watch; with no device, or a device that
        // is not a watch, they keep the layout's visibility.
        Device device = getCurrentDevice();
        if(device != null && isWatch()) {
            DeviceCapacity capacity = device.getDeviceCapacity();
            ViewUtils.setVisibleOrGoneAll(capacity.isShowSportDuration(), sportTimeItem);
            ViewUtils.setVisibleOrGoneAll(capacity.isShowSportCalories(), caloriesItem);
        }
    }



    public final void refreshTargetStep() {
        if (deviceService != null) {
            deviceService.getTargetStep(new AsyncCallback<Integer, Error>() {
                // Cached and live values take the same path, so the row may first show a cached
                // count and then be overwritten by the device's answer.
                @Override
                public void onCache(Integer cache) {
                    onSuccess(cache);
                }

                @Override
                public void onSuccess(Integer integer) {
                    Logger.logError(logTag, "TargetStepActivity.getTargetStep onSuccess:" + integer);
                    targetStep = integer;
                    showTargetStep();
                }

                @Override
                public void onFailure(Error error) {
                    Logger.logError(logTag, "TargetStepActivity.getTargetStep onFailure:" + error);
                }
            });
        }
    }

    public final void showTargetStep() {
        targetStepItem.setItemValue(targetStep + getString(R.string.M1));
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.j1) {
            onBackPressed();
        }else if (id == R.id.F0) {
            pickTargetStep();
        } else if (id == R.id.C0) {
            FixHeightSingleSelectItemDialog dialog =
                    new FixHeightSingleSelectItemDialog(302, sportTimeOptions);
            dialog.setOnSelectListener(index -> {
                onSportTimePicked(index);
            });
            // The preselected index is found by formatting sportTime the same way the options were
            // built; a value off the 5-minute grid, such as 33, gives indexOf -1.
            dialog.setSelectedIndex(sportTimeOptions.indexOf(String.format(timeFormat, sportTime)));
            dialog.show(getSupportFragmentManager(), "fiv_sport_time");
        } else if (id == R.id.B0) {
            FixHeightSingleSelectItemDialog dialog =
                    new FixHeightSingleSelectItemDialog(302, calorieOptions);
            dialog.setOnSelectListener(index -> {
                onCaloriesPicked(index);
            });
            // Same lookup for calories: a value off the 100 grid, such as 250, gives -1.
            dialog.setSelectedIndex(calorieOptions.indexOf(targetCalories + getString(R.string.J)));
            dialog.show(getSupportFragmentManager(), "fiv_sport_calories");
        }
    }

    public final void pickTargetStep() {
        DigitPickerDialog dialog = new DigitPickerDialog.Builder()
                .setSelectedDigit(targetStep)
                .setDataList(stepOptions)
                .setUnit(getString(R.string.M1))
                .build();
        dialog.setPickListener(new DigitPickerDialog.OnPickListener() {
            @Override
            public void onDigitPicked(int digit) {
                // The picked value goes into targetStep only after the device accepts it; on
                // failure the field and row keep the old value and a toast is shown.
                if (deviceService != null) {
                    Logger.logInfo(logTag ,"setTargetStep:" + digit);
                    deviceService.setTargetStep(digit, new AsyncCallback<Void, Error>() {
                        @Override
                        public void onSuccess(Void aVoid) {
                            Logger.logInfo(logTag, "TargetStepActivity.setFivTargetStep onSuccess:");
                            targetStep = digit;
                            showTargetStep();
                        }

                        @Override
                        public void onFailure(Error error) {
                            Logger.logError(logTag, "TargetStepActivity.setFivTargetStep onFailure:" + error);
                            ToastDialog.showMessage(getSupportFragmentManager(), getString(R.string.A1));
                        }
                    });
                }
            }
        });
        dialog.show(getSupportFragmentManager(), null);
    }

    public final void pushSportTime(int time, Runnable rollback) {
        if (deviceService == null) {
            return;
        }
        deviceService.setTargetSportTime(time, new AsyncCallback<Void, Error>() {
            @Override
            public void onSuccess(Void aVoid) {
                Logger.logError(logTag, "setSportTime.onSuccess");
                // On success the value is read back from the device rather than taken from the
                // pick, which also updates the row and the event bus.
                refreshSportTime();
            }

            @Override
            public void onFailure(Error error) {
                Logger.logError(logTag, "setSportTime.onFailure:" + error);
                // Failure restores the row text captured before the pick.
                rollback.run();
            }
        });

    }

    public final void refreshSportTime() {
        if (deviceService == null) {
            return;
        }
        deviceService.getTargetSportTime(new AsyncCallback<Integer, Error>() {
            @Override
            public void onCache(Integer cache) {
                onSuccess(cache);
            }

            @Override
            public void onSuccess(Integer integer) {
                sportTime = integer;
                Logger.logInfo(logTag, "freshSportTime.onSuccess");
                sportTimeItem.setItemValue(String.format(timeFormat, integer));
                // Posts the duration under "sport_target_duration" so observers elsewhere see the
                // new goal; calories are not posted this way.
                LiveEventBus.get().with("sport_target_duration", Integer.class).post(integer);
            }

            @Override
            public void onFailure(Error error) {
                Logger.logError(logTag, "freshSportTime:onFailure:" + error);
            }
        });
    }

    public final void pushTargetCalories(int calorie, Runnable rollback) {
        if (deviceService == null) {
            return;
        }
        deviceService.setTargetCalories(calorie, new AsyncCallback<Void, Error>() {
            @Override
            public void onSuccess(Void aVoid) {
                Logger.logError(logTag, "setCalories.onSuccess");
                // As in pushSportTime, success re-reads the stored value through refreshCalories.
                refreshCalories();
            }

            @Override
            public void onFailure(Error error) {
                Logger.logError(logTag, "setCalories.onFailure:" + error);
                rollback.run();
            }
        });
    }

    public final void refreshCalories() {
        if (deviceService == null) {
            return;
        }
        deviceService.getTargetCalories(new AsyncCallback<Integer, Error>() {
            @Override
            public void onCache(Integer cache) {
                onSuccess(cache);
            }

            @Override
            public void onSuccess(Integer integer) {
                targetCalories = integer;
                Logger.logError(logTag, "freshCalories.onSuccess");
                caloriesItem.setItemValue(integer + getString(R.string.J));
            }

            @Override
            public void onFailure(Error error) {
                Logger.logError(logTag, "freshCalories:onFailure:" + error);
            }
        });
    }
}
