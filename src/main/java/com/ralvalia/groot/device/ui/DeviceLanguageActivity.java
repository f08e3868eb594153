/*
 * Shows a two-choice language picker for the device and writes the user's confirmed choice to it
 * over the BLE service. The int field language is the state every path shares: the intent extra
 * and the device read set it, the touch listeners compare against it, updateRadioButtons shows it,
 * and onBackPressed returns it to the caller. Taps are caught at touch-down, so the checked radio
 * moves only after the confirm dialog is accepted and the device reports success.
 * updateRadioButtons uses the views found in initView, so initView must run before initData or any
 * state callback.
 */
package com.ralvalia.groot.device.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;

import com.ralvalia.groot.base.ui.dialog.ConfirmDialog;
import com.ralvalia.groot.base.ui.widgets.RyImageView;
import com.ralvalia.groot.base.ui.widgets.RyRadioButton;
import com.ralvalia.groot.base.ui.widgets.RyRadioGroup;
import com.ralvalia.groot.base.ui.widgets.RyTextView;
import com.ralvalia.groot.device.base.BaseDeviceActivity;
import com.ralvalia.groot.global.device.Device;
import com.ralvalia.groot.global.device.model.DeviceLanguage;
import com.ralvalia.groot.lib.common.asynccallback.AsyncCallback;
import com.ralvalia.groot.lib.common.error.Error;
import com.ralvalia.groot.lib.log.Logger;

import java.util.Locale;

public class DeviceLanguageActivity extends BaseDeviceActivity implements View.OnClickListener {

    private RyRadioButton chineseRadio;
    private RyRadioButton englishRadio;
    private RyRadioGroup languageGroup;


    /**
     * Language code as last known: 0 is Chinese and 1 is English. Any other value leaves both
     * radios untouched in updateRadioButtons. It is written by the intent extra, by the device
     * read and by a successful write.
     */
    public int language;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_language);
    }


    @Override
    public void initView() {
        RyImageView backIv = findViewById(R.id.iv_back);
        RyTextView titleTv = findViewById(R.id.tv_title);
        titleTv.setText(getString(R.string.device_language_title));
        backIv.setOnClickListener(this);
        chineseRadio = findViewById(R.id.rb_language_chinese);
        // Returning true on ACTION_DOWN consumes the touch, so the radio does not toggle itself.
        // The check mark changes only through updateRadioButtons.
        chineseRadio.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    // A change is only offered when Chinese is not the current code, so tapping the
                    // radio that is already selected does nothing.
                    if (language != 0) {
                        confirmLanguageChange(0);
                    }
                    return true;
                }
                return false;
            }
        });
        englishRadio = findViewById(R.id.rb_language_english);
        englishRadio.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    if (language != 1) {
                        confirmLanguageChange(1);
                    }
                    return true;
                }
                return false;
            }
        });
        languageGroup = findViewById(R.id.rg_language_type);
    }

    @Override
    public void onDeviceStateChange(Device.State state) {
        // The enabled state is refreshed on every state change, so the group is disabled as soon
        // as the link drops, even though no new code is read.
        updateRadioButtons();
        switch (state) {
            case CONNECTED:
                // Only a new connection triggers a read. Other states keep the last known code.
                requestDeviceLanguage();
                break;
            default:
                break;
        }
    }

    @Override
    public void initData() {
        // A code passed by the caller is shown at once, before the device answers. Without the
        // extra, language stays 0 and no radio is checked here.
        if (getIntent().hasExtra("key_parcelable")) {
            language = getIntent().getIntExtra("key_parcelable", 0);
            updateRadioButtons();
        }
        // The read is always attempted. requestDeviceLanguage does nothing when getBleService
        // returns null, which leaves the later CONNECTED callback to fetch the value.
        requestDeviceLanguage();
    }

    private void requestDeviceLanguage() {
        if (getBleService() == null) return;
        getBleService().getDeviceLanguage(new AsyncCallback<DeviceLanguage, Error>() {
            @Override
            public void onSuccess(DeviceLanguage response) {
                // The device's answer replaces whatever the intent supplied.
                language = response.getValue();
                updateRadioButtons();
            }

            @Override
            public void onFailure(Error error) {
                // A failed read is only logged, and the radios keep the previous code.
                Logger.logError(logTag, "BleApi.getDeviceLanguageType onFailure:" + error);
            }
        });
    }

    private void updateRadioButtons() {
        languageGroup.setEnabled(isDeviceConnected());
        // For example, language 1 checks englishRadio. Codes other than 0 and 1 change no check
        // state.
        if (language == 0) {
            chineseRadio.setChecked(true);
        } else if (language == 1) {
            englishRadio.setChecked(true);
        }
    }

    /**
     * The parameter shadows the field, so the field is reached through
     * DeviceLanguageActivity.this. A call with the current code returns at once. When the device
     * is not connected, no dialog is shown and the tap is dropped.
     */
    private void confirmLanguageChange(final int language) {
        if (DeviceLanguageActivity.this.language == language) {
            return;
        }
        if (isDeviceConnected()) {
            ConfirmDialog notDisturbDialog = new ConfirmDialog.Builder()
                    .setContent(getString(R.string.device_language_change_confirm))
                    .setConfirmListener(
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Code 0 maps to Chinese, 1 to English and 2 to traditional
                                    // Chinese. Any other code keeps the initial Chinese value.
                                    Locale locale = Locale.CHINESE;
                                    switch (language) {
                                        case 0:
                                            locale = Locale.CHINESE;
                                            break;
                                        case 1:
                                            locale = Locale.ENGLISH;
                                            break;
                                        case 2:
                                            locale = Locale.TRADITIONAL_CHINESE;
                                            break;
                                    }
                                    // The field and the radios change only after the device
                                    // acknowledges the write. On failure the old selection stays.
                                    getBleService().setDeviceLanguage(locale, new AsyncCallback<Void, Error>() {
                                        @Override
                                        public void onSuccess(Void response) {
                                            DeviceLanguageActivity.this.language = language;
                                            updateRadioButtons();
                                        }

                                        @Override
                                        public void onFailure(Error error) {
                                            Logger.logError(logTag, "BleApi.setDeviceLanguageType onFailure:" + error);
                                        }
                                    });
                                }
                            })
                    .build();
            notDisturbDialog.show(getSupportFragmentManager(), "22");
        }
    }

    @Override
    public void onBackPressed() {
        // The last confirmed code goes back under result_setting with RESULT_OK, both for the
        // system back and for the back icon through onClick.
        Intent intent = new Intent();
        intent.putExtra("result_setting", language);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.iv_back) {
            onBackPressed();
        }
    }
}
