/*
 * Runs a password login, and a second verification step when the server asks for one, to obtain an
 * sts_url for the caller. The arguments supply a LocalFeaturesManagerResponse, a prefilled
 * password and an optional notification URL. Login requests inherited from QuickLoginFragment
 * start a PasswordLoginTask or a Step2LoginTask on the shared passport executor, and both feed
 * processLoginResult. That method reports the url through handleResponseIfNeeded, reports an error
 * code through finishOnError, or keeps the screen open for a captcha, a verification code or a
 * notification page. A notification page's reply returns through onActivityResult.
 */
package com.xiaomi.passport.LocalFeatures;

import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.xiaomi.accountsdk.account.data.AccountInfo;
import com.xiaomi.accountsdk.account.exception.IllegalDeviceException;
import com.xiaomi.accountsdk.account.exception.InvalidCredentialException;
import com.xiaomi.accountsdk.account.exception.InvalidUserNameException;
import com.xiaomi.accountsdk.account.exception.NeedCaptchaException;
import com.xiaomi.accountsdk.account.exception.NeedNotificationException;
import com.xiaomi.accountsdk.account.exception.NeedVerificationException;
import com.xiaomi.accountsdk.request.AccessDeniedException;
import com.xiaomi.accountsdk.request.AuthenticationFailureException;
import com.xiaomi.accountsdk.request.InvalidResponseException;
import com.xiaomi.passport.R;
import com.xiaomi.passport.data.LoginResult;
import com.xiaomi.passport.ui.LoginBaseTask;
import com.xiaomi.passport.ui.QuickLoginFragment;
import com.xiaomi.passport.utils.AccountHelper;
import com.xiaomi.passport.utils.XiaomiPassportExecutor;

import java.io.IOException;

public class GetStsUrlFragment extends QuickLoginFragment {
    private static final String TAG = "GetStsUrlFragment";

    /**
     * Callback that receives onResult or onError. It is read from the arguments and cleared once
     * handleResponseIfNeeded has run, so a later finishOnError no longer reaches it.
     */
    private LocalFeaturesManagerResponse mLocalFeaturesManagerResponse;
    /**
     * The single login task for this fragment, shared by both login kinds; new requests are
     * ignored until its status is FINISHED.
     */
    private LoginBaseTask mLoginTask;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View fragmentView = super.onCreateView(inflater, container, savedInstanceState);
        return fragmentView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Without arguments there is no callback and no password, so setup stops here and no stage
        // switch happens.
        Bundle args = getArguments();
        if (args == null) {
            Log.w(TAG, "fragment arguments should not be null");
            return;
        }

        mLocalFeaturesManagerResponse = args.getParcelable("local_feature_response");
        String password = args.getString("password");
        String notificationUrl = args.getString("notification_url");

        // The forgot-password link is hidden, the password is prefilled and the cursor is put at
        // its end: "abc" gives selection 3, while a null or empty password gives 0.
        mForgetPwdView.setVisibility(View.GONE);
        mPasswordView.setText(password);
        mPasswordView.setSelection(TextUtils.isEmpty(password) ? 0 : password.length());

        // mCaptchaUrl is inherited state; when it is already set, the title asks for the captcha
        // instead.
        if (!TextUtils.isEmpty(mCaptchaUrl)) {
            mTitle = getString(R.string.passport_input_captcha_hint);
        }

        // A notification URL in the arguments opens the notification page at once, and its outcome
        // comes back through onActivityResult.
        if (!TextUtils.isEmpty(notificationUrl)) {
            startNotificationActivityForResult(notificationUrl);
        }

