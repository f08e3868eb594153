/*
 * Plain stand-in of the account (sign-in) SDK, which isn't rebuilt: sign-in services get a plain
 * stand-in that lets the app's SDK screens run. Only the members those screens call; network calls
 * go to the app's server setting (Api.buildApiUrl), never a fixed host.
 */
package com.xiaomi.passport.task;

import android.app.Application;

import com.xiaomi.accountsdk.account.XMPassport;
import com.xiaomi.accountsdk.utils.AccountLog;
import com.xiaomi.passport.data.AppConfigure;

/** Fetches the sign-in screens' configuration from the account server. */
public class DownLoadAppConfigRunnable implements Runnable {
    private final Application application;

    public DownLoadAppConfigRunnable(Application application) {
        this.application = application;
    }

    @Override
    public void run() {
        try {
            AppConfigure.getInstance().update(XMPassport.call("appConf/get",
                    java.util.Collections.singletonMap("package", application.getPackageName())));
        } catch (Exception e) {
            AccountLog.w("DownLoadAppConfig", "no sign-in configuration", e);
        }
    }
}
