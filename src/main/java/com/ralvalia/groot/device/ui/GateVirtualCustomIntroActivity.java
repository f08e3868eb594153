/*
 * Shows the custom virtual card intro and chains two screens for result. The button opens the
 * blank card guide web page with request code 100. A RESULT_OK from the guide starts
 * GateVirtualCustomIssueActivity with request code 200, and a RESULT_OK from that screen sets
 * issued. onBackPressed reports RESULT_OK only when issued is set.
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

/**
 * 自定义虚拟卡-说明
 */
public class GateVirtualCustomIntroActivity extends BaseDeviceActivity implements View.OnClickListener {

    /**
     * True once the issue screen has returned RESULT_OK; it is never reset, so it reflects any
     * success during this screen's life.
     */
    public boolean issued;

    @Override
    public void onDeviceStateChange(Device.State state) {
        // CONNECTED only breaks, so device state changes have no effect here.
        switch (state) {
            case CONNECTED:
                break;
        }
    }

    public final void openBlankCardGuide() {
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra("title", getString(R.string.gate_blank_card_guide_title));
        intent.putExtra("right", getString(R.string.gate_blank_card_guide_right));
        intent.putExtra("url", Api.getWebBaseUrl(isWatch()) + "pages#/blank_card");
        // Started for result so that a RESULT_OK with code 100 in onActivityResult moves on to
        // issuing; any other result leaves the user on this screen.
        startActivityForResult(intent, 100);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (requestCode == 100) {
                Intent intent = new Intent(context, GateVirtualCustomIssueActivity.class);
                startActivityForResult(intent, 200);
            } else if (requestCode == 200) {
                issued = true;
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Without a success no result is set, so the caller gets Android's default
        // RESULT_CANCELED.
        if (issued) {
            setResult(RESULT_OK);
        }
        finish();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_action) {
            openBlankCardGuide();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gate_virtual_custom_intro);
    }

    @Override
    public void initData() {

    }

    @Override
    public void initView() {
        FeatureTitleBar titleBar = findViewById(R.id.title_bar);
        titleBar.setTitle(getString(R.string.gate_virtual_custom_title))
                .setOnBackClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onBackPressed();
                    }
                });
        RyTextView actionButton = findViewById(R.id.btn_action);
        actionButton.setOnClickListener(this);
    }

}
