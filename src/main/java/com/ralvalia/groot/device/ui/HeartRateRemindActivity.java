/*
 * Shows and edits a device's automatic heart rate alert, made of an enable switch, an upper limit
 * and a lower limit. The setting is read over the BLE service when the device is connected and
 * kept in `setting`. Each edit changes that object and sends the whole object back. On success it
 * reads the setting again, so the screen matches the device. On failure the changed field is put
 * back. labelFormat and the picker lists are built in onCreate; loadSetting and the pickers depend
 * on them.
 */
package com.ralvalia.groot.device.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.ralvalia.groot.base.ui.dialog.FixHeightSingleSelectItemDialog;
import com.ralvalia.groot.base.ui.theme.ResourceLoader;
import com.ralvalia.groot.base.ui.utils.ViewUtils;
import com.ralvalia.groot.base.ui.widgets.FeatureItemSwitch;
import com.ralvalia.groot.base.ui.widgets.FeatureItemView;
import com.ralvalia.groot.base.ui.widgets.MaskLayerView;
import com.ralvalia.groot.base.ui.widgets.RyImageView;
import com.ralvalia.groot.base.ui.widgets.SwitchButton;
import com.ralvalia.groot.device.base.BaseDeviceActivity;
import com.ralvalia.groot.global.device.BleService;
import com.ralvalia.groot.global.device.Device;
import com.ralvalia.groot.global.device.model.HeartRateSetting;
import com.ralvalia.groot.lib.common.asynccallback.AsyncCallback;
import com.ralvalia.groot.lib.common.error.Error;
import com.ralvalia.groot.lib.component.json.GSON;
import com.ralvalia.groot.lib.log.Logger;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class HeartRateRemindActivity extends BaseDeviceActivity {
    /**
     * 启用开关
     */
    public SwitchButton enableSwitch;

    /**
     * 最大心率
     */
    public FeatureItemView maxItem;

    /**
     * 最小心率
     */
    public FeatureItemView minItem;

    /**
     * Last setting read from the device. It is null until the first successful load, and the
     * switch and picker handlers return early while it is null.
     */
    public HeartRateSetting setting;

    /**
     * 数字的显示格式
     */
    public String labelFormat;

    /**
     * maxValues.get(i) is the bpm shown as maxLabels.get(i); the indices line up because both are
     * filled in the same loop.
     */
    public List<Integer> maxValues = new ArrayList<>();
    public List<Integer> minValues = new ArrayList<>();
    public List<String> maxLabels;
    public List<String> minLabels;

    /**
     * True for a device whose pid is 14. In that case the lower limit row is hidden and the upper
     * limit can only be changed while the switch is on.
     */
    public boolean isSpecialDevice;

    @Override
    public void onDeviceStateChange(Device.State state) {
        if (state == Device.State.CONNECTED) {
            // Reloads on every reconnect so the screen reflects the device.
            loadSetting();
        }
    }

    @Override
    public void initView() {
        TextView titleText = findViewById(R.id.title_bar_title);
        titleText.setTextColor(ResourceLoader.getColor(context, R.color.title_bar_text));
        titleText.setText(R.string.heart_rate_remind_title);

        RyImageView back = findViewById(R.id.title_bar_back);
        back.setImageResource(R.drawable.ic_back);
        back.setOnClickListener(this::onBackClicked);
        // The loading dialog stays up until a callback of loadSetting dismisses it.
        showLoadingDialog();
        enableSwitch = ((FeatureItemSwitch) findViewById(R.id.heart_rate_enable_item)).findViewById(R.id.switch_button);
        enableSwitch.setOnCheckedChangeListener(this::onEnableChanged);


        maxItem = findViewById(R.id.heart_rate_max_item);
        maxItem.setOnClickListener(this::showMaxPicker);

        minItem = findViewById(R.id.heart_rate_min_item);
        minItem.setOnClickListener(this::showMinPicker);
        MaskLayerView cover = findViewById(R.id.mask_layer);
        Device device = getCurrentDevice();
        if(device!=null){
            isSpecialDevice = device.getPid() == 14;
        }
        ViewUtils.setHiddenIf(minItem,isSpecialDevice);
    }

    @Override
    public void initData() {
        // When not connected, the first load waits for onDeviceStateChange to report CONNECTED.
        if (isDeviceConnected()) {
            loadSetting();
        }
    }

    public final void loadSetting() {
        getBleService().getHealthSettingHeartRateAuto(new AsyncCallback<HeartRateSetting, Error>() {
            @Override
            public void onSuccess(HeartRateSetting param) {
                Logger.logInfo(logTag,"getHealthSettingHeartRateAuto: "+ GSON.toJson(param));
                dismissLoadingDialogOnUi();
                setting = param;
                // setCheckedNoEvent keeps onEnableChanged from firing, which would otherwise write
                // the value straight back to the device.
                enableSwitch.setCheckedNoEvent(param.isEnable());
                maxItem.setValueText(String.format(labelFormat, param.max));
                minItem.setValueText(String.format(labelFormat, param.min));
            }

            @Override
            public void onFailure(Error error) {
                dismissLoadingDialogOnUi();
                Logger.logError(logTag, "getHeartRateDetect:onFailure:" + error);
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLayoutWithStatusBar(R.layout.activity_heart_rate_remind, false, true);
        labelFormat = getString(R.string.heart_rate_value_format);
        maxLabels = new LinkedList<String>() {
            {
                // Upper limits run from 100 to 150 in steps of 5, giving 11 entries: 100, 105, …
                // 150.
                for (int i = 100; i < 151; i += 5) {
                    add(String.format(labelFormat, i));
                    maxValues.add(i);
                }
            }
        };
        minLabels = new LinkedList<String>() {
            {
                // Lower limits are 40, 45 and 50, giving 3 entries.
                for (int i = 40; i < 51; i += 5) {
                    add(String.format(labelFormat, i));
                    minValues.add(i);
                }
            }
        };
    }

    private void onBackClicked(View view) {
        onBackPressed();
    }

    private void onEnableChanged(CompoundButton v, boolean checked) {
        // With no setting loaded, the user's toggle is reverted without an event and nothing is
        // sent.
        if (setting == null) {
            dismissLoadingDialogOnUi();
            enableSwitch.setCheckedNoEvent(!checked);
            return;
        }
        setting.setEnable(checked);
        BleService<Device> service = getBleService();
        Logger.logInfo(logTag,"setHealthSettingHeartRateAuto: "+ GSON.toJson(setting));
        service.setHealthSettingHeartRateAuto(setting, new AsyncCallback<Void, Error>() {
            @Override
            public void onSuccess(Void param) {
                dismissLoadingDialogOnUi();
                Logger.logInfo(logTag, "setHeartRateDetect:onSuccess");
                // Reloads after success so the switch and both values come from the device.
                loadSetting();
            }

            @Override
            public void onFailure(Error error) {
                dismissLoadingDialogOnUi();
                // Puts both the model and the switch back to the value before the toggle.
                setting.setEnable(!checked);
                enableSwitch.setCheckedNoEvent(!checked);
                Logger.logError(logTag, "getHeartRateDetect:onFailure:" + error);
            }
        });
    }

    private void showMaxPicker(View v) {
        // For pid-14 devices, tapping the upper limit does nothing while the alert is switched
        // off.
        if (isSpecialDevice && !enableSwitch.isChecked()) {
            dismissLoadingDialogOnUi();
            return;
        }

        if (setting == null) {
            dismissLoadingDialogOnUi();
            return;
        }

        FixHeightSingleSelectItemDialog dialog = new FixHeightSingleSelectItemDialog(302, maxLabels);
        // Preselects the current limit. If the device reports a value not in the list, index 0
        // (100 bpm) is selected instead.
        dialog.setSelectedIndex(maxValues.contains(setting.max) ? maxValues.indexOf(setting.max) : 0);
        dialog.setCyclic(false);
        dialog.setOnSelectListener(position -> setMaxValue(position));
        dialog.show(getSupportFragmentManager(), "fivHeartRateMax");
    }

    private void setMaxValue(int position) {
        BleService<Device> service = getBleService();
        int oldMax = setting.max;
        // Converts the list index back to bpm, the inverse of 100 + 5·i; for example, position 4
        // gives 120.
        int newMax = position * 5 + 100;
        // The new value goes into setting before sending because the service takes the whole
        // object; oldMax allows a rollback.
        setting.max = newMax;
        Logger.logInfo(logTag,"setHealthSettingHeartRateAuto: "+ GSON.toJson(setting));
        service.setHealthSettingHeartRateAuto(setting, new AsyncCallback<Void, Error>() {
            @Override
            public void onSuccess(Void param) {
                loadSetting();
                Logger.logError(logTag, "setHeartRateDetect.max:success");
            }

            @Override
            public void onFailure(Error error) {
                // Only the model is restored; the shown value was not changed before the write,
                // since only loadSetting updates it.
                setting.max = oldMax;
                Logger.logError(logTag, "setHeartRateDetect.max:onFailure:" + error);
            }
        });
    }

    private void showMinPicker(View v) {
        if (setting == null) {
            dismissLoadingDialogOnUi();
            return;
        }
        FixHeightSingleSelectItemDialog dialog = new FixHeightSingleSelectItemDialog(302, minLabels);
        // If the device's lower limit is not 40, 45 or 50, index 0 (40 bpm) is preselected.
        dialog.setSelectedIndex(minValues.contains(setting.min) ? minValues.indexOf(setting.min) : 0);
        dialog.setOnSelectListener(position -> setMinValue(position));
        dialog.show(getSupportFragmentManager(), "fivHeartRateMin");
    }

    private void setMinValue(int position) {
        BleService<Device> service = getBleService();
        int oldMin = setting.min;
        // Index to bpm is 40 + 5·i; for example, position 2 gives 50.
        int newMin = position * 5 + 40;
        setting.min = newMin;
        Logger.logInfo(logTag,"setHealthSettingHeartRateAuto: "+ GSON.toJson(setting));
        service.setHealthSettingHeartRateAuto(setting, new AsyncCallback<Void, Error>() {
            @Override
            public void onSuccess(Void param) {
                loadSetting();
                Logger.logError(logTag, "setHeartRateDetect.min:success");
            }

            @Override
            public void onFailure(Error error) {
                setting.min = oldMin;
                Logger.logError(logTag, "setHeartRateDetect.min:onFailure:" + error);
            }
        });
    }
}
