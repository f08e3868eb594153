/*
 * Drives phone-number login and registration: it sends SMS verification codes with a captcha retry
 * path and a lengthening resend countdown, then logs in or registers through mLoginUIController
 * and moves on to the next fragment. onCreate builds the two controllers that every flow uses, and
 * onDestroy cancels them and the countdown timer, so flows only work between those two calls. Each
 * network callback checks checkAttachedActivityAlive before touching UI, and most callbacks
 * dismiss the captcha dialog on a final outcome. Flows that carry an ActivatorPhoneInfo first pass
 * through blockingForCheckFindDevice, then auto-verify the number or fall back to an SMS ticket,
 * and their statistics are reported through the activator-phone stat helpers.
 */
package com.xiaomi.passport.v2.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.xiaomi.accountsdk.account.XMPassport;
import com.xiaomi.accountsdk.account.XMPassportSettings;
import com.xiaomi.accountsdk.account.data.AccountInfo;
import com.xiaomi.accountsdk.account.data.ActivatorPhoneInfo;
import com.xiaomi.accountsdk.account.data.PhoneTicketLoginParams;
import com.xiaomi.accountsdk.account.data.PhoneTokenRegisterParams;
import com.xiaomi.accountsdk.account.data.SendPhoneTicketParams;
import com.xiaomi.accountsdk.request.AccessDeniedException;
import com.xiaomi.accountsdk.request.AuthenticationFailureException;
import com.xiaomi.accountsdk.request.SimpleRequest;
import com.xiaomi.accountsdk.utils.AccountLog;
import com.xiaomi.passport.PassportExternal;
import com.xiaomi.passport.PassportUserEnvironment;
import com.xiaomi.passport.R;
import com.xiaomi.passport.data.AppConfigure;
import com.xiaomi.passport.ui.AccountRegSuccessFragment;
import com.xiaomi.passport.ui.BaseFragment;
import com.xiaomi.passport.ui.CaptchaDialogController;
import com.xiaomi.passport.ui.InputRegisterPasswordFragment;
import com.xiaomi.passport.uicontroller.PhoneLoginController;
import com.xiaomi.passport.uicontroller.SimpleFutureTask;
import com.xiaomi.passport.utils.PassportStatHelper;
import com.xiaomi.passport.utils.SysHelper;
import com.xiaomi.passport.utils.XiaomiPassportExecutor;
import com.xiaomi.passport.v2.manager.ErrorInfo;
import com.xiaomi.passport.v2.utils.ActivatorPhoneController;
import com.xiaomi.passport.v2.utils.LoginUIController;
import com.xiaomi.passport.widget.AlertDialog;

import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;

/**
 * Phone ticket login/register fragment for xiaomi passport
 */
public abstract class PhoneLoginBaseFragment extends BaseFragment {
    private static final String TAG = "PhoneLoginBaseFragment";
    /**
     * Base resend wait of 60 seconds, in milliseconds.
     */
    private static final long COUNT_DOWN_GET_VERIFY_CODE_TIME = 60 * 1000;
    /**
     * Starts at half the base because every countdown doubles it first: the first wait is 60000
     * ms, then 120000, then 240000, and so on, and nothing in this class resets it for the life of
     * the fragment instance.
     */
    private long millisCountDownGetVerifyCode = COUNT_DOWN_GET_VERIFY_CODE_TIME / 2;
    /**
     * Live resend countdown; it is cleared when it finishes and cancelled in onDestroy.
     */
    private CountDownTimer mSendVCodeTimer;
    public LoginUIController mLoginUIController;
    public ActivatorPhoneController mActivatorPhoneController;
    /**
     * Replaced on every sendPhoneVerifyCode call, so the send callbacks always dismiss or drive
     * the dialog of the most recent send.
     */
    private CaptchaDialogController mCaptchaDialogController;

