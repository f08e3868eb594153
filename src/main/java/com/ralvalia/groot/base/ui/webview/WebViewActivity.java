/*
 * Screen that loads the URL from the "url" intent extra into an AgentWeb-managed WebView under a
 * title bar, and finishes at once if that extra is empty. Other intent extras set the title, an
 * optional right-hand label that finishes with RESULT_OK, and a submit button that opens a support
 * route. The WebView's pause, resume, destroy, back and key handling follow the activity's. For
 * the app's own web hosts, a JavaScript bridge named "android" returns device, language, theme and
 * token data.
 */
package com.ralvalia.groot.base.ui.webview;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.google.gson.JsonObject;
import com.just.agentweb.AbsAgentWebSettings;
import com.just.agentweb.AgentWeb;
import com.just.agentweb.IAgentWebSettings;
import com.just.agentweb.WebChromeClient;
import com.just.agentweb.WebViewClient;
import com.ralvalia.groot.base.ui.R;
import com.ralvalia.groot.base.ui.abs.BaseActivity;
import com.ralvalia.groot.base.ui.theme.ThemeHelper;
import com.ralvalia.groot.base.ui.widgets.FeatureTitleBar;
import com.ralvalia.groot.base.ui.widgets.RyTextView;
import com.ralvalia.groot.global.Api;
import com.ralvalia.groot.lib.common.util.LocaleUtil;
import com.ralvalia.groot.lib.log.Logger;

public class WebViewActivity extends BaseActivity implements View.OnClickListener {

    public LinearLayout webContainer;
    public FeatureTitleBar titleBar;
    public RyTextView submitButton;
    public AgentWeb agentWeb;
    /**
     * Title taken from the intent. When it is empty, the page's own title is shown instead.
     */
    public String title;

    /**
     * Registered under the name "android", so page script calls android.getAppInfo(data).
     */
    public class JsBridge {
        private JsBridge() {
        }

        /**
         * Called from page script on a WebView background thread, not the UI thread. data is only
         * logged. The result is a JSON string with the device maker, brand, model, system language
         * and theme, where theme is "0" for the default theme and "1" otherwise.
         */
        @JavascriptInterface
        public String getAppInfo(String data) {
            Logger.logInfo(logTag, "JsBridge getAppInfo data:" + data);
            JsonObject resultData = new JsonObject();
            resultData.addProperty("manufacturer", Build.MANUFACTURER);
            resultData.addProperty("brand", Build.BRAND);
            resultData.addProperty("model", Build.MODEL);
            resultData.addProperty("language", getSystemLocalLanguage());
            resultData.addProperty("theme", (ThemeHelper.isDefaultTheme() ? 0 : 1) + "");

            // When no user service is available, the token field is left out rather than set to
            // null.
            if (userService != null) {
                resultData.addProperty("token", userService.getServiceToken());
            }

            return resultData.toString();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a);
    }

    @Override
    public void initView() {
        // initData uses these views, so this binding has to happen before it.
        webContainer = findViewById(R.id.j);
        titleBar = findViewById(R.id.i0);
        submitButton = findViewById(R.id.f0);
        submitButton.setOnClickListener(this);
    }

