/*
 * Validates the key_postmark timestamp carried by launch intents. On a mismatch it finishes the
 * activity and routes to /app/shell with key_fragment 0. onCreate checks only on a fresh start,
 * while onNewIntent checks every redelivered intent. A class name queued in AppRuntime.pendingKeys
 * skips one check.
 */
package com.ralvalia.groot.base.ui.abs;

import android.content.Intent;
import android.os.Bundle;

import com.ralvalia.groot.global.AppRuntime;
import com.ralvalia.groot.lib.log.Logger;

/**
 * Activity基类
 * 校验页面启动时携带的postmark，不匹配时回到首页
 */
public abstract class BaseActivity extends BaseCommonActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A restored instance (non-null state) is not checked, so an old launch intent is never
        // compared again after recreation.
        if (savedInstanceState == null) {
            checkPostmark(getIntent());
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        checkPostmark(intent);
    }

    public void checkPostmark(Intent intent) {
        String simpleName = this.getClass().getSimpleName();
        if (AppRuntime.pendingKeys.contains(simpleName)) {
            AppRuntime.pendingKeys.remove(simpleName);
        } else {
            // Only intents whose component is a class in the app's package are checked; intents
            // with no component pass untouched.
            if (intent.getComponent() != null && intent.getComponent().getClassName().startsWith(getPackageName())) {
                Bundle bundle = intent.getExtras();
                if (bundle != null) {
                    long postmark = bundle.getLong("key_postmark");
                    // Passes only when the stamp equals the latest AppRuntime.startTime: a page
                    // stamped 1000 fails if another navigation stamped 1005 before it arrived, and
                    // a missing key reads as 0.
                    if (postmark == 0 || postmark != AppRuntime.startTime) {
                        Logger.logError(logTag, "KEY_POSTMARK error");
                        finish();
                        Bundle shellExtras = new Bundle();
                        shellExtras.putInt("key_fragment", 0);
                        gotoActivity("/app/shell", shellExtras);
                    }
                } else {
                    Logger.logError(logTag, "KEY_POSTMARK bundle error");
                    finish();
                    Bundle shellExtras = new Bundle();
                    shellExtras.putInt("key_fragment", 0);
                    gotoActivity("/app/shell", shellExtras);
                }
            }
        }
    }
}
