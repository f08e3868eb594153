/*
 * Runs a login in the background and turns its outcome into a LoginResult. onPreExecute shows a
 * progress dialog, or cancels the task if the activity is gone. doInBackground calls the
 * subclass's getAccountInfo and maps each known exception to a result code and a failure
 * statistic. onPostExecute dismisses the dialog and passes the result to processLoginBaseResult
 * only while the activity is still alive. Dismissing the dialog cancels the task, and cancellation
 * dismisses the dialog, so the two stay in step.
 */
package com.xiaomi.passport.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.AsyncTask;

import com.xiaomi.accountsdk.account.data.AccountInfo;
import com.xiaomi.accountsdk.account.exception.IllegalDeviceException;
import com.xiaomi.accountsdk.account.exception.InvalidCredentialException;
import com.xiaomi.accountsdk.account.exception.InvalidUserNameException;
import com.xiaomi.accountsdk.account.exception.NeedCaptchaException;
import com.xiaomi.accountsdk.account.exception.NeedNotificationException;
import com.xiaomi.accountsdk.account.exception.NeedVerificationException;
import com.xiaomi.accountsdk.account.stat.AccountStatInterface;
import com.xiaomi.accountsdk.request.AccessDeniedException;
import com.xiaomi.accountsdk.request.AuthenticationFailureException;
import com.xiaomi.accountsdk.request.InvalidResponseException;
import com.xiaomi.accountsdk.utils.AccountLog;
import com.xiaomi.passport.R;
import com.xiaomi.passport.data.LoginResult;

import java.io.IOException;

import javax.net.ssl.SSLException;

/**
 * Base class for asynchronous login tasks.
 */
public abstract class LoginBaseTask extends AsyncTask<Void, Void, LoginResult> {
    private static final String TAG = "LoginBaseTask";

    /**
     * Set to null whenever the task finds the activity unusable, so later steps skip it.
     */
    private Activity mActivity;
    private SimpleDialogFragment mProgressDialog;

    public String mUserId;
    public final String mServiceId;
    /**
     * Reset to null at the start of each doInBackground; this class only resets it.
     */
    public String mEventId;

    /**
     * Constructor to create a LoginBaseTask.
     *
     * @param activity user hosting activity
     * @param userId  user id string
     * @param serviceId service id string for a specific server
     */
    public LoginBaseTask(Activity activity, String userId, String serviceId) {
        mActivity = activity;
        mUserId = userId;
        mServiceId = serviceId;
    }

