/*
 * Stand-in for AgentWeb 4.x (not served by Maven Central): the web view client the app extends. It
 * keeps links to other apps' schemes inside when AgentWeb intercepts unknown URLs, and shows the
 * main frame error view when the page fails to load.
 */
package com.just.agentweb;

import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;

public class WebViewClient extends android.webkit.WebViewClient {
    boolean interceptUnknownUrl;
    View errorView;

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        String scheme = request.getUrl().getScheme();
        return interceptUnknownUrl && !"http".equals(scheme) && !"https".equals(scheme);
    }

    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        super.onReceivedError(view, request, error);
        if (errorView != null && request.isForMainFrame()) {
            errorView.setVisibility(View.VISIBLE);
        }
    }
}
