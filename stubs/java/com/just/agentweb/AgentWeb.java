/*
 * Stand-in for AgentWeb 4.x (com.just.agentweb, not served by Maven Central), on the platform
 * WebView: the builder puts a WebView (with a progress bar on top when asked) into the given
 * parent, applies the clients and settings and loads the URL; the AgentWeb then reaches that
 * WebView for JS objects, JS calls, back navigation and the activity's life cycle. Only the
 * members the app calls.
 */
package com.just.agentweb;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

public class AgentWeb {
    private final WebView mWebView;

    private AgentWeb(WebView webView) {
        mWebView = webView;
    }

    public static AgentBuilder with(Activity activity) {
        return new AgentBuilder(activity);
    }

    public JsInterfaceHolder getJsInterfaceHolder() {
        return new JsInterfaceHolder();
    }

    public JsAccessEntrace getJsAccessEntrace() {
        return new JsAccessEntrace();
    }

    public WebLifeCycle getWebLifeCycle() {
        return new WebLifeCycle();
    }

    /**
     * Goes one page back; false when there is none.
     */
    public boolean back() {
        if (mWebView.canGoBack()) {
            mWebView.goBack();
            return true;
        }
        return false;
    }

    public boolean handleKeyEvent(int keyCode, KeyEvent event) {
        return keyCode == KeyEvent.KEYCODE_BACK && back();
    }

    public enum SecurityType {
        STRICT_CHECK
    }

    public class JsInterfaceHolder {
        @android.annotation.SuppressLint({"JavascriptInterface", "AddJavascriptInterface"})
        public JsInterfaceHolder addJavaObject(String name, Object object) {
            mWebView.addJavascriptInterface(object, name);
            return this;
        }
    }

    public class JsAccessEntrace {
        /**
         * Calls the page's JS function with the (string) parameters; the callback gets its result.
         */
        public void quickCallJs(String method, ValueCallback<String> callback, String... params) {
            StringBuilder js = new StringBuilder("javascript:").append(method).append('(');
            for (int i = 0; i < params.length; i++) {
                js.append(i == 0 ? "" : ",").append('\'').append(params[i].replace("'", "\\'")).append('\'');
            }
            mWebView.evaluateJavascript(js.append(')').toString(), callback);
        }
    }

    public class WebLifeCycle {
        public void onPause() {
            mWebView.onPause();
        }

        public void onResume() {
            mWebView.onResume();
        }

        public void onDestroy() {
            if (mWebView.getParent() instanceof ViewGroup) {
                ((ViewGroup) mWebView.getParent()).removeView(mWebView);
            }
            mWebView.destroy();
        }
    }

    public static class AgentBuilder {
        private final Activity activity;

        AgentBuilder(Activity activity) {
            this.activity = activity;
        }

        public IndicatorBuilder setAgentWebParent(ViewGroup parent, ViewGroup.LayoutParams lp) {
            return new IndicatorBuilder(new CommonBuilder(activity, parent, lp));
        }
    }

    public static class IndicatorBuilder {
        private final CommonBuilder common;

        IndicatorBuilder(CommonBuilder common) {
            this.common = common;
        }

        public CommonBuilder useDefaultIndicator() {
            common.indicator = true;
            return common;
        }
    }

    public static class CommonBuilder {
        private final Activity activity;
        private final ViewGroup parent;
        private final ViewGroup.LayoutParams lp;
        boolean indicator;
        private WebChromeClient chromeClient;
        private WebViewClient viewClient;
        private int errorLayout;
        private boolean interceptUnknownUrl;
        private IAgentWebSettings settings;

        CommonBuilder(Activity activity, ViewGroup parent, ViewGroup.LayoutParams lp) {
            this.activity = activity;
            this.parent = parent;
            this.lp = lp;
        }

        public CommonBuilder setWebChromeClient(WebChromeClient client) {
            chromeClient = client;
            return this;
        }

        public CommonBuilder setWebViewClient(WebViewClient client) {
            viewClient = client;
            return this;
        }

        /**
         * The layout shown over the page when it fails to load; a click on it loads the page again.
         */
        public CommonBuilder setMainFrameErrorView(int layoutRes, int clickViewId) {
            // The clickViewId is ignored in this stub, so a click anywhere on the error view
            // reloads the page, whereas AgentWeb reloads on a click on the view with that id.
            errorLayout = layoutRes;
            return this;
        }

        /**
         * The security type is ignored in this stub, whereas AgentWeb with STRICT_CHECK checks
         * each object passed to addJavaObject before adding it.
         */
        public CommonBuilder setSecurityType(SecurityType type) {
            return this;
        }

        public CommonBuilder interceptUnkownUrl() {
            interceptUnknownUrl = true;
            return this;
        }

        public CommonBuilder setAgentWebWebSettings(IAgentWebSettings settings) {
            this.settings = settings;
            return this;
        }

        public PreAgentWeb createAgentWeb() {
            FrameLayout frame = new FrameLayout(activity);
            WebView webView = new WebView(activity);
            frame.addView(webView, new FrameLayout.LayoutParams(-1, -1));
            WebViewClient client = viewClient != null ? viewClient : new WebViewClient();
            client.interceptUnknownUrl = interceptUnknownUrl;
            if (errorLayout != 0) {
                View error = LayoutInflater.from(activity).inflate(errorLayout, frame, false);
                error.setVisibility(View.GONE);
                error.setOnClickListener(v -> {
                    v.setVisibility(View.GONE);
                    webView.reload();
                });
                frame.addView(error);
                client.errorView = error;
            }
            WebChromeClient chrome = chromeClient != null ? chromeClient : new WebChromeClient();
            if (indicator) {
                ProgressBar bar = new ProgressBar(activity, null, android.R.attr.progressBarStyleHorizontal);
                frame.addView(bar, new FrameLayout.LayoutParams(-1, 6));
                chrome.indicator = bar;
            }
            webView.setWebViewClient(client);
            webView.setWebChromeClient(chrome);
            AgentWeb agentWeb = new AgentWeb(webView);
            if (settings != null) {
                settings.toSetting(webView);
                if (settings instanceof AbsAgentWebSettings) {
                    ((AbsAgentWebSettings) settings).bindAgentWebSupport(agentWeb);
                }
            }
            parent.addView(frame, lp);
            return new PreAgentWeb(agentWeb, webView);
        }
    }

    public static class PreAgentWeb {
        private final AgentWeb agentWeb;
        private final WebView webView;

        PreAgentWeb(AgentWeb agentWeb, WebView webView) {
            this.agentWeb = agentWeb;
            this.webView = webView;
        }

        public PreAgentWeb ready() {
            return this;
        }

        public AgentWeb go(String url) {
            webView.loadUrl(url);
            return agentWeb;
        }
    }
}
