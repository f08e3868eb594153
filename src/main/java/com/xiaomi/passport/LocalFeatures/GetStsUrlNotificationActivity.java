/*
 * Shows a notification web page and, once the page signals a finished login, exchanges the
 * returned pass token for an sts_url. makeNotificationIntent builds the signed launch intent,
 * onLoginEnd starts a PassTokenLoginTask with the service id from that intent, and
 * processLoginResult turns the outcome into RESULT_OK with the url or into RESULT_CANCELED.
 * Relogin requests and failed logins both end the activity as cancelled.
 */
package com.xiaomi.passport.LocalFeatures;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.xiaomi.accountsdk.account.data.AccountInfo;
import com.xiaomi.accountsdk.account.exception.IllegalDeviceException;
import com.xiaomi.accountsdk.account.exception.InvalidCredentialException;
import com.xiaomi.accountsdk.account.exception.InvalidUserNameException;
import com.xiaomi.accountsdk.account.exception.NeedNotificationException;
import com.xiaomi.accountsdk.request.AccessDeniedException;
import com.xiaomi.accountsdk.request.AuthenticationFailureException;
import com.xiaomi.accountsdk.request.InvalidResponseException;
import com.xiaomi.accountsdk.utils.ActivityExportSafetyGuardian;
import com.xiaomi.passport.data.LoginResult;
import com.xiaomi.passport.ui.LoginBaseTask;
import com.xiaomi.passport.ui.NotificationActivity;
import com.xiaomi.passport.uicontroller.NotificationWebView;
import com.xiaomi.passport.utils.AccountHelper;
import com.xiaomi.passport.utils.XiaomiPassportExecutor;

import java.io.IOException;

/**
 * 通知认证页面的Activity，认证成功或失败就会关闭，成功时返回sts_url
 */

public class GetStsUrlNotificationActivity extends NotificationActivity {

    /**
     * At most one pass-token task runs at a time, and onDestroy cancels it so it does not outlive
     * the activity.
     */
    private LoginBaseTask mLoginTask;

    /**
     * Packs the URL into NotificationWebView's extras and the service id under service_id, which
     * onLoginEnd reads back; the intent is signed by ActivityExportSafetyGuardian before it is
     * returned.
     */
    public static Intent makeNotificationIntent(Context context, String notificationUrl, String serviceId) {
        final Intent intent = new Intent(context, GetStsUrlNotificationActivity.class);
        final NotificationWebView.ExternalParams requestParams = new NotificationWebView.ExternalParams(
                notificationUrl,
                true
        );
        NotificationWebView.putExtraForNotificationWebView(intent, requestParams);
        intent.putExtra("service_id", serviceId);

        ActivityExportSafetyGuardian.getInstance().sign(context, intent);
        return intent;
    }

    public void loginByPassToken(String userId, String passToken, String serviceId) {
        // Requests that arrive while a task is pending or running are ignored.
        if ((mLoginTask == null) || (mLoginTask.getStatus() == AsyncTask.Status.FINISHED)) {
            mLoginTask = new PassTokenLoginTask(userId, passToken, serviceId);
            mLoginTask.executeOnExecutor(XiaomiPassportExecutor.getSingleton());
        }
    }

    @Override
    public void onDestroy() {
        // Cancels a task still in flight, allowing interruption, and drops the reference before
        // the activity is torn down.
        if (mLoginTask != null) {
            mLoginTask.cancel(true);
            mLoginTask = null;
        }
        super.onDestroy();
    }

    public class PassTokenLoginTask extends LoginBaseTask {
        private final String mPassToken;

        public PassTokenLoginTask(String userId, String passToken, String serviceId) {
            super(GetStsUrlNotificationActivity.this, userId, serviceId);
            mPassToken = passToken;
        }

        @Override
        public AccountInfo getAccountInfo() throws IllegalDeviceException, InvalidCredentialException,
                InvalidUserNameException, NeedNotificationException, AccessDeniedException,
                AuthenticationFailureException, InvalidResponseException, IOException {
            return AccountHelper.getStsUrlByPassToken(mUserId, mPassToken, mServiceId);
        }

        @Override
        public void processLoginBaseResult(LoginResult loginResult) {
            processLoginResult(loginResult);
        }
    }

    @Override
    public void onLoginEnd(String userId, String token) {
        // The web view hands over the user id and token, and the service id comes from the extra
        // set in makeNotificationIntent.
        loginByPassToken(userId, token, getIntent().getStringExtra("service_id"));
    }

    @Override
    public void onNeedRelogin() {
        setResult(Activity.RESULT_CANCELED);
        finish();
    }

    public void processLoginResult(LoginResult loginResult) {
        // A null result returns early without setting a result or finishing, so the page stays
        // open.
        if (loginResult == null) return;
        AccountInfo accountInfo = loginResult.getAccountInfo();
        // Success returns the auto-login URL as sts_url; any failure returns RESULT_CANCELED with
        // no details, which GetStsUrlFragment ignores.
        if (accountInfo != null) {
            Intent intent = new Intent();
            intent.putExtra("sts_url", accountInfo.getAutoLoginUrl());
            setResult(Activity.RESULT_OK, intent);
            finish();
        } else {
            setResult(Activity.RESULT_CANCELED);
            finish();
        }
    }
}
