/*
 * Plain stand-in of the account (sign-in) SDK, which isn't rebuilt: sign-in services get a plain
 * stand-in that lets the app's SDK screens run. Only the members those screens call; network calls
 * go to the app's server setting (Api.buildApiUrl), never a fixed host.
 */
package com.xiaomi.passport.v2.utils;

import android.app.Activity;

import com.xiaomi.accountsdk.account.XMPassport;
import com.xiaomi.accountsdk.account.data.AccountInfo;
import com.xiaomi.accountsdk.account.data.MetaLoginData;
import com.xiaomi.accountsdk.account.data.PasswordLoginParams;
import com.xiaomi.accountsdk.account.data.PhoneTicketLoginParams;
import com.xiaomi.accountsdk.account.data.PhoneTokenRegisterParams;
import com.xiaomi.accountsdk.account.data.QueryPhoneInfoParams;
import com.xiaomi.accountsdk.account.data.RegisterUserInfo;
import com.xiaomi.accountsdk.account.data.SendPhoneTicketParams;
import com.xiaomi.accountsdk.account.data.Step2LoginParams;
import com.xiaomi.accountsdk.account.exception.IllegalDeviceException;
import com.xiaomi.accountsdk.account.exception.InvalidCredentialException;
import com.xiaomi.accountsdk.account.exception.InvalidUserNameException;
import com.xiaomi.accountsdk.account.exception.NeedCaptchaException;
import com.xiaomi.accountsdk.account.exception.NeedNotificationException;
import com.xiaomi.accountsdk.account.exception.NeedVerificationException;
import com.xiaomi.accountsdk.request.AccessDeniedException;
import com.xiaomi.accountsdk.request.AuthenticationFailureException;
import com.xiaomi.passport.R;
import com.xiaomi.passport.accountmanager.MiAccountManager;
import com.xiaomi.passport.uicontroller.PhoneLoginController;
import com.xiaomi.passport.uicontroller.SimpleFutureTask;
import com.xiaomi.passport.utils.AccountHelper;
import com.xiaomi.passport.utils.XiaomiPassportExecutor;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;

/** Runs the sign-in screens' server calls and keeps them so a leaving screen can cancel them. */
public class LoginUIController {
    public interface PasswordLoginCallback {
        void onLoginSuccess(AccountInfo accountInfo);

        /** reason: the message's string resource. */
        void onLoginFailed(int reason);

        void onNeedCaptchaCode(String captchaUrl);

        void onNeedNotification(String statusCode, String notificationAuthUrl);

        void onLoginByStep2(Step2LoginParams step2LoginParams);
    }

    public interface QueryDualPhoneUserInfoCallback {
        void onSuccess(List<RegisterUserInfo> registerUserInfoList);

        void onTokenExpired();

        /** errorCode: the message's string resource. */
        void onFailed(int errorCode);
    }

    public interface OnLoginSuccessRunnable {
        void run(AccountInfo accountInfo);
    }

    private final Activity activity;
    private final PhoneLoginController phoneLoginController = new PhoneLoginController();
    private final List<Future<?>> tasks = new ArrayList<>();

    public LoginUIController(Activity activity) {
        this.activity = activity;
    }

    private <T extends Future<?>> T keep(T task) {
        tasks.add(task);
        return task;
    }

    public void cancel() {
        for (Future<?> task : tasks) {
            task.cancel(true);
        }
        tasks.clear();
    }

    public void sendPhoneLoginTicket(SendPhoneTicketParams params, PhoneLoginController.SendPhoneTicketCallback cb) {
        keep(phoneLoginController.sendPhoneLoginTicket(params, cb));
    }

    public void loginByPhone(PhoneTicketLoginParams params, PhoneLoginController.TicketLoginCallback cb) {
        keep(phoneLoginController.loginByPhone(params, cb));
    }

    public void registerByPhone(PhoneTokenRegisterParams params, PhoneLoginController.PhoneRegisterCallback cb) {
        keep(phoneLoginController.registerByPhone(params, cb));
    }

    /** The third argument (show a waiting dialog) is the screen's business; the query is the same. */
    public void queryPhoneUserInfo(QueryPhoneInfoParams params, PhoneLoginController.PhoneUserInfoCallback cb,
            boolean showProgress) {
        keep(phoneLoginController.queryPhoneUserInfo(params, cb));
    }