    @Override
    public int getActionBarTitle() {
        return R.string.passport_login_title;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Activity activity = getActivity();
        // Both controllers must exist before any send, login or register call, because those
        // methods dereference them without a null check.
        mLoginUIController = new LoginUIController(activity);
        mActivatorPhoneController = new ActivatorPhoneController(activity);
    }

    @Override
    public void onDestroy() {
        // Cancel and drop each controller and the timer before the base class tears down, so no
        // countdown keeps writing to a view after destruction.
        if (mLoginUIController != null) {
            mLoginUIController.cancel();
            mLoginUIController = null;
        }
        if (mActivatorPhoneController != null) {
            mActivatorPhoneController.cancel();
            mActivatorPhoneController = null;
        }
        if (mSendVCodeTimer != null) {
            mSendVCodeTimer.cancel();
            mSendVCodeTimer = null;
        }
        super.onDestroy();
    }

    /**
     * Disables the send button and shows a countdown of whole seconds, re-enabling it with a "get
     * again" label when time runs out. A null view returns before the doubling step, so activator
     * flows that pass null never lengthen the wait. For example, on the second call the duration
     * becomes 120000 ms, and a tick with 45300 ms left shows "(45)" because of integer division.
     */
    public void countDownGetVerifyCodeTime(final TextView sendVCodeView) {
        if (sendVCodeView == null) {
            return;
        }
        sendVCodeView.setEnabled(false);
        // Doubling happens before the timer is built, so even the first call waits the full base
        // time rather than half of it.
        millisCountDownGetVerifyCode = millisCountDownGetVerifyCode * 2;
        mSendVCodeTimer = new CountDownTimer(millisCountDownGetVerifyCode, 1000) {
            @Override
            public void onFinish() {
                sendVCodeView.setText(getString(R.string.passport_re_get_verify_code));
                sendVCodeView.setEnabled(true);
                // Clearing the field marks that no countdown is running; onDestroy then has
                // nothing to cancel.
                mSendVCodeTimer = null;
            }

            @Override
            public void onTick(long millisUntilFinished) {
                sendVCodeView.setText(getString(R.string.passport_getting_verify_code)
                        + " (" + millisUntilFinished/1000 + ")");
            }
        };
        mSendVCodeTimer.start();
    }

    /**
     * Same as the three-argument form, with no follow-up action after a successful send.
     */
    public void sendPhoneVerifyCode(SendPhoneTicketParams sendPhoneTicketParams, TextView sendVCodeView) {
        sendPhoneVerifyCode(sendPhoneTicketParams, sendVCodeView, null);
    }

    /**
     * Null params return silently without creating a dialog controller. Otherwise the captcha
     * controller is set up before the first request so that onNeedCaptchaCode can use it, and each
     * captcha the user enters rebuilds the params with that code and path and resends through the
     * same callbacks.
     */
    public void sendPhoneVerifyCode(final SendPhoneTicketParams sendPhoneTicketParams,
            final TextView sendVCodeView, final Runnable onSuccessRunnable) {
        if (sendPhoneTicketParams == null) {
            return;
        }

        mCaptchaDialogController = new CaptchaDialogController(getActivity(), new CaptchaDialogController.CaptchaInterface() {
            @Override
            public void tryCaptcha(String inputCaptchaCode, String captchaCodePath) {
                // Copies the original params rather than the last attempt, so each retry carries
                // only the newest captcha code.
                SendPhoneTicketParams newSendPhoneTicketParams = SendPhoneTicketParams.copyFrom(sendPhoneTicketParams)
                        .captchaCode(inputCaptchaCode, captchaCodePath).build();
                sendVerifyCode(newSendPhoneTicketParams, sendVCodeView, onSuccessRunnable);
            }

            @Override
            public void onCaptchaRequired() {

            }
            @Override
            public void onCaptchaFinished() {

            }
        });
        sendVerifyCode(sendPhoneTicketParams, sendVCodeView, onSuccessRunnable);
    }

