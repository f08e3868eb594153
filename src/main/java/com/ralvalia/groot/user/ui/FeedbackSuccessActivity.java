/*
 * Shows the result screen after feedback was submitted and offers a link to the FAQ page. onCreate
 * announces success at once through a local broadcast with code 1, before the user does anything.
 * A tap on the button opens the FAQ in WebViewActivity.
 */
package com.ralvalia.groot.user.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.ralvalia.groot.base.ui.webview.WebViewActivity;
import com.ralvalia.groot.base.ui.widgets.FeatureTitleBar;
import com.ralvalia.groot.base.ui.widgets.RyTextView;
import com.ralvalia.groot.global.Api;
import com.ralvalia.groot.global.AppRuntime;
import com.ralvalia.groot.user.base.BaseUserActivity;

public class FeedbackSuccessActivity extends BaseUserActivity implements View.OnClickListener {


    public FeatureTitleBar titleBar;
    public RyTextView faqButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_activity_feedback_success);
        // The broadcast is sent on each creation of this activity, so a recreated screen sends it
        // again.
        sendFeedbackBroadcast(1);
    }

    @Override
    public void initData() {

    }

    @Override
    public void initView() {
        titleBar = findViewById(R.id.title_bar);
        titleBar.setTitleText(getString(R.string.user_feedback_status_title_succeed));
        faqButton = findViewById(R.id.feedback_status_button);
        faqButton.setOnClickListener(this);
    }

    public final void sendFeedbackBroadcast(int errorCode) {
        LocalBroadcastManager manager = LocalBroadcastManager.getInstance(context);
        Intent intent = new Intent("com.ralvalia.groot.action.feedback.success");
        intent.putExtra("error_code", errorCode);
        manager.sendBroadcast(intent);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.feedback_status_button) {
            Intent intent = new Intent(context, WebViewActivity.class);
            // The URL is the web base URL, then the pages' path segment, then "faq#/". The base
            // depends on whether this is the watch or a watch client.
            intent.putExtra("url", Api.getWebBaseUrl(isWatch()) + AppRuntime.webPagePath + "faq#/");
            startActivity(intent);
        }
    }
}