        switchStage();
    }

    /**
     * Reports the error to the callback if one is still held, then closes the host activity
     * whether or not a callback existed.
     */
    private void finishOnError(int errCode, String errMsg) {
        if (mLocalFeaturesManagerResponse != null) {
            mLocalFeaturesManagerResponse.onError(errCode, errMsg);
        }
        getActivity().finish();
    }

    @Override
    public void loginByPassword(String userId, String password, String captchaCode,
            String ick, String serviceId) {
        // A request made while a task is pending or running is dropped silently, so repeated taps
        // don't start parallel logins.
        if ((mLoginTask == null) || (mLoginTask.getStatus() == AsyncTask.Status.FINISHED)) {
            mLoginTask = new PasswordLoginTask(userId, password, captchaCode, ick, serviceId);
            mLoginTask.executeOnExecutor(XiaomiPassportExecutor.getSingleton());
        }
    }

    /**
     * Password login whose AccountInfo comes from AccountHelper.getStsUrlByPassword, with the
     * captcha code and ick passed through; the LoginResult goes to the fragment's
     * processLoginResult.
     */
    public class PasswordLoginTask extends LoginBaseTask {
        private final String captchaCode;
        private final String ick;
        private final String password;

        private PasswordLoginTask(String userId, String password, String captchaCode, String ick, String serviceId) {
            super(GetStsUrlFragment.this.getActivity(), userId, serviceId);
            this.password = password;
            this.captchaCode = captchaCode;
            this.ick = ick;
        }

        @Override
        public AccountInfo getAccountInfo() throws IllegalDeviceException, InvalidCredentialException,
                InvalidUserNameException, NeedCaptchaException, NeedNotificationException,
                NeedVerificationException, AccessDeniedException, AuthenticationFailureException,
                InvalidResponseException, IOException {
            return AccountHelper.getStsUrlByPassword(mUserId, password, mServiceId, captchaCode, ick);
        }

        @Override
        public void processLoginBaseResult(LoginResult loginResult) {
            processLoginResult(loginResult);
        }
    }

    /**
     * 二步验证登录逻辑
     */
    public class Step2LoginTask extends LoginBaseTask {
        private final boolean trust;
        private final String vcode;

        @Override
        public AccountInfo getAccountInfo() throws IllegalDeviceException,
                NeedVerificationException, InvalidResponseException, IOException {
            // Reads mStep1Token and mMetaLoginDataStep2, which the error 6 branch of
            // processLoginResult stores, so a password login must have asked for verification
            // first.
            return AccountHelper.getStsUrlByStep2(mUserId, vcode, mMetaLoginDataStep2,
                    trust, mStep1Token, mServiceId);
        }

        @Override
        public void processLoginBaseResult(LoginResult loginResult) {
            processLoginResult(loginResult);
        }

        private Step2LoginTask(String userId, String vcode, boolean trust, String serviceId) {
            super(GetStsUrlFragment.this.getActivity(), userId, serviceId);
            this.vcode = vcode;
            this.trust = trust;
        }
    }

    @Override
    public void loginByStep2(String userId, String vcode, boolean trust, String serviceId) {
        // Same guard as loginByPassword, and both share mLoginTask, so a step-2 request is dropped
        // while a password task is still running.
        if ((mLoginTask == null) || (mLoginTask.getStatus() == AsyncTask.Status.FINISHED)) {
            mLoginTask = new Step2LoginTask(userId, vcode, trust, serviceId);
            mLoginTask.executeOnExecutor(XiaomiPassportExecutor.getSingleton());
        }
    }

    private void processLoginResult(LoginResult loginResult) {
        // A null result is reported with code 5 and closes the screen.
        if (loginResult == null) {
            finishOnError(5, "loginResult is null");
            return;
        }

        AccountInfo accountInfo = loginResult.getAccountInfo();
        // On success the auto-login URL is returned under sts_url with KEY_BOOLEAN_RESULT true,
        // and then the activity finishes.
        if (accountInfo != null) {
            Bundle result = new Bundle();
            result.putString("sts_url", accountInfo.getAutoLoginUrl());
            result.putBoolean(AccountManager.KEY_BOOLEAN_RESULT, true);
            handleResponseIfNeeded(result);
            getActivity().finish();
        } else {
            // Each listed error value either ends the flow with a code and a message or keeps the
            // screen open for more input; a value not listed does nothing and leaves the screen as
            // it is.
            switch (loginResult.getError()) {
                case 1:
                    finishOnError(1, getString(R.string.passport_bad_authentication));
                    break;
                case 2:
                    finishOnError(2, getString(R.string.passport_error_network));
                    break;
                case 3:
                    finishOnError(3, getString(R.string.passport_error_server));
                    break;
                case 4:
                    finishOnError(5, getString(R.string.passport_access_denied));
                    break;
                // A captcha is needed: the new captcha URL is applied so the user can retry, and
                // nothing is reported yet.
                case 5:
                    applyCaptchaUrl(loginResult.getCaptchaUrl());
                    break;
                case 6:
                    // A step-1 token means verification is needed, so the token and the step-2
                    // metadata are saved and the stage switches to the code form; without a token,
                    // the code field shows the wrong-code error instead.
                    if (loginResult.getStep1Token() != null) {
                        mStep1Token = loginResult.getStep1Token();
                        mMetaLoginDataStep2 = loginResult.getMetaLoginDataStep2();
                        switchStage();
                    } else {
                        mVCodeView.setError(getString(R.string.passport_wrong_vcode));
                    }
                    break;
                case 7:
                    finishOnError(7, getString(R.string.passport_error_user_name));
                    break;
                // A notification is needed: the page is launched and its reply arrives in
                // onActivityResult.
                case 8:
                    startNotificationActivityForResult(loginResult.getNotificationUrl());
                    break;
                case 9:
                    finishOnError(9, getString(R.string.passport_error_device_id));
                    break;
                case 10:
                    finishOnError(10, getString(R.string.passport_error_ssl_hand_shake));
                    break;
            }
        }
    }

    @Override
    public void handleResponseIfNeeded(Bundle result) {
        // A null bundle counts as cancellation and is reported as error 4, which also finishes the
        // activity.
        if (result == null) {
            finishOnError(4, "cancelled");
        } else {
            if (mLocalFeaturesManagerResponse != null) {
                mLocalFeaturesManagerResponse.onResult(result);
            }
        }
        // Cleared in both branches, so this path gives the callback at most one result.
        mLocalFeaturesManagerResponse = null;
    }

    /**
     * Request code that onActivityResult matches to recognise the notification page's reply.
     */
    private static final int REQUEST_CODE_NOTIFICATION_WEB_VIEW = 2;

    public void startNotificationActivityForResult(String notificationUrl) {
        final Intent intent = GetStsUrlNotificationActivity.makeNotificationIntent(getActivity(),
                notificationUrl, mServiceId);
        startActivityForResult(intent, REQUEST_CODE_NOTIFICATION_WEB_VIEW);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful reply from the notification page is handled, reading the sts_url extra
        // that GetStsUrlNotificationActivity sets. A cancelled reply leaves this screen open
        // without notifying the callback.
        if (requestCode == REQUEST_CODE_NOTIFICATION_WEB_VIEW && resultCode == Activity.RESULT_OK) {
            Bundle result = new Bundle();
            result.putString("sts_url", data.getStringExtra("sts_url"));
            result.putBoolean(AccountManager.KEY_BOOLEAN_RESULT, true);
            handleResponseIfNeeded(result);
            getActivity().finish();
        }
        // The superclass still receives every result, including one handled above.
        super.onActivityResult(requestCode, resultCode, data);
    }
}
