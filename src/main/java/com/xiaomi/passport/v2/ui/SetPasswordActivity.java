/*
 * Runs the set-password flow for the signed-in Xiaomi account. SetPasswordFragment is shown first;
 * a submitted password makes onSetPassword build SetPasswordParams in the background, and
 * setPassword then sends them through PhoneLoginController. If the server asks for a ticket and
 * none was given, a ticket SMS is sent and SendSetPwdTicketFragment replaces the screen; its
 * verified ticket comes back into onSetPassword with the same password. On success, the account is
 * updated with the new pass token and the activity finishes with RESULT_OK. One progress dialog
 * field is shared by every step, and pending tasks are cancelled in onDestroy.
 */
package com.xiaomi.passport.v2.ui;

import android.accounts.Account;
import android.app.Fragment;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.xiaomi.accountsdk.account.data.AccountInfo;
import com.xiaomi.accountsdk.account.data.ExtendedAuthToken;
import com.xiaomi.accountsdk.account.data.PassportInfo;
import com.xiaomi.accountsdk.account.data.SetPasswordParams;
import com.xiaomi.accountsdk.utils.AccountLog;
import com.xiaomi.passport.R;
import com.xiaomi.passport.accountmanager.MiAccountManager;
import com.xiaomi.passport.data.XMPassportInfo;
import com.xiaomi.passport.ui.BaseActivity;
import com.xiaomi.passport.ui.SimpleDialogFragment;
import com.xiaomi.passport.uicontroller.MiPassportLoginFuture;
import com.xiaomi.passport.uicontroller.MiPassportUIController;
import com.xiaomi.passport.uicontroller.PhoneLoginController;
import com.xiaomi.passport.uicontroller.SimpleFutureTask;
import com.xiaomi.passport.utils.AccountHelper;
import com.xiaomi.passport.utils.FriendlyFragmentUtils;
import com.xiaomi.passport.utils.SysHelper;
import com.xiaomi.passport.utils.XiaomiPassportExecutor;
import com.xiaomi.passport.v2.manager.ErrorInfo;