    private void sendVerifyCode(SendPhoneTicketParams sendPhoneTicketParams,
                                final TextView sendVCodeView, final Runnable onSuccessRunnable) {
        // Every callback below first returns if the attached activity is gone, so late results
        // after the user leaves do nothing visible.
        mLoginUIController.sendPhoneLoginTicket(sendPhoneTicketParams, new PhoneLoginController.SendPhoneTicketCallback() {
            @Override
            public void onSentSuccess() {
                if (!checkAttachedActivityAlive()) {
                    AccountLog.d(TAG, "attached activity is not alive");
                    return;
                }

                // The countdown starts only after the server accepts the send, never on failure or
                // captcha demand.
                countDownGetVerifyCodeTime(sendVCodeView);

                Toast.makeText(getActivity(), R.string.passport_sms_send_success, Toast.LENGTH_LONG).show();

                // The caller's follow-up runs before the captcha dialog is dismissed; in the
                // activator flow this is the fragment switch to code entry.
                if (onSuccessRunnable != null) {
                    onSuccessRunnable.run();
                }
                if (mCaptchaDialogController != null) {
                    mCaptchaDialogController.dismiss();
                }
            }

            @Override
            public void onSentFailed(PhoneLoginController.ErrorCode errorCode, String stsUrl) {
                if (!checkAttachedActivityAlive()) {
                    AccountLog.d(TAG, "attached activity is not alive");
                    return;
                }

                if (mCaptchaDialogController != null) {
                    mCaptchaDialogController.dismiss();
                }

                // The failure title is fixed, and the detail message is chosen from the error code
                // through ErrorInfo.
                showDetailMsgDialog(R.string.passport_send_vcode_failed, ErrorInfo.getMsgIdGivenErrorCode(errorCode));
            }

            @Override
            public void onNeedCaptchaCode(String captchaCodeUrl) {
                if (!checkAttachedActivityAlive()) {
                    AccountLog.d(TAG, "attached activity is not alive");
                    return;
                }

                // The server returns a relative captcha path, so it is prefixed with the account
                // domain. No null check is needed here because sendVerifyCode is reached only
                // through sendPhoneVerifyCode, which sets the controller first.
                mCaptchaDialogController.triggerNewCaptchaTask(XMPassport.URLs.ACCOUNT_DOMAIN + captchaCodeUrl);
            }

            @Override
            public void onPhoneNumInvalid() {
                if (!checkAttachedActivityAlive()) {
                    AccountLog.d(TAG, "attached activity is not alive");
                    return;
                }

                if (mCaptchaDialogController != null) {
                    mCaptchaDialogController.dismiss();
                }
                showDetailMsgDialog(R.string.passport_send_vcode_failed, ErrorInfo.ERROR_INVALID_PHONE_NUM.errorMessageId);
            }

            @Override
            public void onSMSReachLimit() {
                if (!checkAttachedActivityAlive()) {
                    AccountLog.d(TAG, "attached activity is not alive");
                    return;
                }

                if (mCaptchaDialogController != null) {
                    mCaptchaDialogController.dismiss();
                }
                showDetailMsgDialog(R.string.passport_send_vcode_failed, ErrorInfo.ERROR_SEND_PHONE_VCODE_REACH_LIMIT.errorMessageId);
            }

            // Only the dialog is dismissed here, and no message is shown for this case.
            @Override
            public void onActivatorTokenExpired() {
                if (!checkAttachedActivityAlive()) {
                    AccountLog.d(TAG, "attached activity is not alive");
                    return;
                }

                if (mCaptchaDialogController != null) {
                    mCaptchaDialogController.dismiss();
                }
            }
        });
    }

