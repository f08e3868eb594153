/*
 * Drives a permission request through an actor, choosing between a granted callback, a denied
 * callback and a one-time explanation. checkAndRun runs the granted callback when the permission
 * is held; otherwise it shows the explanation dialog on the first attempt and reports denial on
 * later ones. Recorder stores per permission in SharedPreferences whether the explanation was
 * shown, so the flag survives restarts. The hosting activity must forward its permission results
 * to onRequestPermissionsResult to finish the flow.
 */
package com.xiaomi.passport.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

import com.xiaomi.accountsdk.account.XMPassportSettings;

public class RuntimePermissionHelper {
    private final RuntimePermissionActor actor;
    private final Runnable runnableIfDenied;
    private final Runnable runnableIfGranted;
    private final Recorder recorder;

    private RuntimePermissionHelper(Builder builder) {
        this.runnableIfGranted = builder.runnableIfGranted;
        this.runnableIfDenied = builder.runnableIfDenied;
        this.actor = builder.actor;
        // The record key comes from the plain permission only, so actors sharing that permission
        // share the explained flag.
        this.recorder = new Recorder(actor.permission);
    }

    public RuntimePermissionActor actor() {
        return actor;
    }

    /**
     * The flag is set as soon as the dialog is shown, before the user answers. Even after Cancel,
     * later calls therefore skip the dialog and go to onDenied unless the permission has been
     * granted.
     */
    public void checkAndRun() {
        if (actor().checkSelfPermission() == PackageManager.PERMISSION_GRANTED) {
            onGranted();
        } else if (recorder().getExplainFlag()){
            onDenied();
        } else {
            actor().explainPermission(runnableIfDenied);
            recorder().setExplainedFlag();
        }
    }

    public void onDenied() {
        if (runnableIfDenied != null) {
            runnableIfDenied.run();
        }
    }

    public void onGranted() {
        if (runnableIfGranted != null) {
            runnableIfGranted.run();
        }
    }

    public boolean onRequestPermissionsResult(int requestCode, String permissions[],
                                              int[] grantResults) {
        // False tells the caller that the result belongs to another request.
        if (actor().requestCode != requestCode) {
            return false;
        }
        // Only the first result is read, matching the single permission the actor requests; an
        // empty array counts as denied.
        if(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            onGranted();
        }else{
            onDenied();
        }
        return true;
    }

    public Recorder recorder() {
        return recorder;
    }

    public static final class Builder {
        private RuntimePermissionActor actor;
        private Runnable runnableIfDenied;
        private Runnable runnableIfGranted;

        public Builder() {
        }

        public Builder actor(RuntimePermissionActor val) {
            actor = val;
            return this;
        }

        public RuntimePermissionHelper build() {
            return new RuntimePermissionHelper(this);
        }

        public Builder runnableIfDenied(Runnable val) {
            runnableIfDenied = val;
            return this;
        }

        public Builder runnableIfGranted(Runnable val) {
            runnableIfGranted = val;
            return this;
        }
    }

    public static class Recorder {
        private final String explainedKey;
        public Recorder(String key){
            // A null permission yields the key explained_null.
            explainedKey = String.format("explained_%s", key);
        }

        public boolean getExplainFlag(){
            return getSP().getBoolean(explainedKey, false);
        }

        public SharedPreferences getSP(){
            return XMPassportSettings.getApplicationContext().getSharedPreferences("PassportRuntimePermission", Context.MODE_PRIVATE);
        }

        public void setExplainedFlag(){
            // commit() writes synchronously, so the flag is stored before checkAndRun returns.
            getSP().edit().putBoolean(explainedKey, true).commit();
        }
    }
}
