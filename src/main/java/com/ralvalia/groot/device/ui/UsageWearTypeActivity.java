/*
 * Lets the user pick one of two wear habits, coded 1 and 2, each shown as a picture and a label.
 * Three fields work together: wearType is the current choice, wearTypeIndex is its row in the
 * selection dialog (1 maps to 0, 2 maps to 1), and initialWearType is the last value confirmed by
 * the intent or the device. Picking a row redraws at once and writes to the device, and a failed
 * or impossible write restores the confirmed value. Leaving the screen returns the current
 * wearType to the caller.
 */
package com.ralvalia.groot.device.ui;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;

import com.ralvalia.groot.base.ui.dialog.SingleSelectItemDialog;
import com.ralvalia.groot.base.ui.dialog.ToastDialog;
import com.ralvalia.groot.base.ui.theme.ResourceLoader;
import com.ralvalia.groot.base.ui.widgets.FeatureItemView;
import com.ralvalia.groot.base.ui.widgets.RyImageView;
import com.ralvalia.groot.base.ui.widgets.RyTextView;
import com.ralvalia.groot.device.base.BaseDeviceActivity;
import com.ralvalia.groot.global.device.Device;
import com.ralvalia.groot.lib.common.asynccallback.AsyncCallback;
import com.ralvalia.groot.lib.common.error.Error;
import com.ralvalia.groot.lib.log.Logger;

import java.util.ArrayList;
import java.util.List;

public class UsageWearTypeActivity extends BaseDeviceActivity implements View.OnClickListener {

