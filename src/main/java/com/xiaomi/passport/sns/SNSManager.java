/*
 * Logs a user into a Xiaomi account with a third-party authorization code, in two background steps
 * run on one static cached thread pool. snsLogin checks its parameters and stores them together
 * with the callback. The first task exchanges the code for an SNSAccessTokenResult, and its
 * success handler starts a second task that fetches that result's location URL. A response with
 * status 0 either reports a notification URL or saves the account through LoginUIController. A
 * response with status 1 reports the bind parameters and starts LoginActivity with
 * REQUEST_SNS_LOGIN on the given activity. The callback, the parameters and the step-one result
 * are kept in instance fields between steps, so a later snsLogin call on the same instance
 * replaces them. unBindSNS is a separate static call that blocks until its request completes.
 */
package com.xiaomi.passport.sns;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.xiaomi.accountsdk.account.XMPassport;
import com.xiaomi.accountsdk.account.data.AccountInfo;
import com.xiaomi.accountsdk.request.CipherException;
import com.xiaomi.accountsdk.request.InvalidResponseException;
import com.xiaomi.accountsdk.request.SecureRequestForAccount;
import com.xiaomi.accountsdk.request.SimpleRequest;
import com.xiaomi.accountsdk.request.SimpleRequestForAccount;
import com.xiaomi.accountsdk.utils.AccountLog;
import com.xiaomi.accountsdk.utils.EasyMap;
import com.xiaomi.passport.accountmanager.MiAccountManager;
import com.xiaomi.passport.data.XMPassportInfo;
import com.xiaomi.passport.ui.LoginActivity;
import com.xiaomi.passport.uicontroller.SimpleFutureTask;
import com.xiaomi.passport.utils.CodeUtil;
import com.xiaomi.passport.v2.utils.LoginUIController;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <pre>
 * 小米账号第三方登录服务。
 * 用户通过第三方授权获取到code 之后调用 {@link #snsLogin(GetSNSAccessTokenParams, LoginBySNSCallback)}登录小米帐号。
 * 可能发生的情况如下：
 *    1.登录成功，账号写入账号管理器，回调{@link LoginBySNSCallback#onLoginSuccess(AccountInfo)}。
 *    2.需要绑定确认，跳转LoginActivity让用户输入小米帐号与密码去绑定和登录。
 *    3.用户需要先激活账号，通过回调{@link LoginBySNSCallback#onNeedNotification(String, String)} 通知用户。
 *
 * </pre>
 */
public class SNSManager {
    private static final String TAG = "SNSManager";

    /**
     * 绑定确认时启动LoginActivity的请求码
     */
    public static final int REQUEST_SNS_LOGIN = 1;
    /**
     * 重新登录的请求码
     */
    public static final int REQUEST_SNS_RELOGIN = 2;

    private MiAccountManager mMiAccountManager;
    /**
     * Kept from step one so that the status 1 branch can pass openId along with the bind
     * parameters.
     */
    private SNSAccessTokenResult mSNSAccessTokenResult;

    /**
     * Static, so every SNSManager instance shares it; a cached pool creates threads as tasks need
     * them.
     */
    private static final ExecutorService mExecutorService = Executors.newCachedThreadPool();

    private SimpleFutureTask<SNSAccessTokenResult> mGetSNSAccessTokenByCodeTask;
    private Activity mActivity;
    /**
     * Compared with equals against the boxed body value, which is true only for an Integer equal
     * to 0.
     */
    private static final Integer INT_0 = 0;

    /**
     * Code-exchange endpoint, called by getSNSAccessTokenByAuthCode with code, _json and a
     * hex-encoded state parameter.
     */
    private static final String URL_GET_SNS_ACCESS_TOKEN = XMPassport.URLs.URL_ACCOUNT_BASE + "/sns/login/load";

    /**
     * Endpoint that unBindSNS posts to through SecureRequestForAccount.
     */
    public static final String URL_UNBIND_SNS = XMPassport.URLs.URL_ACCOUNT_API_V2_BASE + "/safe/user/accessToken/full/delete";

    private LoginBySNSCallback mLoginBySNSCallback;
    private SimpleFutureTask<LoginBySNSAccessTokenResult> mLoginBySNSAccessTokenTask;
    private GetSNSAccessTokenParams mGetSNSAccessTokenParams;

    /**
     * A null activity is rejected because both the account manager lookup and the LoginActivity
     * launch in the bind step depend on it.
     */
    public SNSManager(Activity activity) {
        mActivity = activity;
        if (mActivity == null) {
            throw new IllegalArgumentException("activity parameter should not be null");
        }
        mMiAccountManager = MiAccountManager.get(mActivity);
    }


    /**
     * <pre>
     * 第一步 获取accessToken
     * 用户通过第三方授权获取到code之后，通过 {@link #getSNSAccessTokenByCode(GetSNSAccessTokenByCodeCallback, GetSNSAccessTokenParams)} 获取accessToken
     * 第二步 登录
     * 得到accessToken之后，通过location登录，可能有以下情况：
     *      1.登录成功，回调{@link LoginBySNSCallback#onLoginSuccess(AccountInfo)}。
     *      2.需要绑定确认，先回调 {@link LoginBySNSCallback#onSetConfirmBindParameter(String, String, String, String)} 给出绑定参数，再跳转LoginActivity让用户输入小米帐号与密码去绑定和登录。
     *      3.用户需要先激活账号,回调{@link LoginBySNSCallback#onNeedNotification(String, String)} 给出sid和notificationUrl。
     *
     * </pre>
     *
     * @see #getSNSAccessTokenByCode(GetSNSAccessTokenByCodeCallback, GetSNSAccessTokenParams)
     */
    public void snsLogin(final GetSNSAccessTokenParams getSNSAccessTokenParams, final LoginBySNSCallback loginBySNSCallback) {

        // The fields are assigned before they are checked, so a call that gets rejected still
        // replaces the stored callback and parameters.
        mLoginBySNSCallback = loginBySNSCallback;
        mGetSNSAccessTokenParams = getSNSAccessTokenParams;
        if (mLoginBySNSCallback == null) {
            throw new IllegalArgumentException("LoginBySNSCallback is null");
        }
        if (mGetSNSAccessTokenParams == null) {
            throw new IllegalArgumentException("GetSNSAccessTokenParams is null");
        }
        // callback is not required here; getSNSAccessTokenByAuthCode turns a null callback into an
        // empty string.
        if (TextUtils.isEmpty(mGetSNSAccessTokenParams.code) || TextUtils.isEmpty(mGetSNSAccessTokenParams.appid) || TextUtils.isEmpty(mGetSNSAccessTokenParams.sid)) {
            throw new IllegalArgumentException("GetSNSAccessTokenParams :code or appid or sid  is null");
        }
        // Returns right after the background task is submitted; every outcome arrives later
        // through mLoginBySNSCallback.
        getSNSAccessTokenByCode();
    }

    private void getSNSAccessTokenByCode() {
        getSNSAccessTokenByCode(new GetSNSAccessTokenByCodeCallback() {
            @Override
            public void onSuccess(SNSAccessTokenResult snsAccessTokenResult) {
                AccountLog.d(TAG, "getSNSAccessTokenByCode  Success");
                // This exception is thrown from the task callback and is not reported through
                // onLoginFailed.
                if (snsAccessTokenResult == null) {
                    throw new IllegalArgumentException("SNSAccessTokenResult is null");
                }
                //获取accessToken成功，用location登录
                mSNSAccessTokenResult = snsAccessTokenResult;
                // location comes from the server's "location" field; an empty value makes
                // snsLoginByToken throw inside the second task.
                loginBySNSAccessToken(snsAccessTokenResult.location);

            }

            @Override
            public void onFailed() {
                AccountLog.d(TAG, "getSNSAccessTokenByCode  Failed");
                if (mLoginBySNSCallback != null) {
                    mLoginBySNSCallback.onLoginFailed();
                }
            }
        }, mGetSNSAccessTokenParams);
    }

    private void loginBySNSAccessToken(String locationUrl) {
        loginBySNSAccessToken(locationUrl, new LoginBySNSAccessTokenCallback() {
            @Override
            public void onSuccess(LoginBySNSAccessTokenResult snsAccessTokenResult) {
                if (snsAccessTokenResult == null) {
                    throw new IllegalArgumentException("loginBySNSAccessTokenResult is null");
                }

                // status comes from "Status" read with optInt, so a missing key means 0. For
                // example {"code":0,"Status":1} takes the bind-confirmation branch, and any status
                // other than 0 or 1 produces no callback at all.
                switch (snsAccessTokenResult.status) {
                    case 0: {
                        // A non-empty NotificationUrl means the account must be activated first,
                        // and it takes priority over any userId or passToken in the same response.
                        if (!TextUtils.isEmpty(snsAccessTokenResult.notificationUrl)) {
                            if (mLoginBySNSCallback != null) {
                                mLoginBySNSCallback.onNeedNotification(snsAccessTokenResult.sid, snsAccessTokenResult.notificationUrl);
                            }
                        } else {
                            // The AccountInfo carries only userId and passToken.
                            // addOrUpdateAccountManager stores it and then runs either the success
                            // runnable or the failure runnable.
                            AccountInfo accountInfo = new AccountInfo.Builder().userId(snsAccessTokenResult.userId).passToken(snsAccessTokenResult.passToken).build();
                            new LoginUIController(mActivity).addOrUpdateAccountManager(accountInfo, new LoginUIController.OnLoginSuccessRunnable() {
                                @Override
                                public void run(AccountInfo accountInfo) {
                                    if (mLoginBySNSCallback != null) {
                                        mLoginBySNSCallback.onLoginSuccess(accountInfo);
                                    }
                                }
                            }, new Runnable() {
                                @Override
                                public void run() {
                                    if (mLoginBySNSCallback != null) {
                                        mLoginBySNSCallback.onLoginFailed();

                                    }
                                }
                            });
                        }
                    }
                    break;
                    case 1: {

                        String snsTryConfirmUrl = snsAccessTokenResult.snsBindTryUrl;
                        String snsToken = snsAccessTokenResult.snsTokenPh;
                        // Stays null if the step-one result was never stored.
                        String openId = null;

                        String sid = snsAccessTokenResult.sid;
                        if (mSNSAccessTokenResult != null) {
                            openId = mSNSAccessTokenResult.openId;

                        }
                        if (mLoginBySNSCallback != null) {
                            // The bind parameters are reported before LoginActivity starts, so the
                            // caller can keep them for the confirmation that follows.
                            mLoginBySNSCallback.onSetConfirmBindParameter(snsTryConfirmUrl, snsToken, openId, sid);
                        }
                        // The result comes back to mActivity.onActivityResult under
                        // REQUEST_SNS_LOGIN; SNSLoginActivity handles that by calling confirmBind
                        // on RESULT_OK.
                        Intent intent = new Intent(mActivity, LoginActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        mActivity.startActivityForResult(intent, REQUEST_SNS_LOGIN);
                    }
                    break;
                    default:
                        break;
                }


            }

            @Override
            public void onFailed() {
                if (mLoginBySNSCallback != null) {
                    mLoginBySNSCallback.onLoginFailed();
                }
            }
        });
    }

    /**
     * Blocking network call; it runs only inside the task submitted by loginBySNSAccessToken.
     */
    private LoginBySNSAccessTokenResult snsLoginByToken(String locationUrl) throws InvalidResponseException {
        if (TextUtils.isEmpty(locationUrl)) {
            throw new IllegalArgumentException("locationUrl is null");
        }

        SimpleRequest.StringContent responseBodyAsString =
                SimpleRequestForAccount.getAsString(locationUrl, null, null, true);
        if (responseBodyAsString == null) {
            throw new InvalidResponseException("failed to loginBySNSAccessToken");
        }
        try {
            JSONObject json = new JSONObject(responseBodyAsString.getBody());
            // A missing "code" reads as 0 and is treated as success, for example
            // {"Status":0,"userId":"1","passToken":"t"} logs in.
            int code = json.optInt("code");

            if (code == 0) {
                // The key names differ in case, such as "Status" next to "userId", and must match
                // exactly. optString returns "" for a missing key, so absent fields are empty
                // strings, not null.
                return new LoginBySNSAccessTokenResult.Builder().status(json.optInt("Status")).sid(json.optString("Sid"))
                        .webViewCallback(json.optString("WebViewCallback"))
                        .callback(json.optString("Callback"))
                        .notificationUrl(json.optString("NotificationUrl"))
                        .userId(json.optString("userId"))
                        .passToken(json.optString("passToken"))
                        .snsBindTryUrl(json.optString("snsBindTryUrl"))
                        .snsTokenPh(json.optString("sns_token_ph"))
                        .build();
            } else {
                String message = "code: " + code + ", desc: " + json.optString("description");
                AccountLog.w(TAG, "loginBySNSAccessToken :" + message);
                throw new InvalidResponseException(message);
            }
        } catch (JSONException e) {
            // A body that is not JSON becomes an InvalidResponseException carrying the raw
            // response text.
            AccountLog.e(TAG, "loginBySNSAccessToken:fail to parse JSONObject " + responseBodyAsString.toString(), e);
            throw new InvalidResponseException(responseBodyAsString.toString());
        }

    }

    /**
     * Performs the unbind request synchronously and returns whether the server reported code 0.
     * The userId must be made only of digits, otherwise the method throws
     * IllegalArgumentException; a null response throws IOException.
     */
    public static boolean unBindSNS(XMPassportInfo passportInfo, String snsType) throws CipherException, InvalidResponseException, IOException {
        if (passportInfo == null || !TextUtils.isDigitsOnly(passportInfo.getUserId())) {
            throw new IllegalArgumentException("illegal param");
        }

        EasyMap<String, String> easyMap = new EasyMap<String, String>().easyPut("snsType", snsType)
                .easyPut("userId", passportInfo.getUserId());
        // The encrypted user id and the service token travel as headers, and
        // passportInfo.getSecurity() is passed to SecureRequestForAccount along with them.
        EasyMap<String, String> headerMap = new EasyMap<String, String>().easyPut("cUserId", passportInfo.getEncryptedUserId()).easyPut("serviceToken", passportInfo.getServiceToken());
        SimpleRequest.MapContent mapContent = SecureRequestForAccount.postAsMap(URL_UNBIND_SNS, easyMap, headerMap, true, passportInfo.getSecurity());
        if (mapContent == null) {
            throw new IOException("failed to get response to delete sns accesstoken");
        }
        Object code = mapContent.getFromBody("code");
        // Returns true only when the body's "code" is an Integer 0; a missing code or any other
        // value returns false.
        if (INT_0.equals(code)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * <pre>
     * 在后台线程中通过code获取snsAccessToken，结果通过回调返回。
     * </pre>
     *
     * @param getSNSAccessTokenByCodeCallback 结果回调
     * @param getSNSAccessTokenParams         包含code、sid、callback、appid
     * @see SNSAccessTokenResult
     */
    private SimpleFutureTask<SNSAccessTokenResult> getSNSAccessTokenByCode(
            final GetSNSAccessTokenByCodeCallback getSNSAccessTokenByCodeCallback, final GetSNSAccessTokenParams getSNSAccessTokenParams) {
        // Checked before any task is created, so a null callback fails synchronously on the
        // calling thread.
        if (getSNSAccessTokenByCodeCallback == null) {
            throw new IllegalArgumentException("getSNSAccessTokenByCodeCallback parameter should not be null");
        }
        SimpleFutureTask.Callback<SNSAccessTokenResult> callback = new SimpleFutureTask.Callback<SNSAccessTokenResult>() {
            @Override
            public void call(SimpleFutureTask<SNSAccessTokenResult> task) {
                try {
                    // get rethrows any exception from getSNSAccessTokenByAuthCode wrapped in
                    // ExecutionException, and this handler maps that to onFailed.
                    SNSAccessTokenResult accessTokenResult = task.get();

                    getSNSAccessTokenByCodeCallback.onSuccess(accessTokenResult);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    getSNSAccessTokenByCodeCallback.onFailed();

                } catch (ExecutionException e) {
                    e.printStackTrace();
                    getSNSAccessTokenByCodeCallback.onFailed();

                }
            }
        };
        // Stored in a field that the next call replaces; it is returned as well, though the
        // internal caller ignores the return value.
        mGetSNSAccessTokenByCodeTask = new SimpleFutureTask<SNSAccessTokenResult>(new Callable<SNSAccessTokenResult>() {
            @Override
            public SNSAccessTokenResult call() throws InvalidResponseException, UnsupportedEncodingException {
                return getSNSAccessTokenByAuthCode(getSNSAccessTokenParams);
            }
        }, callback);
        mExecutorService.submit(mGetSNSAccessTokenByCodeTask);
        return mGetSNSAccessTokenByCodeTask;
    }

    /**
     * 根据code 获取snsAccessToken
     *
     * @param getSNSAccessTokenParams code，sid，callback，appid
     * @return 第三方授权信息
     * @throws InvalidResponseException 当返回数据不正确
     */
    private static SNSAccessTokenResult getSNSAccessTokenByAuthCode(GetSNSAccessTokenParams getSNSAccessTokenParams) throws InvalidResponseException, UnsupportedEncodingException {
        if (getSNSAccessTokenParams == null) {
            throw new IllegalArgumentException("getSNSAccessTokenByAuthCode params is null");
        }

        // code is added with easyPutOpt, while _json is always set to "true".
        EasyMap<String, String> params = new EasyMap<String, String>()
                .easyPutOpt("code", getSNSAccessTokenParams.code).easyPut("_json", "true");

        JSONObject json = new JSONObject();
        try {
            // The state JSON holds sid, the URL-encoded callback and appid, and it is sent
            // hex-encoded in the "state" parameter.
            json.put("sid", getSNSAccessTokenParams.sid);
            String callback = getSNSAccessTokenParams.callback;
            if (callback == null) {
                callback = "";
            }
            // The callback is URL-encoded before it goes into the JSON, for example "a b" becomes
            // "a+b" and "?" becomes "%3F".
            json.put("callback", URLEncoder.encode(callback, "UTF-8"));
            json.put("appid", getSNSAccessTokenParams.appid);


        } catch (JSONException e) {
            e.printStackTrace();
            AccountLog.e(TAG, "getSNSAccessTokenByAuthCode :invalid state params", e);
            throw new IllegalArgumentException("invalid state params");
        }

        // The JSON text is turned into bytes with the platform default charset and passed through
        // CodeUtil.bytesToHexString.
        params.easyPutOpt("state", CodeUtil.bytesToHexString(json.toString().getBytes()));

        SimpleRequest.StringContent responseAsString = SimpleRequestForAccount.
                getAsString(
                        URL_GET_SNS_ACCESS_TOKEN,
                        params, null, true);
        if (responseAsString == null) {
            throw new InvalidResponseException("failed to getSNSAccessTokenByAuthCode");
        }

        try {
            JSONObject response = new JSONObject(responseAsString.getBody());
            int code = response.optInt("code");
            if (code == 0) {
                // getJSONObject throws JSONException when "data" is missing, and the catch below
                // turns that into InvalidResponseException.
                JSONObject data = response.getJSONObject("data");

                // Missing fields become "" through optString, or 0 for expires_in through optLong.
                return new SNSAccessTokenResult.Builder().accessToken(data.optString("token")).openId(data.optString("openId")).
                        expiresIn(data.optLong("expires_in")).location(data.optString("location")).build();
            } else {
                String message = "code: " + code + ", desc: " + response.optString("description");
                AccountLog.w(TAG, "getSNSAccessTokenByAuthCode:" + message);
                throw new InvalidResponseException(message);
            }

        } catch (JSONException e) {
            AccountLog.e(TAG, "getSNSAccessTokenByAuthCode: fail to parse JSONObject " + responseAsString.toString(), e);
            throw new InvalidResponseException(responseAsString.toString());
        }
    }


    /**
     * <pre>
     * 通过 location 登录
     * @param locationUrl location
     * @param loginBySNSAccessTokenCallback  结果回调 {@link LoginBySNSAccessTokenCallback}
     * @see #getSNSAccessTokenByCode(GetSNSAccessTokenByCodeCallback ,GetSNSAccessTokenParams)
     * </pre>
     */
    private SimpleFutureTask<LoginBySNSAccessTokenResult> loginBySNSAccessToken(final String locationUrl, final LoginBySNSAccessTokenCallback loginBySNSAccessTokenCallback) {

        // Checked before anything is submitted, so a null callback fails on the calling thread.
        if (loginBySNSAccessTokenCallback == null) {
            throw new IllegalArgumentException("loginBySNSAccessTokenCallback should not be null");
        }
        SimpleFutureTask.Callback<LoginBySNSAccessTokenResult> callback = new SimpleFutureTask.Callback<LoginBySNSAccessTokenResult>() {
            @Override
            public void call(SimpleFutureTask<LoginBySNSAccessTokenResult> task) {
                try {
                    // Any failure of snsLoginByToken, including a non-zero server code, reaches
                    // this point as ExecutionException and is reported as onFailed.
                    LoginBySNSAccessTokenResult accessTokenResult = task.get();
                    loginBySNSAccessTokenCallback.onSuccess(accessTokenResult);

                } catch (InterruptedException e) {
                    e.printStackTrace();
                    loginBySNSAccessTokenCallback.onFailed();
                } catch (ExecutionException e) {
                    e.printStackTrace();
                    loginBySNSAccessTokenCallback.onFailed();

                }
            }
        };
        // Replaces the task from any earlier call; the field keeps only the latest one.
        mLoginBySNSAccessTokenTask = new SimpleFutureTask<LoginBySNSAccessTokenResult>(new Callable<LoginBySNSAccessTokenResult>() {

            @Override
            public LoginBySNSAccessTokenResult call() throws InvalidResponseException {
                return snsLoginByToken(locationUrl);
            }
        }, callback);
        mExecutorService.submit(mLoginBySNSAccessTokenTask);
        return mLoginBySNSAccessTokenTask;


    }


    /**
     * 登录回调
     */
    public interface LoginBySNSCallback {
        /**
         * 登录成功
         *
         * @param accountInfo 账号信息
         */
        void onLoginSuccess(AccountInfo accountInfo);

        /**
         * 登录失败
         */
        void onLoginFailed();

        /*
         * 设置绑定确认参数
          */
        void onSetConfirmBindParameter(String snsTryConfirmUrl, String snsToken, String openId, String sid);

        /**
         * 需要激活账号
         *
         * @param sid
         * @param notificationUrl 如果存在notificationUrl说明用户还没有激活
         */
        void onNeedNotification(String sid, String notificationUrl);
    }

    /**
     * 获取SNSAccessTokenByCode回调
     */
    public interface GetSNSAccessTokenByCodeCallback {
        void onSuccess(SNSAccessTokenResult snsAccessTokenResult);

        void onFailed();

    }
    public interface LoginBySNSAccessTokenCallback {
        /**
         * Receives the parsed result whatever its status; deciding what the status means is left
         * to the implementation.
         */
        void onSuccess(LoginBySNSAccessTokenResult snsAccessTokenResult);

        void onFailed();

    }
}
