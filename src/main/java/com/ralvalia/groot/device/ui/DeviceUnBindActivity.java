/*
 * Shows an unbind screen whose button shows a loading dialog and asks DeviceCenter to unbind the
 * device. On success it shows a toast, returns RESULT_OK to the caller and closes. On failure it
 * dismisses the loading dialog, logs the error and shows a failure toast, leaving the screen open
 * for another try.
 */
package com.ralvalia.groot.device.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.ralvalia.groot.base.ui.dialog.ToastDialog;
import com.ralvalia.groot.device.DeviceCenter;
import com.ralvalia.groot.device.base.BaseDeviceActivity;
import com.ralvalia.groot.global.device.Device;
import com.ralvalia.groot.lib.common.asynccallback.AsyncCallback;
import com.ralvalia.groot.lib.common.error.Error;
import com.ralvalia.groot.lib.log.Logger;

public class DeviceUnBindActivity extends BaseDeviceActivity implements View.OnClickListener {

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.tv_unbind) {
            showLoadingDialog(getString(R.string.unbinding));
            // Only the failure path dismisses the loading dialog itself, because the screen stays
            // open there; the success path finishes the activity instead.
            DeviceCenter.getInstance().unbind(new AsyncCallback<Void, Error>() {
                @Override
                public void onSuccess(Void response) {
                    Logger.logInfo(logTag, "DeviceUnBindActivity.toUnbind onSuccess");
                    ToastDialog.showMessage(getSupportFragmentManager(), getString(R.string.unbind_success));
                    // The caller can tell a completed unbind from a plain back press by this
                    // result code.
                    setResult(RESULT_OK);
                    finish();
                }

                @Override
                public void onFailure(Error error) {
                    dismissLoadingDialogOnUi();
                    Logger.logError(logTag, "DeviceUnBindActivity.toUnbind onFailure:" + error);
                    ToastDialog.showMessage(getSupportFragmentManager(), getString(R.string.unbind_failed));
                }
            });
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_unbind);
    }

    @Override
    public void onDeviceStateChange(Device.State state) {

    }

    @Override
    public void initView() {
        TextView unBindBtn = findViewById(R.id.tv_unbind);
        TextView unBindTip = findViewById(R.id.tv_unbind_tip);
        unBindBtn.setOnClickListener(this);
        // Only watches get the watch-specific tip; other devices keep whatever text the layout
        // sets.
        if (isWatch()) {
            unBindTip.setText(getString(R.string.unbind_watch_tip));
        }
    }

    @Override
    public void initData() {
    }
}