    /**
     * The params must be non-null because their activatorPhoneInfo is read at once. Whether this
     * is an activator login is decided from the caller's params, and a copy adds this fragment's
     * service id and hashed environment factors before the request is sent.
     */
    public void loginByPhone(final PhoneTicketLoginParams phoneTicketLoginParams) {
        AccountLog.d(TAG, "start to login");

        final boolean isActivatorPhone = phoneTicketLoginParams.activatorPhoneInfo != null;
        PhoneTicketLoginParams newPhoneTicketLoginParams = PhoneTicketLoginParams.copyFrom(phoneTicketLoginParams)
                .serviceId(mServiceId)
                .hashedEnvFactors(PassportUserEnvironment.Holder.getInstance().getEnvInfoArray(XMPassportSettings.getApplicationContext()))
                .build();

        mLoginUIController.loginByPhone(newPhoneTicketLoginParams, new PhoneLoginController.TicketLoginCallback() {
            @Override
            public void onLoginSuccess(AccountInfo accountInfo) {
                // Statistics are recorded before the liveness check, so a success counts even if
                // the screen is already gone.
                if (isActivatorPhone) {
                    statActivatorPhoneEvent("login_success", 0);
                } else {
                    statPhoneTicketEvent("login_success");
                }

                if (!checkAttachedActivityAlive()) {
                    AccountLog.d(TAG, "attached activity is not alive");
                    return;
                }

                // Qualified with the fragment so it calls the fragment's own handler and not this
                // callback's method of the same name.
                PhoneLoginBaseFragment.this.onLoginSuccess(accountInfo, false);
            }

            @Override
            public void onLoginFailed(PhoneLoginController.ErrorCode errorCode, String stsUrl) {
                if (!checkAttachedActivityAlive()) {
                    AccountLog.d(TAG, "attached activity is not alive");
                    return;
                }

                showDetailMsgDialog(R.string.passport_login_failed, ErrorInfo.getMsgIdGivenErrorCode(errorCode));
            }

            @Override
            public void onNeedNotification(String certUrl, String stsUrl) {
                if (isActivatorPhone) {
                    statActivatorPhoneEvent("need_notification", 0);
                } else {
                    statPhoneTicketEvent("need_notification");
                }

                if (!checkAttachedActivityAlive()) {
                    AccountLog.d(TAG, "attached activity is not alive");
                    return;
                }

                // Opens the notification flow with the STS and certificate URLs from the server.
                // The false argument is passed through unchanged.
                startNotificationActivityForResult(stsUrl, certUrl, false);
            }

            @Override
            public void onPhoneNumInvalid() {
                if (!checkAttachedActivityAlive()) {
                    AccountLog.d(TAG, "attached activity is not alive");
                    return;
                }

                showDetailMsgDialog(R.string.passport_login_failed, ErrorInfo.ERROR_INVALID_PHONE_NUM.errorMessageId);
            }

            @Override
            public void onTicketOrTokenInvalid() {
                if (!checkAttachedActivityAlive()) {
                    AccountLog.d(TAG, "attached activity is not alive");
                    return;
                }

                // An expired ticket or token gets its own message instead of one mapped from an
                // error code.
                showDetailMsgDialog(R.string.passport_login_failed, R.string.passport_identification_expired);
            }
        });
    }

