/*
 * Plain stand-in of the account (sign-in) SDK, which isn't rebuilt: sign-in services get a plain
 * stand-in that lets the app's SDK screens run. Only the members those screens call; network calls
 * go to the app's server setting (Api.buildApiUrl), never a fixed host.
 */
package com.xiaomi.passport.utils;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.xiaomi.accountsdk.account.XMPassport;
import com.xiaomi.accountsdk.account.data.AccountInfo;
import com.xiaomi.accountsdk.account.data.MetaLoginData;
import com.xiaomi.accountsdk.account.exception.IllegalDeviceException;
import com.xiaomi.accountsdk.account.exception.InvalidCredentialException;
import com.xiaomi.accountsdk.account.exception.InvalidUserNameException;
import com.xiaomi.accountsdk.account.exception.NeedCaptchaException;
import com.xiaomi.accountsdk.account.exception.NeedNotificationException;
import com.xiaomi.accountsdk.account.exception.NeedVerificationException;
import com.xiaomi.accountsdk.request.AccessDeniedException;
import com.xiaomi.accountsdk.request.AuthenticationFailureException;
import com.xiaomi.accountsdk.request.InvalidResponseException;
import com.xiaomi.accountsdk.request.SimpleRequest;
import com.xiaomi.accountsdk.utils.AccountLog;
import com.xiaomi.accountsdk.utils.EasyMap;
import com.xiaomi.passport.accountmanager.MiAccountManager;

import org.json.JSONObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;

/** Sign-in calls of the account server and the account kept on the phone. */
public class AccountHelper {
    private static final String TAG = "AccountHelper";

    public static AccountInfo getStsUrlByPassword(String userId, String password, String serviceId,
            String captchaCode, String ick) throws IllegalDeviceException, InvalidCredentialException,
            InvalidUserNameException, NeedCaptchaException, NeedNotificationException, NeedVerificationException,
            AccessDeniedException, AuthenticationFailureException, InvalidResponseException, IOException {
        return login("pass/serviceLoginAuth", new EasyMap<String, String>().easyPut("user", userId)
                .easyPut("password", password).easyPut("sid", serviceId)
                .easyPutOpt("captCode", captchaCode).easyPutOpt("ick", ick));
    }

    public static AccountInfo getStsUrlByStep2(String userId, String vcode, MetaLoginData metaLoginData,
            boolean trust, String step1Token, String serviceId) throws IllegalDeviceException,
            NeedVerificationException, InvalidResponseException, IOException {
        try {
            return login("pass/loginStep2", new EasyMap<String, String>().easyPut("userId", userId)
                    .easyPut("code", vcode).easyPut("trust", String.valueOf(trust)).easyPutOpt("step1Token", step1Token)
                    .easyPut("sid", serviceId).easyPutOpt("sign", metaLoginData == null ? null : metaLoginData.sign)
                    .easyPutOpt("qs", metaLoginData == null ? null : metaLoginData.qs)
                    .easyPutOpt("callback", metaLoginData == null ? null : metaLoginData.callback));
        } catch (InvalidCredentialException | InvalidUserNameException | NeedCaptchaException
                | NeedNotificationException | AccessDeniedException | AuthenticationFailureException e) {
            throw new InvalidResponseException(e.getMessage());
        }
    }

    public static AccountInfo getStsUrlByPassToken(String userId, String passToken, String serviceId)
            throws IllegalDeviceException, InvalidCredentialException, InvalidUserNameException,
            NeedNotificationException, AccessDeniedException, AuthenticationFailureException,
            InvalidResponseException, IOException {
        try {
            return login("pass/serviceLogin", new EasyMap<String, String>().easyPut("userId", userId)
                    .easyPut("passToken", passToken).easyPut("sid", serviceId));
        } catch (NeedCaptchaException | NeedVerificationException e) {
            throw new InvalidResponseException(e.getMessage());
        }
    }

    static AccountInfo login(String path, Map<String, String> params) throws IllegalDeviceException,
            InvalidCredentialException, InvalidUserNameException, NeedCaptchaException, NeedNotificationException,
            NeedVerificationException, AccessDeniedException, AuthenticationFailureException,
            InvalidResponseException, IOException {
        try {
            return XMPassport.parseAccountInfo(XMPassport.call(path, params));
        } catch (XMPassport.ServerError e) {
            JSONObject json = e.json;
            switch (e.code) {
                case XMPassport.CODE_WRONG_PASSWORD:
                    throw new InvalidCredentialException(e.getMessage(), json.optString("captchaUrl", null));
                case XMPassport.CODE_INVALID_USER_NAME:
                    throw new InvalidUserNameException(e.getMessage());
                case XMPassport.CODE_NEED_CAPTCHA:
                    throw new NeedCaptchaException(e.getMessage(), json.optString("captchaUrl", null));
                case XMPassport.CODE_NEED_NOTIFICATION:
                    throw new NeedNotificationException(json.optString("notificationUrl", null));
                case XMPassport.CODE_NEED_STEP2:
                    throw new NeedVerificationException(new MetaLoginData(json.optString("sign", null),
                            json.optString("qs", null), json.optString("callback", null)),
                            json.optString("step1Token", null));
                case XMPassport.CODE_ILLEGAL_DEVICE:
                    throw new IllegalDeviceException(e.getMessage());
                default:
                    throw new InvalidResponseException(e.getMessage());
            }
        }
    }

    /** Signs in with the new password in the background and keeps the account on the phone. */
    public static void navigateToAutoLogin(Activity activity, final String userId, final String password,
            final String packageName, String ticketToken) {
        final Context appContext = activity.getApplicationContext();
        XiaomiPassportExecutor.getSingleton().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    AccountInfo info = getStsUrlByPassword(userId, password, "passportapi", null, null);
                    MiAccountManager.get(appContext).addOrUpdateAccount(info, "passportapi");
                } catch (Exception e) {
                    AccountLog.w(TAG, "auto login failed for " + packageName, e);
                }
            }
        });
    }

    public static Bundle getAccountAuthenticatorResponseResult(int resultCode, AccountInfo accountInfo,
            Bundle extras) {
        Bundle result = extras == null ? new Bundle() : new Bundle(extras);
        result.putBoolean(AccountManager.KEY_BOOLEAN_RESULT, resultCode == Activity.RESULT_OK);
        if (accountInfo != null) {
            result.putString(AccountManager.KEY_ACCOUNT_NAME, accountInfo.getUserId());
            result.putString(AccountManager.KEY_ACCOUNT_TYPE, MiAccountManager.ACCOUNT_TYPE);
        }
        return result;
    }

    public static Account getXiaomiAccount(Context context) {
        Account[] accounts = MiAccountManager.get(context).getAccountsByType(MiAccountManager.ACCOUNT_TYPE);
        return accounts.length > 0 ? accounts[0] : null;
    }

    static File avatarFile(Context context, String userId) {
        return new File(context.getCacheDir(), "passport_avatar_" + userId);
    }

    /** Keeps the user's avatar in the cache, where SysHelper.getAvatarBitmap reads it. */
    public static void downloadAvatarImage(Activity activity, String userId, String url)
            throws IOException, AccessDeniedException, AuthenticationFailureException {
        try (InputStream in = SimpleRequest.getAsStream(url, null, null).getStream();
             OutputStream out = new FileOutputStream(avatarFile(activity, userId))) {
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
        }
    }
}
