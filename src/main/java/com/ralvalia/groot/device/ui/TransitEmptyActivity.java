/*
 * Shows a screen with a transparent background, a title bar and one tappable text that opens
 * TransitIssueDistrictActivity. Back navigation, from either the key or the title bar arrow, runs
 * the default handling and then goes to the /app/shell route. Device state changes cause no
 * action.
 */
package com.ralvalia.groot.device.ui;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;

import com.ralvalia.groot.base.ui.widgets.FeatureTitleBar;
import com.ralvalia.groot.base.ui.widgets.RyTextView;
import com.ralvalia.groot.device.base.BaseDeviceActivity;
import com.ralvalia.groot.global.device.Device;

public class TransitEmptyActivity extends BaseDeviceActivity implements View.OnClickListener {
    @Override
    public void onDeviceStateChange(Device.State state) {
        switch (state) {
            case CONNECTED:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // The default back handling finishes this screen, and the shell route is opened after it.
        super.onBackPressed();
        gotoActivity("/app/shell");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLayoutWithStatusBar(R.layout.layoutLowerB0, false, true);
    }

    @Override
    public void initData() {

    }

    @Override
    public void initView() {
        FeatureTitleBar ftbTitle = findViewById(R.id.ftbTitle);
        // The arrow calls onBackPressed, so it also ends on the shell route.
        ftbTitle.setTitle(getString(R.string.stringResLowerY0)).setStyle(1).setLeftClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        findViewById(R.id.linearLayoutBackground).setBackgroundColor(Color.TRANSPARENT);
        RyTextView ryTextView = findViewById(R.id.textViewNode1);
        ryTextView.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        // Only textViewNode1 is registered with this listener. The district activity is started
        // without extras or a request code.
        if (v.getId() == R.id.textViewNode1) {
            startActivity(new Intent(context, TransitIssueDistrictActivity.class));
        }
    }
}