public class SetPasswordActivity extends BaseActivity implements SendSetPwdTicketFragment.SetPasswordInterface,
        SetPasswordFragment.SetPasswordInterface{

    private static final String TAG = "SetPasswordActivity";
    private Account mAccount;
    private SimpleDialogFragment mProgressDialog;
    private AsyncTask<Void, Void, SetPasswordParams> mGetSetPwdParamsTask;
    private String serviceId;
    private SimpleFutureTask<String> mSetPasswordTask, mSendTicketTask;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mAccount = AccountHelper.getXiaomiAccount(this);
        // With no Xiaomi account there is nothing to set a password on, so the activity closes
        // before any fragment is added.
        if (mAccount == null) {
            finish();
            return;
        }
        Fragment fragment = new SetPasswordFragment();
        // The launch intent's extras become the first fragment's arguments.
        fragment.setArguments(getIntent().getExtras());
        FriendlyFragmentUtils.addFragment(getFragmentManager(), android.R.id.content, fragment);

        // service_id only selects the service for sending the ticket; the set-password params
        // always use "passportapi".
        serviceId = getIntent().getStringExtra("service_id");
    }

    @Override
    public void onDestroy() {
        finish();
        // Unfinished tasks are cancelled so their work ends with the activity; a cancelled
        // AsyncTask does not run onPostExecute, so setPassword is not reached after destroy.
        if (mSetPasswordTask != null && !mSetPasswordTask.isDone())
            mSetPasswordTask.cancel(true);
        if (mSendTicketTask != null && !mSendTicketTask.isDone())
            mSendTicketTask.cancel(true);
        if (mGetSetPwdParamsTask != null)
            mGetSetPwdParamsTask.cancel(true);

        super.onDestroy();
    }

    @Override
    public void onSetPassword(final String password, final String ticket) {
        final Context appContext = getApplicationContext();
        // Only one params build may be pending or running: a second submit in that window is
        // logged and dropped, while a finished task is simply replaced.
        if (mGetSetPwdParamsTask != null && mGetSetPwdParamsTask.getStatus() != AsyncTask.Status.FINISHED){
            AccountLog.w(TAG, "set pwd params task is running");
            return;
        }

        mGetSetPwdParamsTask = new AsyncTask<Void, Void, SetPasswordParams>() {
            @Override
            protected SetPasswordParams doInBackground(Void... voids) {
                // The ticket is null on the first attempt from SetPasswordFragment and holds the
                // verified ticket when the call comes from SendSetPwdTicketFragment. The pass
                // token may be null if none is stored.
                return new SetPasswordParams.Builder(mAccount.name)
                        .password(password)
                        .ticket(ticket)
                        .passToken(getPassToken(appContext))
                        .serviceId("passportapi")
                        .passportApiInfo(XMPassportInfo.build(appContext, "passportapi"))
                        .build();
            }

            @Override
            protected void onPostExecute(SetPasswordParams params) {
                // Runs on the main thread, so setPassword can show its dialog directly.
                setPassword(params);
            }
        }.executeOnExecutor(XiaomiPassportExecutor.getSingleton());
    }

    @Override
    public void sendSetPasswordTicket(final SendSetPwdTicketFragment.OnSetTicketSuccessRunnable onSuccessRunnable) {
        final Context appContext = getApplicationContext();
        // The passport info is built in the background; the send request starts in onPostExecute,
        // and its callback decides what follows.
        new AsyncTask<Void, Void, PassportInfo>() {

            @Override
            protected PassportInfo doInBackground(Void... params) {
                return XMPassportInfo.build(appContext, "passportapi");
            }

            @Override
            protected void onPostExecute(PassportInfo info) {
                showLoginLoadingDialog(getString(R.string.passport_sending_vcode));
                // Falls back to "passportapi" when the intent carried no service_id or an empty
                // one.
                mSendTicketTask = new PhoneLoginController().sendSetPasswordTicket(info,
                        TextUtils.isEmpty(serviceId) ? "passportapi" : serviceId,
                        new PhoneLoginController.SendSetPwdTicketCallback() {
                            @Override
                            public void onSMSReachLimit() {
                                dismissLoginLoadingDialog();
                                showDetailMsgDialog(R.string.passport_send_vcode_failed, ErrorInfo.ERROR_SEND_PHONE_VCODE_REACH_LIMIT.errorMessageId);
                            }

                            @Override
                            public void onSentFailed(PhoneLoginController.ErrorCode errorCode, String error) {
                                dismissLoginLoadingDialog();
                                AccountLog.e(TAG, error);
                                showDetailMsgDialog(R.string.passport_send_vcode_failed, ErrorInfo.getMsgIdGivenErrorCode(errorCode));
                            }

                            @Override
                            public void onSentSuccess(String phone) {
                                dismissLoginLoadingDialog();
                                // The runnable is non-null only when the server asked for a ticket
                                // during setPassword, where it switches to the code screen. A
                                // resend from that screen passes null.
                                if (onSuccessRunnable != null)
                                    onSuccessRunnable.run(phone);
                                Toast.makeText(appContext, R.string.passport_sms_send_success, Toast.LENGTH_LONG).show();
                            }
                        });
            }
        }.executeOnExecutor(XiaomiPassportExecutor.getSingleton());
    }

    private void setPassword(final SetPasswordParams params) {
        showLoginLoadingDialog(getString(R.string.passport_setting));
        // Each server outcome maps to one handler, and every branch dismisses the progress dialog.
        mSetPasswordTask = new PhoneLoginController().setPassword(params, new PhoneLoginController.SetPasswordCallback() {
            @Override
            public void onHasPassword() {
                dismissLoginLoadingDialog();
                AccountLog.w(TAG, "has set password");
                showDetailMsgDialog(R.string.passport_reset_fail_title, ErrorInfo.ERROR_SERVER.errorMessageId);
            }

            @Override
            public void onPassTokenInvalid() {
                dismissLoginLoadingDialog();
                showDetailMsgDialog(R.string.passport_reset_fail_title, ErrorInfo.ERROR_AUTH_FAIL.errorMessageId);
            }

            @Override
            public void onNeedTicketOrTicketInvalid() {
                dismissLoginLoadingDialog();
                // An empty ticket means this was the first attempt from the password screen: send
                // a ticket SMS and, once it is sent, show the code screen with the same password
                // and the phone number the server reported. A non-empty ticket means the entered
                // code was rejected, so an error is shown instead.
                if (TextUtils.isEmpty(params.ticket))
                    sendSetPasswordTicket(new SendSetPwdTicketFragment.OnSetTicketSuccessRunnable() {
                        @Override
                        public void run(String phoneNum) {
                            switchToSendTicketFragment(params.pwd, phoneNum);
                        }
                    });
                else
                    showDetailMsgDialog(R.string.passport_reset_fail_title, ErrorInfo.ERROR_PHONE_TICKET.errorMessageId);
            }

            @Override
            public void onSetFailed(PhoneLoginController.ErrorCode errorCode, String error) {
                dismissLoginLoadingDialog();
                AccountLog.e(TAG, error);
                showDetailMsgDialog(R.string.passport_reset_fail_title, ErrorInfo.getMsgIdGivenErrorCode(errorCode));
            }

            @Override
            public void onSetSuccess(String passToken) {
                AccountLog.i(TAG, "set success");
                // Stores the returned pass token and marks the account as having a password. The
                // activity finishes with RESULT_OK only when the account update calls back.
                AccountInfo accountInfo = new AccountInfo.Builder()
                        .userId(mAccount.name)
                        .passToken(passToken)
                        .hasPwd(true)
                        .build();
                MiPassportUIController.get(getApplicationContext())
                        .addOrUpdateAccountManager(accountInfo,
                                new MiPassportLoginFuture.AddOrUpdateUICallback() {
                            @Override
                            public void call(MiPassportLoginFuture.AddOrUpdateAccountFuture accountFuture) {
                                finishOnResult(RESULT_OK);
                            }
                        });
                // The dialog is dismissed right after the update starts, not inside its callback.
                dismissLoginLoadingDialog();
            }
        });
    }

    private void showLoginLoadingDialog(String msg) {
        // Keeps at most one progress dialog by dismissing the earlier one before the field is
        // replaced.
        if (mProgressDialog != null)
            dismissLoginLoadingDialog();
        // dialog type 2: progress
        mProgressDialog = new SimpleDialogFragment.AlertDialogFragmentBuilder(2)
                .setMessage(msg).create();
        mProgressDialog.showAllowingStateLoss(getFragmentManager(), "SetPasswordActivity");
    }

    private void dismissLoginLoadingDialog() {
        // If the dialog is detached or its activity is finishing, nothing is dismissed and the
        // field keeps its old value.
        if (mProgressDialog != null && mProgressDialog.getActivity() != null
                && !mProgressDialog.getActivity().isFinishing()) {
            mProgressDialog.dismissAllowingStateLoss();
            mProgressDialog = null;
        }
    }

    private void showDetailMsgDialog(int title, int message) {
        // Closes any open progress dialog so the alert is not shown on top of it.
        dismissLoginLoadingDialog();
        // dialog type 1: alert
        SimpleDialogFragment fragment = new SimpleDialogFragment.AlertDialogFragmentBuilder(1)
                .setTitle(getString(title))
                .setMessage(getString(message)).create();
        fragment.setPositiveButton(android.R.string.ok, null);
        fragment.showAllowingStateLoss(getFragmentManager(), "detail message");
    }

    private void switchToSendTicketFragment(String password, String phoneNum){
        SysHelper.replaceToFragment(this, SendSetPwdTicketFragment.newInstance(phoneNum, password), false);
    }

    private String getPassToken(Context context) {
        // The stored account password is parsed as an ExtendedAuthToken, and only its authToken is
        // used as the pass token. An empty or unparsable value gives null.
        String token = MiAccountManager.get(context).getPassword(mAccount);
        if (TextUtils.isEmpty(token))
            return null;

        ExtendedAuthToken extendedToken = ExtendedAuthToken.parse(token);
        return (extendedToken != null) ? extendedToken.authToken : null;
    }
}
