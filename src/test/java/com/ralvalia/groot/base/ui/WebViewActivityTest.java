package com.ralvalia.groot.base.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.webkit.WebView;

import androidx.test.core.app.ApplicationProvider;

import com.alibaba.android.arouter.launcher.ARouter;
import com.ralvalia.groot.base.ui.abs.BaseApp;
import com.ralvalia.groot.base.ui.webview.WebViewActivity;
import com.ralvalia.groot.global.AppRuntime;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The web page screen loads the page it is given, under the given title. */
@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApp.class)
public class WebViewActivityTest {

    @Before
    public void serveTheAppsPages() {
        AppRuntime.serverUrlFormat = "http://127.0.0.1:8080/%s/";
    }

    @Test
    public void loadsTheGivenPageUnderItsTitle() {
        // The router is started before the activity is built, as the app's own start would do.
        ARouter.init((Application) ApplicationProvider.getApplicationContext());
        Intent intent = new Intent(ApplicationProvider.getApplicationContext(), WebViewActivity.class)
                .putExtra("url", "http://127.0.0.1/faq")
                .putExtra("title", "FAQ");
        WebViewActivity activity = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        assertEquals("FAQ", activity.titleBar.titleView.getText().toString());
        // The container must have at least one child before it is searched.
        assertTrue(activity.webContainer.getChildCount() > 0);
        WebView webView = null;
        // Searches the container's children in order and stops at the first one that holds a
        // WebView.
        for (int i = 0; i < activity.webContainer.getChildCount() && webView == null; i++) {
            webView = findWebView(activity.webContainer.getChildAt(i));
        }
        assertEquals("http://127.0.0.1/faq", shadowOf(webView).getLastLoadedUrl());
        assertNotNull(shadowOf(webView).getJavascriptInterface("android"));
    }

    @Test
    public void anOutsidePageGetsNoAppBridge() {
        ARouter.init((Application) ApplicationProvider.getApplicationContext());
        Intent intent = new Intent(ApplicationProvider.getApplicationContext(), WebViewActivity.class)
                .putExtra("url", "http://forum.example/");
        WebViewActivity activity = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        // Here the container itself is handed to the search, which also looks at its children.
        WebView webView = findWebView(activity.webContainer);
        assertEquals("http://forum.example/", shadowOf(webView).getLastLoadedUrl());
        assertNull(shadowOf(webView).getJavascriptInterface("android"));
    }

    /**
     * Depth-first: returns the view itself if it is a WebView, else the first match among its
     * children in order, else null, which is also the result for a leaf that is not a WebView.
     */
    private static WebView findWebView(android.view.View view) {
        if (view instanceof WebView) {
            return (WebView) view;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                WebView found = findWebView(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
