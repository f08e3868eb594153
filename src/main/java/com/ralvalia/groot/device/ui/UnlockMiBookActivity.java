/*
 * Shows one on/off device setting on a switch and keeps it in step with the connected device over
 * BLE. initView binds the views, and initData seeds the switch from an intent extra before asking
 * the device for the real value. A CONNECTED state change asks the device again. Toggling the
 * switch writes the new value to the device, and a failed write puts the switch back to the last
 * confirmed value. Leaving the screen returns that confirmed value to the caller.
 */
package com.ralvalia.groot.device.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;

import com.ralvalia.groot.base.ui.dialog.ToastDialog;
import com.ralvalia.groot.base.ui.theme.ResourceLoader;
import com.ralvalia.groot.base.ui.widgets.FeatureItemSwitch;
import com.ralvalia.groot.base.ui.widgets.RyImageView;
import com.ralvalia.groot.base.ui.widgets.RyTextView;
import com.ralvalia.groot.device.base.BaseDeviceActivity;
import com.ralvalia.groot.global.device.Device;
import com.ralvalia.groot.lib.common.asynccallback.AsyncCallback;
import com.ralvalia.groot.lib.common.error.Error;
import com.ralvalia.groot.lib.log.Logger;

public class UnlockMiBookActivity extends BaseDeviceActivity implements View.OnClickListener {

    public FeatureItemSwitch unlockSwitch;
    /**
     * Last value confirmed by the device, or seeded from the intent. It is used to put the switch
     * back after a failed write and is returned on back.
     */
    public boolean unlocked;

    @Override
    public void onDeviceStateChange(Device.State state) {
        // Only a new connection matters here; other states leave the screen as it is.
        switch (state) {
            case CONNECTED:
                loadUnlockSetting();
                break;
            default:
                break;
        }
    }

    public final void loadUnlockSetting() {
        // Does nothing while disconnected; onDeviceStateChange calls it again once the device
        // reports CONNECTED.
        if (isDeviceConnected()) {
            getBleService().getDeviceBleCfgSetting(new AsyncCallback<Boolean, Error>() {
                @Override
                public void onSuccess(final Boolean unlock) {
                    unlocked = unlock;
                    unlockSwitch.setChecked(unlocked,true,false);
                }

                @Override
                public void onFailure(Error error) {
                    // A failed read is only logged, so the switch keeps its seeded value.
                    Logger.logError(logTag, "UnlockMiBookActivity.getDeviceBleCfgSetting onFailure:" + error);
                }
            });
        }
    }

    public final void saveUnlockSetting(final boolean unlock) {
        if(isDeviceConnected()){
            showLoadingDialog();
            // Maps the flag to the type sent with it: true gives 2, false gives 1.
            int type = unlock ? 2 : 1;
            getBleService().setDeviceBleCfgSetting(unlock, type, new AsyncCallback<Void, Error>() {
                @Override
                public void onSuccess(Void aVoid) {
                    // Updated only on success, so a failed write can fall back to the prior value.
                    unlocked = unlock;
                    dismissLoadingDialogOnUi();
                }

                @Override
                public void onFailure(Error error) {
                    Logger.logError(logTag, "UnlockMiBookActivity.setDeviceBleCfgSetting onFailure:" + error);
                    // Puts the switch back to the last confirmed value, undoing the user's toggle.
                    unlockSwitch.setChecked(unlocked,true,false);
                    dismissLoadingDialogOnUi();
                    ToastDialog.showMessage(getSupportFragmentManager(),getString(R.string.settingFailed));
                }
            });
        }


    }

    @Override
    public void onBackPressed() {
        //返回前通知结果
        Intent intent = new Intent();
        // Returns the confirmed value, not the switch position, so a pending or failed write is
        // not reported.
        intent.putExtra("unlock_mi_book", unlocked);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onClick(View v) {
        // Only the back image is wired to this listener.
        if (v.getId() == R.id.backImage) {
            onBackPressed();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLayoutWithStatusBar(R.layout.activityUnlockMiBook, false, true);
    }

    @Override
    public void initData() {
        // Shows the caller's value until the device read answers.
        if (getIntent().hasExtra("key_parcelable")) {
            unlocked = getIntent().getBooleanExtra("key_parcelable", false);
            unlockSwitch.setChecked(unlocked, false, false);
        }
        loadUnlockSetting();
    }

    @Override
    public void initView() {
        RyImageView backImg = findViewById(R.id.backImage);
        RyTextView title = findViewById(R.id.titleText);
        unlockSwitch = findViewById(R.id.unlockSwitch);

        View topView = findViewById(R.id.titleBar);
        topView.setBackgroundColor(0);

        backImg.setImageResource(R.drawable.iconBack);
        title.setText(getString(R.string.unlockMiBookTitle));
        title.setTextColor(ResourceLoader.getColor(context, R.color.colorTitle));

        backImg.setOnClickListener(this);

        unlockSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Every check change is sent to the device as a write.
                saveUnlockSetting(isChecked);
            }
        });
    }
}