    /**
     * The copy of the params adds this fragment's locale region. Every outcome invalidates the
     * cached activator phone, when there is one, before the liveness check, so the cache is
     * cleared even if the screen is gone.
     */
    public void registerByPhone(final String maskedAddress,
                                final PhoneTokenRegisterParams phoneTokenRegisterParams) {
        AccountLog.d(TAG, "start to register");
        final boolean isActivatorPhone = phoneTokenRegisterParams.activatorPhoneInfo != null;
        PhoneTokenRegisterParams newPhoneTokenRegisterParams = PhoneTokenRegisterParams.copyFrom(phoneTokenRegisterParams)
                .region(mLocaleRegion)
                .build();

        mLoginUIController.registerByPhone(newPhoneTokenRegisterParams, new PhoneLoginController.PhoneRegisterCallback() {
            @Override
            public void onRegisterSuccess(AccountInfo accountInfo) {
                if (isActivatorPhone) {
                    statActivatorPhoneEvent("reg_success", 0);
                } else {
                    statPhoneTicketEvent("reg_success");
                }

                // The original params are used here because the region copy carries the same
                // activatorPhoneInfo.
                clearCatheActivatorPhone(phoneTokenRegisterParams.activatorPhoneInfo);

                if (!checkAttachedActivityAlive()) {
                    AccountLog.d(TAG, "attached activity is not alive");
                    return;
                }

                // The masked number is shown on the success screen together with the new account.
                switchToRegSuccessFragment(maskedAddress, accountInfo);
            }

            @Override
            public void onRegisterFailed(PhoneLoginController.ErrorCode errorCode, String description) {
                clearCatheActivatorPhone(phoneTokenRegisterParams.activatorPhoneInfo);

                if (!checkAttachedActivityAlive()) {
                    AccountLog.d(TAG, "attached activity is not alive");
                    return;
                }

                showDetailMsgDialog(R.string.passport_reg_failed, ErrorInfo.getMsgIdGivenErrorCode(errorCode));
            }

            @Override
            public void onRegisterReachLimit() {
                clearCatheActivatorPhone(phoneTokenRegisterParams.activatorPhoneInfo);

                if (!checkAttachedActivityAlive()) {
                    AccountLog.d(TAG, "attached activity is not alive");
                    return;
                }

                showDetailMsgDialog(R.string.passport_register_restricted_title, ErrorInfo.ERROR_PHONE_REG_RESTRICTED.errorMessageId);
            }

            @Override
            public void onTokenExpired() {
                clearCatheActivatorPhone(phoneTokenRegisterParams.activatorPhoneInfo);

                if (!checkAttachedActivityAlive()) {
                    AccountLog.d(TAG, "attached activity is not alive");
                    return;
                }
                showDetailMsgDialog(R.string.passport_reg_failed, R.string.passport_identification_expired);
            }
        });
    }

    /**
     * The register fragment reuses this fragment's arguments and login interface so that the
     * caller's options carry over.
     */
    private void switchToInputPhoneRegisterFragment() {
        PhoneTicketRegisterFragment fragment = PhoneTicketRegisterFragment.newInstance(
                getArguments(), mOnLoginInterface);
        SysHelper.replaceToFragment(getActivity(), fragment, false);
    }

    /**
     * toRegister is passed through as the last argument of replaceToFragment.
     */
    public void switchToPhoneTicketLoginFragment(boolean toRegister) {
        BaseFragment fragment = PhoneTicketLoginFragment.newInstance(getArguments());
        fragment.setOnLoginInterface(mOnLoginInterface);
        SysHelper.replaceToFragment(getActivity(), fragment, toRegister);
    }

    private void switchToRegSuccessFragment(String maskedPhone, AccountInfo accountInfo) {
        AccountRegSuccessFragment fragment = AccountRegSuccessFragment.newPhoneInstance(
                maskedPhone, accountInfo, getArguments(), mOnLoginInterface);
        SysHelper.replaceToFragment(getActivity(), fragment, false);
    }

    /**
     * Used when configuration requires a password at phone registration; the password fragment
     * receives the register params so it can finish registration itself.
     */
    private void switchToInputRegPwdFragment(String maskedPhone, PhoneTokenRegisterParams phoneTokenRegisterParams) {
        InputRegisterPasswordFragment fragment;
        AccountLog.d(TAG, "start to set password");

        fragment = InputRegisterPasswordFragment.newInstance(maskedPhone,
                phoneTokenRegisterParams, getArguments(), mOnLoginInterface);
        SysHelper.replaceToFragment(getActivity(), fragment, false);
    }

    /* for activator phone */