    /** Both SIMs' holders; the list keeps the order of the two queries. */
    public void queryDualPhoneUserInfo(final QueryPhoneInfoParams params1, final QueryPhoneInfoParams params2,
            final QueryDualPhoneUserInfoCallback cb, boolean showProgress) {
        final List<RegisterUserInfo> result = new ArrayList<>();
        final int[] left = {2};
        final boolean[] failed = {false};
        final QueryPhoneInfoParams[] all = {params1, params2};
        final RegisterUserInfo[] slots = new RegisterUserInfo[2];
        for (int i = 0; i < 2; i++) {
            final int index = i;
            queryPhoneUserInfo(all[i], new PhoneLoginController.PhoneUserInfoCallback() {
                private void got(RegisterUserInfo info) {
                    slots[index] = info;
                    if (--left[0] == 0 && !failed[0]) {
                        result.add(slots[0]);
                        result.add(slots[1]);
                        cb.onSuccess(result);
                    }
                }

                private void fail(Runnable report) {
                    if (!failed[0]) {
                        failed[0] = true;
                        report.run();
                    }
                }

                @Override
                public void onNotRecycledRegisteredPhone(RegisterUserInfo userInfo) {
                    got(userInfo);
                }

                @Override
                public void onRecycledOrNotRegisteredPhone(RegisterUserInfo userInfo) {
                    got(userInfo);
                }

                @Override
                public void onProbablyRecycleRegisteredPhone(RegisterUserInfo userInfo) {
                    got(userInfo);
                }

                @Override
                public void onTicketOrTokenInvalid() {
                    fail(cb::onTokenExpired);
                }

                @Override
                public void onPhoneNumInvalid() {
                    fail(() -> cb.onFailed(R.string.passport_error_invalid_phone_num));
                }

                @Override
                public void onQueryFailed(PhoneLoginController.ErrorCode errorCode, String errorMessage) {
                    fail(() -> cb.onFailed(errorCode == PhoneLoginController.ErrorCode.ERROR_NETWORK
                            ? R.string.passport_error_network : R.string.passport_error_server));
                }
            }, showProgress);
        }
    }

    public void loginByPassword(final PasswordLoginParams params, final PasswordLoginCallback cb) {
        keep(run(new Callable<AccountInfo>() {
            @Override
            public AccountInfo call() throws Exception {
                return AccountHelper.getStsUrlByPassword(params.userId, params.password, params.serviceId,
                        params.captCode, params.captIck);
            }
        }, new SimpleFutureTask.Callback<AccountInfo>() {
            @Override
            public void call(SimpleFutureTask<AccountInfo> task) {
                if (task.isCancelled()) {
                    return;
                }
                try {
                    cb.onLoginSuccess(task.get());
                } catch (InterruptedException e) {
                    cb.onLoginFailed(R.string.passport_error_unknown);
                } catch (ExecutionException e) {
                    Throwable c = e.getCause();
                    if (c instanceof NeedCaptchaException) {
                        cb.onNeedCaptchaCode(((NeedCaptchaException) c).getCaptchaUrl());
                    } else if (c instanceof NeedNotificationException) {
                        cb.onNeedNotification(null, ((NeedNotificationException) c).getNotificationUrl());
                    } else if (c instanceof NeedVerificationException) {
                        NeedVerificationException v = (NeedVerificationException) c;
                        cb.onLoginByStep2(new Step2LoginParams(params.userId, params.serviceId,
                                v.getMetaLoginData(), v.getStep1Token()));
                    } else {
                        cb.onLoginFailed(reason(c));
                    }
                }
            }
        }));
    }

    static int reason(Throwable c) {
        if (c instanceof InvalidCredentialException) {
            return R.string.passport_bad_authentication;
        } else if (c instanceof InvalidUserNameException) {
            return R.string.passport_error_user_name;
        } else if (c instanceof IllegalDeviceException) {
            return R.string.passport_error_device_id;
        } else if (c instanceof IOException) {
            return R.string.passport_error_network;
        } else if (c instanceof AccessDeniedException) {
            return R.string.passport_access_denied;
        } else if (c instanceof AuthenticationFailureException) {
            return R.string.passport_bad_authentication;
        }
        return R.string.passport_error_server;
    }

    /** Keeps the account on the phone, then runs onSuccess (or onFailure) on the main thread. */
    public void addOrUpdateAccountManager(final AccountInfo accountInfo, final OnLoginSuccessRunnable onSuccess,
            final Runnable onFailure) {
        keep(run(new Callable<AccountInfo>() {
            @Override
            public AccountInfo call() {
                MiAccountManager.get(activity).addOrUpdateAccount(accountInfo, null);
                return accountInfo;
            }
        }, new SimpleFutureTask.Callback<AccountInfo>() {
            @Override
            public void call(SimpleFutureTask<AccountInfo> task) {
                try {
                    onSuccess.run(task.get());
                } catch (InterruptedException | ExecutionException | java.util.concurrent.CancellationException e) {
                    if (onFailure != null) {
                        onFailure.run();
                    }
                }
            }
        }));
    }

    private static <T> SimpleFutureTask<T> run(Callable<T> callable, SimpleFutureTask.Callback<T> callback) {
        SimpleFutureTask<T> task = new SimpleFutureTask<>(callable, callback);
        XiaomiPassportExecutor.getSingleton().execute(task);
        return task;
    }
}
