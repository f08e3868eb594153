/*
 * Plain stand-in of the account (sign-in) SDK, which isn't rebuilt: sign-in services get a plain
 * stand-in that lets the app's SDK screens run. Only the members those screens call; network calls
 * go to the app's server setting (Api.buildApiUrl), never a fixed host.
 */
package com.xiaomi.passport.uicontroller;

import com.xiaomi.accountsdk.account.XMPassport;
import com.xiaomi.accountsdk.account.data.AccountInfo;
import com.xiaomi.accountsdk.account.data.PassportInfo;
import com.xiaomi.accountsdk.account.data.PhoneTicketLoginParams;
import com.xiaomi.accountsdk.account.data.PhoneTokenRegisterParams;
import com.xiaomi.accountsdk.account.data.QueryPhoneInfoParams;
import com.xiaomi.accountsdk.account.data.RegisterUserInfo;
import com.xiaomi.accountsdk.account.data.SendPhoneTicketParams;
import com.xiaomi.accountsdk.account.data.SetPasswordParams;
import com.xiaomi.accountsdk.request.AccessDeniedException;
import com.xiaomi.accountsdk.request.AuthenticationFailureException;
import com.xiaomi.accountsdk.utils.EasyMap;
import com.xiaomi.passport.utils.XiaomiPassportExecutor;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;

/**
 * Phone-number sign-in, registration and password calls of the account server, each run in the
 * background with its answer handed to the callback on the main thread.
 */
public class PhoneLoginController {
    public enum ErrorCode {
        NONE, ERROR_UNKNOWN, ERROR_NETWORK, ERROR_SERVER, ERROR_ACCESS_DENIED, ERROR_AUTH_FAIL
    }

    public interface SendPhoneTicketCallback {
        void onSentSuccess();

        void onSentFailed(ErrorCode errorCode, String errorMessage);

        void onNeedCaptchaCode(String captchaUrl);

        void onPhoneNumInvalid();

        void onSMSReachLimit();

        void onActivatorTokenExpired();
    }

    public interface TicketLoginCallback {
        void onLoginSuccess(AccountInfo accountInfo);

        void onLoginFailed(ErrorCode errorCode, String errorMessage);

        void onNeedNotification(String notificationUrl, String stsUrl);

        void onPhoneNumInvalid();

        void onTicketOrTokenInvalid();
    }

    public interface PhoneRegisterCallback {
        void onRegisterSuccess(AccountInfo accountInfo);

        void onRegisterFailed(ErrorCode errorCode, String errorMessage);

        void onRegisterReachLimit();

        void onTokenExpired();
    }

    public interface PhoneUserInfoCallback {
        void onNotRecycledRegisteredPhone(RegisterUserInfo userInfo);

        void onRecycledOrNotRegisteredPhone(RegisterUserInfo userInfo);

        void onProbablyRecycleRegisteredPhone(RegisterUserInfo userInfo);

        void onTicketOrTokenInvalid();

        void onPhoneNumInvalid();

        void onQueryFailed(ErrorCode errorCode, String errorMessage);
    }

    public interface SendSetPwdTicketCallback {
        void onSMSReachLimit();

        void onSentFailed(ErrorCode errorCode, String errorMessage);

        void onSentSuccess(String phone);
    }

    public interface SetPasswordCallback {
        void onHasPassword();

        void onPassTokenInvalid();

        void onNeedTicketOrTicketInvalid();

        void onSetFailed(ErrorCode errorCode, String errorMessage);

        void onSetSuccess(String passToken);
    }

    /** What a failed call ended with: the server's code, or a transport error. */
    static final class Failure {
        final int serverCode;
        final ErrorCode errorCode;
        final String message;
        final JSONObject json;

        Failure(int serverCode, ErrorCode errorCode, String message, JSONObject json) {
            this.serverCode = serverCode;
            this.errorCode = errorCode;
            this.message = message;
            this.json = json == null ? new JSONObject() : json;
        }
    }

    interface Handler {
        void onSuccess(JSONObject data);

        void onFailure(Failure failure);
    }

