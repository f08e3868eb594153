/*
 * Shows a titled screen telling the user there is no payment card, and nothing more. It loads no
 * data and ignores device state changes.
 */
package com.ralvalia.groot.device.ui;

import android.os.Bundle;

import com.ralvalia.groot.base.ui.widgets.FeatureTitleBar;
import com.ralvalia.groot.device.base.BaseDeviceActivity;
import com.ralvalia.groot.global.device.Device;

public class CardPackageEmptyActivity extends BaseDeviceActivity {

    @Override
    public void onBackPressed() {
        // Back closes the screen directly; there are no edits that would need confirming.
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_card_package_empty);
    }

    @Override
    public void initView() {
        FeatureTitleBar titleBar = findViewById(R.id.title_bar);
        titleBar.setTitle(getString(R.string.no_payment));
    }

    @Override
    public void initData() {

    }

    @Override
    public void onDeviceStateChange(Device.State state) {

    }
}
