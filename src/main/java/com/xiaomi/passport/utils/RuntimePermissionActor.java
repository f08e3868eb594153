/*
 * Wraps one Android runtime permission for an activity, with an optional privileged alternative,
 * plus the string resources for a dialog that explains why the permission is needed. A Builder
 * collects the settings, and build() copies them into final fields. Callers check the grant state
 * with checkSelfPermission and may show the explanation dialog, whose OK button calls
 * requestPermission. The outcome then arrives in the activity's permission-result callback under
 * requestCode.
 */
package com.xiaomi.passport.utils;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.xiaomi.passport.ui.SimpleDialogFragment;

public class RuntimePermissionActor {

    private final Activity activity;
    public final String permission;
    public final String permissionPrivileged;
    public final int requestCode;
    /**
     * String resource ids for the explanation dialog; any left unset in the Builder stay 0.
     */
    private final int explainDialogMessage;
    private final int explainDialogCancelText;
    private final int explainDialogOkText;
    private final int explainDialogTitle;

    private RuntimePermissionActor(Builder builder) {

        this.permission = builder.requestedPermission;
        this.permissionPrivileged = builder.requestedPermissionPrivileged;
        this.requestCode = builder.requestCode;
        this.activity = builder.activity;
        this.explainDialogTitle = builder.explainDialogTitle;
        this.explainDialogMessage = builder.explainDialogMessage;
        this.explainDialogOkText = builder.explainDialogOkText;
        this.explainDialogCancelText = builder.explainDialogCancelText;
    }

    /**
     * Returns the grant state of the privileged permission when it is set and granted, otherwise
     * that of the plain permission. The starting value -1 equals PackageManager.PERMISSION_DENIED,
     * so the result is denied when both names are empty. Example: a granted privileged permission
     * returns PERMISSION_GRANTED without checking the plain one; a denied privileged and granted
     * plain permission returns PERMISSION_GRANTED from the second check.
     */
    public int checkSelfPermission() {
        int checkedPrivileged = -1;
        if(!TextUtils.isEmpty(permissionPrivileged)){
            checkedPrivileged = checkSelfSinglePermission(permissionPrivileged);
        }
        if(checkedPrivileged != PackageManager.PERMISSION_GRANTED && !TextUtils.isEmpty(permission)) {
            return checkSelfSinglePermission(permission);
        }
        return checkedPrivileged;
    }

    public int checkSelfSinglePermission(String permission) {
        return ContextCompat.checkSelfPermission(activity, permission);
    }

    /**
     * Shows the explanation dialog. OK requests the permission and Cancel runs runnableIfDenied,
     * when one is given.
     */
    public void explainPermission(final Runnable runnableIfDenied) {
        // The title and message ids are resolved to strings here, while the button texts below are
        // handed to the fragment as ids.
        final SimpleDialogFragment dialog = new SimpleDialogFragment
                .AlertDialogFragmentBuilder(1)
                .setTitle(activity.getString(explainDialogTitle))
                .setMessage(activity.getString(explainDialogMessage))
                .create();
        dialog.setPositiveButton(explainDialogOkText, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                requestPermission();
            }
        });
        dialog.setNegativeButton(explainDialogCancelText, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (runnableIfDenied != null) {
                    runnableIfDenied.run();
                }
            }
        });
        // show() commits a fragment transaction, so the dialog itself is created later on the main
        // thread.
        dialog.show(activity.getFragmentManager(), "explainPermission");
        //keep user tapped outside can't dismiss dialog
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                // This is posted rather than called directly because getDialog() is only available
                // once the transaction from show() has run. It also blocks back-press dismissal,
                // so only the buttons close the dialog.
                dialog.getDialog().setCancelable(false);
            }
        });
    }

    /**
     * Requests only the plain permission, never permissionPrivileged; the result comes back to the
     * activity's onRequestPermissionsResult tagged with requestCode.
     */
    public void requestPermission(){
        ActivityCompat.requestPermissions(activity, new String[]{permission}, requestCode);
    }

     /**
      * True when the system advises showing a rationale for the plain permission, typically after
      * an earlier denial.
      */
     public boolean shouldShowRequestPermissionRationale() {
        return ActivityCompat.shouldShowRequestPermissionRationale(activity, permission);
    }

    /**
     * The setters return this so calls can be chained before build(). Nothing is validated, so
     * unset strings stay null and unset ints stay 0.
     */
    public static final class Builder {
        private Activity activity;
        private String requestedPermission;
        private String requestedPermissionPrivileged;
        private int requestCode;
        private int explainDialogTitle;
        private int explainDialogMessage;
        private int explainDialogOkText;
        private int explainDialogCancelText;

        public Builder() {
        }

        public Builder activity(Activity val) {
            activity = val;
            return this;
        }

        public RuntimePermissionActor build() {
            return new RuntimePermissionActor(this);
        }

        public Builder explainDialogCancelText(int val) {
            explainDialogCancelText = val;
            return this;
        }

        public Builder explainDialogMessage(int val) {
            explainDialogMessage = val;
            return this;
        }

        public Builder explainDialogOkText(int val) {
            explainDialogOkText = val;
            return this;
        }

        public Builder explainDialogTitle(int val) {
            explainDialogTitle = val;
            return this;
        }

        public Builder requestCode(int val) {
            requestCode = val;
            return this;
        }

        public Builder requestedPermission(String val) {
            requestedPermission = val;
            return this;
        }

        public Builder requestedPermissionPrivileged(String val) {
            requestedPermissionPrivileged = val;
            return this;
        }
    }
}