    static SimpleFutureTask<String> run(final String path, final Map<String, String> params,
            final Handler handler) {
        SimpleFutureTask<String> task = new SimpleFutureTask<String>(new Callable<String>() {
            @Override
            public String call() throws Exception {
                return XMPassport.call(path, params).toString();
            }
        }, new SimpleFutureTask.Callback<String>() {
            @Override
            public void call(SimpleFutureTask<String> task) {
                if (task.isCancelled()) {
                    return;
                }
                try {
                    handler.onSuccess(new JSONObject(task.get()));
                } catch (InterruptedException | JSONException e) {
                    handler.onFailure(new Failure(-1, ErrorCode.ERROR_UNKNOWN, e.getMessage(), null));
                } catch (ExecutionException e) {
                    Throwable cause = e.getCause();
                    if (cause instanceof XMPassport.ServerError) {
                        XMPassport.ServerError se = (XMPassport.ServerError) cause;
                        handler.onFailure(new Failure(se.code, ErrorCode.ERROR_SERVER, se.getMessage(), se.json));
                    } else if (cause instanceof IOException) {
                        handler.onFailure(new Failure(-1, ErrorCode.ERROR_NETWORK, cause.getMessage(), null));
                    } else if (cause instanceof AccessDeniedException) {
                        handler.onFailure(new Failure(-1, ErrorCode.ERROR_ACCESS_DENIED, cause.getMessage(), null));
                    } else if (cause instanceof AuthenticationFailureException) {
                        handler.onFailure(new Failure(-1, ErrorCode.ERROR_AUTH_FAIL, cause.getMessage(), null));
                    } else {
                        handler.onFailure(new Failure(-1, ErrorCode.ERROR_SERVER, String.valueOf(cause), null));
                    }
                }
            }
        });
        XiaomiPassportExecutor.getSingleton().execute(task);
        return task;
    }

    public SimpleFutureTask<String> sendPhoneLoginTicket(SendPhoneTicketParams params,
            final SendPhoneTicketCallback callback) {
        return run("pass/sendPhoneTicket", new EasyMap<String, String>().easyPutOpt("phone", params.phone)
                .easyPutOpt("captCode", params.captchaCode).easyPutOpt("ick", params.captchaIck)
                .easyPutOpt("sid", params.serviceId).easyPutOpt("region", params.region)
                .easyPutOpt("activatorToken", params.activatorPhoneInfo == null ? null
                        : params.activatorPhoneInfo.activatorToken), new Handler() {
            @Override
            public void onSuccess(JSONObject data) {
                callback.onSentSuccess();
            }

            @Override
            public void onFailure(Failure f) {
                switch (f.serverCode) {
                    case XMPassport.CODE_NEED_CAPTCHA:
                        callback.onNeedCaptchaCode(f.json.optString("captchaUrl", null));
                        break;
                    case XMPassport.CODE_INVALID_PHONE_OR_TICKET:
                        callback.onPhoneNumInvalid();
                        break;
                    case XMPassport.CODE_SEND_LIMIT:
                        callback.onSMSReachLimit();
                        break;
                    case XMPassport.CODE_TOKEN_EXPIRED:
                        callback.onActivatorTokenExpired();
                        break;
                    default:
                        callback.onSentFailed(f.errorCode, f.message);
                }
            }
        });
    }

    public SimpleFutureTask<String> loginByPhone(PhoneTicketLoginParams params, final TicketLoginCallback callback) {
        return run("pass/phoneLogin", new EasyMap<String, String>().easyPutOpt("phone", params.phone)
                .easyPutOpt("ticket", params.ticket).easyPutOpt("ticketToken", params.ticketToken)
                .easyPutOpt("sid", params.serviceId)
                .easyPutOpt("activatorToken", params.activatorPhoneInfo == null ? null
                        : params.activatorPhoneInfo.activatorToken), new Handler() {
            @Override
            public void onSuccess(JSONObject data) {
                callback.onLoginSuccess(XMPassport.parseAccountInfo(data));
            }

            @Override
            public void onFailure(Failure f) {
                switch (f.serverCode) {
                    case XMPassport.CODE_NEED_NOTIFICATION:
                        callback.onNeedNotification(f.json.optString("notificationUrl", null),
                                f.json.optString("stsUrl", null));
                        break;
                    case XMPassport.CODE_INVALID_PHONE_OR_TICKET:
                        callback.onTicketOrTokenInvalid();
                        break;
                    case XMPassport.CODE_INVALID_PARAM:
                        callback.onPhoneNumInvalid();
                        break;
                    default:
                        callback.onLoginFailed(f.errorCode, f.message);
                }
            }
        });
    }