    private FeatureItemView wearTypeItem;
    private RyImageView ivWearType;
    /**
     * Current choice, which may be unconfirmed while a write is in flight.
     */
    private int wearType;
    /**
     * Dialog row for wearType; it is only updated for the values 1 and 2.
     */
    private int wearTypeIndex;
    /**
     * Rollback point, moved only by intent data, a device query or a successful write.
     */
    private int initialWearType;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLayoutWithStatusBar(R.layout.activity_usage_wear_type, false, true);
    }

    @Override
    public void initData() {
        if (getIntent().hasExtra("key_parcelable")) {
            // The fallback of 1 applies only if the extra is present but is not an int.
            wearType = getIntent().getIntExtra("key_parcelable", 1);
            initialWearType = wearType;
            // A value other than 1 or 2 leaves the index as it was (0 if never set), and
            // refreshWearTypeViewState draws nothing for it.
            if (wearType == 1) {
                wearTypeIndex = 0;
            } else if (wearType == 2) {
                wearTypeIndex = 1;
            }
            refreshWearTypeViewState();
        }
    }

    @Override
    public void onDeviceStateChange(Device.State state) {
        // There is no query in initData; the device value is read only when a CONNECTED state is
        // reported.
        switch (state) {
            case CONNECTED:
                queryWearType();
                break;
        }
    }

    private void queryWearType() {
        if (isDeviceConnected()) {
            getBleService().getDeviceSettingWearHabit(new AsyncCallback<Integer, Error>() {
                @Override
                public void onSuccess(Integer value) {
                    wearType = value;
                    // The device's answer becomes the new rollback point.
                    initialWearType = wearType;
                    if (value == 1) {
                        wearTypeIndex = 0;
                    } else if (value == 2) {
                        wearTypeIndex = 1;
                    }
                    refreshWearTypeViewState();
                }

                @Override
                public void onFailure(Error error) {
                    Logger.logError(logTag, "UsageWearTypeActivity.getWearType onFailure:" + error);
                }
            });
        }
    }

    /**
     * Only codes 1 and 2 have a picture and label; any other value leaves the previous display in
     * place.
     */
    private void refreshWearTypeViewState() {
        if (wearType == 1) {
            ivWearType.setBackgroundResource(R.drawable.img_wear_habit_1);
            wearTypeItem.setRightText(getString(R.string.wear_habit_1));
        } else if (wearType == 2) {
            ivWearType.setBackgroundResource(R.drawable.img_wear_habit_2);
            wearTypeItem.setRightText(getString(R.string.wear_habit_2));
        }
    }

    /**
     * On entry wearType already holds the new choice and initialWearType the old one, which is
     * what restoreWearType goes back to.
     */
    private void saveWearTypeSetting() {
        if (isDeviceConnected()) {
            showLoadingDialog();
            getBleService().setDeviceSettingWearHabit(wearType, new AsyncCallback<Void, Error>() {
                @Override
                public void onSuccess(Void value) {
                    Logger.logInfo(logTag, "setDeviceSettingWearHabit onSuccess");
                    // A confirmed write makes the choice the new rollback point.
                    initialWearType = wearType;
                    dismissLoadingDialogOnUi();
                    refreshWearTypeViewState();
                }

                @Override
                public void onFailure(Error error) {
                    Logger.logError(logTag, "UsageWearTypeActivity.setWearType onFailure:" + error);
                    restoreWearType();
                    dismissLoadingDialogOnUi();
                    refreshWearTypeViewState();
                    ToastDialog.showMessage(getSupportFragmentManager(), UsageWearTypeActivity.this.getString(R.string.setting_failed));
                }
            });
        } else {
            // With no connection nothing is sent, and the choice is undone at once.
            restoreWearType();
            refreshWearTypeViewState();
        }
    }

    /**
     * Example: the confirmed value is 2 and the user picks row 0, so wearType becomes 1. If the
     * write fails, wearType returns to 2, the index to 1, and the refresh shows the habit 2
     * picture again.
     */
    private void restoreWearType() {
        wearType = initialWearType;
        if (wearType == 1) {
            wearTypeIndex = 0;
        } else if (wearType == 2) {
            wearTypeIndex = 1;
        }
    }

    @Override
    public void initView() {
        View appbar = findViewById(R.id.title_bar);
        RyImageView ivLeft = findViewById(R.id.iv_left);
        RyTextView titleTv = findViewById(R.id.tv_title);
        ivWearType = findViewById(R.id.iv_wear_type);
        wearTypeItem = findViewById(R.id.item_wear_type);

        appbar.setBackgroundColor(Color.TRANSPARENT);
        ivLeft.setImageResource(R.drawable.ic_back);
        titleTv.setText(getString(R.string.usage_wear_type_title));
        titleTv.setTextColor(ResourceLoader.getColor(context, R.color.title_text_color));
        ivLeft.setOnClickListener(this);
        wearTypeItem.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.iv_left) {
            onBackPressed();
        } else if (view.getId() == R.id.item_wear_type) {
            List<String> listItem = new ArrayList<>();
            listItem.add(getString(R.string.wear_habit_1));
            listItem.add(getString(R.string.wear_habit_2));
            // The list order (habit 1, habit 2) must match the index mapping of 0 to 1 and 1 to 2
            // used below.
            new SingleSelectItemDialog(UsageWearTypeActivity.this, listItem)
                    .setSelectedIndex(wearTypeIndex)
                    .setCallback(new SingleSelectItemDialog.Callback() {
                        @Override
                        public void onItemSelected(int index) {
                            wearTypeIndex = index;
                            if (wearTypeIndex == 0) {
                                // The view is redrawn before saving so the new picture shows while
                                // the loading dialog is up.
                                wearType = 1;
                                refreshWearTypeViewState();
                                saveWearTypeSetting();
                            } else if (wearTypeIndex == 1) {
                                wearType = 2;
                                refreshWearTypeViewState();
                                saveWearTypeSetting();
                            }
                        }
                    })
                    .show(getSupportFragmentManager(), "selectItemDialog");
        }
    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        // After a failed write this is the restored value, so the caller receives the last
        // confirmed habit.
        intent.putExtra("result_setting", wearType);
        setResult(RESULT_OK, intent);
        finish();
    }
}