    @Override
    public void onPreExecute() {
        // With no live activity there is nowhere to show the dialog or deliver a result, so the
        // task cancels itself. AsyncTask then calls onCancelled instead of onPostExecute, and
        // onCancelled finds no dialog.
        if (mActivity == null || mActivity.isFinishing()) {
            cancel(true);
            mActivity = null;
        } else {
            mProgressDialog = new SimpleDialogFragment.AlertDialogFragmentBuilder(2)
                    .setMessage(mActivity.getString(R.string.passport_checking_account))
                    .create();
            // onPostExecute also dismisses the dialog, so this listener calls cancel after
            // completion as well, which has no effect once the task has finished.
            mProgressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    // cancel the task when the dialog is dismissed
                    cancel(true);
                }
            });
            mProgressDialog.show(mActivity.getFragmentManager(), "LoginProgress");
        }
    }

    @Override
    public LoginResult doInBackground(Void... voids) {
        // The task may already be cancelled by onPreExecute or by the dialog; returning null skips
        // the login call.
        if (isCancelled()) {
            return null;
        }

        LoginResult loginResult;
        // Stays null on success or when no account info is returned, so only a caught exception
        // records a failure statistic.
        String statWhat = null;
        mEventId = null;
        try {
            AccountInfo info = getAccountInfo();

            // get service token succeed
            if (info != null && !isCancelled()) {
                AccountLog.i(TAG, "login success");
                // Uses -1, the only code this method gives together with a non-null AccountInfo.
                loginResult =  new LoginResult(info, -1, mServiceId, mUserId, null);
            } else {
                // unexpected situation, user not logged in.
                AccountLog.w(TAG, "login failure, failed to get service token");
                // A null AccountInfo and a cancel during the call are handled the same way: code 3
                // and no statistic.
                loginResult =  new LoginResult(null, 3, mServiceId, mUserId, null);
            }
        } catch (InvalidCredentialException e) {
            AccountLog.e(TAG, "invalid pwd", e);
            statWhat = "password_error";
            // Keeps e.getCaptchaUrl() in the result alongside the password error.
            loginResult = new LoginResult(null, 1, mServiceId, mUserId, null, e.getCaptchaUrl(), null, null);
        } catch (InvalidResponseException e) {
            AccountLog.e(TAG, "invalid response", e); // internal error of the server
            statWhat = "server_error";
            loginResult = new LoginResult(null, 3, mServiceId, mUserId, null);
        } catch (SSLException e) {
            AccountLog.e(TAG, "SSLException exception", e);
            statWhat = "ssl_hand_shake_exception";
            loginResult = new LoginResult(null, 10, mServiceId, mUserId, null);
        } catch (IOException e) {
            AccountLog.e(TAG, "io exception", e);
            statWhat = "network_error";
            loginResult = new LoginResult(null, 2, mServiceId, mUserId, null);
        } catch (IllegalDeviceException e) {
            AccountLog.e(TAG, "IllegalDeviceException", e);
            statWhat = "illegal_device_id";
            // Uses the two-argument constructor, so this result carries no service id or user id,
            // unlike every other branch.
            loginResult = new LoginResult(null, 9);
        } catch (AccessDeniedException e) {
            AccountLog.e(TAG, "access denied", e);
            statWhat = "access_denied";
            loginResult = new LoginResult(null, 4, mServiceId, mUserId, null);
        } catch (AuthenticationFailureException e) {
            AccountLog.e(TAG, "auth failure", e);
            statWhat = "authentication_failure";
            loginResult = new LoginResult(null, 3, mServiceId, mUserId, null);
        } catch (NeedVerificationException e) {
            AccountLog.e(TAG, "need verification", e);
            statWhat = "need_step2";
            // Keeps the meta login data and step-1 token from the exception so they reach
            // processLoginBaseResult.
            loginResult = new LoginResult(null, 6, mServiceId, mUserId, null, null, e.getMetaLoginData(), e.getStep1Token());
        } catch (NeedCaptchaException e) {
            AccountLog.e(TAG, "need captcha or captcha wrong", e);
            statWhat =  "captcha_error";
            loginResult = new LoginResult(null, 5, mServiceId, mUserId, null, e.getCaptchaUrl(), null, null);
        } catch (InvalidUserNameException e) {
            AccountLog.e(TAG, "invalid username", e);
            statWhat = "invalid_user_name";
            loginResult = new LoginResult(null, 7, mServiceId, mUserId, null, null, null, null);
        } catch (NeedNotificationException e) {
            AccountLog.e(TAG, "need notification", e);
            statWhat = "need_notification";
            loginResult = new LoginResult(null, 8, mServiceId, mUserId, null, null, null, null, e.getNotificationUrl());
        }
        finally {
            // Runs after each catch and sends one V3.0_login_failure count per failed attempt,
            // tagged with that branch's statWhat.
            if (statWhat != null) {
                AccountStatInterface.getInstance().statCountEvent("V3.0_login_failure", statWhat);
            }
        }
        return loginResult;
    }

    /**
     * Gets account info.
     * @return AccountInfo instance for newly logged in user
     * @throws InvalidUserNameException
     * @throws InvalidCredentialException
     * @throws IllegalDeviceException
     * @throws NeedNotificationException
     * @throws NeedCaptchaException
     * @throws NeedVerificationException
     * @throws AccessDeniedException
     * @throws AuthenticationFailureException
     * @throws InvalidResponseException
     * @throws IOException
     */
    public abstract AccountInfo getAccountInfo() throws
            IllegalDeviceException, InvalidCredentialException, InvalidUserNameException,
            NeedCaptchaException, NeedNotificationException, NeedVerificationException,
            AccessDeniedException, AuthenticationFailureException,
            InvalidResponseException, IOException;

    /**
     * Processes login result.
     * @param loginResult login result used to process.
     */
    public abstract void processLoginBaseResult(LoginResult loginResult);

    @Override
    public void onCancelled(LoginResult result) {
        super.onCancelled(result);
        // Dismisses only while the dialog's activity is attached and not finishing.
        if (mProgressDialog != null && mProgressDialog.getActivity() != null
                && !mProgressDialog.getActivity().isFinishing()) {
            mProgressDialog.dismissAllowingStateLoss();
        }
    }

    @Override
    public void onPostExecute(LoginResult loginResult) {
        if (mProgressDialog != null) {
            // dismissAllowingStateLoss lets this run even after the activity has saved its state.
            mProgressDialog.dismissAllowingStateLoss();
        }
        // A null result comes from an early return in doInBackground. In that case, or when the
        // activity is gone, the result is dropped and the activity reference is released.
        if (loginResult == null || mActivity == null || mActivity.isFinishing()) {
            mActivity = null;
        } else {
            processLoginBaseResult(loginResult);
        }
    }
}