    public SimpleFutureTask<String> registerByPhone(PhoneTokenRegisterParams params,
            final PhoneRegisterCallback callback) {
        return run("pass/phoneRegister", new EasyMap<String, String>().easyPutOpt("phone", params.phone)
                .easyPutOpt("ticketToken", params.ticketToken).easyPutOpt("password", params.password)
                .easyPutOpt("region", params.region)
                .easyPutOpt("activatorToken", params.activatorPhoneInfo == null ? null
                        : params.activatorPhoneInfo.activatorToken), new Handler() {
            @Override
            public void onSuccess(JSONObject data) {
                callback.onRegisterSuccess(XMPassport.parseAccountInfo(data));
            }

            @Override
            public void onFailure(Failure f) {
                switch (f.serverCode) {
                    case XMPassport.CODE_USER_RESTRICTED:
                        callback.onRegisterReachLimit();
                        break;
                    case XMPassport.CODE_TOKEN_EXPIRED:
                        callback.onTokenExpired();
                        break;
                    default:
                        callback.onRegisterFailed(f.errorCode, f.message);
                }
            }
        });
    }

    public SimpleFutureTask<String> queryPhoneUserInfo(final QueryPhoneInfoParams params,
            final PhoneUserInfoCallback callback) {
        final String phone = params.phone != null ? params.phone
                : params.activatorPhoneInfo == null ? null : params.activatorPhoneInfo.phone;
        return run("pass/queryPhoneUser", new EasyMap<String, String>().easyPutOpt("phone", phone)
                .easyPutOpt("ticket", params.ticket).easyPutOpt("ticketToken", params.ticketToken)
                .easyPutOpt("activatorToken", params.activatorPhoneInfo == null ? null
                        : params.activatorPhoneInfo.activatorToken), new Handler() {
            @Override
            public void onSuccess(JSONObject data) {
                RegisterUserInfo info = XMPassport.parseRegisterUserInfo(data, phone);
                switch (info.status) {
                    case STATUS_REGISTERED_NOT_RECYCLED:
                        callback.onNotRecycledRegisteredPhone(info);
                        break;
                    case STATUS_USED_POSSIBLY_RECYCLED:
                        callback.onProbablyRecycleRegisteredPhone(info);
                        break;
                    default:
                        callback.onRecycledOrNotRegisteredPhone(info);
                }
            }

            @Override
            public void onFailure(Failure f) {
                if (f.serverCode == XMPassport.CODE_INVALID_PHONE_OR_TICKET) {
                    callback.onTicketOrTokenInvalid();
                } else if (f.serverCode == XMPassport.CODE_INVALID_PARAM) {
                    callback.onPhoneNumInvalid();
                } else {
                    callback.onQueryFailed(f.errorCode, f.message);
                }
            }
        });
    }

    public SimpleFutureTask<String> sendSetPasswordTicket(PassportInfo info, String serviceId,
            final SendSetPwdTicketCallback callback) {
        return run("pass/sendSetPwdTicket", new EasyMap<String, String>()
                .easyPutOpt("userId", info == null ? null : info.getUserId())
                .easyPutOpt("serviceToken", info == null ? null : info.getServiceToken())
                .easyPut("sid", serviceId), new Handler() {
            @Override
            public void onSuccess(JSONObject data) {
                callback.onSentSuccess(data.optString("phone", null));
            }

            @Override
            public void onFailure(Failure f) {
                if (f.serverCode == XMPassport.CODE_SEND_LIMIT) {
                    callback.onSMSReachLimit();
                } else {
                    callback.onSentFailed(f.errorCode, f.message);
                }
            }
        });
    }

    public SimpleFutureTask<String> setPassword(SetPasswordParams params, final SetPasswordCallback callback) {
        return run("pass/setPassword", new EasyMap<String, String>().easyPut("userId", params.userName)
                .easyPutOpt("password", params.pwd).easyPutOpt("ticket", params.ticket)
                .easyPutOpt("passToken", params.passToken).easyPutOpt("sid", params.serviceId), new Handler() {
            @Override
            public void onSuccess(JSONObject data) {
                callback.onSetSuccess(data.optString("passToken", null));
            }

            @Override
            public void onFailure(Failure f) {
                switch (f.serverCode) {
                    case XMPassport.CODE_HAS_PASSWORD:
                        callback.onHasPassword();
                        break;
                    case XMPassport.CODE_TOKEN_EXPIRED:
                        callback.onPassTokenInvalid();
                        break;
                    case XMPassport.CODE_INVALID_PHONE_OR_TICKET:
                        callback.onNeedTicketOrTicketInvalid();
                        break;
                    default:
                        callback.onSetFailed(f.errorCode, f.message);
                }
            }
        });
    }
}
