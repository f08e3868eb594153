/*
 * Plain stand-in of the account (sign-in) SDK, which isn't rebuilt: sign-in services get a plain
 * stand-in that lets the app's SDK screens run. Only the members those screens call; network calls
 * go to the app's server setting (Api.buildApiUrl), never a fixed host.
 */
package com.xiaomi.accountsdk.account;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Pair;

import com.ralvalia.groot.global.Api;
import com.xiaomi.accountsdk.account.data.AccountInfo;
import com.xiaomi.accountsdk.account.data.CheckRegPhoneParams;
import com.xiaomi.accountsdk.account.data.RegisterUserInfo;
import com.xiaomi.accountsdk.account.data.SendPhoneTicketParams;
import com.xiaomi.accountsdk.account.exception.InvalidParameterException;
import com.xiaomi.accountsdk.account.exception.InvalidPhoneOrTicketException;
import com.xiaomi.accountsdk.account.exception.NeedCaptchaException;
import com.xiaomi.accountsdk.account.exception.SendVerifyCodeExceedLimitException;
import com.xiaomi.accountsdk.account.exception.UserRestrictedException;
import com.xiaomi.accountsdk.request.AccessDeniedException;
import com.xiaomi.accountsdk.request.AuthenticationFailureException;
import com.xiaomi.accountsdk.request.InvalidResponseException;
import com.xiaomi.accountsdk.request.SimpleRequest;
import com.xiaomi.accountsdk.utils.EasyMap;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

/**
 * The account server's calls. Each posts its form to the app's server setting under
 * "passport-api/" and reads {"code": 0, "data": {...}}; a non-zero code is the server's refusal.
 */
public class XMPassport {
    /** Codes of the stand-in account server. */
    public static final int CODE_OK = 0;
    public static final int CODE_INVALID_PARAM = 1;
    public static final int CODE_INVALID_PHONE_OR_TICKET = 2;
    public static final int CODE_NEED_CAPTCHA = 3;
    public static final int CODE_SEND_LIMIT = 4;
    public static final int CODE_USER_RESTRICTED = 5;
    public static final int CODE_WRONG_PASSWORD = 6;
    public static final int CODE_INVALID_USER_NAME = 7;
    public static final int CODE_NEED_NOTIFICATION = 8;
    public static final int CODE_NEED_STEP2 = 9;
    public static final int CODE_ILLEGAL_DEVICE = 10;
    public static final int CODE_HAS_PASSWORD = 11;
    public static final int CODE_TOKEN_EXPIRED = 12;

    private static final String SAFE_PREFIX = "&&&START&&&";

    public static class URLs {
        public static final String ACCOUNT_DOMAIN = Api.buildApiUrl("passport");
        public static final String URL_ACCOUNT_BASE = ACCOUNT_DOMAIN + "pass";
        public static final String URL_ACCOUNT_API_V2_BASE = ACCOUNT_DOMAIN + "api/v2";
        public static final String URL_REG_GET_CAPTCHA_CODE = "pass/getCode?icodeType=register";
    }

    public static JSONObject call(String path, Map<String, String> params)
            throws IOException, AccessDeniedException, AuthenticationFailureException, InvalidResponseException,
            ServerError {
        String body = SimpleRequest.postAsString(URLs.ACCOUNT_DOMAIN + path, params, null).getBody();
        try {
            JSONObject json = new JSONObject(removeSafePrefixAndGetRealBody(body));
            int code = json.optInt("code");
            if (code != CODE_OK) {
                throw new ServerError(code, json.optString("description"), json);
            }
            JSONObject data = json.optJSONObject("data");
            return data == null ? new JSONObject() : data;
        } catch (JSONException e) {
            throw new InvalidResponseException(body);
        }
    }

    public static String removeSafePrefixAndGetRealBody(String body) {
        return body != null && body.startsWith(SAFE_PREFIX) ? body.substring(SAFE_PREFIX.length()) : body;
    }

    public static String generateRandomPasswordFromServer()
            throws IOException, AccessDeniedException, AuthenticationFailureException, InvalidResponseException {
        try {
            return call("pass/generatePwd", null).getString("password");
        } catch (ServerError | JSONException e) {
            throw new InvalidResponseException(e.getMessage());
        }
    }

