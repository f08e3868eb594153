/*
 * Hosts a payment web page in a full-screen WebView under a progress overlay and turns what the
 * page reports into an activity result. onCreate builds the views, configures the WebView and
 * loads the URL from the launching intent, or finishes with code 1 if that URL is empty. Page
 * script calls the injected UCashier object to set a JSON result, which becomes RESULT_OK for code
 * 0 and RESULT_CANCELED otherwise. When the launch page's host asks for a login in the account
 * realm, a token is fetched from the held account provider and loaded as a URL, and mLoginState
 * tracks that exchange to decide when the overlay hides.
 */
package com.norlatix.ucashier.sdk.app;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.norlatix.sdk.INorlatixAccountProvider;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class WebActivity extends Activity {
    private static final String TAG = "WebActivity";
    private static final String SDK_VERSION = "1.0";
    private static final String UCASHIER_WEB_INTERFACE = "UCashier";

    // Used to show/hide progress view
    private static final int SHOW_WEBVIEW_DELAY = 500;
    /**
     * Serves both as the login realm that starts the token flow and as the account type requested
     * from the provider.
     */
    private static final String XIAOMI_ACCOUNT_TYPE = "com.xiaomi";

    // Info text view
    private TextView mInfoText;

    // Progress view
    private ProgressBar mProgressBar;
    /**
     * Overlay stacked above the WebView in the same FrameLayout; its visibility is the whole
     * progress display.
     */
    private LinearLayout mProgressContainer;

    // The WebView
    private WebView mWebView;

    // The login state of the WebActivity
    private LoginState mLoginState = LoginState.LOAD_ING;
    /**
     * Non-null once the page has set a result, so onBackPressed keeps that result instead of
     * replacing it with a cancel.
     */
    private Intent mResultData;

    /**
     * Joins the trimmed current user agent and the trimmed token with one space; repeated calls
     * append in call order.
     */
    private void appendUA(String ua) {
        if (TextUtils.isEmpty(ua)) {
            return;
        }

        String currentUAString = mWebView.getSettings().getUserAgentString();
        mWebView.getSettings().setUserAgentString(currentUAString.trim() + " " + ua.trim());
    }

    /**
     * Copies only top-level int, boolean and string values, with ints stored as strings; longs,
     * doubles, nested objects, arrays and JSON null are dropped. For example
     * {"a":1,"b":true,"c":[1]} gives a="1" and b=true. Any JSONException discards the whole bundle
     * and returns null.
     */
    private Bundle convertJson2Map(JSONObject json) {
        if (json == null) {
            return null;
        }

        Bundle bundle = new Bundle();
        try {
            Iterator<String> iterator = json.keys();
            while (iterator.hasNext()) {
                String key = iterator.next();
                Object value = json.get(key);
                if (value instanceof Integer) {
                    bundle.putString(key, value.toString());
                } else if (value instanceof Boolean) {
                    bundle.putBoolean(key, (Boolean) value);
                } else if (value instanceof String) {
                    bundle.putString(key, (String) value);
                }
            }
        } catch (JSONException e) {
            Log.e(TAG, "convertJson2Map failed", e);
            return null;
        }

        return bundle;
    }

    private void hideProgressView() {
        mProgressContainer.setVisibility(View.GONE);
    }

    /**
     * Compares hosts case-insensitively, so a login request counts only while the WebView shows a
     * page on the launch URL's host; an empty URL or a launch URL without a host gives false.
     */
    private boolean isStartHost(WebView view) {
        String startUrl = getIntent().getStringExtra(Constants.KEY_URL);
        String currentUrl = view.getUrl();
        if (TextUtils.isEmpty(startUrl) || TextUtils.isEmpty(currentUrl)) {
            return false;
        }
        String startHost = Uri.parse(startUrl).getHost();
        return !TextUtils.isEmpty(startHost)
                && startHost.equalsIgnoreCase(Uri.parse(currentUrl).getHost());
    }

    private void initView() {
        // Hide ActionBar
        ActionBar actionBar = getActionBar();
        if (actionBar != null) {
            actionBar.hide();
        }

        // The WebView is added first and the overlay second, so the overlay draws on top and
        // covers the page while visible.
        FrameLayout layout = new FrameLayout(this);

        // Add WebView
        mWebView = new WebView(this);
        layout.addView(mWebView, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        // Add layout
        mProgressContainer = new LinearLayout(this);
        mProgressContainer.setBackgroundColor(Constants.BACKGROUND_COLOR);
        mProgressContainer.setOrientation(LinearLayout.VERTICAL);
        mProgressContainer.setGravity(Gravity.CENTER);

        // Add info text
        mInfoText = new TextView(this);
        mInfoText.setTextSize(Constants.INFO_TEXT_SIZE);
        mInfoText.setTextColor(Constants.INFO_TEXT_COLOR);
        mInfoText.setText(Constants.getString(Constants.ID_INFO_TEXT));

        // Add progress
        mProgressBar = new ProgressBar(this);

        mProgressContainer.addView(
                mProgressBar,
                new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));
        mProgressContainer.addView(
                mInfoText,
                new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT));

        layout.addView(mProgressContainer, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        setContentView(layout, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * Builds the result intent with "code", an optional "message", and "result" as a Bundle when
     * the text parses as a JSON object or as the raw string otherwise; "fullResult" repeats all
     * three as one JSON string. Empty message or result are left out of both.
     */
    private Intent makeResult(int code, String message, String result) {
        Intent intent = new Intent();

        intent.putExtra("code", code);
        if (!TextUtils.isEmpty(message)) {
            intent.putExtra("message", message);
        }

        if (!TextUtils.isEmpty(result)) {
            try {
                JSONObject json = new JSONObject(result);
                // If conversion fails, convertJson2Map returns null and that null is what gets
                // stored under "result".
                Bundle bundle = convertJson2Map(json);
                intent.putExtra("result", bundle);
            } catch (JSONException e) {
                Log.d(TAG, "result is not json");
                intent.putExtra("result", result);
            }
        }

        JSONObject json = new JSONObject();
        try {
            json.put("code", code);
            if (!TextUtils.isEmpty(message)) {
                json.put("message", message);
            }

            if (!TextUtils.isEmpty(result)) {
                // Here result stays a string, so its JSON is nested as escaped text, e.g.
                // {"code":0,"result":"{\"id\":\"7\"}"}.
                json.put("result", result);
            }
        } catch (JSONException e) {
            // Keys are non-null, so nothing is expected to be thrown here
        }

        intent.putExtra("fullResult", json.toString());
        return intent;
    }

    /**
     * Starts from code 2 "user canceled". Invalid JSON or a missing or non-integer "code" keeps
     * all three defaults, because getInt throws before the optional fields are read. A missing
     * message or result becomes an empty string via optString, which makeResult then omits.
     */
    private void setResult(String jsonString) {
        int code = 2;
        String message = "user canceled";
        String result = null;

        try {
            JSONObject json = new JSONObject(jsonString);
            code = json.getInt("code");
            message = json.optString("message");
            result = json.optString("result");
        } catch (JSONException e) {
            Log.e(TAG, "setResult failed", e);
        }

        Intent intent = makeResult(code, message, result);
        // Stored so onBackPressed can tell that a result already exists.
        mResultData = intent;
        // Only code 0 counts as success; {"code":1} still returns RESULT_CANCELED, with the intent
        // attached.
        if (code == 0) {
            setResult(RESULT_OK, intent);
        } else {
            setResult(RESULT_CANCELED, intent);
        }
    }

    @SuppressLint({ "SetJavaScriptEnabled", "AddJavascriptInterface" })
    private void setupWebView() {
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        // Page script reaches NorlatixInterface through the global name UCashier.
        mWebView.addJavascriptInterface(new NorlatixInterface(), UCASHIER_WEB_INTERFACE);

        // Appends the browser token and then "UCashierSdk/1.0" to the end of the default user
        // agent.
        appendUA("XiaoMi/MiuiBrowser/4.3");
        appendUA("UCashierSdk/" + SDK_VERSION);

        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // The first page finished after a login hides the overlay only after
                // SHOW_WEBVIEW_DELAY (500 ms); moving to LOGIN_FINISHED makes later loads leave
                // the overlay alone.
                if (mLoginState == LoginState.LOGIN_FINISHING) {
                    mLoginState = LoginState.LOGIN_FINISHED;

                    mWebView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            hideProgressView();
                        }
                    }, SHOW_WEBVIEW_DELAY);
                } else if (mLoginState == LoginState.LOAD_ING) {
                    // The first page load hides the overlay once; in LOAD_FINISHED, later
                    // navigations no longer show it.
                    hideProgressView();
                    mLoginState = LoginState.LOAD_FINISHED;
                }
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // A page start shows the overlay only during the first load; during a login, the
                // first page start (the token URL) moves LOGIN_ING to LOGIN_FINISHING.
                if (mLoginState == LoginState.LOAD_ING) {
                    showProgressView();
                } else if (mLoginState == LoginState.LOGIN_ING) {
                    mLoginState = LoginState.LOGIN_FINISHING;
                }
            }

            @Override
            public void onReceivedLoginRequest(WebView view, String realm, String account,
                String args) {
                // Acts only for the account realm and only while the page is on the launch URL's
                // host; any other request is ignored.
                if (TextUtils.equals(realm, XIAOMI_ACCOUNT_TYPE) && isStartHost(view)) {
                    INorlatixAccountProvider accountProvider = AccountProviderHolder.get();
                    if (accountProvider != null) {
                        Account[] accounts = accountProvider.getAccountsByType(
                                XIAOMI_ACCOUNT_TYPE);
                        // Takes the first account of the type; with none, nothing happens and the
                        // state is unchanged.
                        Account xiaomiAccount = accounts.length != 0 ? accounts[0] : null;

                        if (xiaomiAccount != null) {
                            // Set before the token request so that the page start caused by
                            // loading the token URL advances the state.
                            mLoginState = LoginState.LOGIN_ING;

                            showProgressView();
                            // The token type is "weblogin:" plus the page's args; the answer
                            // arrives in mAuthTokenCallBack.
                            accountProvider.getAuthToken(xiaomiAccount, "weblogin:" + args, null,
                                    true, mAuthTokenCallBack, null);
                        }
                    }
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String url) {
                // http(s) URLs and empty URLs stay inside the WebView; other schemes go on to an
                // external activity lookup.
                if (!UrlResolver.isOpenableUrl(url)) {
                    // Return false if the url is a http(s) url
                    return false;
                }

                final Context context = webView.getContext();
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                intent.addCategory(Intent.CATEGORY_BROWSABLE);

                // Only activities from allowed packages count; with none, the WebView handles the
                // URL itself.
                ResolveInfo info = UrlResolver.checkIsOpenableIntent(context, intent);
                if (info == null) {
                    return false;
                }

                if (info.activityInfo != null) {
                    context.startActivity(intent);
                    // Returning true stops the WebView from loading a URL that has been handed to
                    // another activity.
                    return true;
                }

                return false;
            }
        });

        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView view, String url, String message,
                final JsResult result) {
                // Shows page alerts as a native dialog; returning true marks the alert as handled,
                // so the JsResult must be confirmed or cancelled before the page's script resumes.
                AlertDialog.Builder builder = new AlertDialog.Builder(WebActivity.this,
                        AlertDialog.THEME_HOLO_LIGHT);
                builder.setMessage(message);
                builder.setPositiveButton(android.R.string.ok,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                result.confirm();
                            }
                        });
                // Dismissing the dialog by back or an outside tap cancels the JsResult, so the
                // script is not left waiting.
                builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        result.cancel();
                    }
                });
                builder.show();
                return true;
            }
        });
    }

    private void showProgressView() {
        mProgressContainer.setVisibility(View.VISIBLE);
    }

    @Override
    public void onBackPressed() {
        // Without a result from the page, back finishes with code 2 "user canceled"; with one, the
        // result stored by setResult stays in place.
        if (mResultData == null) {
            setResult(RESULT_CANCELED, makeResult(2,
                    "user canceled", null));
            finish();
        } else {
            finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initView();
        // setupWebView uses the mWebView created by initView, so this order is required.
        setupWebView();

        String url = getIntent().getStringExtra(Constants.KEY_URL);
        if (!TextUtils.isEmpty(url)) {
            mWebView.loadUrl(url);
        } else {
            // A missing URL ends at once, e.g. with extras code=1, message "url is empty" and
            // fullResult {"code":1,"message":"url is empty"}.
            setResult(RESULT_CANCELED, makeResult(1,
                    "url is empty", null));
            finish();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The WebView is destroyed here because the activity owns it and nothing else releases it.
        mWebView.removeAllViews();
        mWebView.destroy();
    }

    /**
     * The first finished page moves LOAD_ING to LOAD_FINISHED. A login request sets LOGIN_ING from
     * any state; the next page start gives LOGIN_FINISHING and its finish gives LOGIN_FINISHED. An
     * empty or failed token returns to LOAD_FINISHED.
     */
    public enum LoginState {
        LOAD_ING, // Initial page loading
        LOGIN_ING, // Login real starts
        LOGIN_FINISHING, // Login loaded a url
        LOGIN_FINISHED, // Do not show progress view
        LOAD_FINISHED, // Do not show progress view
    }

    /**
     * These methods are called from page script on the WebView's JavaScript bridge thread, not the
     * main thread. finish keeps whatever result was set earlier, or none.
     */
    public class NorlatixInterface {
        @JavascriptInterface
        public void finish() {
            WebActivity.this.finish();
        }

        @JavascriptInterface
        public void notify(String data) {
            // Records the result before finishing so it is in place when the caller receives it.
            setResult(data);

            WebActivity.this.finish();
        }

        @JavascriptInterface
        public void setResult(String result) {
            WebActivity.this.setResult(result);
        }
    }

    /**
     * Loads the token string as a URL when present. An empty token, or any exception from
     * getResult such as a cancel or an auth error, hides the overlay and returns to LOAD_FINISHED
     * so the current page stays usable.
     */
    private final AccountManagerCallback<Bundle> mAuthTokenCallBack =
        new AccountManagerCallback<Bundle>() {
        @Override
        public void run(AccountManagerFuture<Bundle> result) {
            try {
                Bundle bundle = result.getResult();
                String stsUrl = bundle.getString(AccountManager.KEY_AUTHTOKEN);
                if (!TextUtils.isEmpty(stsUrl)) {
                    mWebView.loadUrl(stsUrl);
                } else {
                    hideProgressView();
                    mLoginState = LoginState.LOAD_FINISHED;
                }
            } catch (Exception e) {
                Log.e(TAG, "load stsUrl failed", e);
                hideProgressView();
                mLoginState = LoginState.LOAD_FINISHED;
            }
        }
    };
}