    @Override
    public void initData() {
        // Any non-null "submit" extra, even an empty one, shows the button. The value itself is
        // not used.
        if (getIntent().getStringExtra("submit") != null) {
            submitButton.setVisibility(View.VISIBLE);
        }

        title = getIntent().getStringExtra("title");

        titleBar.setTitle(title);

        String rightLabel = getIntent().getStringExtra("right");

        titleBar.setOnBackClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // The right-hand action appears only for a non-empty "right" extra. Tapping it returns
        // RESULT_OK to the caller and closes the screen.
        if (!TextUtils.isEmpty(rightLabel)) {
            titleBar.setRightText(rightLabel).setOnRightClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setResult(RESULT_OK);
                    finish();
                }
            });
        }
        String url = getIntent().getStringExtra("url");


        // An empty or absent URL ends the activity without creating AgentWeb, so agentWeb stays
        // null.
        if (!TextUtils.isEmpty(url)) {
            Logger.logInfo(logTag, "url:" + url);
            agentWeb = AgentWeb.with(this).setAgentWebParent(webContainer, new LinearLayout.LayoutParams(-1, -1)).useDefaultIndicator().setWebChromeClient(webChromeClient).setWebViewClient(webViewClient).setMainFrameErrorView(R.layout.c, -1).setSecurityType(AgentWeb.SecurityType.STRICT_CHECK).interceptUnkownUrl().setAgentWebWebSettings(new AbsAgentWebSettings() {
                @Override
                public void bindAgentWebSupport(AgentWeb agentWeb) {

                }

                @Override
                public IAgentWebSettings toSetting(WebView webView) {
                    IAgentWebSettings settings = super.toSetting(webView);
                    // LOAD_NO_CACHE makes every load come from the network rather than the HTTP
                    // cache.
                    settings.getWebSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
                    return settings;
                }
            }).createAgentWeb().ready().go(url);

            // The bridge hands out the service token, so only the app's own web pages get it.
            String host = Uri.parse(url).getHost();
            // The starting URL's host is compared with the hosts of both base URLs returned by
            // Api.getWebBaseUrl, and the bridge is added only on a match.
            if (agentWeb != null && agentWeb.getJsInterfaceHolder() != null
                    && (TextUtils.equals(host, Uri.parse(Api.getWebBaseUrl(false)).getHost())
                    || TextUtils.equals(host, Uri.parse(Api.getWebBaseUrl(true)).getHost()))) {
                agentWeb.getJsInterfaceHolder().addJavaObject("android", new JsBridge());
            }
        } else {
            Logger.logInfo(logTag, "url:" + url);
            finish();
        }
    }

    public WebViewClient webViewClient = new WebViewClient() {
        @Override
        public boolean shouldOverrideUrlLoading(WebView webView, WebResourceRequest request) {
            return super.shouldOverrideUrlLoading(webView, request);
        }

        @Override
        public void onPageStarted(WebView webView, String s, Bitmap bitmap) {
            // When no title extra was given, shows a placeholder title while the page loads.
            // onReceivedTitle later replaces it.
            if (TextUtils.isEmpty(title)) {
                titleBar.setTitle(getString(R.string.s2));
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // Each finished page triggers a call to the page's getH5 script function.
            fetchH5Data();
        }
    };

    public WebChromeClient webChromeClient = new WebChromeClient() {
        @Override
        public void onReceivedTitle(WebView view, String getTitle) {
            super.onReceivedTitle(view, getTitle);
            // A title supplied in the intent always takes precedence over the page title.
            if (TextUtils.isEmpty(title)) {
                titleBar.setTitle(getTitle);
            }
        }
    };


    public final void fetchH5Data() {
        // quickCallJs invokes the page's getH5, and the callback only logs what it returns.
        agentWeb.getJsAccessEntrace().quickCallJs("getH5", new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String value) {
                Logger.logInfo(logTag, "getH5 data:" + value);
            }
        });
    }

    public final String getSystemLocalLanguage() {
        String language = LocaleUtil.getSystemLanguage();
        Log.i(logTag, "getLocalLanguage lang:" + language);
        return language;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only logs the request and result codes before the default handling runs.
        Log.i(logTag, "onResult:" + requestCode + " onResult:" + resultCode);
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // back() returns true when the WebView handled the press by going back in its own history.
        // Otherwise the activity handles the press normally.
        if (!agentWeb.back()) {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        // Clicks on R.id.H go back, like the title bar's back button. The submit button opens the
        // service and support route.
        if (v.getId() == R.id.H) {
            onBackPressed();
        } else if (v.getId() == R.id.f0) {
            this.gotoActivity("/user/serviceAndSupport");
        }
    }

    @Override
    public void onDestroy() {
        // The WebView is destroyed through AgentWeb only if AgentWeb was created.
        super.onDestroy();
        if (agentWeb != null) {
            agentWeb.getWebLifeCycle().onDestroy();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // AgentWeb gets the key event first. Keys it does not handle go to the activity.
        if (agentWeb.handleKeyEvent(keyCode, event)) {
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onPause() {
        // When AgentWeb exists, the WebView is paused before the activity is, and onResume
        // likewise resumes it before the activity.
        if (agentWeb != null) {
            agentWeb.getWebLifeCycle().onPause();
        }
        super.onPause();

    }

    @Override
    public void onResume() {
        if (agentWeb != null) {
            agentWeb.getWebLifeCycle().onResume();
        }
        super.onResume();
    }

}
