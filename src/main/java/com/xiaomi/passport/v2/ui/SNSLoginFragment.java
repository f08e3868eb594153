/*
 * Logs in with an SNS access token and, on request, opens a bind-confirmation web page that
 * carries the current account's credentials as cookies. onCreateView sets up the web view and
 * starts snsLogin, whose callback reports success, failure or a notification, or stores the bind
 * URL, token, open id and sid. confirmBind needs that stored URL. It fetches a service token in
 * the background, reads the first local account's ids and pass token, resets the cookie store,
 * sets the cookies and loads the page. The web view client reports completion once a finishing
 * bind cookie appears, and onDestroy clears every cookie again.
 */
package com.xiaomi.passport.v2.ui;

import android.accounts.Account;
import android.app.ActionBar;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.xiaomi.accountsdk.account.XMPassportSettings;
import com.xiaomi.accountsdk.account.data.AccountInfo;
import com.xiaomi.accountsdk.account.data.ExtendedAuthToken;
import com.xiaomi.accountsdk.utils.AccountLog;
import com.xiaomi.passport.R;
import com.xiaomi.passport.accountmanager.MiAccountManager;
import com.xiaomi.passport.servicetoken.ServiceTokenResult;
import com.xiaomi.passport.sns.GetSNSAccessTokenParams;
import com.xiaomi.passport.sns.SNSManager;
import com.xiaomi.passport.ui.BaseFragment;
import com.xiaomi.passport.utils.WebSsoCookieUtils;
import com.xiaomi.passport.widget.AlertDialog;
import com.xiaomi.passport.widget.ProgressDialog;

/**
 * Logs in with an SNS account and shows the bind confirmation page in a web view.
 */
public class SNSLoginFragment extends BaseFragment {
    private static final String TAG = "SNSLoginFragment";
    /**
     * The SNS token, bind URL, open id and sid are set only by onSetConfirmBindParameter. Until
     * then confirmBind throws, and loadUrl rejects the empty token and open id.
     */
    private String mSnsTokenPh;
    private String mSnsBindTryUrl;
    private String mSnsOpenId;
    private WebView mWebView;
    private ProgressDialog mProgressDialog;
    private SNSManager mSNSManager;
    private String mSnsSid;

