/*
 * Shows the physical-card check screen and opens GatePhysicalSimulateActivity from its simulate
 * button. A RESULT_OK from that screen marks the check passed, and leaving then reports RESULT_OK
 * to this screen's caller.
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

public class GatePhysicalCheckActivity extends BaseDeviceActivity implements View.OnClickListener {

    public FeatureTitleBar titleBar;
    public RyTextView simulateButton;

    /**
     * Becomes true only when the simulate screen returns RESULT_OK for request 100, and nothing
     * resets it while this activity lives.
     */
    public boolean checkPassed;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setLayoutWithStatusBar(R.layout.activity_gate_physical_check, false, true);
    }

    @Override
    public void onDeviceStateChange(Device.State state) {

    }

    @Override
    public void initData() {

    }

    @Override
    public void initView() {
        titleBar = findViewById(R.id.title_bar);
        titleBar.setTitle(getString(R.string.gate_physical_check_title))
                .setStyle(1)
                .setBackClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        onBackPressed();
                    }
                });
        findViewById(R.id.root_layout).setBackgroundColor(Color.TRANSPARENT);
        simulateButton = findViewById(R.id.tv_simulate);
        simulateButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_simulate) {
            // Request code 100 must match the check in onActivityResult.
            startActivityForResult(new Intent(this.context, GatePhysicalSimulateActivity.class), 100);
        }
    }

    @Override
    public void onBackPressed() {
        // If the check has not passed, no result is set, so the caller gets the default
        // RESULT_CANCELED.
        if (checkPassed) {
            setResult(RESULT_OK);
        }
        finish();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Other request codes or a non-OK result leave checkPassed unchanged, so an earlier pass
        // survives a later failed attempt.
        if (resultCode == RESULT_OK && requestCode == 100) {
            checkPassed = true;
        }
    }
}
