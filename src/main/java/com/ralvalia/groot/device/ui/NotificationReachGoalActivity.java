/*
 * Shows the reminder setting for reaching a goal, held on the connected device, and lets the user
 * switch it on or off. The starting value comes from the "key_parcelable" boolean extra. It is
 * then read again from the device through getBleService() in initData, and again each time the
 * state becomes CONNECTED. Toggling the switch writes the new value to the device. On back, the
 * last confirmed value is returned as "result_setting". initData calls switchView, so initView
 * must run before it.
 */
package com.ralvalia.groot.device.ui;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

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

public class NotificationReachGoalActivity extends BaseDeviceActivity implements View.OnClickListener {
    public FeatureItemSwitch switchView;
    /**
     * Holds the last value confirmed by the device or taken from the extra. The switch listener
     * compares against it, and onBackPressed returns it.
     */
    public boolean reachGoal;

    @Override
    public void onDeviceStateChange(@NonNull Device.State state) {
        switch (state) {
            case CONNECTED:
                loadReachGoal();
                break;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLayoutWithStatusBar(R.layout.activityNotificationReachGoal, false, true);
    }

    @Override
    public void initData() {
        if (getIntent().hasExtra("key_parcelable")) {
            reachGoal = getIntent().getBooleanExtra("key_parcelable", false);
            // reachGoal is set before setChecked, so the listener sees no change and does not
            // write the value back.
            switchView.setChecked(reachGoal);
        }

        loadReachGoal();
    }

    @Override
    public void initView() {
        RyImageView imageViewBack = findViewById(R.id.titleBack);
        TextView textViewTitle = (RyTextView) findViewById(R.id.titleText);
        switchView = findViewById(R.id.reachGoalSwitch);

        findViewById(R.id.titleBarLayout).setBackgroundColor(Color.TRANSPARENT);

        imageViewBack.setImageResource(R.drawable.backArrow);
        textViewTitle.setText(getString(R.string.reachGoalTitle));
        textViewTitle.setTextColor(ResourceLoader.getColor(context, R.color.titleTextColor));

        imageViewBack.setOnClickListener(this);

        // This listener fires for programmatic setChecked calls too, not only for user taps.
        switchView.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // A change is saved only when it differs from reachGoal. For example, a device
                // read of true sets reachGoal = true and then setChecked(true). The listener then
                // gets b == true, equal to reachGoal, and nothing is sent.
                if (b != reachGoal) saveReachGoal(switchView.isChecked());
            }
        });
    }

    /**
     * Does nothing while disconnected. A failed read is only logged, and the switch keeps whatever
     * it showed.
     */
    public final void loadReachGoal() {
        if (isDeviceConnected()) {
            getBleService().getGoalRemindSetting(new AsyncCallback<Boolean, Error>() {
                @Override
                public void onSuccess(Boolean result) {
                    Logger.logInfo(logTag, "getReachGoal onSuccess result = " + result);
                    reachGoal = result;
                    switchView.setChecked(reachGoal);
                }

                @Override
                public void onFailure(Error error) {
                    Logger.logInfo(logTag, "getReachGoal onFailure error = " + error);
                }
            });
        }
    }

    /**
     * The parameter shadows the field. The field changes only on success, so after a failure the
     * switch can show a value that reachGoal, and the back result, do not hold.
     */
    public final void saveReachGoal(boolean reachGoal) {
        if (isDeviceConnected()) {
            showLoadingDialog();
            getBleService().setGoalRemindSetting(reachGoal, new AsyncCallback<Void, Error>() {
                @Override
                public void onSuccess(Void result) {
                    Logger.logInfo(logTag, "NotificationReachGoalActivity.saveReachGoal onSuccess");
                    // The qualified this is needed to reach the field past the shadowing
                    // parameter.
                    NotificationReachGoalActivity.this.reachGoal = reachGoal;

                    dismissLoadingDialogOnUi();
                }

                @Override
                public void onFailure(Error error) {
                    Logger.logError(logTag, "NotificationReachGoalActivity.saveReachGoal onFailure:" + error);

                    dismissLoadingDialogOnUi();

                    ToastDialog.showMessage(getSupportFragmentManager(), getString(R.string.settingFailed));
                }
            });
        }
    }

    @Override
    public void onBackPressed() {
        // Returns reachGoal, the confirmed value, rather than the switch's current position.
        Intent data = new Intent();
        data.putExtra("result_setting", reachGoal);
        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    public void onClick(View v) {
        // Only the title back arrow registers this listener, and it leads to the same
        // result-returning exit as the system back.
        if (v.getId() == R.id.titleBack) {
            onBackPressed();
        }
    }
}
