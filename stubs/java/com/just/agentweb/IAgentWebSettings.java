/*
 * Stand-in for AgentWeb 4.x (com.just.agentweb, not served by Maven Central): the settings applied
 * to the web view.
 */
package com.just.agentweb;

import android.webkit.WebSettings;
import android.webkit.WebView;

public interface IAgentWebSettings {
    IAgentWebSettings toSetting(WebView webView);

    WebSettings getWebSettings();
}
