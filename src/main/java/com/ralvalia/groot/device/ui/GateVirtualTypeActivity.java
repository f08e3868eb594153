/*
 * Lets the user choose how to set up a virtual gate card. One route goes through an intro screen.
 * The other opens a blank-card web page and then the custom issue screen. Every step is started
 * for a result. A RESULT_OK from the last step of either route sets issueSubmitted, and leaving
 * this screen then reports RESULT_OK to its own caller.
 */
package com.ralvalia.groot.device.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.ralvalia.groot.base.ui.webview.WebViewActivity;
import com.ralvalia.groot.base.ui.widgets.FeatureTitleBar;
import com.ralvalia.groot.base.ui.widgets.RyTextView;
import com.ralvalia.groot.device.base.BaseDeviceActivity;
import com.ralvalia.groot.global.Api;
import com.ralvalia.groot.global.device.Device;

public class GateVirtualTypeActivity extends BaseDeviceActivity implements View.OnClickListener {
    public RyTextView introButton;
    public RyTextView blankCardButton;
    /**
     * Set once either route finishes with RESULT_OK; it is read only when the screen is closed.
     */
    public boolean issueSubmitted;

    @Override
    public void onDeviceStateChange(Device.State state) {
        // No state is acted on, so connection changes leave this screen as it is.
        switch (state) {
            case CONNECTED:
            default:
                break;
        }
    }

    public final void openBlankCardPage() {
        Intent blankCard = new Intent(context, WebViewActivity.class);
        blankCard.putExtra("title", getString(R.string.blank_card_title));
        blankCard.putExtra("right", getString(R.string.blank_card_right_text));
        // The URL is the web base chosen by isWatch() followed by the blank card route.
        blankCard.putExtra("url", Api.getWebBaseUrl(isWatch()) + "pages#/blank_card");
        // Request code 100 marks the web page step, so onActivityResult can chain the issue screen
        // after it.
        startActivityForResult(blankCard, 100);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            // 100 means the web page finished and opens the issue screen as 200. Code 200 (issue
            // after a blank card) or 300 (intro route) means a submission. Results other than
            // RESULT_OK are ignored, so cancelling leaves issueSubmitted unchanged.
            if (requestCode == 100) {
                startActivityForResult(new Intent(context, GateVirtualCustomIssueActivity.class), 200);
            } else if (requestCode == 200 || requestCode == 300) {
                issueSubmitted = true;
            }
        }
    }

    @Override
    public void onBackPressed() {
        if (issueSubmitted) {
            // Without a submission the result is left at its default.
            setResult(RESULT_OK);
        }
        finish();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.gate_virtual_custom) {
            // Request code 300 marks the intro route so its RESULT_OK counts as a submission.
            startActivityForResult(new Intent(context, GateVirtualCustomIntroActivity.class), 300);
        } else if (v.getId() == R.id.gate_virtual_blank_card) {
            openBlankCardPage();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gate_virtual_type);
    }

    @Override
    public void initView() {
        ((FeatureTitleBar) findViewById(R.id.gate_virtual_type_title_bar)).setTitle(getString(R.string.gate_virtual_type_title))
            .setOnBackClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The title bar back goes through onBackPressed so the result is set the same
                    // way as for the system back key.
                    onBackPressed();
                }
            });
        introButton = findViewById(R.id.gate_virtual_custom);
        blankCardButton = findViewById(R.id.gate_virtual_blank_card);
        introButton.setOnClickListener(this);
        blankCardButton.setOnClickListener(this);
    }

    @Override
    public void initData() {
    }
}
