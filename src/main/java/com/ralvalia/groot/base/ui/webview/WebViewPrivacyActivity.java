/*
 * Shows a web page inside a title-bar screen, configured by the intent extras "url", "title" and
 * "right". onCreate loads the URL through AgentWeb with the system language appended, then
 * registers JsBridge under the name "android" so page script can ask for device, locale, theme and
 * user-token data as JSON. Each time a page finishes loading, requestH5Data calls the page's getH5
 * function and logs its reply. Back presses, key events and pause, resume and destroy are first
 * passed to AgentWeb, so web history and the web view's own lifecycle follow the activity.
 */
package com.ralvalia.groot.base.ui.webview;

import android.content.Intent;
import android.graphics.Bitmap;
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

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.JsonObject;
import com.just.agentweb.AbsAgentWebSettings;
import com.just.agentweb.AgentWeb;
import com.just.agentweb.IAgentWebSettings;
import com.just.agentweb.WebChromeClient;
import com.just.agentweb.WebViewClient;
import com.ralvalia.groot.base.ui.R;
import com.ralvalia.groot.base.ui.theme.ThemeHelper;
import com.ralvalia.groot.base.ui.widgets.FeatureTitleBar;
import com.ralvalia.groot.global.service.ModuleManager;
import com.ralvalia.groot.global.service.module.UserService;
import com.ralvalia.groot.lib.common.util.LocaleUtil;
import com.ralvalia.groot.lib.log.Logger;

public class WebViewPrivacyActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Log tag taken from the runtime class's simple name, so a subclass logs under its own name.
     */
    public final String tag = getClass().getSimpleName();
    public LinearLayout container;
    public AgentWeb agentWeb;
    /**
     * Holds the "title" extra; while it is non-empty it stays fixed in the title bar and page
     * titles never replace it.
     */
    public String pageTitle;
    public FeatureTitleBar titleBar;

    /**
     * Object exposed to page JavaScript; only methods marked with JavascriptInterface can be
     * called from script.
     */
    public class JsBridge {

        private JsBridge() {
        }

        @JavascriptInterface
        public String getAppInfo(String data) {
            Logger.logInfo(tag, "JsBridge getAppInfo data:" + data);
            JsonObject jsonObject = new JsonObject();
            jsonObject.addProperty("manufacturer", Build.MANUFACTURER);
            jsonObject.addProperty("brand", Build.BRAND);
            jsonObject.addProperty("model", Build.MODEL);
            jsonObject.addProperty("language", getLocalLanguage());
            // Dark theme is reported as "0" and any other theme as "1".
            jsonObject.addProperty("theme", ThemeHelper.isDarkTheme() ? "0" : "1");
            UserService userService = ModuleManager.getInstance().getUserService();
            // With no user service the "token" key is left out of the JSON rather than sent empty.
            if (userService != null)
                jsonObject.addProperty("token", userService.getServiceToken());
            return jsonObject.toString();
        }

    }

    public WebViewClient webViewClient = new WebViewClient() {
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            requestH5Data();
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            return super.shouldOverrideUrlLoading(view, request);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap bitmap) {
            // With no fixed title, a placeholder string is shown while loading until
            // onReceivedTitle supplies the page's own title.
            if (TextUtils.isEmpty(pageTitle)) {
                titleBar.setTitle(getString(R.string.s2));
            }
        }
    };

    /**
     * Calls the page function getH5 through AgentWeb's JS access entry; the result only reaches
     * the log.
     */
    public final void requestH5Data() {
        agentWeb.getJsAccessEntrace().quickCallJs("getH5", new ValueCallback<String>() {
            @Override
            public void onReceiveValue(String value) {
                Logger.logInfo(tag, "getH5 data:" + value);
            }
        });
    }

    public WebChromeClient webChromeClient = new WebChromeClient() {

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            if (TextUtils.isEmpty(pageTitle)) {
                titleBar.setTitle(title);
            }
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.i(tag, "onActivityResult:" + requestCode + " onResult:" + resultCode);
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // The activity closes only when AgentWeb cannot step back in the web history.
        if (!agentWeb.back()) {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        // A click on the view with id H acts like the back key.
        if (v.getId() == R.id.H)
            onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.b);
        container = findViewById(R.id.j);
        titleBar = findViewById(R.id.i0);
        pageTitle = getIntent().getStringExtra("title");
        titleBar.setTitle(pageTitle);
        String rightTitle = getIntent().getStringExtra("right");
        titleBar.setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // The right-hand button appears only when a "right" extra is given; pressing it returns
        // RESULT_OK to the caller and closes the screen.
        if (!TextUtils.isEmpty(rightTitle)) {
            titleBar.setRightText(rightTitle).setRightClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setResult(RESULT_OK);
                    finish();
                }
            });
        }
        String url = getIntent().getStringExtra("url");
        Logger.logInfo(tag, "url:" + url);
        // Without a URL the screen closes before any web view is built, so agentWeb stays null.
        if (TextUtils.isEmpty(url)) {
            finish();
            return;
        }
        // The language is added as a query string, e.g. "page.html" becomes "page.html?language="
        // plus whatever LocaleUtil.getSystemLanguage returns.
        url += "?language=" + getLocalLanguage();
        agentWeb = AgentWeb.with(this)
                .setAgentWebParent(container, new LinearLayout.LayoutParams(-1, -1))

                .useDefaultIndicator()

                .setWebChromeClient(webChromeClient)

                .setWebViewClient(webViewClient)

                .setMainFrameErrorView(R.layout.c, -1)

                .setSecurityType(AgentWeb.SecurityType.STRICT_CHECK)

                .interceptUnkownUrl()

                .setAgentWebWebSettings(new AbsAgentWebSettings() {
                    // Left empty, so no extra AgentWeb support is bound here.
                    @Override
                    public void bindAgentWebSupport(AgentWeb agentWeb) {

                    }

                    @Override
                    public IAgentWebSettings toSetting(WebView webView) {
                        IAgentWebSettings agentWebSettings = super.toSetting(webView);
                        // Caching is turned off so every load fetches the page again instead of
                        // using stored copies.
                        agentWebSettings.getWebSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
                        return agentWebSettings;
                    }
                })

                .createAgentWeb()

                .ready()

                .go(url);
        // The bridge is registered after the page load has been started; page script reaches it as
        // window.android.
        if (agentWeb != null && agentWeb.getJsInterfaceHolder() != null)
            agentWeb.getJsInterfaceHolder().addJavaObject("android", new JsBridge());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (agentWeb != null)
            agentWeb.getWebLifeCycle().onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (agentWeb.handleKeyEvent(keyCode, event)) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onPause() {
        // AgentWeb is paused before the activity's own pause.
        if (agentWeb != null)
            agentWeb.getWebLifeCycle().onPause();
        super.onPause();
    }

    @Override
    public void onResume() {
        if (agentWeb != null)
            agentWeb.getWebLifeCycle().onResume();
        super.onResume();
    }

    /**
     * Single source of the language used both in the URL query and in getAppInfo.
     */
    public final String getLocalLanguage() {
        String lang = LocaleUtil.getSystemLanguage();
        Log.i(tag, "getLocalLanguage lang:" + lang);
        return lang;
    }

}
