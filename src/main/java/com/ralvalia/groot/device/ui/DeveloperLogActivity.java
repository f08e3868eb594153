/*
 * Collects log text broadcast inside the app and shows it as it arrives. initData registers
 * logReceiver with the application's LocalBroadcastManager, and each received intent that has a
 * "log" extra is appended to logView on the UI thread. onDestroy unregisters the same receiver.
 * Device state changes are ignored on this screen.
 */
package com.ralvalia.groot.device.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.method.ScrollingMovementMethod;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.ralvalia.groot.base.ui.widgets.FeatureTitleBar;
import com.ralvalia.groot.base.ui.widgets.RyTextView;
import com.ralvalia.groot.device.base.BaseDeviceActivity;
import com.ralvalia.groot.global.AppRuntime;
import com.ralvalia.groot.global.device.Device;

/**
 * Shows log lines that arrive as local broadcasts with action "com.ralvalia.groot.action_log",
 * appending each one to a scrollable text view.
 */
public class DeveloperLogActivity extends BaseDeviceActivity {

    public BroadcastReceiver logReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) return;
            // Intents without a "log" extra are dropped without touching the view.
            if (!intent.hasExtra("log")) {
                return;
            }

            final String logText = intent.getStringExtra("log");
            // The append and the scroll both read and change the view, so they run together
            // through runOnUiThread.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    logView.append(logText + "\n");
                    // Scroll so the newest lines stay visible
                    int offset = logView.getLineCount() * logView.getLineHeight();
                    // The view scrolls only once the text is taller than the view. The extra two
                    // line heights leave a margin at the bottom. Example: 30 lines of 40 px give
                    // 1200 > 800 px height, so it scrolls to 1200 - 800 + 80 = 480.
                    if (offset > logView.getHeight()) {
                        logView.scrollTo(0,
                                offset - logView.getHeight() + logView.getLineHeight() * 2);
                    }
                }
            });
        }
    };

    /**
     * Set in initView; the receiver writes to it.
     */
    public RyTextView logView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_developer_log);
    }

    @Override
    public void onDestroy() {
        // Unregisters from the same application-scoped manager instance used in initData, so the
        // receiver stops holding this activity once it is destroyed.
        LocalBroadcastManager.getInstance(AppRuntime.application).unregisterReceiver(logReceiver);
        super.onDestroy();
    }

    @Override
    public void initData() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.ralvalia.groot.action_log");
        LocalBroadcastManager.getInstance(AppRuntime.application).registerReceiver(logReceiver, filter);
    }

    @Override
    public void initView() {
        FeatureTitleBar titleBar = findViewById(R.id.title_bar);
        logView = findViewById(R.id.tv_log);
        // Lets the text view scroll its own content, which the receiver's scrollTo calls rely on.
        logView.setMovementMethod(ScrollingMovementMethod.getInstance());
    }

    @Override
    public void onDeviceStateChange(Device.State state) {

    }

}