    public void blockingRegisterGivenNeedPwdConfigure(final ActivatorPhoneInfo activatorPhoneInfo) {
        // Register params built only from the activator token, with no ticket and no region yet;
        // registerByPhone adds the region later.
        final PhoneTokenRegisterParams phoneTokenRegisterParams =
                new PhoneTokenRegisterParams.Builder().phoneHashActivatorToken(activatorPhoneInfo).build();

        blockingForCheckFindDevice(new Runnable() {
            @Override
            public void run() {
                // The activator phone's number field is passed where a masked number is expected,
                // for display on later screens.
                registerGivenNeedPwdConfigure(activatorPhoneInfo.phone, phoneTokenRegisterParams);
            }
        });
    }

    public void registerGivenNeedPwdConfigure(String maskedPhone,
                                               PhoneTokenRegisterParams phoneTokenRegisterParams) {
        // If the flag is missing from the configuration, it defaults to false, and registration
        // then goes ahead directly without a password step.
        boolean needSetPwd = AppConfigure.getInstance().getDisplay(AppConfigure.ConfigureId.NEED_PWD_WHEN_PHONE_REGISTER, false);
        if (needSetPwd) {
            switchToInputRegPwdFragment(maskedPhone, phoneTokenRegisterParams);
        } else {
            registerByPhone(maskedPhone, phoneTokenRegisterParams);
        }
    }

    public boolean autoVerifyActivatorPhone() {
        // Returns false when no external passport interface has been registered.
        return PassportExternal.getPassportInterface() != null
                && PassportExternal.getPassportInterface().autoVerifyActivatorPhone();
    }

    /**
     * Does nothing when there is no activator phone. Otherwise the cached number for that phone's
     * slot is invalidated on the shared executor, off the calling thread.
     */
    private void clearCatheActivatorPhone(final ActivatorPhoneInfo activatorPhoneInfo) {
        if (activatorPhoneInfo != null) {
            // The controller is captured in a local because onDestroy nulls the field, and the
            // background runnable may run after that.
            final ActivatorPhoneController activatorPhoneController = mActivatorPhoneController;
            XiaomiPassportExecutor.getSingleton().execute(new Runnable() {
                @Override
                public void run() {
                    activatorPhoneController.invalidateCathePhoneNum(activatorPhoneInfo.slotId);
                }
            });
        }
    }

    /**
     * Shows the default avatar at once, then downloads the real avatar in the background and swaps
     * it in only if decoding worked. A null view returns without doing anything. An empty address
     * keeps the default. Network, access and authentication errors are logged, and the default
     * stays in place.
     */
    public void downloadUserAvatarAndRefresh(final ImageView userIcon, final String avatarAddress, final Resources res) {
        if (userIcon == null) {
            return;
        }

        setDefaultAvatar(userIcon);

        if (TextUtils.isEmpty(avatarAddress)) {
            return;
        }

        SimpleFutureTask<Bitmap> task = new SimpleFutureTask<Bitmap>(new Callable<Bitmap>() {
            @Override
            public Bitmap call() {
                try {
                    Bitmap avatarBmp = null;
                    if (!TextUtils.isEmpty(avatarAddress)) {
                        // The request goes out with null for both of its other arguments.
                        InputStream avatarStream = SimpleRequest.getAsStream(avatarAddress, null, null).getStream();
                        try {
                            avatarBmp = BitmapFactory.decodeStream(avatarStream);
                        } finally {
                            // The stream is closed in finally so that it is released even if
                            // decoding throws.
                            if (avatarStream != null) {
                                avatarStream.close();
                            }
                        }
                    }
                    // A stream that does not decode to a bitmap returns null, which leaves the
                    // default avatar in place.
                    if (avatarBmp == null) {
                        return null;
                    }
                    Bitmap photoBmp = com.xiaomi.passport.utils.BitmapFactory.createPhoto(res, avatarBmp);
                    // The raw download is recycled once the formatted photo has been built from
                    // it, because only the photo is kept.
                    avatarBmp.recycle();
                    return photoBmp;
                } catch (IOException e) {
                    AccountLog.e(TAG, "IO error when download avatar", e);
                } catch (AccessDeniedException e) {
                    AccountLog.e(TAG, "access denied when download avatar", e);
                } catch (AuthenticationFailureException e) {
                    AccountLog.e(TAG, "auth failed when download avatar", e);
                }
                return null;
            }
        }, new SimpleFutureTask.Callback<Bitmap>() {
            @Override
            public void call(SimpleFutureTask<Bitmap> task) {
                try {
                    // A null result means the download or decode failed and was already logged, so
                    // the view is left unchanged.
                    Bitmap avatarBmp = task.get();
                    if (avatarBmp != null) {
                        userIcon.setImageBitmap(avatarBmp);
                    }
                } catch (InterruptedException e) {
                    AccountLog.w(TAG, "downloadUserAvatar", e);
                } catch (ExecutionException e) {
                    AccountLog.w(TAG, "downloadUserAvatar", e);
                }
            }
        });
        // Submitted to the shared executor; the callback above handles the result of the task.
        XiaomiPassportExecutor.getSingleton().submit(task);
    }