    /** The captcha image and the "ick" cookie that identifies it. */
    public static Pair<Bitmap, String> getCaptchaImageAndIck(String url) {
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            try {
                Bitmap bitmap = BitmapFactory.decodeStream(conn.getInputStream());
                String ick = null;
                String cookie = conn.getHeaderField("Set-Cookie");
                if (cookie != null && cookie.startsWith("ick=")) {
                    ick = cookie.substring(4).split(";")[0];
                }
                return Pair.create(bitmap, ick);
            } finally {
                conn.disconnect();
            }
        } catch (IOException e) {
            return null;
        }
    }

    public static void resetPassword(String userId, String password, String identityAuthToken, String postHint,
            String slh) throws IOException, InvalidResponseException, InvalidParameterException,
            AccessDeniedException, AuthenticationFailureException {
        try {
            call("pass/resetPassword", new EasyMap<String, String>().easyPut("userId", userId)
                    .easyPut("password", password).easyPutOpt("authToken", identityAuthToken)
                    .easyPutOpt("postHint", postHint).easyPutOpt("slh", slh));
        } catch (ServerError e) {
            if (e.code == CODE_INVALID_PARAM) {
                throw new InvalidParameterException(e.getMessage());
            }
            throw new InvalidResponseException(e.getMessage());
        }
    }

    public static void sendPhoneRegTicket(SendPhoneTicketParams params) throws IOException, AccessDeniedException,
            AuthenticationFailureException, InvalidResponseException, NeedCaptchaException,
            SendVerifyCodeExceedLimitException {
        try {
            call("pass/sendPhoneRegTicket", new EasyMap<String, String>().easyPutOpt("phone", params.phone)
                    .easyPutOpt("captCode", params.captchaCode).easyPutOpt("ick", params.captchaIck)
                    .easyPutOpt("region", params.region));
        } catch (ServerError e) {
            if (e.code == CODE_NEED_CAPTCHA) {
                throw new NeedCaptchaException(e.getMessage(), e.getMessage());
            }
            if (e.code == CODE_SEND_LIMIT) {
                throw new SendVerifyCodeExceedLimitException(e.getMessage());
            }
            throw new InvalidResponseException(e.getMessage());
        }
    }

    public static RegisterUserInfo checkRegisterPhone(CheckRegPhoneParams params) throws IOException,
            AccessDeniedException, AuthenticationFailureException, InvalidResponseException,
            InvalidPhoneOrTicketException, UserRestrictedException {
        try {
            JSONObject data = call("pass/checkRegPhone", new EasyMap<String, String>()
                    .easyPutOpt("phone", params.phone).easyPutOpt("ticket", params.ticket)
                    .easyPutOpt("simId", params.hashedSimId).easyPutOpt("vkey2", params.vKey2)
                    .easyPutOpt("nonce", params.vKey2Nonce).easyPutOpt("deviceId", params.deviceId)
                    .easyPutOpt("region", params.region));
            return parseRegisterUserInfo(data, params.phone);
        } catch (ServerError e) {
            if (e.code == CODE_INVALID_PHONE_OR_TICKET) {
                throw new InvalidPhoneOrTicketException(e.getMessage());
            }
            if (e.code == CODE_USER_RESTRICTED) {
                throw new UserRestrictedException(e.getMessage());
            }
            throw new InvalidResponseException(e.getMessage());
        }
    }

    /** "status": 0 not registered, 1 registered and kept, 2 registered but the number may have changed hands. */
    public static RegisterUserInfo parseRegisterUserInfo(JSONObject data, String phone) {
        int status = data.optInt("status");
        RegisterUserInfo.RegisterStatus[] values = RegisterUserInfo.RegisterStatus.values();
        return new RegisterUserInfo(values[Math.max(0, Math.min(status, values.length - 1))],
                data.optString("userId", null), data.optString("userName", null),
                data.optString("maskedUserId", null), data.optString("avatarAddress", null),
                data.optString("ticketToken", null), data.optString("phone", phone));
    }

    public static AccountInfo parseAccountInfo(JSONObject data) {
        return new AccountInfo.Builder().userId(data.optString("userId", null))
                .passToken(data.optString("passToken", null)).serviceToken(data.optString("serviceToken", null))
                .security(data.optString("security", null)).autoLoginUrl(data.optString("autoLoginUrl", null))
                .hasPwd(data.optBoolean("hasPwd", true)).build();
    }

    /** A non-zero code of the account server. */
    public static class ServerError extends Exception {
        public final int code;
        public final JSONObject json;

        public ServerError(int code, String description, JSONObject json) {
            super(description);
            this.code = code;
            this.json = json;
        }
    }
}