    public WebViewClient mWebViewClient = new WebViewClient() {
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            ActionBar actionBar = getActivity().getActionBar();
            if (actionBar != null) {
                actionBar.setTitle(view.getTitle());
            }
            showWebView();

        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            String cookies = CookieManager.getInstance().getCookie(url);
            String snsBindCookie = WebSsoCookieUtils.getSnsBindCookie(cookies);

            if (!TextUtils.isEmpty(snsBindCookie)) {
                if (snsBindCookie.equals("bind-finish") || snsBindCookie.equals("bind-cancel")) {

                    if (mOnLoginBySNSInterface != null) {
                        mOnLoginBySNSInterface.onConfirmBindCompleted();
                    }
                    return true;
                }
            }
            return false;
        }
    };

    /**
     * Get the pass token stored as the account password
     * @param context
     * @param account
     * @return
     */
    private String getPassToken(Context context, Account account) {
        String ext = MiAccountManager.get(context).getPassword(account);
        if (TextUtils.isEmpty(ext)) {
            return null;
        }
        ExtendedAuthToken eat = ExtendedAuthToken.parse(ext);
        String authToken = null;
        if (eat != null) {
            authToken = eat.authToken;
        }
        return authToken;
    }

    private void hideLoadingProgressDialog() {
        mProgressDialog.hide();
    }

    /**
     * All four arguments and the stored SNS token and open id must be non-empty, or
     * IllegalArgumentException is thrown. The cookie store is emptied first, so the six bind
     * cookies are the only ones present, and sync flushes them before the page loads.
     */
    private void loadUrl(String userId, String cUserId, String passToken, String serviceToken) {

        if (TextUtils.isEmpty(userId) || TextUtils.isEmpty(cUserId) || TextUtils.isEmpty(passToken)
                || TextUtils.isEmpty(serviceToken) || TextUtils.isEmpty(mSnsTokenPh)
                || TextUtils.isEmpty(mSnsOpenId)) {
            throw new IllegalArgumentException("confirm Bind parameters is null");
        }
        CookieSyncManager.createInstance(XMPassportSettings
                .getApplicationContext());

        CookieManager cookieManager = CookieManager.getInstance();
        // delete all cookies before setting the bind parameters
        cookieManager.removeAllCookie();

        cookieManager.setCookie(mSnsBindTryUrl, "userId =" + userId);
        cookieManager.setCookie(mSnsBindTryUrl, "cUserId =" + cUserId);
        cookieManager.setCookie(mSnsBindTryUrl, "passToken =" + passToken);
        cookieManager.setCookie(mSnsBindTryUrl, "sns_token_ph =" + mSnsTokenPh);
        cookieManager.setCookie(mSnsBindTryUrl, "sns_weixin_openId =" + mSnsOpenId);
        cookieManager.setCookie(mSnsBindTryUrl, "serviceToken =" + serviceToken);

        CookieSyncManager.getInstance().sync();
        mWebView.loadUrl(mSnsBindTryUrl);
    }

    private void removeCookie() {
        // delete all parameters when you leave the page
        CookieSyncManager.createInstance(XMPassportSettings
                .getApplicationContext());
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.removeAllCookie();
        CookieSyncManager.getInstance().sync();
    }

    /**
     * Hides a visible web view so only the progress dialog shows while loading; showWebView
     * reverses both steps.
     */
    private void showLoadingProgressBar() {
        if (mWebView.getVisibility() == View.VISIBLE) {
            mWebView.setVisibility(View.GONE);
        }
        mProgressDialog.show();
    }

    /**
     * Fetches the service token for mSnsSid in doInBackground, blocking on get() off the main
     * thread. AsyncTaskBase shows a progress dialog for the duration.
     */
    private void showSnsBindUrl() {
        new AsyncTaskBase<ServiceTokenResult>() {
            @Override
            public ServiceTokenResult doInBackground(Void... voids) {
                ServiceTokenResult serviceTokenResult;
                // get the service token of the specified sid
                serviceTokenResult = MiAccountManager.get(XMPassportSettings.getApplicationContext())
                        .getServiceToken(XMPassportSettings.getApplicationContext(), mSnsSid).get();
                return serviceTokenResult;
            }

            @Override
            public void onPostExecute(ServiceTokenResult serviceTokenResult) {

                super.onPostExecute(serviceTokenResult);
                // A null result or empty token ends the flow with onLoginFailed, and no page is
                // loaded.
                if (serviceTokenResult == null || TextUtils.isEmpty(serviceTokenResult.serviceToken)) {
                    AccountLog.d(TAG, "failed to get service token");
                    if (null != mOnLoginBySNSInterface) {
                        mOnLoginBySNSInterface.onLoginFailed();
                    }
                    return;
                }
                String serviceToken = serviceTokenResult.serviceToken;
                MiAccountManager accountManager = MiAccountManager.get(XMPassportSettings.getApplicationContext());
                // Uses the first account of this type. If none exists, this throws on the main
                // thread inside onPostExecute.
                Account[] accounts = accountManager.getAccountsByType("com.xiaomi");
                if (accounts.length <= 0) {
                    throw new IllegalArgumentException("accounts is null");
                }
                Account curAccount = accounts[0];
                String userId = accountManager.getUserData(curAccount, "extra_user_id");
                String cUserId = accountManager.getUserData(curAccount, "encrypted_user_id");
                String passToken = getPassToken(XMPassportSettings.getApplicationContext(), curAccount);
                loadUrl(userId, cUserId, passToken, serviceToken);
            }
        }.execute();
    }

    private void showWebView() {
        mProgressDialog.hide();
        if (mWebView.getVisibility() != View.VISIBLE) {
            mWebView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shows progress, then starts the SNS login with the parcelable params from the arguments;
     * missing arguments throw. Every callback except onSetConfirmBindParameter hides the progress
     * dialog first.
     */
    private void snsLogin() {
        showLoadingProgressBar();
        Bundle args = getArguments();
        if (args == null) {
            throw new IllegalArgumentException("bundle is null");
        }
        mSNSManager = new SNSManager(getActivity());
        GetSNSAccessTokenParams snsAccessTokenParams = args.getParcelable("sns_accesstoken_params");

        mSNSManager.snsLogin(snsAccessTokenParams, new SNSManager.LoginBySNSCallback() {

            @Override
            public void onLoginSuccess(AccountInfo accountInfo) {
                AccountLog.d(TAG, "onLoginSuccess");
                hideLoadingProgressDialog();
                if (null != mOnLoginBySNSInterface) {
                    mOnLoginBySNSInterface.onLoginSuccess(accountInfo);
                }
            }

            @Override
            public void onNeedNotification(String url, String sid) {
                AccountLog.d(TAG, "onNeedNotification");
                hideLoadingProgressDialog();
                startNotificationActivityForResult(sid, url, true);
            }

            @Override
            public void onLoginFailed() {
                AccountLog.d(TAG, "onLoginFailed");
                hideLoadingProgressDialog();
                // On failure, the listener is told only after the user presses OK in the dialog.
                new AlertDialog.Builder(getActivity())
                        .setTitle(R.string.passport_relogin_notice)
                        .setPositiveButton(android.R.string.ok,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        if (null != mOnLoginBySNSInterface) {
                                            mOnLoginBySNSInterface.onLoginFailed();
                                        }
                                    }
                                })
                        .show();
            }

            @Override
            public void onSetConfirmBindParameter(String snsBindTryUrl, String snsTokenPh, String snsOpenId, String sid) {
                // Only stores the values. The bind page loads later, when confirmBind runs.
                mSnsBindTryUrl = snsBindTryUrl;
                mSnsTokenPh = snsTokenPh;
                mSnsOpenId = snsOpenId;
                mSnsSid = sid;

            }
        });
    }

    /**
     * Must follow onSetConfirmBindParameter, because an empty bind URL throws
     * IllegalArgumentException.
     */
    public void confirmBind() {
        if (TextUtils.isEmpty(mSnsBindTryUrl)) {
            throw new IllegalArgumentException("SnsBindTryUrl is Empty ");
        }
        showSnsBindUrl();
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mWebViewLayout = inflater.inflate(R.layout.snslogin_activity, container, false);
        mWebView = (WebView) mWebViewLayout.findViewById(R.id.sns_webview);
        mProgressDialog = new ProgressDialog(getActivity());
        WebSettings webSettings = mWebView.getSettings();

        webSettings.setJavaScriptEnabled(true);

        mWebView.setWebViewClient(mWebViewClient);
        // Login starts as soon as the view is built. mWebView and mProgressDialog must be assigned
        // above, since showLoadingProgressBar uses both.
        snsLogin();
        return mWebViewLayout;

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onPause() {
        // Hides rather than dismisses the dialog so it can be shown again; onDestroy does the
        // dismissing.
        hideLoadingProgressDialog();
        super.onPause();
    }

    @Override
    public void onDestroy() {
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }
        // Clears the bind cookies, along with every other cookie, when the fragment is destroyed.
        removeCookie();
        super.onDestroy();
    }

    /**
     * Shows a progress dialog in onPreExecute and dismisses it in onPostExecute, so subclasses
     * that override onPostExecute must call super, as showSnsBindUrl does. The private constructor
     * is still reachable from anonymous subclasses inside this outer class.
     */
    public abstract class AsyncTaskBase<T> extends AsyncTask<Void, Void, T> {
        // Define a progress bar
        private ProgressDialog progressDialog;

        private AsyncTaskBase() {}

        @Override
        public void onPostExecute(T t) {
            progressDialog.dismiss();
        }

        @Override
        public void onPreExecute() {
            progressDialog = new ProgressDialog(getActivity());
            progressDialog.show();
        }

    }


    @Override
    public String getPageName() {
        return TAG;
    }
}