    private void setDefaultAvatar(ImageView userIcon) {
        Resources res = getResources();
        // The bundled default image goes through the same createPhoto formatting as downloaded
        // avatars, so both look the same.
        Bitmap defaultAvatarBmp = BitmapFactory.decodeResource(res, R.drawable.passport_default_avatar);
        Bitmap avatarBmp = com.xiaomi.passport.utils.BitmapFactory.createPhoto(res, defaultAvatarBmp);
        defaultAvatarBmp.recycle();
        userIcon.setImageBitmap(avatarBmp);
    }

    /**
     * Moves to phone ticket login only after blockingForCheckFindDevice runs the action.
     */
    public void blockingSwitchToPhoneLoginFragment() {
        blockingForCheckFindDevice(new Runnable() {
            @Override
            public void run() {
                switchToPhoneTicketLoginFragment(false);
            }
        });
    }

    public void blockingSwitchToInputPhoneRegisterFragment() {
        // The switch is counted before the device check, so it is recorded even if the switch
        // never happens.
        statAddAccountCountEvent("switch_to_reg");

        blockingForCheckFindDevice(new Runnable() {
            @Override
            public void run() {
                switchToInputPhoneRegisterFragment();
            }
        });
    }

    /**
     * A fresh password login fragment that keeps the current arguments and login interface.
     */
    public void switchToPasswordLoginFragment() {
        PasswordLoginFragment fragment = new PasswordLoginFragment();
        fragment.setArguments(getArguments());
        fragment.setOnLoginInterface(mOnLoginInterface);
        SysHelper.replaceToFragment(getActivity(), fragment, false);
    }

    /**
     * A null phone is logged and ignored. Otherwise the external interface decides whether to
     * auto-verify the number or to send it an SMS ticket.
     */
    private void loginByActivatorPhone(final ActivatorPhoneInfo activatorPhoneInfo) {
        if (activatorPhoneInfo == null) {
            AccountLog.d(TAG, "no activator phone info");
            return;
        }

        if (autoVerifyActivatorPhone()) {
            autoVerifyAndThenLogin(activatorPhoneInfo);
        } else {
            activatorPhoneTicketLogin(activatorPhoneInfo);
        }
    }

    /**
     * obtain and verify the activator phone of the given slot, then login with it
     */
    private void autoVerifyAndThenLogin(final ActivatorPhoneInfo activatorPhoneInfo) {
        // On failure it offers another account, which leads to password login, or a retry, which
        // runs this same method again with the same phone, so retries can repeat without limit. On
        // success it logs in with the verified phone through loginByPhone, which marks the login
        // as an activator login.
        int slotId = activatorPhoneInfo.slotId;
        statActivatorPhoneEvent("verify_activator_phone", 0);
        mActivatorPhoneController.obtainAndVerifyPhoneNum(getActivity(), slotId, new ActivatorPhoneController.VerifyPhoneCallback() {
            @Override
            public void onFailed() {
                AccountLog.w(TAG, "failed to verify activate phone");

                // The dialog is built from getActivity() with no liveness check, unlike the send
                // and login callbacks.
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                AlertDialog alertDialog = builder
                        .setTitle(R.string.passport_error_verify_activator_phone_title)
                        .setMessage(R.string.passport_error_verify_activator_phone_message)
                        .setPositiveButton(R.string.passport_login_other_account, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                switchToPasswordLoginFragment();
                            }
                        })
                        .setNegativeButton(R.string.passport_retry, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                autoVerifyAndThenLogin(activatorPhoneInfo);
                            }
                        })
                        .create();

