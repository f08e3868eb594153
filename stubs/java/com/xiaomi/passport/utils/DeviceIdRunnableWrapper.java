/*
 * Plain stand-in of the account (sign-in) SDK, which isn't rebuilt: sign-in services get a plain
 * stand-in that lets the app's SDK screens run. Only the members those screens call; network calls
 * go to the app's server setting (Api.buildApiUrl), never a fixed host.
 */
package com.xiaomi.passport.utils;

import android.Manifest;
import android.app.Activity;

import com.xiaomi.passport.R;

/**
 * Runs the sign-in once the phone-state permission (for the device id) is granted or refused: the
 * device id is optional, so a refusal still runs it.
 */
public class DeviceIdRunnableWrapper implements Runnable {
    private final RuntimePermissionHelper helper;

    private DeviceIdRunnableWrapper(Builder b) {
        RuntimePermissionActor actor = new RuntimePermissionActor.Builder()
                .activity(b.activity)
                .requestCode(b.requestCode)
                .requestedPermission(Manifest.permission.READ_PHONE_STATE)
                .explainDialogTitle(R.string.passport_error_device_id)
                .explainDialogMessage(R.string.passport_error_invalid_dev_id)
                .explainDialogOkText(android.R.string.ok)
                .explainDialogCancelText(android.R.string.cancel)
                .build();
        helper = new RuntimePermissionHelper.Builder().actor(actor)
                .runnableIfGranted(b.runnable).runnableIfDenied(b.runnable).build();
    }

    @Override
    public void run() {
        helper.checkAndRun();
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        helper.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    public static class Builder {
        private Activity activity;
        private Runnable runnable;
        private int requestCode;

        public Builder activity(Activity activity) { this.activity = activity; return this; }
        public Builder runnable(Runnable runnable) { this.runnable = runnable; return this; }
        public Builder requestCode(int requestCode) { this.requestCode = requestCode; return this; }

        public DeviceIdRunnableWrapper build() {
            return new DeviceIdRunnableWrapper(this);
        }
    }
}