                alertDialog.show();
            }

            @Override
            public void onSuccess(ActivatorPhoneInfo verifiedActivatorPhone) {
                statActivatorPhoneEvent("success_to_verify_activator_phone", 0);
                PhoneTicketLoginParams phoneTicketLoginParams =
                        new PhoneTicketLoginParams.Builder().verifiedActivatorPhone(verifiedActivatorPhone).build();
                loginByPhone(phoneTicketLoginParams);
            }
        });
    }

    private void activatorPhoneTicketLogin(final ActivatorPhoneInfo activatorPhoneInfo) {
        if (activatorPhoneInfo == null) {
            AccountLog.d(TAG, "no activator phone info");
            return;
        }
        // The ticket is requested with the activator token and this fragment's service id rather
        // than a typed number.
        SendPhoneTicketParams sendPhoneTicketParams = new SendPhoneTicketParams.Builder().phoneHashActivatorToken(activatorPhoneInfo).serviceId(mServiceId).build();
        // A null view means no countdown runs. The runnable runs only after a successful send,
        // moving to the code entry screen for this phone.
        sendPhoneVerifyCode(sendPhoneTicketParams, null, new Runnable() {
            @Override
            public void run() {
                InputActivatorPhoneVCodeFragment fragment = InputActivatorPhoneVCodeFragment.newInstance(
                        activatorPhoneInfo, getArguments(), mOnLoginInterface);
                // The new fragment goes into the container that holds this fragment's view, found
                // through the id of the view's parent.
                SysHelper.replaceToFragment(getActivity(), fragment, false, ((ViewGroup) getView().getParent()).getId());
            }
        });
    }

    public void blockingLoginByActivatorPhone(final ActivatorPhoneInfo activatorPhoneInfo) {
        // The click is counted before the device check, so it is recorded even when login does not
        // go ahead.
        statAddAccountCountEvent("click_login_btn");
        blockingForCheckFindDevice(new Runnable() {
            @Override
            public void run() {
                loginByActivatorPhone(activatorPhoneInfo);
            }
        });
    }

    /**
     * The loginType-only form; vcode type 0 and a null phone fill the helper's remaining slots.
     * Every form also passes the setup-guide flag and the caller's package name.
     */
    public void statActivatorPhoneEvent(String eventName, int loginType) {
        PassportStatHelper.statActivatorPhoneCountEvent(eventName, loginType, 0, null, mOnSetupGuide, mCallerPackageName);
    }

    /**
     * Phone ticket events carry only the event name plus the setup-guide flag and caller package.
     */
    public void statPhoneTicketEvent(String eventName) {
        PassportStatHelper.statPhoneTicketCountEvent(eventName, mOnSetupGuide, mCallerPackageName);
    }

    /**
     * Same as the two-argument form but with an explicit vcode type.
     */
    public void statActivatorPhoneEvent(String eventName, int loginType, int vcodeType) {
        PassportStatHelper.statActivatorPhoneCountEvent(eventName, loginType, vcodeType, null, mOnSetupGuide, mCallerPackageName);
    }

    /**
     * Reports the given activator phone with loginType and vcodeType both 0.
     */
    public void statActivatorPhoneEvent(String eventName, String activatorPhone) {
        PassportStatHelper.statActivatorPhoneCountEvent(eventName, 0, 0, activatorPhone, mOnSetupGuide, mCallerPackageName);
    }
}
